// Stand-in for React Native's inspector tracing: tracing states, their listener, and the frame
// timings observer that reports the next frame (from android.view.Choreographer) while started.
package com.facebook.react.devsupport.inspector

import android.view.Choreographer
import android.view.Window

enum class TracingState { ENABLED_IN_BACKGROUND_MODE, ENABLED_IN_CDP_MODE, DISABLED }

interface TracingStateListener {
    fun onStateChanged(state: TracingState, screenshotsEnabled: Boolean)
}

class FrameTimingsObserver(val screenshotsEnabled: Boolean, private val onFrame: (Long) -> Unit) : Choreographer.FrameCallback {
    var window: Window? = null; private set
    var isRunning = false; private set

    fun setCurrentWindow(window: Window?) { this.window = window }

    fun start() {
        isRunning = true
        Choreographer.getInstance().postFrameCallback(this)
    }

    fun stop() {
        isRunning = false
        Choreographer.getInstance().removeFrameCallback(this)
    }

    override fun doFrame(frameTimeNanos: Long) { if (isRunning) onFrame(frameTimeNanos) }
}
