// Stand-in for CameraX's use-case config builder: kind 4 builds capture configs and use cases, 5 preview configs.
package usecases

import cameraconfig.CaptureConfig
import cameraconfig.PreviewConfig
import w.A_2
import y.T_2

class UseCaseBuilder(@JvmField val a: Int, @JvmField val b: T_2 = T_2()) {
    val options get() = b

    fun e(): T_2 = if (a == 4) CaptureConfig(b) else PreviewConfig(b)

    fun build() = A_2(e())
}
