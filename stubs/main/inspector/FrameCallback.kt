// Stand-in for the inspector's frame-timings callback: kind 3 records each frame on the host's inspector target.
package inspector

import com.facebook.react.runtime.ReactHostInspectorTarget

class FrameCallback(val kind: Int, val target: Any?) : (Long) -> Unit {
    override fun invoke(frameTimeNanos: Long) {
        (target as ReactHostInspectorTarget).recordFrameTimings(frameTimeNanos)
    }
}
