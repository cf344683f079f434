// Stand-in for the camera provider's init step: gives the runtime's initialize future.
package tasks

import async.AsyncResult
import camera.CameraRuntime
import java.util.concurrent.Callable

class CameraTask(@JvmField val kind: Int, @JvmField val target: Any?) : Callable<AsyncResult> {
    override fun call(): AsyncResult = (target as CameraRuntime).initializeFuture
}
