// Stand-in for CameraX core types: lens selector, use cases (the preview one asks its surface provider for a
// surface), surface requests and output events.
package cameracore

import android.util.Size
import android.view.Surface
import camera.CameraDevice
import camera.ColorRange
import camera.TransformInfo
import camera.TransformInfoListener
import cameraconfig.PreviewConfig
import common.ExecutorProvider
import functions.ValueConsumer
import java.util.concurrent.Executor

class LensSelector(@JvmField val facing: Int) {
    companion object {
        const val LENS_FACING_BACK = 1
        @JvmField val DEFAULT_BACK_CAMERA = LensSelector(LENS_FACING_BACK)
    }
}

class OutputEvent(@JvmField val output: Any?)

/** A request for a surface of [resolution]; the released surface goes back through the release callback. */
class SurfaceProvisionRequest(
    @JvmField val resolution: Size,
    @JvmField val isPrimary: Boolean = true,
    @JvmField val range: ColorRange = ColorRange(),
    @JvmField val transformInfo: TransformInfo = TransformInfo(0, true),
) {
    var surface: Surface? = null
        private set
    var transformationListener: TransformInfoListener? = null
        private set
    private var releaseExecutor: Executor? = null
    private var releaseCallback: ValueConsumer? = null

    fun setTransformationListener(executor: Executor, listener: TransformInfoListener) {
        transformationListener = listener
        executor.execute { listener.onTransformInfo(transformInfo) }
    }

    fun provideSurface(surface: Surface, executor: Executor, releaseCallback: ValueConsumer) {
        // A second call silently replaces the surface; CameraX's SurfaceRequest keeps the first
        // and reports the repeat as already provided.
        this.surface = surface
        releaseExecutor = executor
        this.releaseCallback = releaseCallback
    }

    fun supplySurface(surface: Surface, executor: Executor, releaseCallback: ValueConsumer) =
        provideSurface(surface, executor, releaseCallback)

    /** The camera is done with the surface: the release callback gets it. */
    fun release() {
        val released = surface ?: return
        surface = null
        val callback = releaseCallback!!
        // The callback gets the Surface itself; CameraX's SurfaceRequest passes a Result holding a
        // result code and the surface.
        releaseExecutor!!.execute { callback.accept(released) }
    }
}

/** A use case bound to at most one camera at a time. */
open class UseCase {
    var camera: CameraDevice? = null
        private set

    open fun bind(camera: CameraDevice) {
        this.camera = camera
    }

    open fun unbind() {
        camera = null
    }
}

class PreviewUseCase(@JvmField val config: PreviewConfig) : UseCase() {
    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceProvisionRequest)
    }

    @JvmField var surfaceExecutor: Executor = DEFAULT_SURFACE_EXECUTOR
    var surfaceProvider: SurfaceProvider? = null
        private set
    var surfaceRequest: SurfaceProvisionRequest? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider) {
        surfaceProvider = provider
        requestSurface()
    }

    override fun bind(camera: CameraDevice) {
        super.bind(camera)
        requestSurface()
    }

    override fun unbind() {
        super.unbind()
        surfaceRequest?.release()
        surfaceRequest = null
    }

    private fun requestSurface() {
        val size = camera?.previewSize ?: return
        val provider = surfaceProvider ?: return
        val request = SurfaceProvisionRequest(size)
        surfaceRequest = request
        surfaceExecutor.execute { provider.onSurfaceRequested(request) }
    }

    companion object {
        @JvmField val DEFAULT_SURFACE_EXECUTOR = Executor { ExecutorProvider.mainThread().execute(it) }
    }
}
