// Stand-in for React Native's bridgeless runtime: the host that holds the packages, their context
// and modules, its surfaces and state log, and it starts the frame choreographer; the instance and
// the inspector target. No JavaScript runs.
package com.facebook.react.runtime

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.choreographer.FrameChoreographer
import app.host.HostHandle
import app.surface.AppSurface
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.devsupport.inspector.FrameTimingsObserver
import com.facebook.react.internal.turbomodule.core.TurboModuleManager
import java.util.concurrent.Executor

// Records the host's state changes, e.g. "startSurface(surfaceId = 1): Schedule".
class StateTracker {
    val states = ArrayList<String>()

    fun a(tag: String, detail: String?) { states.add(if (detail == null) tag else "$tag: $detail") }
}

class ReactHostImpl(context: Context, val packages: List<com.facebook.react.BaseReactPackage>) : HostHandle {
    val currentReactContext = ReactApplicationContext(context)
    @JvmField val n = StateTracker()
    @JvmField val h = HashSet<AppSurface>()
    // Runs directly on the main thread, otherwise posts to the main Looper.
    @JvmField val d = Executor { command ->
        if (Looper.myLooper() == Looper.getMainLooper()) command.run() else Handler(Looper.getMainLooper()).post(command)
    }
    @JvmField var t: FrameTimingsObserver? = null
    var error: Exception? = null
        private set
    val instance by lazy { ReactInstance(this) }
    private val modules = HashMap<String, NativeModule>()

    init {
        // As React's host does when it creates its context, before any timer can post a frame.
        if (FrameChoreographer.instance == null) FrameChoreographer.instance = FrameChoreographer()
    }

    fun b(): Activity? = currentReactContext.currentActivity

    fun f(exception: Exception) { error = exception }

    fun getNativeModule(name: String): NativeModule? = synchronized(modules) {
        modules[name] ?: packages.firstNotNullOfOrNull { it.getModule(name, currentReactContext) }?.also { modules[name] = it }
    }

    fun onHostResume(activity: Activity) = currentReactContext.onHostResume(activity)
    fun onHostPause(activity: Activity) = currentReactContext.onHostPause(activity)
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        currentReactContext.onActivityResult(activity, requestCode, resultCode, data)
}

class ReactInstance(host: ReactHostImpl) {
    @JvmField val b = TurboModuleManager(host)
}

class ReactHostInspectorTarget {
    val frameTimings = ArrayList<Long>()

    fun recordFrameTimings(frameTimeNanos: Long) { frameTimings.add(frameTimeNanos) }
}
