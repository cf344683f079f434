/*
 * Turns the capture pipeline's save outcome into the camera screen's activity result.
 */
package app.camera

import android.app.Activity
import cameracore.ImageCapture
import net.dordevio.vedro.BackCameraActivity
import java.io.File

/**
 * The shutter's capture callback: a saved photo finishes the camera screen with RESULT_OK; an
 * error deletes the partial file and finishes with an error code.
 */
class CaptureSavedCallback(
    private val activity: BackCameraActivity,
    private val file: File,
) : ImageCapture.OnImageSavedCallback {
    /**
     * The saved-file argument is ignored and no data Intent is attached, so the caller gets only
     * RESULT_OK.
     */
    override fun onImageSaved(file: File) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun onError(error: Exception) {
        // Removes the constructor's target file so a failed capture leaves no partial photo; the
        // exception message may be null.
        this.file.delete()
        activity.finishWithError("camera_capture_failed", error.message)
    }
}
