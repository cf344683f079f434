// Stand-in for CameraX's runtime (CameraX instance) and the device it finds: one back camera with its zoom control
// and info, its init task and transform info.
package camera

import android.content.Context
import android.util.Size
import adapters.FutureAdapter
import app.dispatch2.CallbackAdapter
import async.AsyncResult
import common.ExecutorProvider
import concurrent.ResultSink
import executors.SerialExecutor
import java.util.concurrent.Executor

class CameraRuntime(context: Context) {
    @JvmField val context: Context = context.applicationContext ?: context
    @JvmField val executor: Executor = SerialExecutor(ExecutorProvider.direct())
    @JvmField var cameras: List<CameraDevice> = emptyList()

    /** Started once, through CallbackAdapter's init kind, which runs InitTask on [executor]. */
    val initializeFuture: AsyncResult by lazy { FutureAdapter.getFuture(CallbackAdapter(this, this.context, 0)) }
}

/** Initialises the runtime: finds the device's cameras, then completes [completer]. */
class InitTask(
    private val runtime: CameraRuntime,
    private val context: Context,
    private val executor: Executor,
    private val attempts: Int,
    private val completer: ResultSink,
    private val startedAt: Long,
) : Runnable {
    override fun run() {
        // Always one back camera, with no failure or retry; CameraX enumerates the device's
        // cameras and retries a failed initialisation.
        runtime.cameras = listOf(CameraDevice(cameracore.LensSelector.LENS_FACING_BACK))
        completer.set(null)
    }
}

class TransformInfo(@JvmField val rotationDegrees: Int, @JvmField val hasTransform: Boolean)

fun interface TransformInfoListener {
    fun onTransformInfo(info: TransformInfo)
}

class ZoomState(@JvmField val zoomRatio: Float, @JvmField val minZoomRatio: Float, @JvmField val maxZoomRatio: Float)

/** Zoom control: [setZoomRatio] sets the ratio clamped to the range. */
class ZoomControl(private val min: Float, private val max: Float) {
    private var ratio = 1f

    fun setZoomRatio(ratio: Float) {
        // Clamps an out-of-range ratio; CameraX's CameraControl.setZoomRatio leaves the zoom
        // unchanged and fails its future with IllegalArgumentException.
        this.ratio = ratio.coerceIn(min, max)
    }

    val zoomState get() = ZoomState(ratio, min, max)
}

class CameraInfo(@JvmField val facing: Int, private val zoom: ZoomControl) {
    val zoomState get() = zoom.zoomState
}

/** A camera of the device; opening it starts the zoom at 1x. */
class CameraDevice(@JvmField val facing: Int) {
    @JvmField val cameraControl = ZoomControl(1f, 8f)
    @JvmField val cameraInfo = CameraInfo(facing, cameraControl)
    @JvmField val previewSize = Size(1920, 1080)
    @JvmField var isOpen = false

    fun open() {
        isOpen = true
        cameraControl.setZoomRatio(1f)
    }

    fun close() {
        isOpen = false
    }
}
