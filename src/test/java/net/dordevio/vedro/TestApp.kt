/*
 * Shared test helpers. startMain clears the static deep-link state a previous test may have left
 * and then launches MainActivity. module looks up the report module on the app's React host. call
 * hands a fresh promise to a block and returns it.
 */
package net.dordevio.vedro

import android.content.Intent
import app.camera.DeepLinkHandler
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import org.robolectric.Robolectric

// Starts the app as a launcher or a link would, with no deep link left from an earlier test.
fun startMain(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
    DeepLinkHandler.cameraRequested = false
    DeepLinkHandler.demoPhotoId = null
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

val MainActivity.module: VehicleReportModule
    get() = (application as MainApplication).reactHostHolder.value.getNativeModule(VehicleReportModule.NAME) as VehicleReportModule

fun call(block: (Promise) -> Unit): PromiseImpl = PromiseImpl().also(block)
