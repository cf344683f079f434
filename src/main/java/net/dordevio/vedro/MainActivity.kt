/*
 * Hosts the React UI and forwards its lifecycle and activity results to the host that
 * MainApplication builds lazily. Both a cold launch and a new intent go through DeepLinkHandler
 * first. On creation, task 12 runs with an ActivityController, which shows the React surface and
 * needs the architecture flag that MainApplication sets.
 */
package net.dordevio.vedro

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import app.camera.DeepLinkHandler
import app.screen.ActivityController
import app.task.TaskRunnable

class MainActivity : ComponentActivity() {
    /**
     * Each access goes through the application's Lazy, so the first access builds the host.
     */
    private val reactHost get() = (application as MainApplication).reactHostHolder.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeepLinkHandler.handleIntent(intent)
        TaskRunnable(12, ActivityController(this)).run()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return this link rather than the
        // launch intent.
        setIntent(intent)
        DeepLinkHandler.handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        reactHost.onHostResume(this)
    }

    override fun onPause() {
        // The host is paused before super.onPause, the reverse of the resume order.
        reactHost.onHostPause(this)
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        reactHost.onActivityResult(this, requestCode, resultCode, data)
    }
}
