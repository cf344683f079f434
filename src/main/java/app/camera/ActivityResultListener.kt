package app.camera

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.BaseActivityEventListener
import net.dordevio.vedro.VehicleReportModule

class ActivityResultListener(
    private val module: VehicleReportModule,
) : BaseActivityEventListener() {
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for the back-camera request reach the module. Every other result is
        // ignored here.
        if (requestCode == VehicleReportModule.REQUEST_CAPTURE_BACK_CAMERA) {
            module.resolveCameraCapture(resultCode, data)
        }
    }
}
