// Stand-in for CameraX's PreviewView: a FrameLayout whose surface provider hands surface requests to its preview
// implementation, which keeps them (no frames are drawn).
package androidx.camera.view

import android.content.Context
import android.util.Rational
import android.widget.FrameLayout
import app.listeners.LayoutChangeListener
import cameracore.PreviewUseCase
import cameracore.SurfaceProvisionRequest

class PreviewView(context: Context) : FrameLayout(context) {
    enum class ImplementationMode { PERFORMANCE, COMPATIBLE }
    enum class ScaleType { FILL_CENTER, FIT_CENTER }

    /** The preview implementation: it keeps the surface request it is handed. */
    class Implementation {
        var surfaceRequest: SurfaceProvisionRequest? = null
            private set

        fun onSurfaceRequested(request: SurfaceProvisionRequest) {
            surfaceRequest = request
        }
    }

    var implementationMode = ImplementationMode.PERFORMANCE
    var scaleType = ScaleType.FILL_CENTER
    @JvmField val implementation = Implementation()
    var redrawCount = 0
        private set

    init {
        addOnLayoutChangeListener(LayoutChangeListener(0, this))
    }

    /**
     * Unlike CameraX's PreviewView, no Surface is ever provided for the request; the request is
     * only stored.
     */
    fun getSurfaceProvider() = PreviewUseCase.SurfaceProvider { implementation.onSurfaceRequested(it) }

    /** Redraws the preview after a layout change. */
    fun a() {
        redrawCount++
        invalidate()
    }

    /** The view port's aspect ratio, or null before the view has a size. */
    fun getViewPort() = if (width == 0 || height == 0) null else Rational(width, height)
}
