/*
 * Robolectric tests follow the back-camera capture from the module call to the settled promise.
 * captureBackCamera makes MainActivity start BackCameraActivity for result. openCamera builds that
 * screen from the recorded intent and keeps the intent in lastRequest, and returnResult hands the
 * screen's result back to MainActivity, which settles the promise. For each capture, openCamera
 * must run before returnResult, because the result is matched to lastRequest. Camera binding,
 * pinch zoom and rotation are checked against the stubbed CameraX classes.
 */
package net.dordevio.vedro

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Looper
import android.util.Rational
import android.util.Size
import android.view.MotionEvent
import android.view.Surface
import androidx.camera.lifecycle.ProcessCameraProvider
import cameraconfig.OptionsBundle
import cameraconfig.OptionsBundle.Companion.TARGET_RESOLUTION as SIZE
import cameracore.ImageCapture
import cameracore.PreviewUseCase
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each openCamera overwrites this, so a screen's result has to be returned before the next
     * screen is opened.
     */
    private var lastRequest: Intent? = null

    /**
     * Runs before each test, so every test starts with a camera feature and the CAMERA permission
     * granted. Tests of the refused paths take them away part way through.
     */
    @Before
    fun allowCamera() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    // Asks the module for a capture and opens the camera screen that MainActivity was asked for.
    private fun openCamera(main: MainActivity, promise: PromiseImpl): ActivityController<BackCameraActivity> {
        main.module.captureBackCamera(promise)
        val request = shadowOf(main).nextStartedActivityForResult
        // The capture must be started for result with request code 24001, and receiveResult later
        // finds the pending request through this intent.
        assertEquals(24001, request.requestCode)
        lastRequest = request.intent
        // setup() takes the screen through create, start, resume and visible. Idling afterwards
        // runs whatever the screen posted to the main looper, so the camera is already bound when
        // the test looks at it.
        return Robolectric.buildActivity(BackCameraActivity::class.java, request.intent).setup().also { idle() }
    }

    private fun returnResult(main: MainActivity, camera: Activity) =
        shadowOf(main).receiveResult(lastRequest, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun shutterSavesAJpegThatResolvesTheCapture() {
        val main = startMain()
        val promise = PromiseImpl()
        val camera = openCamera(main, promise).get()
        camera.captureButton.performClick()
        // The button is disabled by the click itself, before the save work posted to the looper
        // has run.
        assertFalse(camera.captureButton.isEnabled)
        idle()
        assertTrue(camera.isFinishing)
        returnResult(main, camera)
        val result = (promise.value as JavaOnlyMap).toHashMap()
        val file = File(result["originalPath"] as String)
        assertEquals("file://${file.path}", result["uri"])
        assertEquals("image/jpeg", result["type"])
        assertEquals(file.name, result["fileName"])
        // The size arrives as a Double, so the file length is converted before the comparison.
        assertEquals(file.length().toDouble(), result["fileSize"])
        assertEquals(File(main.cacheDir, "camera"), file.parentFile)
        // Decoding the file proves it holds a real 640-pixel-wide image and not just bytes.
        assertEquals(640, file.inputStream().use { BitmapFactory.decodeStream(it) }.width)
    }

    @Test
    fun captureIsRefusedWithoutCameraActivityOrWhilePending() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val module = controller.get().module
        val first = PromiseImpl().also { module.captureBackCamera(it) }
        // No screen result has come back yet, so the first capture stays pending.
        assertFalse(first.settled)
        assertEquals("camera_capture_in_progress", call { module.captureBackCamera(it) }.code)
        // Cancelling settles the first capture and clears the pending one before the activity is
        // paused.
        module.resolveCameraCapture(Activity.RESULT_CANCELED, null)
        controller.pause()
        assertEquals("camera_activity_unavailable", call { module.captureBackCamera(it) }.code)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        // The activity is still paused here, yet the code is camera_unavailable: the missing
        // camera feature is checked before the missing activity.
        assertEquals("camera_unavailable", call { module.captureBackCamera(it) }.code)
    }

    @Test
    fun cancelErrorAndEmptyResultsSettleThePendingCapture() {
        val main = startMain()
        // Close button: the temp file goes and the capture resolves null.
        var promise = PromiseImpl()
        var camera = openCamera(main, promise).get()
        val file = camera.outputFile!!
        // The close button is found by position, as child 2 of the first view under content, so
        // reordering the screen's layout breaks this lookup.
        camera.findViewById<android.view.ViewGroup>(android.R.id.content)!!.let { root ->
            (root.getChildAt(0) as android.view.ViewGroup).getChildAt(2).performClick()
        }
        returnResult(main, camera)
        assertTrue(promise.settled)
        assertNull(promise.value)
        assertFalse(file.exists())
        // No permission: the screen ends with an error code that rejects the capture.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        promise = PromiseImpl()
        // With the permission denied, the screen still opens and reports the denial through its
        // result intent.
        camera = openCamera(main, promise).get()
        returnResult(main, camera)
        assertEquals("camera_permission_denied", promise.code)
        // A result with nothing written is an empty capture.
        promise = PromiseImpl().also { main.module.captureBackCamera(it) }
        // RESULT_OK with null data still rejects, because nothing was written.
        main.module.resolveCameraCapture(Activity.RESULT_OK, null)
        assertEquals("camera_empty_result", promise.code)
        // Without an output path the screen ends at once.
        val bare = Robolectric.buildActivity(BackCameraActivity::class.java).setup().get()
        // A screen built without intent extras finishes at once and puts its error code in the
        // ERROR_CODE extra of its result.
        assertEquals("missing_output_path", shadowOf(bare).resultIntent.getStringExtra("net.dordevio.vedro.extra.ERROR_CODE"))
    }

    @Test
    fun previewAndCaptureBindToTheBackCameraUntilDestroyed() {
        val controller = openCamera(startMain(), PromiseImpl())
        val camera = controller.get()
        val bound = camera.camera!!
        assertTrue(bound.camera.isOpen)
        // The bound use cases are the preview first and then the screen's own capture use case.
        assertTrue(bound.useCases[0] is PreviewUseCase)
        assertSame(camera.cameraController, bound.useCases[1])
        assertSame(ProcessCameraProvider.instance, camera.cameraProvider)
        // A kept surface request shows that the preview use case was given the view's surface
        // provider.
        assertNotNull(camera.previewView.implementation.surfaceRequest)
        controller.destroy()
        // Destroying the screen unbinds the use cases and closes the camera.
        assertFalse(bound.camera.isOpen)
    }

    @Test
    fun pinchZoomCompoundsWithinTheRange() {
        val camera = openCamera(startMain(), PromiseImpl()).get()
        var time = 0L
        fun touch(action: Int, vararg xs: Float) {
            val properties = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 400f; pressure = 1f; size = 1f } }
            time += 20
            camera.previewView.dispatchTouchEvent(MotionEvent.obtain(0, time, action, xs.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        val zoom = { camera.camera!!.camera.cameraInfo.zoomState.zoomRatio }
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 350f)
        // The finger gaps are 250 at pointer down, then 350, 700, 1400 and 10000. The first move
        // only begins the scale gesture. After that, zoom compounds from 1 by each gap ratio:
        // 700/350 gives 2, and 1400/700 gives 4. 10000/1400 would give about 28.6, but zoom is
        // held at the top of the range, 8.
        touch(MotionEvent.ACTION_MOVE, 50f, 400f)
        touch(MotionEvent.ACTION_MOVE, -125f, 575f)
        assertEquals(2f, zoom(), 0.01f)
        touch(MotionEvent.ACTION_MOVE, -475f, 925f)
        assertEquals(4f, zoom(), 0.01f)
        touch(MotionEvent.ACTION_MOVE, -5000f, 5000f)
        assertEquals(8f, zoom(), 0.01f)
    }

    @Test
    fun rotationIsReappliedWithSizeSwapAndRatioFlipOnAQuarterTurn() {
        val controller = openCamera(startMain(), PromiseImpl())
        val camera = controller.get()
        val capture: ImageCapture = camera.cameraController!!
        // A landscape 640x480 target and a 4:3 crop give the quarter turn something to swap.
        capture.useCaseConfig.insertOption(SIZE, Size(640, 480))
        capture.cropAspectRatio = Rational(4, 3)
        fun rotate(rotation: Int) {
            shadowOf(camera.previewView.display).setRotation(rotation)
            controller.configurationChange(Configuration(camera.resources.configuration))
            idle()
        }
        rotate(Surface.ROTATION_90)
        assertEquals(Surface.ROTATION_90, capture.currentConfig.getTargetRotation(-1))
        // The new rotation is read from the current config, and the app-set target rotation option
        // is left empty.
        assertNull(capture.useCaseConfig.retrieveOption(OptionsBundle.APP_TARGET_ROTATION, null))
        assertEquals(Size(480, 640), capture.useCaseConfig.retrieveOption(SIZE, null))
        assertEquals(Rational(3, 4), capture.cropAspectRatio)
        // Going from 90 to 270 is a half turn, so size and ratio stay as the quarter turn left
        // them: 480x640 and 3:4.
        rotate(Surface.ROTATION_270)
        assertEquals(Surface.ROTATION_270, capture.currentConfig.getTargetRotation(-1))
        assertEquals(Size(480, 640), capture.useCaseConfig.retrieveOption(SIZE, null))
        assertEquals(Rational(3, 4), capture.cropAspectRatio)
    }
}
