package app.camera

import adapters.FutureAdapter
import app.dispatch.DispatchTask
import com.google.common.util.concurrent.ListenableFuture
import app.dispatch2.CallbackAdapter
import android.util.Rational
import android.util.Size
import net.dordevio.vedro.BackCameraActivity
import v0.u_2
import w.r_2
import y.T_2
import z.m_2
import kotlin.math.abs

class CameraBindingTask(
    private val activity: BackCameraActivity,
    private val kind: Int,
) : Runnable {
    /**
     * Kind 0 reapplies the display rotation to the controller's config. Any other kind gets the
     * shared camera provider future and continues through it.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val controller = activity.cameraController
                if (controller != null) {
                    val rotation = activity.previewView.display?.rotation ?: 0
                    val imageRotationResolved = (controller.f_2 as T_2).v(0)
                    val prevRotationResolved = (controller.f_2 as T_2).v(-1)
                    // -1 is the default when no rotation is stored. A missing rotation and a
                    // different rotation both trigger a rebuild.
                    if (prevRotationResolved == -1 || prevRotationResolved != rotation) {
                        val builder = controller.j(controller.e)
                        val builderConfig = builder.e() as T_2
                        val builderRotation = builderConfig.v(-1)
                        if (builderRotation == -1 || builderRotation != rotation) {
                            // Builder type 4 takes only the c0 rotation key. Other types also get
                            // d0.
                            when (builder.a) {
                                4 -> builder.b.p(T_2.c0, rotation)
                                else -> {
                                    val options = builder.b
                                    options.p(T_2.c0, rotation)
                                    options.p(T_2.d0, rotation)
                                }
                            }
                        }
                        // Swap the stored size when the rotation turns by a quarter
                        if (builderRotation != -1 && rotation != -1 && builderRotation != rotation) {
                            val previousDegrees = m_2.C(builderRotation)
                            // Only a quarter turn swaps width and height. For example, 0 to 90
                            // degrees gives |90-0| % 180 = 90, while 90 to 270 gives 0 and keeps
                            // the size.
                            if (abs(m_2.C(rotation) - previousDegrees) % 180 == 90) {
                                val size = builderConfig.d(T_2.f0, null) as Size?
                                if (size != null) {
                                    val swappedSize = Size(size.height, size.width)
                                    builder.b.p(T_2.f0, swappedSize)
                                }
                            }
                        }
                        controller.e = builder.e()
                        val cam = controller.b()
                        // Without a camera the stored config is used as is. Otherwise it is
                        // recomputed through l from the camera.
                        if (cam == null) {
                            controller.f_2 = controller.e
                        } else {
                            controller.f_2 = controller.l(cam.m(), controller.d, controller.h)
                        }
                        if (controller.s != null) {
                            val rotationDegreesLast = m_2.C(imageRotationResolved)
                            val rotationDegreesCurrent = m_2.C(rotation)
                            val delta = abs(rotationDegreesCurrent - rotationDegreesLast)
                            // A 90 or 270 degree change flips the ratio, so 4/3 becomes 3/4. A
                            // change of 0 or 180 keeps it.
                            val transformedRatio = delta == 90 || delta == 270
                            controller.s?.let {
                                controller.s = if (transformedRatio) Rational(it.denominator, it.numerator) else Rational(it.numerator, it.denominator)
                            }
                        }
                    }
                }
            }

            else -> {
                val mainActivity = activity
                val provider = androidx.camera.lifecycle.c_2.g
                // The future is created once under provider.a's lock and reused afterwards, so
                // concurrent runs share one setup.
                val providerFuture: ListenableFuture<*> = synchronized(provider.a) {
                    var future: ListenableFuture<*>? = provider.b
                    if (future == null) {
                        val cameraSetup = r_2(mainActivity)
                        future = FutureAdapter.getFuture(CallbackAdapter(provider, cameraSetup, 8))
                        provider.b = future
                    }
                    future
                }
                val providerCallback = P4.c_2(2, mainActivity)
                val transformFunction = D1.g_2(6, providerCallback)
                val executor = A.j_2.n()
                val transformedFuture = B.m_2.f(providerFuture, B1.r_2(2, transformFunction), executor)
                transformedFuture.addListener(DispatchTask(transformedFuture, mainActivity, 10), u_2.i(mainActivity))
            }
        }
    }
}
