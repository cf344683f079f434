// Stand-in for the provider-setup function: keeps the initialised runtime and the context in the shared provider.
package P4

import android.content.Context
import androidx.camera.lifecycle.ProcessCameraProvider
import camera.CameraRuntime

class c_2(@JvmField val kind: Int, @JvmField val target: Any?) : (Any?) -> Any? {
    override fun invoke(runtime: Any?) = ProcessCameraProvider.g.also {
        it.runtime = runtime as CameraRuntime
        it.context = target as Context
    }
}
