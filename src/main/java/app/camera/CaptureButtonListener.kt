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
    /**
     * Kind 0 captures into outputFile. Any other kind deletes that file and finishes with
     * RESULT_CANCELED.
     */
    override fun onClick(v: View) {

        when (kind) {
            0 -> {
                val mainActivity = this.activity
                val controller = mainActivity.cameraController
                // With no controller or no output file, the tap does nothing.
                if (controller == null) {
                    return
                }

                val outputFile = mainActivity.outputFile
                if (outputFile == null) {
                    return
                }

                // Disabled before the capture starts, so a second tap cannot start another capture
                // meanwhile.
                mainActivity.captureButton.isEnabled = false
                controller.takePicture(
                    ImageCapture.OutputFileOptions(outputFile),
                    ContextCompat.getMainExecutor(mainActivity),
                    CaptureSavedCallback(mainActivity, outputFile),
                )
            }

            else -> {
                val cameraActivity = this.activity
                val outputFile = cameraActivity.outputFile
                if (outputFile != null) outputFile.delete()
                cameraActivity.setResult(Activity.RESULT_CANCELED)
                cameraActivity.finish()
            }
        }
    }
}
