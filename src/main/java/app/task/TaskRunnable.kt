package app.task

import app.cache.CacheOwner
import app.callback.PendingCallback
import app.choreographer.FrameCallbackType
import app.choreographer.FrameChoreographer
import app.component.InertTask
import app.config.ArchitectureFlags
import app.delegate.ScreenDelegate
import app.dispatch.DispatchTask
import app.dispatch2.HostCallable
import app.emoji.EmojiMetadata
import app.fabric.MountReporter
import app.host.HostApplication
import app.host.HostHandle
import app.layout.DeferredAction
import app.loader.LoaderTask
import app.metadata.MetadataReader
import app.recreate.ActivityRecreation
import app.recreate.RecreationCallbacks
import app.resource.CacheEntry
import app.resource.EntryMap
import app.resource.ResourceHandle
import app.resource.ResourceTask
import app.screen.ActivityController
import app.support.EntryOwner
import app.support.FontFiles
import app.surface.AppSurface
import app.surface.AppSurfaceView
import app.surface.SurfaceStartAction
import app.surface.SurfaceStartContinuation
import app.tasks.TaskUtils
import app.text.StringUtil
import app.timing.IdleTimer
import app.timing.TimerFramePoster
import app.typeface.TypefaceSupport
import app.window.WindowStyler

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Trace
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager

import androidx.emoji2.text.q_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.facebook.react.ReactRootView
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.queue.MessageQueueThreadImpl
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.fabric.FabricUIManager
import com.facebook.react.fabric.FabricUIManagerBinding
import com.facebook.react.internal.turbomodule.core.TurboModuleManager
import com.facebook.react.modules.devloading.DevLoadingModule
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.a0_2
import com.facebook.react.uimanager.b0_2

import io.appmetrica.analytics.impl.e2_2
import io.appmetrica.analytics.impl.u1_2

import java.lang.reflect.Method
import java.nio.MappedByteBuffer
import java.util.ArrayList

import net.dordevio.vedro.MainActivity
import net.dordevio.vedro.MainApplication

/**
 * Runs one of several small tasks on [payload], chosen by [taskId].
 */
class TaskRunnable(
    val taskId: Int,
    val payload: Any,
) : Runnable {
    /**
     * Casts payload to the type each branch expects, so a taskId paired with the wrong payload
     * fails with ClassCastException at that cast. Ids 0 to 28 have their own branches, and any
     * other id falls to the else branch, which expects an array. No branch catches its own
     * failures except the activity and emoji branches, so most exceptions reach whoever runs this
     * Runnable.
     */
    override fun run() {
        when (taskId) {
            0 -> DevLoadingModule.b(payload as DevLoadingModule)
            1 -> (payload as ResourceHandle).close()
            2 -> {
                val task = payload as ResourceTask
                // The stopped flag is set before update() runs, so that update already sees the
                // task as stopped.
                task.stopped = true
                task.update()
            }

            3 -> {
                val owner = payload as EntryOwner
                // A null entries map becomes an empty sequence through orEmpty, so nothing is
                // released. Otherwise every value is cast to CacheEntry and released in the map's
                // iteration order, and a value of another type stops the loop with
                // ClassCastException.
                for (obj in (owner.entries as EntryMap<*, *>?)?.values.orEmpty()) (obj as CacheEntry).release()
            }

            4 -> {
                val task = payload as LoaderTask
                task.stopped = true
                task.update()
            }

            5 -> {
                val owner = payload as CacheOwner
                // Same release loop as the EntryOwner branch, applied to a CacheOwner's entries
                // map.
                for (obj in (owner.entries as EntryMap<*, *>?)?.values.orEmpty()) (obj as CacheEntry).release()
            }

            6 -> (payload as PendingCallback).execute()
            7 -> (payload as DeferredAction).perform()

            8 -> {
                val instance = payload as ReactInstance
                io.sentry.config.a_2.a("initializeEagerTurboModules")
                val turboModuleManager: TurboModuleManager = instance.b
                // Each name from getEagerInitModuleNames is requested once through getModule, and
                // the returned module is discarded. The call is made only for its effect of
                // obtaining the module inside this traced block.
                for (str in turboModuleManager.getEagerInitModuleNames()) turboModuleManager.getModule(
                    str
                )
                Trace.endSection()
            }

            9 -> {
                val surface = payload as AppSurface
                (surface.view.get() as AppSurfaceView?)?.apply {
                    // If the surface's view reference is empty, nothing happens. Otherwise the
                    // view loses all children, and its id becomes -1, the platform's View.NO_ID.
                    this.removeAllViews()
                    this.id = -1
                }
            }

            10 -> {
                val activity = payload as Activity
                // A finishing activity is left untouched, since recreating it would bring back a
                // screen that is going away.
                if (!activity.isFinishing) {
                    val handler: Handler = ActivityRecreation.mainHandler
                    val relaunchMethod: Method? = ActivityRecreation.relaunchMethod
                    val sdk = Build.VERSION.SDK_INT
                    // On API 28 and later the platform recreate is used directly, with no
                    // reflection.
                    if (sdk >= Build.VERSION_CODES.P) {
                        activity.recreate()
                    } else {
                        // API 26 and 27 relaunch through the activity thread; any failure falls back to a plain recreate
                        if ((sdk != Build.VERSION_CODES.O && sdk != Build.VERSION_CODES.O_MR1 || relaunchMethod != null) &&
                            (ActivityRecreation.stopMethodThreeParams != null || ActivityRecreation.stopMethodTwoParams != null)
                        ) {
                            // Example: on API 25 with only stopMethodTwoParams found, the
                            // condition above passes and the reflective path is tried. There
                            // relaunch is false, so activity.recreate() runs between the two
                            // posted DispatchTasks.
                            try {
                                val token = ActivityRecreation.tokenField.get(activity)
                                val activityThread =
                                    if (token != null) ActivityRecreation.mainThreadField.get(activity) else null
                                // If either the token or the main thread read from the activity is
                                // null, control leaves the try and reaches the plain recreate at
                                // the end of this branch.
                                if (token != null && activityThread != null) {
                                    val application = activity.application
                                    val callbacks = RecreationCallbacks(activity)
                                    // The callbacks are registered and the task with code 7 is
                                    // queued before the relaunch starts. This makes both available
                                    // by the time the recreated activity goes through its
                                    // lifecycle.
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    handler.post(DispatchTask(callbacks, token, 7))
                                    val relaunch = sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1
                                    try {
                                        if (relaunch) {
                                            // The relaunch is called on the activity thread object
                                            // with the activity's token, followed by fixed null,
                                            // zero and false arguments.
                                            relaunchMethod!!.invoke(
                                                activityThread,
                                                token,
                                                null,
                                                null,
                                                0,
                                                false,
                                                null,
                                                null,
                                                false,
                                                false
                                            )
                                        } else activity.recreate()
                                    } finally {
                                        // This task is posted in finally, so it is queued whether
                                        // the relaunch call returns or throws. If the call throws,
                                        // the outer catch takes over and the plain recreate below
                                        // still runs.
                                        handler.post(DispatchTask(application, callbacks, 8))
                                    }
                                    // Returning here skips the fallback recreate, so a successful
                                    // reflective path never recreates the activity twice.
                                    return
                                }
                            } catch (t: Throwable) {
                            }
                        }
                        activity.recreate()
                    }
                }
            }

            11 -> payload as InertTask

            12 -> {
                val controller = payload as ActivityController
                // The controller's activity must be a MainActivity, or this cast throws before any
                // window or view work.
                val activity = controller.activity as MainActivity
                val window: Window? = activity.window
                // Window styling needs both an existing window and the WindowStyler flag to be on.
                if (window != null && WindowStyler.enabled) WindowStyler.apply(window)
                if (!ArchitectureFlags.isNewArchitectureEnabled()) {
                    activity.application as HostApplication
                    throw RuntimeException("You should not use ReactNativeHost directly in the New Architecture")
                }
                // The delegate is built from the activity and the host kept in the application's
                // reactHostHolder, which must hold a HostHandle.
                val delegate = ScreenDelegate(
                    activity,
                    (activity.application as MainApplication).reactHostHolder.value as HostHandle
                )
                val delegateActivity = delegate.activity as MainActivity
                controller.delegate = delegate
                if (ArchitectureFlags.isNewArchitectureEnabled()) {
                    val host = delegate.host as HostHandle?
                    if (delegate.surface as AppSurface? == null && host != null) {
                        val reactHost = host as ReactHostImpl
                        val surface = AppSurface(delegateActivity, "VedroReact", null)
                        val surfaceView = AppSurfaceView(delegateActivity, surface)
                        surfaceView.setShouldLogContentAppeared(true)
                        val viewRef = surface.view
                        // The view slot is filled only if it was empty. If another view is already
                        // there, the code throws. The loop repeats only when compareAndSet failed
                        // but get() then reads null.
                        while (!viewRef.compareAndSet(null, surfaceView)) {
                            if (viewRef.get() != null) {
                                throw IllegalStateException("Trying to call ReactSurface.attachView(), but the view is already attached.")
                            }
                        }
                        surface.context = surfaceView.context
                        if (reactHost !is ReactHostImpl) {
                            throw IllegalArgumentException("ReactSurfaceImpl.attach can only attach to ReactHostImpl.")
                        }
                        val hostRef = surface.host
                        // The host is attached with the same compare-and-set loop as the view.
                        // delegate.surface is assigned only after this attach succeeds, so the
                        // delegate never holds a surface without a host.
                        while (true) {
                            if (hostRef.compareAndSet(null, reactHost)) {
                                delegate.surface = surface
                                break
                            }
                            if (hostRef.get() != null) {
                                throw IllegalStateException("This surface is already attached to a host!")
                            }
                        }
                    }
                    val startSurface = delegate.surface as AppSurface?
                    if (startSurface != null) {
                        // A missing view or a missing attached host is reported as a soft
                        // exception rather than thrown. The surface is then left unstarted, but
                        // setContentView below still runs.
                        if (startSurface.view.get() == null) {
                            TaskUtils.reportSoftException(IllegalStateException("Trying to call ReactSurface.start(), but view is not created."))
                        } else {
                            val attachedHost = startSurface.attachedHost()
                            if (attachedHost == null) {
                                TaskUtils.reportSoftException(IllegalStateException("Trying to call ReactSurface.start(), but no ReactHost is attached."))
                            } else {
                                val tag = StringUtil.wrap(
                                    startSurface.surfaceHandler.surfaceId(),
                                    "startSurface(surfaceId = ",
                                    ")"
                                )
                                attachedHost.n.a(tag, "Schedule")
                                attachedHost.n.a(
                                    "attachSurface(surfaceId = ${startSurface.surfaceHandler.surfaceId()})",
                                    null
                                )
                                // The surface is added to the host's collection while holding that
                                // collection's monitor, so this add is serialized with other code
                                // that locks it.
                                synchronized(attachedHost.h) {
                                    attachedHost.h.add(startSurface)
                                }
                                val executor = attachedHost.d
                                val startAction = SurfaceStartAction(attachedHost, tag, startSurface, 0)
                                // HostCallable runs on the host's executor, and the start
                                // continuation is chained with continueWith on the same executor.
                                // The start action therefore runs only after the callable's task
                                // completes.
                                TaskUtils.callOn(HostCallable(1, attachedHost), executor).continueWith(
                                    SurfaceStartContinuation(attachedHost, tag, startAction, 0),
                                    executor
                                )
                            }
                        }
                    }
                } else {
                    if (delegate.rootView as ReactRootView? != null) {
                        throw IllegalStateException("Cannot loadApp while app is already running.")
                    }
                    val rootView = ReactRootView(delegateActivity)
                    rootView.setIsFabric(delegate.fabricEnabled)
                    delegate.rootView = rootView
                }

                // The delegate is read back from the controller, so the view shown is whatever
                // that delegate holds after the set-up above.
                val shownDelegate = controller.delegate as ScreenDelegate
                var view: View? = null
                if (ArchitectureFlags.isNewArchitectureEnabled()) {
                    val shownSurface = shownDelegate.surface as AppSurface?
                    if (shownSurface != null) {
                        view = shownSurface.view.get() as AppSurfaceView?
                    }
                } else {
                    view = shownDelegate.rootView as ReactRootView?
                }
                // Under the new architecture the content view is the surface's attached view,
                // which is null when no surface was created.
                activity.setContentView(view)
            }

            13 -> {
                MessageQueueThreadImpl.Companion.a(payload as SimpleSettableFuture<*>)
            }

            14 -> {
                val timer = payload as IdleTimer
                // assertOnUiThread throws when this runs off the UI thread, so the cancelled flag
                // is only ever set from the UI thread.
                UiThreadUtil.assertOnUiThread()
                timer.idleCallback.cancelled = true
            }

            15 -> {
                val poster = payload as TimerFramePoster
                // The scheduled flag makes repeated runs post the timers frame callback only once
                // until something resets the flag.
                if (!poster.scheduled) {
                    poster.scheduled = true
                    // The choreographer singleton must already be initialized, or this throws
                    // IllegalStateException.
                    val choreographer = FrameChoreographer.instance
                        ?: throw IllegalStateException("ReactChoreographer needs to be initialized.")
                    choreographer.postFrameCallback(
                        FrameCallbackType.TIMERS_EVENTS,
                        poster.timerManager.frameCallback
                    )
                }
            }

            // getUIImplementation is called only for its effect, and the result is discarded.
            16 -> (payload as UIManagerModule).getUIImplementation()
            17 -> {
                val holder = payload as androidx.activity.k_2
                val action = holder.b
                if (action != null) {
                    action.run()
                    holder.b = null
                }
            }

            18 -> androidx.activity.o_2.a(payload as androidx.activity.o_2)
            19 -> buildEmojiMetadata()
            20 -> {
                val owner = payload as ProcessLifecycleOwner
                val registry = owner.registry
                // ON_PAUSE is sent only when no activity is resumed. ON_STOP is sent only when
                // none is started and a pause has been recorded. For example, resumed 0 and
                // started 1 sends only ON_PAUSE, while resumed 0 and started 0 sends ON_PAUSE and
                // then ON_STOP.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }

            21 -> (payload as a0_2).invoke()
            22 -> (payload as a0_2).invoke()
            23 -> (payload as b0_2).invoke()
            24 -> {
                val view = payload as View
                (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                    view,
                    0
                )
            }

            25 -> {
                val manager = (payload as MountReporter).uiManager
                FabricUIManager.k(manager, false)
                val mountedSurfaces = FabricUIManager.i(manager)
                FabricUIManager.l(manager, ArrayList<Int>())
                val binding: FabricUIManagerBinding? = FabricUIManager.c(manager)
                if (binding != null && !FabricUIManager.d(manager)) {
                    // Each id in the list read before it was replaced with a new empty list gets
                    // reportMount once. For example, ids [1, 3] give reportMount(1) and then
                    // reportMount(3). This happens only when a binding exists and the d check
                    // returns false.
                    for (surfaceId in mountedSurfaces as List<Int>) binding.reportMount(surfaceId)
                }
            }

            26 -> (payload as io.appmetrica.analytics.impl.e_2).a()
            27 -> e2_2.a(payload as e2_2)
            28 -> (payload as u1_2).e()
            else -> u1_2.a(payload as Array<Any?>)
        }
    }

    /**
     * Fetches a font result, builds a typeface and the metadata read from the mapped font file,
     * and passes the outcome under the lock on loader.d. Success goes to h.r and any throwable
     * goes to h.q. loader.b() runs after either outcome, but not after the early return, which
     * happens when h is already null.
     */
    private fun buildEmojiMetadata() {
        val loader = payload as q_2

        synchronized(loader.d) {
            if (loader.h == null) {
                return
            }
        }

        try {
            val result = loader.c()
            var resultCode = result.resultCode

            if (resultCode == 2) {
                synchronized(loader.d) {}
            }

            // Any result code other than 0 becomes an exception that the outer catch hands to h.q.
            // For example, code 1 produces the message "fetchFonts result is not OK. (1)".
            if (resultCode != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
            }

            var emojiMetadata: EmojiMetadata? = null
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                val context = loader.a
                val typeface =
                    TypefaceSupport.backend.createFromFonts(context, arrayOf(result), 0)
                val emojiFileStream: MappedByteBuffer? = FontFiles.mapFile(loader.a, result.uri)

                // A null mapped buffer or a null typeface fails the whole build before any
                // metadata is read.
                if (emojiFileStream == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }

                // The two trace sections are nested and each is closed in its own finally, so a
                // failure while reading the metadata still leaves the begin and end calls
                // balanced.
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                    emojiMetadata = EmojiMetadata(typeface, MetadataReader.read(emojiFileStream))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }

            // h is read again under the lock because it may have become null since the check at
            // the start. In that case the result is dropped silently.
            synchronized(loader.d) {
                loader.h?.r(emojiMetadata)
            }

            loader.b()
        } catch (t: Throwable) {
            synchronized(loader.d) {
                loader.h?.q(t)
            }
            loader.b()
        }
    }
}
