package app.camera

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.BaseActivityEventListener
import net.dordevio.vedro.VehicleReportModule

class ActivityResultListener(
    private val module: VehicleReportModule,
) : BaseActivityEventListener() {
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for request code 24001 reach the module. Every other result is ignored
        // here.
        if (requestCode == 24001) {
            module.resolveCameraCapture(resultCode, data)
        }
    }
}
