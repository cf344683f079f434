// Stand-in for React Native's ReactChoreographer: per-type frame callback queues run on the next
// android.view.Choreographer frame, in type order.
package app.choreographer

import android.view.Choreographer

/**
 * One type only; ReactChoreographer's CallbackType also has dispatch-UI, native-animated and idle
 * queues.
 */
enum class FrameCallbackType { TIMERS_EVENTS }

class FrameChoreographer {
    private val queues = FrameCallbackType.entries.map { ArrayDeque<Choreographer.FrameCallback>() }
    private var posted = false
    private val dispatcher = Choreographer.FrameCallback { frameTimeNanos ->
        posted = false
        for (queue in queues) repeat(queue.size) { queue.removeFirst().doFrame(frameTimeNanos) }
    }

    fun postFrameCallback(type: FrameCallbackType, callback: Choreographer.FrameCallback) {
        queues[type.ordinal].addLast(callback)
        if (!posted) {
            posted = true
            Choreographer.getInstance().postFrameCallback(dispatcher)
        }
    }

    companion object {
        @JvmStatic
        var instance: FrameChoreographer? = null
    }
}
