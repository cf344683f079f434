/*
 * End-to-end checks on the running app: MainActivity's startup surface and host, the once-only
 * delivery of camera and demo-photo deep links to the module, and the widget's camera link and its
 * rebuild after a package replace.
 */
package net.dordevio.vedro

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import app.surface.AppSurfaceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startShowsTheVedroReactSurfaceOnTheHost() {
        val activity = startMain()
        val host = (activity.application as MainApplication).reactHostHolder.value
        // The activity's content root must be the React surface view that task 12 adds.
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as AppSurfaceView
        assertEquals("VedroReact", view.surface.moduleName)
        assertTrue(view.surface.surfaceHandler.isRunning)
        // The host tracks exactly this one surface, its React context points at this activity, and
        // it has the three packages from MainApplication.
        assertEquals(setOf(view.surface), host.h)
        assertSame(activity, host.currentReactContext.currentActivity)
        assertEquals(3, host.packages.size)
    }

    @Test
    fun deepLinksReachTheModuleOnceEach() {
        val activity = startMain(Intent(Intent.ACTION_VIEW, Uri.parse("vedro://camera")))
        val module = activity.module
        // A camera link is consumed once: the first call sees true and every later call false.
        assertEquals(true, call { module.consumePendingCameraLaunch(it) }.value)
        assertEquals(false, call { module.consumePendingCameraLaunch(it) }.value)

        // A photo under cache/camera is handed to the module as a FileProvider content URI and
        // consumed once.
        val photo = File(activity.cacheDir, "camera/demo.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        val link = { id: String -> Intent(Intent.ACTION_VIEW, Uri.parse("vedro://demo-photo?demoPhoto=" + Uri.encode(id))) }
        Robolectric.buildActivity(MainActivity::class.java).setup().newIntent(link(Uri.fromFile(photo).toString()))
        // The cache-relative path camera/demo.jpg appears unchanged after the provider authority.
        assertEquals("content://net.dordevio.vedro.fileprovider/camera/demo.jpg", call { module.consumePendingDemoPhoto(it) }.value)
        assertNull(call { module.consumePendingDemoPhoto(it) }.value)
        // A missing file, a file outside the provider's roots and a non-file id are handed on as
        // given; other links change nothing.
        val outside = Uri.fromFile(File(activity.filesDir, "demo.jpg").apply { parentFile!!.mkdirs(); writeText("x") })
        for (id in listOf("file:///nowhere/x.jpg", outside.toString(), "demo-3")) {
            Robolectric.buildActivity(MainActivity::class.java, link(id)).setup()
            assertEquals(id, call { module.consumePendingDemoPhoto(it) }.value)
        }
        // An https link, even with host "camera", sets no pending camera launch.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://camera"))).setup()
        assertEquals(false, call { module.consumePendingCameraLaunch(it) }.value)
    }

    @Test
    fun widgetUpdatesAndRestoresWithACameraLink() {
        val context = RuntimeEnvironment.getApplication()
        val manager = AppWidgetManager.getInstance(context)
        val widgets = shadowOf(manager)
        // Two widgets are placed, but only the first is updated, so the second has never had its
        // views built.
        val ids = widgets.createWidgets(CameraWidgetProvider::class.java, R.layout.camera_widget, 2)
        // With views rebuilt on every update, the identity check after the package replace shows a
        // real rebuild.
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        CameraWidgetProvider().onUpdate(context, manager, intArrayOf(ids[0]))
        // The click fires the widget's PendingIntent, which Robolectric records as the next
        // started activity.
        widgets.getViewFor(ids[0]).findViewById<View>(R.id.widget_camera)!!.performClick()
        val opened = shadowOf(context).nextStartedActivity
        assertEquals(ComponentName(context, MainActivity::class.java), opened.component)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("vedro://camera"), opened.data)

        val before = ids.map { widgets.getViewFor(it) }
        // A package replace makes the provider rebuild the views of every placed widget, including
        // the one never updated.
        CameraWidgetProvider().onReceive(context, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        ids.forEachIndexed { i, id -> assertNotSame(before[i], widgets.getViewFor(id)) }
    }
}
