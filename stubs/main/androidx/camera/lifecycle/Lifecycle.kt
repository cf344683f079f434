// Stand-in for CameraX's lifecycle provider: the shared provider (ProcessCameraProvider.instance) binds use cases to a
// camera of its runtime.
package androidx.camera.lifecycle

import android.content.Context
import camera.CameraDevice
import camera.CameraRuntime
import cameracore.LensSelector
import cameracore.UseCase

/** A camera opened for [owner] with its bound use cases. */
class LifecycleCamera(@JvmField val owner: Any, @JvmField val camera: CameraDevice, useCases: List<UseCase>) {
    val useCases = useCases.toMutableList()

    init {
        camera.open()
        useCases.forEach { it.bind(camera) }
    }

    fun unbind() {
        useCases.forEach { it.unbind() }
        useCases.clear()
        camera.close()
    }
}

class ProcessCameraProvider {
    /** [lock] guards [initializeFuture], the cached future of this provider's initialisation. */
    @JvmField val lock = Any()
    @JvmField var initializeFuture: com.google.common.util.concurrent.ListenableFuture<*>? = null
    @JvmField var runtime: CameraRuntime? = null
    @JvmField var context: Context? = null
    val cameras = ArrayList<LifecycleCamera>()

    /** Binds the use cases to the camera the selector picks. */
    fun bindToLifecycle(owner: Any, selector: LensSelector, vararg useCases: UseCase?): LifecycleCamera {
        // Unlike CameraX, the owner's lifecycle is ignored here: the camera opens at once and
        // stays open until unbind.
        val device = runtime!!.cameras.first { it.facing == selector.facing }
        return LifecycleCamera(owner, device, useCases.filterNotNull()).also { cameras.add(it) }
    }

    fun unbindAll() {
        cameras.forEach { it.unbind() }
        cameras.clear()
    }

    companion object {
        /**
         * CameraX hands the provider out through getInstance's future; here it is a ready static
         * field.
         */
        @JvmField val instance = ProcessCameraProvider()
    }
}

/** The provider's setup once the runtime is initialised: keeps the runtime and [context] in the shared provider. */
class ProviderSetup(private val context: Context) : (Any?) -> Any? {
    override fun invoke(runtime: Any?) = ProcessCameraProvider.instance.also {
        it.runtime = runtime as CameraRuntime
        it.context = context
    }
}
