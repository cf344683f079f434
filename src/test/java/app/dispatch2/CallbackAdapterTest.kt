/*
 * Checks CallbackAdapter, which takes a target, an argument and an optional kind and reacts
 * through whichever callback interface the test calls. The calls include apply and onImage for
 * camera futures and surfaces, onTransformInfo for shader choice, and single-letter methods for
 * Sentry baggage, scopes and users. onStateChanged covers React tracing. Work posted to the main
 * looper only shows up after idle, so several tests idle before they assert.
 */
package app.dispatch2

import adapters.*
import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.*
import android.util.Size
import android.view.Surface
import camera.*
import camera2.*
import cameraimpl.*
import capture.*
import chains.*
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.devsupport.inspector.TracingState.*
import com.facebook.react.runtime.*
import common.*
import concurrent.*
import dualprocessing.*
import io.sentry.*
import io.sentry.android.core.*
import io.sentry.android.core.internal.gestures.g_2
import io.sentry.protocol.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import processing.*
import session.*
import support.*
import values.*
import zoom.*
import java.io.StringReader
import java.lang.ref.WeakReference
import java.util.concurrent.*
import java.util.concurrent.atomic.*

@RunWith(RobolectricTestRunner::class)
class CallbackAdapterTest {
  // Runs everything queued on the Robolectric main looper, where the zoom and camera controllers
  // post their work.
  private val idle = { Shadows.shadowOf(Looper.getMainLooper()).idle() }
  // Wraps the adapter in a future through FutureAdapter, which invokes it.
  private val run = { s: FutureSource -> FutureAdapter.getFuture(s) }
  private val app get() = RuntimeEnvironment.getApplication()
  // Returns the cause of a failed future, or null if it succeeded, so failures can be checked
  // without a try block.
  private fun err(f: java.util.concurrent.Future<*>) = try { f.get(); null } catch (e: ExecutionException) { e.cause }
  private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

  @Test
  fun cameraCallbacks() {
    val z = ZoomController(TaskExecutor(Handler(Looper.getMainLooper())))
    val range = ColorRange()
    val p = RenderProcessor()
    // With no kind, the adapter hands the color range to the processor's renderer; the dual
    // processor behaves the same way.
    run(CallbackAdapter(p, range))
    assertSame(range, p.renderer.colorRange)
    val d = DualRenderProcessor()
    run(CallbackAdapter(d, range))
    assertSame(range, d.renderer.colorRange)
    val t = CaptureTarget()
    val cbs = arrayListOf<Any?>()
    // The adapter registers a single callback with both the capture target and the list, and the
    // returned future resolves with the value passed to onCaptureCompleted.
    val waited = run(CallbackAdapter(z, t, cbs))
    assertSame(cbs.single(), t.callbacks.keys.single())
    t.onCaptureCompleted("r")
    assertEquals("r", waited.get())
    val req = OutputRequest(Size(1, 1))
    val s = Surface(SurfaceTexture(0))
    // Kind 6 yields the surface provided for the request; the request is released before get is
    // called.
    val provided = run(CallbackAdapter(TexturePreview(req), s, 6))
    req.release()
    assertSame(s, provided.get())
    val sched = ScheduledThreadPoolExecutor(1)
    val c = CameraController(sched)
    val pending = AtomicReference<Any?>()
    // Kind 22 turns the screen flash on and stores a ResultSink in the reference, but only after
    // the main looper runs.
    run(CallbackAdapter(c, pending, 22))
    idle()
    assertTrue(c.screenFlashOn)
    assertTrue(pending.get() is ResultSink)
    val pf = PendingFuture()
    // Kind 23 schedules a timeout of 2 to 3 seconds; resolving the source future first completes
    // the result with "v".
    val limited = CallbackAdapter(c, pf, 23).apply(null)
    assertTrue((sched.queue.single() as Delayed).getDelay(TimeUnit.MILLISECONDS) in 2000..3000)
    pf.set("v")
    assertEquals("v", limited.get())
    // This drops the pending timeout so it never fires.
    sched.shutdownNow()
    val zv = ZoomValue(2f)
    // Kind 25 sets the zoom value through the main handler, so idle must run first.
    run(CallbackAdapter(z, zv, 25))
    idle()
    assertSame(zv, z.zoomValue)
    val rt = CameraRuntime(app)
    // Kind 0 with a CameraRuntime registers exactly one camera.
    run(CallbackAdapter(rt, app, 0))
    assertEquals(1, rt.cameras.size)
    val o = SessionOpener()
    val h = SurfaceHandle()
    // Kind 21 runs prepare, then open, releases the handle and resolves with the opener itself.
    assertSame(o, CallbackAdapter(o, h, 21).apply(null).get())
    assertEquals(listOf("prepare", "open"), o.steps)
    assertTrue(h.released)
    val img = ProxyImage()
    var got: Any? = null
    // onImage forwards the adapter's own image, not the one passed in.
    CallbackAdapter(img, object : ImageListener { override fun onImage(source: ImageSource) { got = source } }, 0).onImage(ProxyImage())
    assertSame(img, got)
  }

  @Test
  fun applySurfacesAndPicture() {
    val h1 = SurfaceHandle()
    // apply rejects an empty list with IllegalArgumentException.
    val a = CallbackAdapter(CaptureSessionBase(), arrayListOf(SurfaceHandle(), h1), 0)
    assertTrue(err(a.apply(listOf<Any>())) is IllegalArgumentException)
    // A null entry at index 1 fails with a ClosedSurfaceException naming the handle at the same
    // index, h1; a list with no nulls is returned as given.
    assertSame(h1, (err(a.apply(listOf("s", null))) as ClosedSurfaceException).surface)
    val l = listOf("a", "b")
    assertSame(l, a.apply(l).get())
    // Each call builds a kind-4 picture pipeline around the holder and takes one picture with the
    // given settings.
    val take = { opts: Map<String, Int>, holder: Holder? ->
      CallbackAdapter(PictureTaker(ChainFunction(0, CapturePipeline(holder))), arrayListOf(CaptureSettings(opts)), 4).apply(null)
    }
    val p = Holder(RenderProcessor(), null)
    val q = take(mapOf(CaptureSettings.QUALITY to 80), p).get() as SnapshotRequest
    assertEquals(80 to 0, q.quality to q.rotation)
    val r = take(mapOf(CaptureSettings.ROTATION to 90), p).get() as SnapshotRequest
    assertEquals(100 to 90, r.quality to r.rotation)
    // Quality defaults to 100 and rotation to 0, as the two results show; a null holder fails with
    // "pipeline is not ready".
    assertTrue("pipeline is not ready" in err(take(mapOf(), null))!!.message!!)
  }

  @Test
  fun transformInfo() {
    val p = RenderProcessor()
    val g = p.renderer.apply { initialized = true }
    // Each call delivers one TransformInfo through a new adapter, so any memory of the last format
    // lives in the processor or renderer.
    val on = { bits: Int, has: Boolean ->
      CallbackAdapter(p, OutputRequest(Size(1, 1), true, ColorRange(bits)), 0).onTransformInfo(TransformInfo(0, has))
    }
    // Info with the flag false changes nothing. Staying at 8 bits selects no program, and moving
    // to 10 bits selects the YUV program.
    on(10, false)
    on(8, true)
    assertNull(g.programInUse)
    on(10, true)
    assertEquals("YUV program", g.programInUse)
    // After clearing, another 10-bit info leaves it null, so a program is chosen only when the
    // format changes; going back to 8 bits selects DEFAULT.
    g.programInUse = null
    on(10, true)
    assertNull(g.programInUse)
    on(8, true)
    assertEquals("DEFAULT program", g.programInUse)
  }

  @Test
  fun sentryCallbacks() {
    val opts = SentryOptions().apply { dsn = "https://key@host/1"; release = "1"; environment = "e"; effectiveOrgId = "7" }
    // Runs f on the scope's propagation context and returns the baggage it fills from the options.
    val fill = { s: b0_2 -> CallbackAdapter(s, opts, 0).f(s.C()); s.C().secondary as Baggage }
    val scope = b0_2().apply { replayId = SentryId() }
    (scope.C().secondary as Baggage).c = 0.5
    val bag = fill(scope)
    // The trace id comes from the context, public_key from the DSN's user part, and replay_id from
    // the scope. Transaction and sampled stay null.
    assertEquals(listOf(scope.C().primary.toString(), "key", "1", "e", scope.replayId.toString(), "7", null, null),
      listOf("trace_id", "public_key", "release", "environment", "replay_id", "org_id", "transaction", "sampled").map { bag.values.getValue("sentry-$it") })
    assertFalse(bag.e)
    assertNull(bag.c)
    // Without a replay id on the scope, the replay_id key is left out entirely.
    assertFalse("sentry-replay_id" in fill(b0_2()).values)
    val act = activity()
    val ui = t0_2()
    // a() copies the referenced activity into ui while that activity is still live.
    CallbackAdapter(ui, WeakReference(act), 0).a()
    assertSame(act, ui.activity)
    act.finish()
    ui.activity = null
    // After finish, the same call leaves ui.activity null.
    CallbackAdapter(ui, WeakReference(act), 0).a()
    assertNull(ui.activity)
    val tx = n0_2()
    // b() clears the scope's transaction only when given the same instance; a different
    // transaction leaves it. Kinds 10 and 11 are checked, plus g_2 with kind 0.
    for ((k, t) in listOf(10 to tx, 11 to tx, 0 to g_2().apply { e = tx })) {
      val s = b0_2().apply { transaction = tx }
      CallbackAdapter(t, s, k).b(n0_2())
      assertSame(tx, s.transaction)
      CallbackAdapter(t, s, k).b(tx)
      assertNull(s.transaction)
    }
    // For kinds 12 and 15, e() puts the adapter's transaction into the scope.
    for ((k, t) in listOf(12 to ActivityLifecycleIntegration(), 15 to g_2())) {
      val s = b0_2()
      CallbackAdapter(t, tx, k).e(s)
      assertSame(tx, s.transaction)
    }
    val cs = b0_2()
    // A map target is stored as a plain map under the key in the scope's contexts.
    CallbackAdapter(JavaOnlyMap.of("a", "b"), "k", 0).e(cs)
    assertEquals(mapOf("a" to "b"), cs.contexts["k"])
    // A null target removes that key.
    CallbackAdapter(null, "k", 0).e(cs)
    assertFalse("k" in cs.contexts)
    // c() reads a number: "12" gives an Int and "1.5" a Double, while "x" throws
    // NumberFormatException.
    val num = { text: String -> CallbackAdapter(null, F0_2(StringReader(text)), 0).c() }
    assertEquals(12, num("12"))
    assertEquals(1.5, num("1.5"))
    assertThrows(NumberFormatException::class.java) { num("x") }
  }

  @Test
  fun userCopy() {
    val s = b0_2().apply { user = User() }
    // Kind 17 with a null user map clears the scope's user.
    CallbackAdapter(null, null, 17).e(s)
    assertNull(s.user)
    val geo = JavaOnlyMap.of("city", "c", "country_code", "n", "region", "r")
    val user = JavaOnlyMap.of("email", "e", "id", "i", "username", "u", "ip_address", "p", "geo", geo)
    // The user map fills the four string fields and geo, and entries with null values are dropped
    // from the extra data.
    CallbackAdapter(user, JavaOnlyMap.of("k", "v", "n", null), 17).e(s)
    val u = s.user!!
    assertEquals(listOf("e", "i", "u", "p"), u.run { listOf(a, b, c, d) })
    assertEquals(listOf("c", "n", "r"), u.f!!.run { listOf(a, b, c) })
    assertEquals(mapOf("k" to "v"), u.g)
  }

  @Test
  fun reactTracing() {
    val host = ReactHostImpl(app, listOf())
    val it = ReactHostInspectorTarget()
    val act = activity()
    val a = CallbackAdapter(host, it, 0)
    // Background mode with no resumed activity leaves the overlay without a window.
    a.onStateChanged(ENABLED_IN_BACKGROUND_MODE, false)
    assertNull(host.t!!.window)
    host.onHostResume(act)
    // After onHostResume, CDP mode with screenshots starts the overlay on the activity's window,
    // and each frame's time is passed to the inspector target.
    a.onStateChanged(ENABLED_IN_CDP_MODE, true)
    val o = host.t!!
    assertTrue(o.isRunning && o.screenshotsEnabled)
    assertSame(act.window, o.window)
    o.doFrame(5)
    assertEquals(listOf(5L), it.frameTimings)
    // DISABLED stops the overlay and removes it from the host.
    a.onStateChanged(DISABLED, false)
    assertFalse(o.isRunning)
    assertNull(host.t)
  }
}
