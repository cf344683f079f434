// Stand-in for CameraX's use-case configs: preview and capture configs over the options bundle.
package cameraconfig

typealias OutputConfig = OptionsBundle

class PreviewConfig(bundle: OptionsBundle) : OptionsBundle(LinkedHashMap(bundle.options))

class CaptureConfig(bundle: OptionsBundle) : OptionsBundle(LinkedHashMap(bundle.options)) {
    companion object {
        const val CAPTURE_MODE = "camerax.core.imageCapture.captureMode"
    }
}
