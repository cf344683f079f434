/*
 * Runs a full-screen back-camera screen whose whole layout is built in code: a black frame holding
 * a cropping preview, a round shutter at bottom centre and a round close button at top start.
 * Before building anything, onCreate needs an output-path extra and an already granted CAMERA
 * permission. If either is missing, it finishes at once through finishWithError, which sets a
 * result code plus code and message extras. Camera binding is queued on the preview with
 * CameraBindingTask, with argument 1 after creation and 0 after a configuration change. The helper
 * listeners and tasks receive the activity itself, and onDestroy unbinds whatever the provider
 * holds.
 */
package net.dordevio.vedro

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.ScaleGestureDetector
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView

import androidx.activity.ComponentActivity
import androidx.camera.lifecycle.LifecycleCamera
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import cameracore.ImageCapture

import app.camera.CameraBindingTask
import app.camera.CaptureButtonListener
import app.camera.PreviewTouchListener
import camera.WindowHelper
import app.camera.ZoomGestureListener

import java.io.File

class BackCameraActivity : ComponentActivity() {
    companion object {
        /**
         * This equals Activity.RESULT_CANCELED, so a caller can tell an error from a plain cancel
         * only by the error extras.
         */
        const val RESULT_ERROR = 0
    }

    lateinit var previewView: PreviewView
    lateinit var captureButton: ImageButton
    lateinit var scaleDetector: ScaleGestureDetector
    var camera: LifecycleCamera? = null
    var cameraProvider: ProcessCameraProvider? = null
    var cameraController: ImageCapture? = null
    var outputFile: File? = null

    /**
     * The result is truncated, not rounded: 78 dp at density 2.625 is 204.75, which gives 204 px.
     */
    fun dpToPx(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    fun finishWithError(code: String, message: String?) {
        val result = Intent()
            .putExtra("net.dordevio.vedro.extra.ERROR_CODE", code)
            .putExtra("net.dordevio.vedro.extra.ERROR_MESSAGE", message.orEmpty())
        setResult(RESULT_ERROR, result)
        finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinding is queued rather than run inline, and it passes 0 where onCreate passes 1.
        previewView.post(CameraBindingTask(this, 0))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra makes getStringExtra return null, the let is skipped, and outputFile
        // stays null.
        outputFile = intent.getStringExtra("net.dordevio.vedro.extra.OUTPUT_PATH")?.let(::File)
        if (outputFile == null) {
            finishWithError("missing_output_path", "Camera output path is missing.")
            return
        }
        // The permission is only checked, never requested here, so the caller must obtain it
        // before starting this screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            finishWithError("camera_permission_denied", "Camera permission is not granted.")
            return
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The WindowHelper call is made only on API 29 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) WindowHelper.configure(window)

        val rootView = FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
        }
        // The detector is created here but not attached to any view in this method, and its
        // listener gets the activity.
        scaleDetector = ScaleGestureDetector(this, ZoomGestureListener(this))
        previewView = PreviewView(this).apply {
            // COMPATIBLE makes CameraX draw through a TextureView, and FILL_CENTER crops the frame
            // to fill the view without letterboxing.
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            scaleType = PreviewView.ScaleType.FILL_CENTER
            setOnTouchListener(PreviewTouchListener(this@BackCameraActivity))
        }
        rootView.addView(previewView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        val captureSize = dpToPx(78)
        // An alpha of 230 out of 255 is about 90% opaque white.
        val shutterColor = Color.argb(230, 255, 255, 255)
        val captureDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(shutterColor)
        }
        captureButton = ImageButton(this).apply {
            background = captureDrawable
            contentDescription = getString(R.string.camera_capture)
            setImageResource(android.R.drawable.ic_menu_camera)
            setColorFilter(Color.BLACK)
            scaleType = ImageView.ScaleType.CENTER
            setPadding(dpToPx(18), dpToPx(18), dpToPx(18), dpToPx(18))
            // The shutter and close buttons share one listener class and differ only in the second
            // argument, 0 here and 1 below.
            setOnClickListener(CaptureButtonListener(this@BackCameraActivity, 0))
        }.also { button ->
            rootView.addView(button, FrameLayout.LayoutParams(captureSize, captureSize, android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL).apply {
                bottomMargin = dpToPx(34)
            })
        }

        val closeSize = dpToPx(48)
        // An alpha of 150 gives a roughly 59% black disc behind the white icon.
        val closeColor = Color.argb(150, 0, 0, 0)
        val closeDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(closeColor)
        }
        rootView.addView(ImageButton(this).apply {
            background = closeDrawable
            contentDescription = getString(R.string.camera_close)
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setColorFilter(Color.WHITE)
            scaleType = ImageView.ScaleType.CENTER
            setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10))
            setOnClickListener(CaptureButtonListener(this@BackCameraActivity, 1))
        }, FrameLayout.LayoutParams(closeSize, closeSize, android.view.Gravity.TOP or android.view.Gravity.START).apply {
            leftMargin = dpToPx(18)
            topMargin = dpToPx(28)
        })

        setContentView(rootView)
        // This is posted after setContentView, so it runs only once onCreate has returned.
        previewView.post(CameraBindingTask(this, 1))
    }

    override fun onDestroy() {
        // The safe call covers an early exit from onCreate or a destroy before binding, when the
        // provider is still null.
        cameraProvider?.unbindAll()
        super.onDestroy()
    }
}
