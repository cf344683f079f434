// Stand-in for CameraX's core implementation types: capture settings with an options bundle, a capture target that
// delivers capture results to its callbacks, deferrable surfaces and image listeners.
package cameraimpl

import support.CaptureResultCallback
import java.util.concurrent.Executor

class CaptureOptions(private val values: Map<String, Any?>) {
    fun retrieve(option: String): Any? =
        if (values.containsKey(option)) values[option] else throw IllegalArgumentException("Option does not exist: $option")
}

class CaptureSettings(values: Map<String, Any?> = emptyMap()) {
    val options = CaptureOptions(values)

    companion object {
        const val QUALITY = "camerax.core.captureConfig.jpegQuality"
        const val ROTATION = "camerax.core.captureConfig.rotation"
    }
}

class CaptureTarget {
    val callbacks = LinkedHashMap<CaptureResultCallback, Executor>()

    fun addCaptureCallback(executor: Executor, callback: CaptureResultCallback) {
        callbacks[callback] = executor
    }

    fun removeCaptureCallback(callback: CaptureResultCallback) {
        callbacks.remove(callback)
    }

    /** A capture result arrives: every registered callback gets it on its executor. */
    fun onCaptureCompleted(result: Any?) {
        for ((callback, executor) in callbacks.entries.toList()) executor.execute { callback.onCaptureResult(result) }
    }
}

class ClosedSurfaceException(message: String, val surface: SurfaceHandle) : Exception(message)

interface ImageSource

interface ImageListener {
    fun onImage(source: ImageSource)
}

open class SurfaceHandle {
    var released = false

    fun release() {
        released = true
    }
}
