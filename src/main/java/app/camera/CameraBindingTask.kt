/*
 * Runs one of two camera jobs, picked by kind. Kind 0 brings the controller's stored use-case
 * config in line with the preview display's rotation. It rewrites the target rotation, swaps the
 * target resolution on quarter turns, rebuilds the current config and flips the crop aspect ratio
 * to match. Any other kind starts camera-provider setup once, shares that setup between runs, and
 * hands the result to a DispatchTask on the main thread.
 */
package app.camera

import adapters.FutureAdapter
import app.dispatch.DispatchTask
import com.google.common.util.concurrent.ListenableFuture
import app.dispatch2.CallbackAdapter
import android.util.Rational
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.ProviderSetup
import androidx.core.content.ContextCompat
import camera.CameraRuntime
import cameraconfig.OutputConfig
import cameracore.CameraOrientationUtil
import common.ExecutorProvider
import futures.FutureUtils
import net.dordevio.vedro.BackCameraActivity
import kotlin.math.abs

class CameraBindingTask(
    private val activity: BackCameraActivity,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Without a controller the run does nothing.
                val controller = activity.cameraController
                if (controller != null) {
                    // A preview with no attached display counts as rotation 0.
                    val rotation = activity.previewView.display?.rotation ?: 0
                    // The fallback 0 means an unset image rotation is taken as 0 degrees in the
                    // crop-ratio step below.
                    val imageRotationResolved = controller.currentConfig.getTargetRotation(0)
                    val prevRotationResolved = controller.currentConfig.getTargetRotation(-1)
                    // A -1 result means no rotation is stored yet, which also forces an update. An
                    // equal stored rotation skips all work.
                    if (prevRotationResolved == -1 || prevRotationResolved != rotation) {
                        val builder = controller.getUseCaseConfigBuilder(controller.useCaseConfig)
                        val builderConfig = builder.useCaseConfig()
                        val builderRotation = builderConfig.getTargetRotation(-1)
                        // If the builder already carries the new rotation, no options are
                        // rewritten.
                        if (builderRotation == -1 || builderRotation != rotation) {
                            // Builder type 4 takes only the target rotation. Other types also get
                            // the app target rotation.
                            when (builder.type) {
                                4 -> builder.options.insertOption(OutputConfig.TARGET_ROTATION, rotation)
                                else -> {
                                    val options = builder.options
                                    options.insertOption(OutputConfig.TARGET_ROTATION, rotation)
                                    options.insertOption(OutputConfig.APP_TARGET_ROTATION, rotation)
                                }
                            }
                        }
                        // Swap the stored size when the rotation turns by a quarter
                        if (builderRotation != -1 && rotation != -1 && builderRotation != rotation) {
                            // Degrees are compared, not surface constants. Turning from 0 to 90
                            // degrees gives abs(90 - 0) % 180 = 90, so a 1920x1080 target becomes
                            // 1080x1920. Turning from 90 to 270 gives 180 % 180 = 0, so the size
                            // stays.
                            val previousDegrees = CameraOrientationUtil.surfaceRotationToDegrees(builderRotation)
                            if (abs(CameraOrientationUtil.surfaceRotationToDegrees(rotation) - previousDegrees) % 180 == 90) {
                                val size = builderConfig.retrieveOption(OutputConfig.TARGET_RESOLUTION, null) as Size?
                                if (size != null) {
                                    val swappedSize = Size(size.height, size.width)
                                    builder.options.insertOption(OutputConfig.TARGET_RESOLUTION, swappedSize)
                                }
                            }
                        }
                        // Rebuilt after the option changes so the stored config carries the new
                        // rotation and size. The cam == null branch then copies it directly.
                        controller.useCaseConfig = builder.useCaseConfig()
                        val cam = controller.camera
                        // Without a camera the stored config is used as is. Otherwise it is
                        // merged again with the camera's configs.
                        if (cam == null) {
                            controller.currentConfig = controller.useCaseConfig
                        } else {
                            controller.currentConfig =
                                controller.mergeConfigs(cam.cameraInfo, controller.cameraConfig, controller.extendedConfig)
                        }
                        if (controller.cropAspectRatio != null) {
                            val rotationDegreesLast = CameraOrientationUtil.surfaceRotationToDegrees(imageRotationResolved)
                            val rotationDegreesCurrent = CameraOrientationUtil.surfaceRotationToDegrees(rotation)
                            val delta = abs(rotationDegreesCurrent - rotationDegreesLast)
                            // Example: stored 0 degrees and current 270 gives delta 270, so a 4/3
                            // ratio becomes 3/4. A delta of 0 or 180 keeps the same numerator and
                            // denominator.
                            val transformedRatio = delta == 90 || delta == 270
                            controller.cropAspectRatio?.let {
                                controller.cropAspectRatio = if (transformedRatio) Rational(it.denominator, it.numerator) else Rational(it.numerator, it.denominator)
                            }
                        }
                    }
                }
            }

            else -> {
                val provider = ProcessCameraProvider.instance
                // The future is created once under provider.lock and reused afterwards, so
                // concurrent runs share one setup.
                val providerFuture: ListenableFuture<*> = synchronized(provider.lock) {
                    // A null future means no setup has started yet for this provider.
                    var future: ListenableFuture<*>? = provider.initializeFuture
                    if (future == null) {
                        val cameraSetup = CameraRuntime(activity)
                        future = FutureAdapter.getFuture(CallbackAdapter(provider, cameraSetup, 8))
                        provider.initializeFuture = future
                    }
                    future
                }
                val providerSetup = ProviderSetup(activity)
                val executor = ExecutorProvider.direct()
                // The direct executor runs ProviderSetup on whichever thread completes the setup
                // future.
                val transformedFuture = FutureUtils.transform(providerFuture, providerSetup, executor)
                // The DispatchTask runs on the main executor once the transformed future
                // completes, whether it succeeded or failed.
                transformedFuture.addListener(DispatchTask(transformedFuture, activity, 10), ContextCompat.getMainExecutor(activity))
            }
        }
    }
}
