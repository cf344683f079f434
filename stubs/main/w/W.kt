// Stand-in for CameraX's image capture use case (A_2), zoom state (d0_2), capture callback (K_2) and runtime (r_2).
package w

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Rational
import camera.CameraDevice
import camera.CameraInfo
import cameracore.UseCase
import io.sentry.internal.debugmeta.c_2
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor
import usecases.UseCaseBuilder
import y.T_2

typealias r_2 = camera.CameraRuntime

class d0_2(private val ratio: Float, private val min: Float, private val max: Float) {
    fun a() = max
    fun b() = min
    fun c() = ratio
}

interface K_2 {
    fun onImageSaved(file: File)
    fun onError(error: Exception)
}

/** Image capture: [e] is its use-case config, [f_2] the current one, merged with [d] and [h] once bound. */
class A_2(@JvmField var e: T_2) : UseCase() {
    @JvmField var f_2: T_2 = e
    @JvmField var d: T_2? = null
    @JvmField var h: T_2? = null
    @JvmField var s: Rational? = null

    fun b() = camera

    fun j(config: T_2) = UseCaseBuilder(4, T_2.from(config))

    fun l(info: CameraInfo, d: T_2?, h: T_2?) = T_2(LinkedHashMap<String, Any?>().apply {
        h?.let { putAll(it.options) }
        d?.let { putAll(it.options) }
        putAll(e.options)
    })

    override fun bind(camera: CameraDevice) {
        super.bind(camera)
        f_2 = l(camera.m(), d, h)
    }

    override fun unbind() {
        super.unbind()
        f_2 = e
    }

    /** Takes a picture: a plain frame written as JPEG into the options' file, then the callback on [executor]. */
    fun E(options: c_2, executor: Executor, callback: K_2) {
        val file = options.file
        try {
            val frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
            frame.eraseColor(Color.DKGRAY)
            FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            frame.recycle()
            executor.execute { callback.onImageSaved(file) }
        } catch (error: Exception) {
            executor.execute { callback.onError(error) }
        }
    }
}
