// Stand-in for CameraX's image capture use case, its output-file options and its capture callback.
package cameracore

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Rational
import camera.CameraDevice
import camera.CameraInfo
import cameraconfig.OptionsBundle
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor
import usecases.UseCaseBuilder

/**
 * Image capture: [useCaseConfig] is its use-case config, [currentConfig] the current one, merged with [cameraConfig]
 * and [extendedConfig] once bound.
 */
class ImageCapture(@JvmField var useCaseConfig: OptionsBundle) : UseCase() {
    @JvmField var currentConfig: OptionsBundle = useCaseConfig
    @JvmField var cameraConfig: OptionsBundle? = null
    @JvmField var extendedConfig: OptionsBundle? = null
    @JvmField var cropAspectRatio: Rational? = null

    class OutputFileOptions(@JvmField val file: File)

    interface OnImageSavedCallback {
        fun onImageSaved(file: File)
        fun onError(error: Exception)
    }

    fun getUseCaseConfigBuilder(config: OptionsBundle) = UseCaseBuilder(4, OptionsBundle.from(config))

    fun mergeConfigs(info: CameraInfo, cameraConfig: OptionsBundle?, extendedConfig: OptionsBundle?) =
        OptionsBundle(LinkedHashMap<String, Any?>().apply {
            extendedConfig?.let { putAll(it.options) }
            cameraConfig?.let { putAll(it.options) }
            putAll(useCaseConfig.options)
        })

    override fun bind(camera: CameraDevice) {
        super.bind(camera)
        currentConfig = mergeConfigs(camera.cameraInfo, cameraConfig, extendedConfig)
    }

    override fun unbind() {
        super.unbind()
        currentConfig = useCaseConfig
    }

    /** Takes a picture: a plain frame written as JPEG into the options' file, then the callback on [executor]. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val file = options.file
        try {
            // Writes a fixed 640 by 480 dark-grey JPEG instead of an image captured from the
            // camera, as CameraX's takePicture does.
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
