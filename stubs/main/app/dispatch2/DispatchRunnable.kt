// Stand-in for CameraX's small GL-init, screen-flash and zoom tasks, chosen by kind; each completes its completer.
package app.dispatch2

import camera.ColorRange
import camera2.CameraController
import concurrent.ResultSink
import java.util.concurrent.atomic.AtomicReference
import processing.SurfaceProcessor
import values.ZoomValue
import zoom.ZoomController

class DispatchRunnable(val target: Any?, val arg: Any?, val extra: Any?, val kind: Int) : Runnable {
    constructor(processor: SurfaceProcessor, colorRange: ColorRange, completer: ResultSink) :
        this(processor, colorRange, completer, 1)

    override fun run() {
        when (kind) {
            18 -> {
                val controller = target as CameraController
                @Suppress("UNCHECKED_CAST")
                (arg as AtomicReference<Any?>).set(extra)
                controller.screenFlashOn = true
                (extra as ResultSink).set(null)
            }

            19 -> {
                (target as ZoomController).zoomValue = extra as ZoomValue
                (arg as ResultSink).set(null)
            }

            else -> {
                val completer = extra as ResultSink
                try {
                    (target as SurfaceProcessor).renderer.init(arg as ColorRange)
                    completer.set(null)
                } catch (e: RuntimeException) {
                    completer.setException(e)
                }
            }
        }
    }
}
