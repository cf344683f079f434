// Stand-in for CameraX's use-case config builder: type 4 builds capture configs and use cases, 5 preview configs.
package usecases

import cameraconfig.CaptureConfig
import cameraconfig.OptionsBundle
import cameraconfig.PreviewConfig
import cameracore.ImageCapture

class UseCaseBuilder(@JvmField val type: Int, @JvmField val options: OptionsBundle = OptionsBundle()) {
    fun useCaseConfig(): OptionsBundle = if (type == 4) CaptureConfig(options) else PreviewConfig(options)

    fun build() = ImageCapture(useCaseConfig())
}
