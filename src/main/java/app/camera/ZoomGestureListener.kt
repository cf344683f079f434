package app.camera

import android.view.ScaleGestureDetector
import androidx.camera.lifecycle.LifecycleCamera
import net.dordevio.vedro.BackCameraActivity
import w.d0_2

class ZoomGestureListener(
    private val activity: BackCameraActivity,
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        val scaleFactor = detector.scaleFactor
        val cameraLifeCycle: LifecycleCamera? = activity.camera
        // With no bound camera or no zoom state yet, the gesture changes nothing.
        cameraLifeCycle?.let { lifecycleCamera ->
            val cam = lifecycleCamera.c
            val zoomState = cam.q.b.l().d() as d0_2?
            zoomState?.let {
                val currentZoomRatio = it.c()
                // The pinch factor scales the current ratio, clamped to the camera's range. For
                // example, 2.0 × 1.5 = 3.0, cut to 2.5 if that is the maximum.
                val newCalculationZoomRatio = currentZoomRatio * scaleFactor
                val minZoomRatio = it.b()
                val maxZoomRatio = it.a()
                val newZoomRatio = newCalculationZoomRatio.coerceIn(minZoomRatio, maxZoomRatio)
                cam.p_3.a(newZoomRatio)
            }
        }
        return true
    }
}
