/*
 * Records deep links from VIEW intents with the vedro scheme. Host camera sets cameraRequested,
 * and host demo-photo stores the demoPhoto query value, or null when it is missing. Neither value
 * is reset here.
 */
package app.camera

import android.content.Intent
import android.net.Uri

object DeepLinkHandler {

    var cameraRequested: Boolean = false
    var demoPhotoId: String? = null

    @Synchronized
    fun handleIntent(intent: Intent?) {
        val data: Uri? = intent?.data

        if (intent != null && data != null &&
            intent.action == Intent.ACTION_VIEW &&
            data.scheme == "vedro" &&
            data.host == "camera"
        ) {
            cameraRequested = true
        }

        if (intent != null && data != null &&
            intent.action == Intent.ACTION_VIEW &&
            data.scheme == "vedro" &&
            data.host == "demo-photo"
        ) {
            demoPhotoId = data.getQueryParameter("demoPhoto")
        }
    }
}
