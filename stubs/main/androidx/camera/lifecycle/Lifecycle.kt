// Stand-in for CameraX's lifecycle provider: the shared provider (g) binds use cases to a camera of its runtime.
package androidx.camera.lifecycle

import android.content.Context
import camera.CameraDevice
import camera.CameraRuntime
import cameracore.LensSelector
import cameracore.UseCase

typealias c_2 = ProcessCameraProvider

/** A camera opened for [owner] with its bound use cases; [c] is the camera. */
class LifecycleCamera(@JvmField val owner: Any, @JvmField val c: CameraDevice, useCases: List<UseCase>) {
    val useCases = useCases.toMutableList()

    init {
        c.open()
        useCases.forEach { it.bind(c) }
    }

    fun unbind() {
        useCases.forEach { it.unbind() }
        useCases.clear()
        c.close()
    }
}

class ProcessCameraProvider {
    /** [a] guards [b], the cached future of this provider's initialisation. */
    @JvmField val a = Any()
    @JvmField var b: com.google.common.util.concurrent.ListenableFuture<*>? = null
    @JvmField var runtime: CameraRuntime? = null
    @JvmField var context: Context? = null
    val cameras = ArrayList<LifecycleCamera>()

    /** Binds the use cases to the camera the selector picks. */
    fun c(owner: Any, selector: LensSelector, vararg useCases: UseCase?): LifecycleCamera {
        val device = runtime!!.cameras.first { it.facing == selector.facing }
        return LifecycleCamera(owner, device, useCases.filterNotNull()).also { cameras.add(it) }
    }

    fun f() = unbindAll()

    fun unbindAll() {
        cameras.forEach { it.unbind() }
        cameras.clear()
    }

    companion object {
        @JvmField val g = ProcessCameraProvider()
    }
}
