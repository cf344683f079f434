// Stand-in for CameraX's use-case configs: preview and capture configs over the options bundle (y.T_2).
package cameraconfig

import y.T_2

typealias OptionsBundle = T_2
typealias OutputConfig = T_2

class PreviewConfig(bundle: T_2) : T_2(LinkedHashMap(bundle.options))

class CaptureConfig(bundle: T_2) : T_2(LinkedHashMap(bundle.options)) {
    companion object {
        const val CAPTURE_MODE = "camerax.core.imageCapture.captureMode"
    }
}
