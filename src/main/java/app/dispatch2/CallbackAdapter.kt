/*
 * One class stands in for many callback interfaces at once: the constructor's kind number picks a
 * branch inside each overridden method, and target and arg are cast to whatever types that branch
 * needs. apply and attach build or start asynchronous camera, capture and GL work and hand back a
 * future or a label string. The Sentry-facing methods fill trace baggage, act on a scope when a
 * span matches, and set user or context data from React Native maps. onStateChanged starts or
 * stops a frame-timing observer stored on the React host. Instances hold no state beyond their
 * three fields, so target and arg must match the kind or the casts throw ClassCastException.
 */
package app.dispatch2

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.Surface

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.devsupport.inspector.FrameTimingsObserver
import com.facebook.react.devsupport.inspector.TracingState
import com.facebook.react.devsupport.inspector.TracingStateListener
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactHostInspectorTarget

import io.sentry.B1_2
import io.sentry.Baggage
import io.sentry.F0_2
import io.sentry.SentryOptions
import io.sentry.T2_2
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.C_2
import io.sentry.android.core.internal.gestures.g_2
import io.sentry.android.core.m0_2
import io.sentry.android.core.t0_2
import io.sentry.b0_2
import io.sentry.n0_2
import io.sentry.protocol.Geo
import io.sentry.protocol.SentryId
import io.sentry.protocol.User
import io.sentry.w1_2
import io.sentry.y0
import io.sentry.y1_2

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import adapters.FutureAdapter
import androidx.camera.lifecycle.ProcessCameraProvider
import async.AsyncResult
import camera.CameraRuntime
import camera.ColorRange
import camera.InitTask
import camera.ManagedSurface
import camera.OutputRequest
import camera.ProxyImage
import camera.TransformInfo
import camera.TransformInfoListener
import camera2.CameraController
import camera2.CaptureSessionBase
import cameraimpl.CaptureSettings
import cameraimpl.CaptureTarget
import cameraimpl.ClosedSurfaceException
import cameraimpl.ImageListener
import cameraimpl.ImageSource
import cameraimpl.SurfaceHandle
import capture.CapturePipeline
import capture.PictureTaker
import chains.ChainFunction
import common.ExecutorProvider
import common.TaskExecutor
import concurrent.FutureSource
import concurrent.PendingFuture
import concurrent.ResultSink
import dualprocessing.DualRenderProcessor
import fallbacks.FallbackAction
import futures.AsyncTransform
import futures.CallbackListener
import futures.ChainedFuture
import futures.CompleterCallback
import futures.FutureUtils
import futures.ResolvedFuture
import futures.TimeoutSource
import gl.GlChecks
import gl.SourceFormat
import common.Holder
import inspector.FrameCallback
import listeners.StateListener
import logging.Logger
import processing.RenderProcessor
import processing.ResultForwarder
import processing.SnapshotSource
import session.SessionOpener
import support.CaptureResultCallback
import support.GestureScopeTask
import support.TexturePreview
import tasks.CameraTask
import util.Maps
import values.ZoomValue
import zoom.ZoomController

/**
 * One class serving many callbacks: [kind] selects which callback an instance stands for,
 * [target] and [arg] hold the values it works on.
 */
class CallbackAdapter(
    @JvmField val target: Any?,
    @JvmField val arg: Any?,
    @JvmField val kind: Int,
) :
    FutureSource,
    TransformInfoListener,
    AsyncTransform,
    TracingStateListener,
    y0,
    y1_2,
    B1_2,
    m0_2,
    w1_2,
    StateListener,
    ImageListener {

    /**
     * Kind 1 sends attach into the RenderProcessor branch, which runs GL initialisation with the
     * given colour range.
     */
    constructor(processor: RenderProcessor, colorRange: ColorRange) : this(processor, colorRange, 1)
    /**
     * Kind 3 is the same as kind 1, but for DualRenderProcessor, whose work runs through
     * runOnRenderThread.
     */
    constructor(processor: DualRenderProcessor, colorRange: ColorRange) : this(processor, colorRange, 3)
    /**
     * The ZoomController is dropped; only the capture target and the callback list are kept, and
     * kind 5 sends attach into the capture-result branch.
     */
    constructor(
        @Suppress("UNUSED_PARAMETER") owner: ZoomController,
        captureTarget: CaptureTarget,
        callbacks: ArrayList<Any?>,
    ) : this(captureTarget, callbacks, 5)

    /**
     * Kinds 4, 21 and 23 have their own branches; every other kind falls into the surface-list
     * check, so a mismatched kind fails there on the CaptureSessionBase cast.
     */
    override fun apply(input: Any?): AsyncResult {
        return when (kind) {
            4 -> {
                val taker = target as PictureTaker
                val configs = arg as ArrayList<*>
                // The pipeline is reached through the taker's ChainFunction, whose target must be
                // a CapturePipeline.
                val pipelineRef = taker.pipelineRef as ChainFunction

                // Options missing from the bundle fall back to the defaults below.
                val qualityOptions = (configs[0] as CaptureSettings).options
                // Only configs[0] is read, so an empty list throws IndexOutOfBoundsException here.
                val qualityOption = CaptureSettings.QUALITY
                // If retrieve throws IllegalArgumentException, quality stays at 100; a bundle
                // without QUALITY therefore gives 100.
                var quality: Any? = 100
                try {
                    quality = qualityOptions.retrieve(qualityOption)
                } catch (ignored: IllegalArgumentException) {
                }
                // A quality stored as null is not replaced by the default, and requireNonNull
                // throws NullPointerException for it.
                val targetQuality: Int = Objects.requireNonNull<Int>(quality as Int?)

                val rotationOptions = (configs[0] as CaptureSettings).options
                val rotationOption = CaptureSettings.ROTATION
                // Rotation uses the same fallback, with 0 as its default.
                var rotation: Any? = 0
                try {
                    rotation = rotationOptions.retrieve(rotationOption)
                } catch (ignored: IllegalArgumentException) {
                }
                val targetRotation: Int = Objects.requireNonNull<Int>(rotation as Int?)

                val processorHolder = (pipelineRef.target as CapturePipeline).processorHolder
                // A missing processor holder is reported through the returned future instead of
                // being thrown.
                if (processorHolder != null) {
                    val processor = processorHolder.primary as RenderProcessor
                    FutureUtils.propagating(
                        FutureAdapter.getFuture(SnapshotSource(processor, targetQuality, targetRotation))
                    )
                } else {
                    // The exception is carried by the returned ResolvedFuture, so callers see the
                    // failure when they read the result.
                    ResolvedFuture(
                        1,
                        Exception("Failed to take picture: pipeline is not ready.")
                    )
                }
            }

            // input is ignored. The three calls run in this order on the calling thread, and the
            // surface is released after prepare and before open.
            21 -> {
                val opener = target as SessionOpener
                val surface: SurfaceHandle = arg as ManagedSurface
                opener.prepare()
                surface.release()
                opener.open()
            }

            23 -> {
                val controller = target as CameraController
                val future = arg as PendingFuture
                // 3 seconds converts to 3000 ms, which is passed to TimeoutSource together with
                // the controller's scheduler.
                val timeoutMillis = TimeUnit.SECONDS.toMillis(3L)
                val scheduler: ScheduledExecutorService = controller.scheduler
                FutureAdapter.getFuture(TimeoutSource(future, scheduler, timeoutMillis, 1))
            }

            else -> {
                val session = target as CaptureSessionBase
                val deferredSurfaces = arg as ArrayList<*>
                // input is the list of resolved surfaces. Indexing into deferredSurfaces assumes
                // both lists share the same order.
                val list = input as List<*>
                Logger.debug(
                    "SyncCaptureSessionBase",
                    "[" + session + "] getSurface done with results: " + list
                )

                // The empty check comes first, so an empty list fails with
                // IllegalArgumentException even though it contains no null.
                if (list.isEmpty()) {
                    ResolvedFuture(
                        1,
                        IllegalArgumentException(
                            "Unable to open capture session without surfaces"
                        )
                    )
                } else if (list.contains(null)) {
                    // Only the first null is reported. For [s0, null, null], indexOf gives 1, and
                    // deferredSurfaces[1] goes into the ClosedSurfaceException.
                    val deferrableSurface = deferredSurfaces[list.indexOf(null)] as SurfaceHandle
                    ResolvedFuture(
                        1,
                        ClosedSurfaceException("Surface closed", deferrableSurface)
                    )
                } else FutureUtils.completed(list)
            }
        }
    }

    /**
     * The renderer's input format and shader program are updated to fit the transform info.
     * GlChecks verifies that the renderer is initialised and that this runs on its GL thread.
     */
    override fun onTransformInfo(info: TransformInfo) {
        val processor = target as RenderProcessor
        val request = arg as OutputRequest
        // YUV is chosen only when the requested range needs it and the info carries a transform;
        // otherwise DEFAULT is used.
        val format = if (request.range.requiresYuv() && info.hasTransform) {
            SourceFormat.YUV
        } else {
            SourceFormat.DEFAULT
        }
        val renderer = processor.renderer
        GlChecks.checkInitialized(renderer.initialized, true)
        GlChecks.checkGlThread(renderer.glThread)
        // The program is re-applied only when the format actually changes, so repeated identical
        // infos do no GL work.
        if (renderer.inputFormat != format) {
            renderer.inputFormat = format
            renderer.useProgram(renderer.currentProgram)
        }
    }

    /**
     * This runs only while baggage.e is set, and it clears the flag at the end, so a second call
     * on the same baggage changes nothing.
     */
    override fun f(propagation: Holder) {
        val scope = target as b0_2
        val options = arg as SentryOptions
        val baggage = propagation.secondary as Baggage
        if (baggage.e) {
            val context = scope.C()
            val replayId = scope.j()
            baggage.b("sentry-trace_id", (context.primary as SentryId).toString())
            baggage.b("sentry-public_key", options.retrieveParsedDsn().b)
            baggage.b("sentry-release", options.release)
            baggage.b("sentry-environment", options.environment)
            // The replay id is written only when it differs from SentryId.b.
            if (SentryId.b != replayId) {
                baggage.b("sentry-replay_id", replayId.toString())
            }
            baggage.b("sentry-org_id", options.effectiveOrgId)
            // The transaction and sampled entries are written as null.
            baggage.b("sentry-transaction", null)
            if (baggage.e) {
                baggage.c = null
            }
            baggage.b("sentry-sampled", null)
            baggage.e = false
        }
    }

    /**
     * Each branch hands the completer to work that finishes later and returns a string label for
     * that work; the label does not depend on the outcome.
     */
    override fun attach(completer: ResultSink): Any? {
        return when (kind) {
            1 -> {
                val processor = target as RenderProcessor
                val colorRange = arg as ColorRange
                // Kinds 1 and 3 differ only in the thread method used. DispatchRunnable gets the
                // processor, the colour range and the completer to finish.
                processor.runOnGl(
                    DispatchRunnable(processor, colorRange, completer),
                    FallbackAction(7)
                )
                "Init GlRenderer"
            }

            3 -> {
                val processor = target as DualRenderProcessor
                val colorRange = arg as ColorRange
                processor.runOnRenderThread(
                    DispatchRunnable(processor, colorRange, completer),
                    FallbackAction(7)
                )
                "Init GlRenderer"
            }

            5 -> {
                val captureTarget = target as CaptureTarget
                @Suppress("UNCHECKED_CAST")
                val callbacks = arg as ArrayList<Any?>
                // The callback is added to the shared list before it is registered with
                // directExecutor, so the list holds it before any result can arrive.
                val callback = CaptureResultCallback(completer, captureTarget)
                callbacks.add(callback)
                captureTarget.addCaptureCallback(ExecutorProvider.direct(), callback)
                "waitForCaptureResult"
            }

            6 -> {
                val preview = target as TexturePreview
                val surface = arg as Surface
                Logger.debug("TextureViewImpl", "Surface set on Preview.")
                // supplySurface reports through ResultForwarder on the direct executor. The label
                // embeds the request and surface for debugging.
                preview.surfaceRequest.supplySurface(surface, ExecutorProvider.direct(), ResultForwarder(2, completer))
                "provideSurface[request=" + preview.surfaceRequest + " surface=" + surface + "]"
            }

            8 -> {
                val provider = target as ProcessCameraProvider
                val runtime = arg as CameraRuntime
                // The whole init chain is built and given its listener while holding provider.lock.
                synchronized(provider.lock) {
                    val start = ChainedFuture.from(ResolvedFuture.EMPTY)
                    val initTask = CameraTask(3, runtime)
                    val chain = FutureUtils.transform(start, ChainFunction(5, initTask), ExecutorProvider.direct())
                    val callback = CompleterCallback(completer, runtime)
                    val executor = ExecutorProvider.direct()
                    chain.addListener(CallbackListener(chain, callback, 0), executor)
                }
                "ProcessCameraProvider-initializeCameraX"
            }

            22 -> {
                val controller = target as CameraController
                val pending = arg as AtomicReference<*>
                // The work is posted to the main thread; this method does not block on it.
                ExecutorProvider.mainThread().execute(DispatchRunnable(controller, pending, completer, 18))
                "OnScreenFlashStart"
            }

            25 -> {
                val zoomController = target as ZoomController
                val zoomValue = arg as ZoomValue
                (zoomController.executor as TaskExecutor).execute(
                    DispatchRunnable(zoomController, completer, zoomValue, 19)
                )
                "setZoomRatio"
            }

            else -> {
                // Any other kind starts runtime initialisation. The timestamp is taken before
                // scheduling, so InitTask receives the time of submission, not the time it starts
                // running.
                val runtime = target as CameraRuntime
                val context = arg as Context
                val executor: Executor = runtime.executor
                val elapsedRealtime = SystemClock.elapsedRealtime()
                executor.execute(
                    InitTask(
                        runtime,
                        context,
                        executor,
                        1,
                        completer,
                        elapsedRealtime
                    )
                )
                "CameraX initInternal"
            }
        }
    }

    /**
     * The activity is held weakly; nothing is posted if it has been collected or is finishing or
     * destroyed.
     */
    override fun a() {
        val integration = target as t0_2
        val activity = (arg as WeakReference<*>).get() as Activity?
        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
            activity.runOnUiThread(C_2(integration, activity, 3))
        }
    }

    /**
     * Each kind compares current by reference with its own span (target, target itself, or
     * listener.e) and calls scope.t() only on a match, so an equal but distinct object does
     * nothing.
     */
    override fun b(current: n0_2?) {
        when (kind) {
            10 -> {
                val tracer = target as T2_2
                val scope = arg as b0_2
                if (current === tracer) {
                    scope.t()
                }
            }

            11 -> {
                val expected = target as n0_2
                val scope = arg as b0_2
                if (current === expected) {
                    scope.t()
                }
            }

            else -> {
                val listener = target as g_2
                val scope = arg as b0_2
                if (current === listener.e) {
                    scope.t()
                }
            }
        }
    }

    /**
     * Kinds 12 and 15 pass a task to scope.Q, kind 17 sets the user, and any other kind sets or
     * removes a keyed value.
     */
    override fun e(scope: b0_2) {
        when (kind) {
            12 -> {
                val integration = target as ActivityLifecycleIntegration
                val transaction = arg as n0_2
                scope.Q(io.sentry.android.core.e_2(integration, scope, transaction))
            }

            15 -> {
                val listener = target as g_2
                val transaction = arg as n0_2
                scope.Q(GestureScopeTask(listener, scope, transaction))
            }

            17 -> {
                val userMap = target as ReadableMap?
                val dataMap = arg as ReadableMap?
                if (userMap == null && dataMap == null) {
                    scope.n(null as User?)
                } else {
                    val user = User()
                    // Only keys that are present are copied, so absent keys leave their User
                    // fields unset. A geo key whose map is null adds no Geo.
                    userMap?.let {
                        if (it.hasKey("email")) {
                            user.a = it.getString("email")
                        }
                        if (it.hasKey("id")) {
                            user.b = it.getString("id")
                        }
                        if (it.hasKey("username")) {
                            user.c = it.getString("username")
                        }
                        if (it.hasKey("ip_address")) {
                            user.d = it.getString("ip_address")
                        }
                        if (it.hasKey("geo")) {
                            it.getMap("geo")?.let { geoMap ->
                                val geo = Geo()
                                if (geoMap.hasKey("city")) {
                                    geo.a = geoMap.getString("city")
                                }
                                if (geoMap.hasKey("country_code")) {
                                    geo.b = geoMap.getString("country_code")
                                }
                                if (geoMap.hasKey("region")) {
                                    geo.c = geoMap.getString("region")
                                }
                                user.f = geo
                            }
                        }
                    }
                    // Only non-null string values are kept: {"plan":"pro","note":null} yields the
                    // single entry plan=pro.
                    dataMap?.let {
                        val hashMap = HashMap<String, String>()
                        val keys = it.keySetIterator()
                        while (keys.hasNextKey()) {
                            val key = keys.nextKey()
                            val value = it.getString(key)
                            value?.let {
                                hashMap.put(key, value)
                            }
                        }
                        user.g = Maps.copyOf(hashMap)
                    }
                    scope.n(user)
                }
            }

            else -> {
                // A null map with a key calls scope.x(key); otherwise the whole map is converted
                // to a HashMap and stored under that key.
                val values = target as ReadableMap?
                val key = arg as String?
                if (values == null) {
                    scope.x(key)
                } else {
                    scope.J(values.toHashMap(), key)
                }
            }
        }
    }

    /**
     * Only arg is used. The reader tries int, then double, then long, and an exception from
     * nextLong reaches the caller.
     */
    override fun c(): Any? {
        val reader = arg as F0_2
        return try {
            reader.nextInt()
        } catch (ignored: Exception) {
            try {
                reader.nextDouble()
            } catch (ignored: Exception) {
                reader.nextLong()
            }
        }
    }

    /**
     * The source argument is ignored; the image stored in target is forwarded to the listener
     * stored in arg.
     */
    override fun onImage(source: ImageSource) {
        val image = target as ProxyImage
        val listener = arg as ImageListener
        listener.onImage(image)
    }

    /**
     * Both enabled modes start a fresh observer on the current activity's window, or a null window
     * when there is no activity, and store it in host.t. DISABLED stops and clears it.
     */
    override fun onStateChanged(state: TracingState, screenshotsEnabled: Boolean) {
        val host = target as ReactHostImpl
        val inspectorTarget = arg as ReactHostInspectorTarget
        when (state) {
            TracingState.ENABLED_IN_BACKGROUND_MODE,
            TracingState.ENABLED_IN_CDP_MODE -> {
                val observer = FrameTimingsObserver(screenshotsEnabled, FrameCallback(3, inspectorTarget))
                val activity = host.b()
                observer.setCurrentWindow(activity?.window)
                observer.start()
                host.t = observer
            }
            TracingState.DISABLED -> {
                val observer = host.t
                observer?.stop()
                host.t = null
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
