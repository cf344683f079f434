// Stand-in for CameraX's capture-result wait callback and TextureView preview.
package support

import cameraimpl.CaptureTarget
import cameracore.SurfaceProvisionRequest
import concurrent.ResultSink

/** Completes its completer with the first capture result and then leaves the target. */
class CaptureResultCallback(val completer: ResultSink, val captureTarget: CaptureTarget) {
    fun onCaptureResult(result: Any?) {
        completer.set(result)
        captureTarget.removeCaptureCallback(this)
    }
}

class TexturePreview(@JvmField val surfaceRequest: SurfaceProvisionRequest)
