/*
 * Checks that TaskRunnable(id, payload) picks its effect by id, running each case on the test
 * thread and asserting the change it makes to its payload. The cases cover resources and caches,
 * callbacks, React hosts and surfaces, loopers, timers, the soft keyboard, Fabric mount reports,
 * activity restart and startup, process lifecycle and emoji font loading. Some cases use shared
 * state: the architecture flag, the app's React host and the main looper.
 */
package app.task

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.*
import androidx.emoji2.text.q_2
import androidx.lifecycle.Lifecycle.Event.*
import androidx.lifecycle.ProcessLifecycleOwner
import app.cache.CacheOwner
import app.callback.PendingCallback
import app.component.InertTask
import app.config.ArchitectureFlags
import app.emoji.EmojiMetadata
import app.fabric.MountReporter
import app.layout.DeferredAction
import app.loader.LoaderTask
import app.resource.*
import app.screen.ActivityController
import app.support.EntryOwner
import app.surface.*
import app.timing.*
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.fabric.*
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.modules.devloading.DevLoadingModule
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.uimanager.*
import io.appmetrica.analytics.impl.*
import net.dordevio.vedro.MainActivity
import net.dordevio.vedro.MainApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * run() executes synchronously, so each assertion sees the effect at once and exceptions reach
     * the test.
     */
    private fun task(id: Int, payload: Any) = TaskRunnable(id, payload).run()

    @Test
    fun restCasesChangeTheirPayload() {
        // Id 0 hides the loading view. Ids 1, 2 and 4 close or stop their payload.
        assertFalse(DevLoadingModule().apply { isShowing = true }.also { task(0, it) }.isShowing)
        assertTrue(ResourceHandle().also { task(1, it) }.closed)
        assertTrue(ResourceTask().also { task(2, it) }.run { stopped && !active })
        assertTrue(LoaderTask().also { task(4, it) }.run { stopped && !active })
        // A fresh map per call keeps the two cache cases apart; both must release every entry.
        val entries = { EntryMap<Any, CacheEntry>().apply { put(1, CacheEntry()); put(2, CacheEntry()) } }
        val e3 = entries().also { task(3, EntryOwner(it)) }
        val e5 = entries().also { task(5, CacheOwner(it)) }
        assertTrue((e3.values + e5.values).all { it.released })
        // Owners with a null map must not throw.
        task(3, EntryOwner(null))
        task(5, CacheOwner(null))
        var n = 0
        val r = Runnable { n++ }
        // Each of these ids must run the wrapped runnable exactly once.
        for ((id, p) in listOf(6 to PendingCallback(r), 7 to DeferredAction(r), 18 to o_2(r), 21 to a0_2(r), 22 to a0_2(r), 23 to a0_2(r))) {
            val before = n
            task(id, p)
            assertEquals("case $id", before + 1, n)
        }
        // Id 17 runs the runnable and then clears holder.b, so the second run does nothing and n
        // stays 1.
        val holder = k_2(r)
        n = 0
        task(17, holder)
        task(17, holder)
        assertEquals(1, n)
        assertNull(holder.b)
        // Ids 11 and 16 accept their own payload type and throw ClassCastException for anything
        // else.
        task(11, InertTask())
        task(16, UIManagerModule(Any()))
        for (id in listOf(11, 16)) assertThrows(ClassCastException::class.java) { task(id, Any()) }
        val e = e_2()
        val e2 = e2_2()
        val u = u1_2()
        task(26, e)
        task(27, e2)
        task(28, u)
        assertEquals(listOf(1, 1, 1), listOf(e.runs, e2.runs, u.runs))
        // Id 29 passes the array itself, checked by identity in u1_2's shared received list.
        val args = arrayOf<Any?>("x")
        task(29, args)
        assertTrue(u1_2.received.any { it === args })
    }

    @Test
    fun reactAndAndroidCases() {
        val asked = ArrayList<String>()
        // The package offers two modules that differ only in the fourth ReactModuleInfo argument.
        val pkg = object : com.facebook.react.BaseReactPackage() {
            override fun getModule(name: String, context: ReactApplicationContext): NativeModule? = null.also { asked.add(name) }
            override fun getReactModuleInfoProvider() = com.facebook.react.module.model.ReactModuleInfoProvider {
                listOf(true, false).associate { "M$it" to ReactModuleInfo("M$it", "", false, it, true) }
            }
        }
        // Id 8 requests only the module whose fourth argument is true.
        task(8, ReactHostImpl(app, listOf(pkg)).instance)
        assertEquals(listOf("Mtrue"), asked)

        val surface = AppSurface(app, "x", null)
        val view = AppSurfaceView(app, surface).apply { addView(View(app)); id = 5 }
        surface.view.set(view)
        // Id 9 empties the surface's view and resets its id to View.NO_ID.
        task(9, surface)
        assertEquals(0 to -1, view.childCount to view.id)

        // Id 13 runs on a fresh thread and puts that thread's looper in the future.
        val future = SimpleSettableFuture<Looper>()
        val thread = Thread { task(13, future) }
        thread.start()
        thread.join()
        assertSame(thread, future.get()!!.thread)

        // Id 14 cancels the timer's idle callback.
        assertTrue(IdleTimer().also { task(14, it) }.idleCallback.cancelled)

        // The choreographer comes from the app's host, as in the running app.
        (app as MainApplication).reactHostHolder.value
        val poster = TimerFramePoster(TimerManager())
        // A second post while a frame is already scheduled adds nothing, so after 100 ms exactly
        // one frame has been counted.
        task(15, poster)
        task(15, poster)
        assertTrue(poster.scheduled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(1, poster.timerManager.frames)

        // Id 24 asks the input method manager to show the soft keyboard for the view.
        task(24, View(app))
        assertTrue(shadowOf(app.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)

        // Id 25 clears the scheduled flag and the pending surface ids, reporting them to the
        // binding only while the manager is not destroyed.
        val fabric = { destroyed: Boolean ->
            FabricUIManager().also {
                it.binding = FabricUIManagerBinding()
                it.destroyed = destroyed
                it.mountNotificationScheduled = true
                it.pendingMountSurfaceIds = listOf(3, 5)
                task(25, MountReporter(it))
                assertFalse(it.mountNotificationScheduled)
                assertTrue(it.pendingMountSurfaceIds.isEmpty())
            }.binding!!.reportedMounts
        }
        assertEquals(listOf(3, 5), fabric(false))
        assertTrue(fabric(true).isEmpty())

        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        // Id 10 recreates the activity once the main looper runs, so the controller then holds a
        // new instance.
        task(10, activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(activity, controller.get())
    }

    @Test
    fun startThrowsWithoutNewArchitecture() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val controller = ActivityController(activity)
        // With the flag off, id 12 throws before any delegate is created.
        ArchitectureFlags.enabled = false
        try {
            assertThrows(RuntimeException::class.java) { task(12, controller) }
            assertNull(controller.delegate)
        } finally {
            ArchitectureFlags.enabled = true
        }
    }

    @Test
    fun processOwnerSendsPauseBeforeStop() {
        // Id 20 reads both counters: zero resumed sends ON_PAUSE, and zero started also sends
        // ON_STOP.
        val owner = { resumed: Int, started: Int ->
            ProcessLifecycleOwner().apply { resumedCounter = resumed; startedCounter = started }.also { task(20, it) }
        }
        // Zeros in both counters send ON_PAUSE then ON_STOP; a resumed activity sends nothing; a
        // started one gets only the pause.
        owner(0, 0).apply { assertEquals(listOf(ON_PAUSE, ON_STOP), registry.events); assertTrue(pauseSent && stopSent) }
        owner(1, 0).apply { assertTrue(registry.events.isEmpty()); assertFalse(pauseSent || stopSent) }
        owner(0, 1).apply { assertEquals(listOf(ON_PAUSE), registry.events); assertFalse(stopSent) }
    }

    @Test
    fun emojiMetadataGoesToTheCallback() {
        // The font file is copied into the cache so the loader can open it through a file Uri.
        val bytes = javaClass.classLoader!!.getResourceAsStream("fonts/AndroidClock.ttf")!!.readBytes()
        val font = File(app.cacheDir, "emoji.ttf").apply { writeBytes(bytes) }
        var got: EmojiMetadata? = null
        val errors = ArrayList<Throwable>()
        val callback = object : q_2.Callback {
            override fun r(metadata: EmojiMetadata?) { got = metadata }
            override fun q(error: Throwable) { errors.add(error) }
        }
        val loader = q_2(app, Uri.fromFile(font), callback)
        task(19, loader)
        // The table count is the big-endian 16-bit numTables field at bytes 4 and 5 of the sfnt
        // header.
        assertEquals((bytes[4].toInt() and 255 shl 8) or (bytes[5].toInt() and 255), got!!.tableCount)
        assertNull(loader.h)
        // A missing file reaches the error callback instead; the loader clears h in both cases.
        val missing = q_2(app, Uri.fromFile(File(app.cacheDir, "none.ttf")), callback)
        task(19, missing)
        assertEquals(listOf("fetchFonts result is not OK. (1)"), errors.map { it.message })
        assertNull(missing.h)
    }
}
