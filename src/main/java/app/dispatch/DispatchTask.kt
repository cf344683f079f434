/*
 * Runs one small deferred action chosen by an integer id, so a single Runnable type can carry many
 * unrelated callbacks. Each instance holds two untyped references, and run() casts them to the
 * types that id expects before acting. The actions include binding camera surfaces on a GL thread,
 * binding camera use cases, registering task continuations, chaining a serial executor and
 * forwarding calls to library helpers. A target or argument of the wrong type fails only when
 * run() executes, as a ClassCastException.
 */
package app.dispatch

import app.dispatch2.CallbackAdapter
import app.dispatch2.TaskSource
import app.listeners.SurfaceRequestHolder

import layers.Layer
import layerdata.LayerState

import android.app.Activity
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.os.Process
import android.view.Surface

import androidx.activity.y_2
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView

import callbacks.OutputCloseCallback

import cameracore.LensSelector
import cameracore.OutputEvent
import cameracore.PreviewUseCase
import cameracore.SurfaceProvisionRequest

import cameraconfig.CaptureConfig
import cameraconfig.OptionsBundle
import cameraconfig.OutputConfig
import cameraconfig.PreviewConfig

import com.facebook.react.bridge.queue.MessageQueueThreadImpl
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.modules.statusbar.StatusBarModule
import com.facebook.react.runtime.ReactHostImpl

import dualprocessing.DualSurfaceProcessor
import dualprocessing.DualSurfaceReleaseCallback

import executors.SerialExecutor

import fonts.FontRequestCallback

import functions.ValueConsumer

import futures.CompleterFuture
import futures.FutureCompleter

import gl.GlChecks

import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import io.appmetrica.analytics.impl.Eb
import io.appmetrica.analytics.impl.L0_2
import io.appmetrica.analytics.impl.V_2
import io.appmetrica.analytics.impl.dd
import io.appmetrica.analytics.impl.ig
import io.appmetrica.analytics.impl.jg
import io.appmetrica.analytics.impl.tg
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.sentry.E1_2
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.AnrIntegration
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.h0_2
import io.sentry.l0_2

import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

import net.dordevio.vedro.BackCameraActivity

import pickerutils.PickerResponses

import processing.SnapshotRequest
import processing.SurfaceOutput
import processing.SurfaceProcessor
import processing.SurfaceReleaseCallback

import tasks.ContinuationCallback
import tasks.PendingTask

import threading.BackgroundThreadFactory

import usecases.UseCaseBuilder

/**
 * taskId selects the branch in run(); target and argument must match that branch's casts. Every id
 * not listed, including negatives and ids above 28, reaches the final else branch.
 */
class DispatchTask(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val taskId: Int,
) : Runnable {
    /**
     * The integration parameter is not stored; only the two spans are kept, as target and argument
     * for branch 28.
     */
    constructor(integration: ActivityLifecycleIntegration, parentSpan: l0_2, ttidSpan: l0_2) :
        this(parentSpan, ttidSpan, 28)

    override fun run() {
        when (taskId) {
            0 -> {
                val adapter = target as FutureCompleter
                val task = argument as CompleterFuture
                // The completer is given null before the future is cancelled, and cancel receives
                // true.
                adapter.set(null)
                task.cancel(true)
            }

            1 -> {
                // The cast result is unused, so it only checks the target's type before the
                // command runs.
                target as BackgroundThreadFactory
                val command = argument as Runnable
                try {
                    // This changes the priority of whichever thread runs this Runnable. Any
                    // failure is swallowed so the command below still runs.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                } catch (ignored: Throwable) {
                    // ignore
                }
                command.run()
            }

            2 -> {
                val processor = target as SurfaceProcessor
                val request = argument as SnapshotRequest
                // The request is only queued here; no frame is read or rendered in this branch.
                processor.pendingSnapshots.add(request)
            }

            3 -> {
                val processor = target as SurfaceProcessor
                val output = argument as SurfaceOutput
                // The close callback is built with id 1, where the dual-processor branch uses 2.
                // The surface is obtained on the GL executor.
                val surface = output.getSurface(processor.glExecutor, OutputCloseCallback(processor, output, 1))
                processor.renderer.registerOutputSurface(surface)
                // Keyed by the output object, so a later lookup by the same output finds its
                // surface.
                processor.outputSurfaces[output] = surface
            }

            4 -> {
                val processor = target as SurfaceProcessor
                val request = argument as SurfaceProvisionRequest
                // The count is raised before the GL checks run, so it is already higher if a check
                // throws.
                processor.inputSurfaceCount++
                val renderer = processor.renderer
                val size = request.resolution
                // Both checks must pass: the renderer is initialized and the current thread is its
                // GL thread.
                GlChecks.checkInitialized(renderer.initialized, true)
                GlChecks.checkGlThread(renderer.glThread)

                // Every request in this branch wraps the same renderer texture id.
                val surfaceTexture = SurfaceTexture(renderer.textureId)
                // A 1920x1080 resolution makes the producer's buffers 1920x1080.
                surfaceTexture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(surfaceTexture)
                // The transformation listener and the release callback both run on the GL
                // executor.
                request.setTransformationListener(processor.glExecutor, CallbackAdapter(processor, request, 2))
                request.provideSurface(surface, processor.glExecutor, SurfaceReleaseCallback(processor, request, surfaceTexture, surface))

                // The frame listener is attached last, after the surface is handed over, and its
                // callbacks arrive on the GL handler.
                surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler)
            }

            5 -> {
                val frame = target as SurfaceOutput
                val pending = argument as AtomicReference<*>
                val listener = pending.get() as ValueConsumer
                listener.accept(OutputEvent(frame))
            }

            6 -> {
                val processor = target as DualSurfaceProcessor
                val request = argument as SurfaceProvisionRequest
                processor.inputSurfaceCount++
                val renderer = processor.renderer
                val size = request.resolution
                GlChecks.checkInitialized(renderer.initialized, true)
                GlChecks.checkGlThread(renderer.glThread)
                // The request's primary flag decides which of the renderer's two texture ids backs
                // this input.
                val textureId = if (request.isPrimary) renderer.primaryTextureId else renderer.secondaryTextureId
                val surfaceTexture = SurfaceTexture(textureId)
                surfaceTexture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(surfaceTexture)
                request.provideSurface(surface, processor.glExecutor, DualSurfaceReleaseCallback(processor, surfaceTexture, surface))
                // Only the secondary texture gets a frame listener. The primary one is stored so
                // frames from the secondary stream can use it.
                if (request.isPrimary) {
                    processor.primaryTexture = surfaceTexture
                } else {
                    processor.secondaryTexture = surfaceTexture
                    surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler)
                }
            }

            7 -> {
                val processor = target as DualSurfaceProcessor
                val output = argument as SurfaceOutput
                val surface = output.getSurface(processor.glExecutor, OutputCloseCallback(processor, output, 2))
                processor.renderer.registerOutputSurface(surface)
                processor.outputSurfaces[output] = surface
            }

            8 -> {
                val source = target as TaskSource
                val request = argument as SurfaceProvisionRequest
                // The owner must be a PreviewView, or the cast throws.
                val view = source.owner as PreviewView
                view.implementation.onSurfaceRequested(request)
            }

            9 -> {
                val holder = target as SurfaceRequestHolder
                val request = argument as SurfaceProvisionRequest
                // The reference check clears the held request only if it is this exact instance;
                // another pending request is left in place.
                if (holder.surfaceRequest != null && holder.surfaceRequest === request) {
                    holder.surfaceRequest = null
                    holder.pendingSurface = null
                }
                // The releaser is released and cleared whether or not the request matched.
                if (holder.surfaceReleaser != null) {
                    holder.surfaceReleaser.release()
                    holder.surfaceReleaser = null
                }
            }

            10 -> {
                val future = target as ProviderFuture
                val activity = argument as BackCameraActivity
                try {
                    // get() waits for the provider; a failure here or in any later step lands in
                    // the catch block.
                    val cameraProvider = future.get() as ProcessCameraProvider
                    val previewOptions = UseCaseBuilder(5).options
                    val display = activity.previewView.display
                    // display is null while the view is detached, and rotation then falls back to
                    // 0.
                    val rotation = display?.rotation ?: 0
                    val rotationOption = OutputConfig.TARGET_ROTATION
                    previewOptions.insertOption(rotationOption, rotation)
                    // The same rotation is written under both rotation keys.
                    previewOptions.insertOption(OutputConfig.APP_TARGET_ROTATION, rotation)
                    val previewConfig = PreviewConfig(OptionsBundle.from(previewOptions))
                    // The config is validated before the use case is built from it.
                    OutputConfig.validate(previewConfig)
                    val useCase = PreviewUseCase(previewConfig)
                    useCase.surfaceExecutor = PreviewUseCase.DEFAULT_SURFACE_EXECUTOR
                    useCase.setSurfaceProvider(activity.previewView.getSurfaceProvider())
                    val captureBuilder = UseCaseBuilder(4)
                    val captureOptions = captureBuilder.options
                    captureOptions.insertOption(CaptureConfig.CAPTURE_MODE, 1)
                    // The display is read again here rather than reusing the earlier rotation
                    // value.
                    val captureDisplay = activity.previewView.display
                    captureOptions.insertOption(rotationOption, captureDisplay?.rotation ?: 0)
                    activity.cameraController = captureBuilder.build()
                    // Every existing binding is removed first, so only this preview and the
                    // capture use case stay bound.
                    cameraProvider.unbindAll()
                    val backCamera = LensSelector.DEFAULT_BACK_CAMERA
                    activity.camera = cameraProvider.bindToLifecycle(activity, backCamera, useCase, activity.cameraController)
                    // The provider is stored only after binding succeeds.
                    activity.cameraProvider = cameraProvider
                } catch (error: Throwable) {
                    // On any failure a pending output file is deleted before the activity finishes
                    // with the error code.
                    val file = activity.outputFile
                    if (file != null) {
                        file.delete()
                    }
                    activity.finishWithError("back_camera_unavailable", error.message)
                }
            }

            11 -> {
                val activity = target as Activity
                val statusTopbar = argument as String
                StatusBarModule.b(activity, statusTopbar)
            }

            12 -> {
                val host = target as ReactHostImpl
                val task = argument as PendingTask
                val exception = task.getError()
                // checkNotNull throws IllegalStateException if the task has no error, so the host
                // is never called with null.
                checkNotNull(exception)
                host.f(exception)
            }

            13 -> {
                val callable = target as Callable<*>
                val task = argument as TaskSource
                // The continuation is tied to the outer task, which later receives the result of
                // the returned task.
                val continuation = ContinuationCallback(task, 0)
                try {
                    // A CancellationException from call() marks the task cancelled, and any other
                    // Exception, including a failed cast, sets it as the task's error. Throwables
                    // that are not Exceptions propagate out of run().
                    val result = callable.call() as PendingTask
                    // The completion check and the add both happen under result.lock. A task
                    // cannot finish between the check and the registration and leave the
                    // continuation unrun.
                    synchronized(result.lock) {
                        if (result.isComplete) {
                            // For an already complete task the continuation runs at once on this
                            // thread, still inside the lock.
                            continuation.onComplete(result)
                        } else {
                            result.continuations.add(continuation)
                        }
                    }
                } catch (ignored: CancellationException) {
                    task.setCancelled()
                } catch (error: Exception) {
                    task.setError(error)
                }
            }

            14 -> {
                val callback = target as FontRequestCallback
                val typeface = argument as Typeface
                callback.onTypefaceReady(typeface)
            }

            15 -> {
                val layer = target as Layer
                val state = argument as LayerState
                layer.update(state)
            }

            16 -> {
                val future = target as SimpleSettableFuture<*>
                val callable = argument as Callable<*>
                MessageQueueThreadImpl.a(future, callable)
            }

            17 -> {
                val activity = target as androidx.activity.n_2
                val user = argument as y_2
                activity.a.a(androidx.activity.h_2(user, activity))
            }

            18 -> {
                val service = target as io.appmetrica.analytics.billing.impl.j_2
                val purchase = argument as ProductInfo
                io.appmetrica.analytics.billing.impl.j_2.a(service, purchase)
            }

            19 -> {
                val request = target as com.imagepicker.b_2
                val clips = argument as List<*>
                try {
                    // The result is built from the clips and the request's fields d and b. A
                    // RuntimeException is reported as error "others" with its message instead.
                    request.c.invoke(PickerResponses.buildResult(clips, request.d, request.b))
                } catch (error: RuntimeException) {
                    request.c.invoke(PickerResponses.buildError("others", error.message))
                } finally {
                    // c is cleared on every path, so it is invoked at most once through this
                    // request.
                    request.c = null
                }
            }

            20 -> {
                val service = target as io.appmetrica.analytics.idsync.impl.n_2
                val request = argument as RequestConfig
                io.appmetrica.analytics.idsync.impl.n_2.a(service, request)
            }

            21 -> {
                val executor = target as SerialExecutor
                val task = argument as Runnable
                try {
                    // scheduleNext is in finally, so a task that throws still lets the executor
                    // move on to its next task.
                    task.run()
                } finally {
                    executor.scheduleNext()
                }
            }

            22 -> {
                val errorEnvironment = target as Eb
                val reporterCrashReport = argument as V_2
                Eb.a(errorEnvironment, reporterCrashReport)
            }

            23 -> {
                val stats = target as L0_2
                val event = argument as PluginErrorDetails
                L0_2.a(stats, event)
            }

            24 -> {
                val interceptors = target as dd
                val throwables = argument as List<*>
                dd.a(interceptors, throwables)
            }

            25 -> {
                val bridge = target as jg
                val request = argument as tg
                ig.a(bridge, request)
            }

            26 -> {
                val scope = target as tg
                val error = argument as Throwable
                jg.b(scope, error)
            }

            27 -> {
                val after = target as E1_2
                val callback = argument as h0_2
                // The timeout passed to the callback comes from shutdownTimeoutMillis on the
                // object that m() returns.
                callback.a(after.m().shutdownTimeoutMillis)
            }

            28 -> {
                val parentSpan = target as l0_2
                val span = argument as l0_2
                ActivityLifecycleIntegration.j(parentSpan, span)
            }

            else -> {
                val integration = target as AnrIntegration
                val options = argument as SentryAndroidOptions
                // lock.use closes the object returned by integration.c.a() when the block ends,
                // even if i throws.
                val lock = integration.c.a()
                // The check of integration.b and the call to i run while the lock from
                // integration.c.a() is held. That lock is released on every path.
                lock.use {
                    // i runs only while integration.b is false.
                    if (!integration.b) {
                        integration.i(options)
                    }
                }
            }
        }
    }
}
