/*
 * Checks that DispatchTask(target, argument, taskId) picks its behaviour by task id, and checks
 * each branch's effect on the target. The tests cover camera surfaces and snapshots, surface
 * request holders, React and UI callbacks, task continuations, analytics sinks and Sentry
 * integrations. Every dispatch runs synchronously on the test thread, so each assertion sees the
 * effect of the dispatch just before it.
 */
package app.dispatch

import android.graphics.*
import android.net.Uri
import android.os.Process
import android.util.Size
import android.view.*
import androidx.activity.y_2
import androidx.camera.view.PreviewView
import app.dispatch2.TaskSource
import app.listeners.SurfaceRequestHolder
import camera.ColorRange
import cameraimpl.SurfaceHandle
import cameracore.SurfaceProvisionRequest
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.runtime.ReactHostImpl
import com.imagepicker.b_2
import concurrent.*
import dualprocessing.DualSurfaceProcessor
import executors.SerialExecutor
import fonts.FontRequestCallback
import futures.CompleterFuture
import gl.SourceFormat
import io.appmetrica.analytics.billing.impl.j_2
import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.idsync.impl.n_2
import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import io.appmetrica.analytics.impl.*
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.sentry.*
import io.sentry.android.core.*
import layerdata.LayerState
import layers.Layer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import processing.*
import tasks.PendingTask
import threading.BackgroundThreadFactory
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * run() is called directly, so the task executes on the caller's thread and any exception
     * reaches the test.
     */
    private fun dispatch(target: Any?, argument: Any?, taskId: Int) = DispatchTask(target, argument, taskId).run()
    /**
     * ColorRange(10) is the range that task 4 maps to SourceFormat.YUV below.
     */
    private fun request(isPrimary: Boolean = true) = SurfaceProvisionRequest(Size(64, 48), isPrimary, ColorRange(10))

    @Test
    fun cameraCases() {
        val future = CompleterFuture()
        val task = CompleterFuture()
        // Task 0 completes the sink's future normally and cancels the argument future.
        dispatch(ResultSink(future), task, 0)
        assertTrue(future.isDone && !future.isCancelled && task.isCancelled)
        var ran = 0
        // Task 1 runs the runnable on the current thread at background priority. It leaves ran at
        // 1, which the final count of 2 depends on.
        dispatch(BackgroundThreadFactory(), Runnable { ran++ }, 1)
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, Process.getThreadPriority(Process.myTid()))
        val processor = SurfaceProcessor()
        val snapshot = SnapshotRequest(0, 0, ResultSink(future))
        // Task 2 only queues the snapshot on the processor; nothing is rendered yet.
        dispatch(processor, snapshot, 2)
        assertEquals(listOf(snapshot), processor.pendingSnapshots)
        // Tasks 3 and 7 register an output surface for the single and dual processors, so one loop
        // checks both.
        for ((camera, taskId) in listOf(processor to 3, DualSurfaceProcessor() to 7)) {
            val output = SurfaceOutput(Surface(SurfaceTexture(1)))
            dispatch(camera, output, taskId)
            assertEquals(listOf(output.surface), camera.renderer.surfaces)
            assertSame(output.surface, camera.outputSurfaces[output])
            // Task 5 runs the output's close callback, which closes it and removes it from both
            // the processor's map and its renderer.
            dispatch(output, AtomicReference(output.closeCallback), 5)
            assertTrue(output.closed && camera.outputSurfaces.isEmpty() && camera.renderer.surfaces.isEmpty())
        }
        // Task 4 needs an initialized renderer; it counts the input surface, then reads its color
        // range.
        processor.renderer.init(ColorRange())
        val input = request()
        dispatch(processor, input, 4)
        assertEquals(1, processor.inputSurfaceCount)
        assertEquals(SourceFormat.YUV, processor.renderer.inputFormat)
        val unready = SurfaceProcessor()
        // The uninitialized processor still counts the surface before it throws, so its count is
        // 1.
        assertThrows(IllegalStateException::class.java) { dispatch(unready, request(), 4) }
        assertEquals(1, unready.inputSurfaceCount)
        val dual = DualSurfaceProcessor()
        dual.renderer.init(ColorRange())
        // Task 6 fills the primary texture for a primary request and the secondary texture only
        // for a request built with isPrimary false.
        dispatch(dual, request(), 6)
        assertTrue(dual.primaryTexture != null && dual.secondaryTexture == null)
        dispatch(dual, request(false), 6)
        assertNotNull(dual.secondaryTexture)
        val view = PreviewView(context)
        // Task 8 hands the surface request to the PreviewView's current implementation.
        dispatch(TaskSource(view), input, 8)
        assertSame(input, view.implementation.surfaceRequest)
        val queued = ArrayList<Runnable>()
        // The delegate only collects runnables, so the test controls when each queued task runs.
        val serial = SerialExecutor(Executor { queued.add(it) })
        serial.execute { throw RuntimeException() }
        serial.execute { ran++ }
        // A throwing task fails only its own run; the next queued task still runs and brings ran
        // to 2.
        assertThrows(RuntimeException::class.java) { queued[0].run() }
        queued[1].run()
        assertEquals(2, ran)
    }

    @Test
    fun staleRequestKeepsHolder() {
        val other = request()
        val current = request()
        val surface = Surface(SurfaceTexture(2))
        val releaser = SurfaceHandle()
        val holder = SurfaceRequestHolder().apply { surfaceRequest = other; pendingSurface = surface; surfaceReleaser = releaser }
        // For a request that is not current, the holder keeps its request and pending surface but
        // still releases the surface releaser and drops it.
        dispatch(holder, current, 9)
        assertTrue(holder.surfaceRequest === other && holder.pendingSurface === surface)
        assertTrue(releaser.released && holder.surfaceReleaser == null)
        // Once the request is current, the same dispatch clears both the request and the pending
        // surface.
        holder.surfaceRequest = current
        dispatch(holder, current, 9)
        assertTrue(holder.surfaceRequest == null && holder.pendingSurface == null)
    }

    @Test
    fun reactCases() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Task 11 with "dark-content" sets the light-status-bar flag, which gives dark icons on a
        // light bar.
        dispatch(activity, "dark-content", 11)
        assertNotEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        val host = ReactHostImpl(context, listOf())
        val error = Exception()
        // Task 12 copies a failed task's error onto the host.
        dispatch(host, TaskSource().apply { setError(error) }.task, 12)
        assertSame(error, host.error)
        // A task that has not completed is rejected with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { dispatch(host, PendingTask(), 12) }
        val callback = FontRequestCallback()
        // Tasks 14 to 17 each hand their argument to the target: a typeface, a layer state, a
        // callable's result set into the future, and the owner passed to the callback.
        dispatch(callback, Typeface.MONOSPACE, 14)
        assertSame(Typeface.MONOSPACE, callback.typeface)
        val layer = Layer()
        dispatch(layer, LayerState(), 15)
        assertNotNull(layer.state)
        val future = SimpleSettableFuture<Any?>()
        dispatch(future, Callable { "v" }, 16)
        assertEquals("v", future.get())
        val owner = androidx.activity.n_2()
        var handed: Any? = null
        dispatch(owner, y_2 { handed = it }, 17)
        assertSame(owner, handed)
        var response: ReadableMap? = null
        val sink = { it: Any -> response = it as ReadableMap }
        val picker = b_2(context, sink, null)
        // Task 19 turns picked URIs into a response map whose assets array holds each URI, then
        // clears picker.c.
        dispatch(picker, listOf(Uri.parse("file:///p.jpg")), 19)
        assertEquals("file:///p.jpg", response!!.getArray("assets")!!.getMap(0)!!.getString("uri"))
        assertNull(picker.c)
        // picker.c is cleared after each response, so the sink is restored before the second
        // dispatch.
        picker.c = sink
        // An empty entry produces an error response with code "others" instead of assets.
        dispatch(picker, listOf(""), 19)
        assertEquals("others", response!!.getString("errorCode"))
        assertNull(picker.c)
    }

    @Test
    fun continuationCase() {
        // Task 13 runs the callable and mirrors the task it returns into the TaskSource given as
        // the argument.
        val run = { callable: Callable<*> -> TaskSource().also { dispatch(callable, it, 13) }.task }
        assertEquals("now", run(Callable { TaskSource().apply { setResult("now") }.task }).result)
        val pending = TaskSource()
        // A pending inner task gets exactly one continuation; the outer task completes only when
        // that inner task is resolved.
        val later = run(Callable { pending.task })
        assertFalse(later.isComplete)
        assertEquals(1, pending.task.continuations.size)
        pending.setResult("late")
        assertEquals("late", later.result)
        // A CancellationException cancels the outer task, while any other exception becomes its
        // error.
        assertTrue(run(Callable { throw CancellationException() }).isCancelled)
        val error = Exception()
        assertSame(error, run(Callable { throw error }).getError())
    }

    @Test
    fun analyticsAndSentryCases() {
        // Each triple is a task id, a target and its argument; every target records what it
        // receives.
        val cases = listOf(
            Triple(18, j_2(), ProductInfo()),
            Triple(20, n_2(), RequestConfig()),
            Triple(22, Eb(), V_2()),
            Triple(23, L0_2(), PluginErrorDetails()),
            Triple(25, jg(), tg()),
            Triple(26, tg(), Throwable()),
            Triple(24, dd(), listOf(Throwable(), Throwable())),
        )
        for ((taskId, target, argument) in cases) {
            dispatch(target, argument, taskId)
            // A list argument is expected to arrive element by element; any other argument arrives
            // as a one-item list.
            assertEquals(argument as? List<*> ?: listOf(argument), target.received)
        }
        val callback = h0_2()
        // Task 27 passes the options' shutdownTimeoutMillis, 1234, to the callback as a Long.
        dispatch(E1_2(SentryOptions().apply { shutdownTimeoutMillis = 1234 }), callback, 27)
        assertEquals(1234L, callback.timeoutMillis)
        val parent = l0_2()
        val span = l0_2()
        // The three-argument constructor links the span to the parent and finishes it.
        DispatchTask(ActivityLifecycleIntegration(), parent, span).run()
        assertTrue(span.parent === parent && span.finished)
        val options = SentryAndroidOptions()
        // When b is false, task 29 stores the options as installed; when b is true, installed
        // stays null. In both cases c ends unlocked.
        for (installed in listOf(false, true)) {
            val integration = AnrIntegration().apply { b = installed }
            dispatch(integration, options, 29)
            assertSame(if (installed) null else options, integration.installed)
            assertFalse(integration.c.isLocked)
        }
    }
}
