/*
 * Handles the camera screen's two buttons by kind. Kind 0 saves a photo to the activity's output
 * file, and any other kind cancels the screen.
 */
package app.camera

import android.app.Activity
import android.view.View
import androidx.core.content.ContextCompat
import cameracore.ImageCapture
import net.dordevio.vedro.BackCameraActivity

class CaptureButtonListener(
    private val activity: BackCameraActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {

        when (kind) {
            0 -> {
                val controller = activity.cameraController
                // With no controller or no output file, the tap is ignored.
                if (controller == null) {
                    return
                }

                val outputFile = activity.outputFile
                if (outputFile == null) {
                    return
                }

                // Disabled before takePicture so another tap cannot start a second capture into
                // the same file.
                activity.captureButton.isEnabled = false
                controller.takePicture(
                    ImageCapture.OutputFileOptions(outputFile),
                    ContextCompat.getMainExecutor(activity),
                    CaptureSavedCallback(activity, outputFile),
                )
            }

            else -> {
                val outputFile = activity.outputFile
                // Removes any partly written file before reporting RESULT_CANCELED and closing.
                if (outputFile != null) outputFile.delete()
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
        }
    }
}
