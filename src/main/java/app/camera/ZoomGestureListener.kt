/*
 * Turns pinch gestures into camera zoom by multiplying the current zoom ratio by the gesture's
 * scale factor and clamping the result to the camera's range. Nothing happens without a camera or
 * zoom state.
 */
package app.camera

import android.view.ScaleGestureDetector
import androidx.camera.lifecycle.LifecycleCamera
import camera.ZoomState
import net.dordevio.vedro.BackCameraActivity

class ZoomGestureListener(
    private val activity: BackCameraActivity,
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scaleFactor = detector.scaleFactor
        val cameraLifeCycle: LifecycleCamera? = activity.camera
        cameraLifeCycle?.let { lifecycleCamera ->
            val cam = lifecycleCamera.camera
            val zoomState: ZoomState? = cam.cameraInfo.zoomState
            zoomState?.let {
                val currentZoomRatio = it.zoomRatio
                val newCalculationZoomRatio = currentZoomRatio * scaleFactor
                val minZoomRatio = it.minZoomRatio
                val maxZoomRatio = it.maxZoomRatio
                // Example: ratio 2.0 and factor 1.5 give 3.0. With a maximum of 2.5, the camera is
                // set to 2.5.
                val newZoomRatio = newCalculationZoomRatio.coerceIn(minZoomRatio, maxZoomRatio)
                cam.cameraControl.setZoomRatio(newZoomRatio)
            }
        }
        // Returning true marks the event handled, so the next scale factor is measured from this
        // event.
        return true
    }
}
