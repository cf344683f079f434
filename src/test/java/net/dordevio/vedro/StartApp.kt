/*
 * Launches the app once under Robolectric and prints what it finds instead of asserting. It prints
 * the window's view tree with each view's class, id and size, then the values the two consume
 * calls settle with. It is meant for reading the output, and it fails only if startup or the
 * module lookup throws.
 */
package net.dordevio.vedro

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.facebook.react.bridge.PromiseImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (README): MainApplication and MainActivity under Robolectric, with the
 * optional link from -Dvedro.link, then the first calls the JavaScript side makes.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val link = System.getProperty("vedro.link").orEmpty()
        // An empty or unset property gives a plain launcher intent; otherwise the link becomes the
        // data of a VIEW intent.
        val intent = if (link.isEmpty()) Intent(Intent.ACTION_MAIN) else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        printTree(activity.window.decorView, "")
        val host = (activity.application as MainApplication).reactHostHolder.value
        val module = host.getNativeModule(VehicleReportModule.NAME) as VehicleReportModule
        val launch = PromiseImpl().also { module.consumePendingCameraLaunch(it) }
        val photo = PromiseImpl().also { module.consumePendingDemoPhoto(it) }
        println("consumePendingCameraLaunch: ${launch.value}")
        println("consumePendingDemoPhoto: ${photo.value}")
    }

    private fun printTree(view: View, indent: String) {
        println("$indent${view.javaClass.name} id=${view.id} ${view.width}x${view.height}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
    }
}
