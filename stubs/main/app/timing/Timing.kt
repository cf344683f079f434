// Stand-in for React Native's timer manager parts: the idle callback's cancel flag and the poster
// that schedules the timers' frame callback (which counts the frames it gets).
package app.timing

import android.view.Choreographer

class IdleCallback {
    @Volatile var cancelled = false
}

class IdleTimer {
    val idleCallback = IdleCallback()
}

class TimerManager {
    var frames = 0
    val frameCallback = Choreographer.FrameCallback { frames++ }
}

class TimerFramePoster(val timerManager: TimerManager) {
    var scheduled = false
}
