/*
 * Robolectric tests of small helper classes. EnumEntriesList answers list queries by ordinal, and
 * two segment creators chain segments. The listeners switch on an int kind given to their
 * constructor. For AnimationValueListener, kind 0 sets a ScreenFlashView's alpha and kind 1 sets
 * an activity's status bar colour. For LayoutChangeListener, kind 0 redraws a PreviewView and kind
 * 1 records the resized view on a replay object, but only for views it holds.
 */
package net.dordevio.vedro

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.camera.view.PreviewView
import app.coroutines.sync.SegmentCreatorFunction
import app.coroutines.sync.SegmentCreatorFunctionAlt
import app.gesture.DoubleTapGestureListener
import app.listeners.AnimationValueListener
import app.listeners.LayoutChangeListener
import io.sentry.android.replay.C_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ListenersTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun enumEntriesListIndexesByOrdinal() {
        val entries = app.enums.EnumEntriesList(TimeUnit.values())
        assertEquals(7, entries.size)
        assertEquals(TimeUnit.SECONDS, entries[3])
        assertEquals(3, entries.indexOf(TimeUnit.SECONDS))
        // SECONDS has ordinal 3 and occurs once, so indexOf and lastIndexOf agree.
        assertEquals(3, entries.lastIndexOf(TimeUnit.SECONDS))
        assertTrue(entries.contains(TimeUnit.DAYS))
        val partial = app.enums.EnumEntriesList(arrayOf(TimeUnit.NANOSECONDS, TimeUnit.MICROSECONDS))
        assertFalse(partial.contains(TimeUnit.DAYS))
        // DAYS has ordinal 6, past the end of this two-entry list, so it is neither contained nor
        // found.
        assertEquals(-1, partial.indexOf(TimeUnit.DAYS))
        // BLOCKED has ordinal 2, inside the range, so contains must compare the entry at that
        // ordinal and not just check the range.
        assertFalse((entries as List<Any>).contains(Thread.State.BLOCKED))
        val error = assertThrows(IndexOutOfBoundsException::class.java) { entries[7] }
        assertEquals("index: 7, size: 7", error.message)
    }

    @Test
    fun segmentCreatorsChainANewSegment() {
        val first = SegmentCreatorFunction().invoke(1L, null)
        val second = SegmentCreatorFunctionAlt().invoke(2L, first)
        assertEquals(2L, second.id)
        assertSame(first, second.prev)
        assertEquals(0, second.pointers)
    }

    @Test
    fun animationFadesTheFlashViewAndTintsTheStatusBar() {
        val flash = androidx.camera.view.ScreenFlashView(context)
        // setCurrentFraction(1f) jumps to the end value and fires the update listeners, so no
        // animation frames need to run.
        ValueAnimator.ofFloat(0f, 0.5f).apply { addUpdateListener(AnimationValueListener(flash, 0)); setCurrentFraction(1f) }
        assertEquals(0.5f, flash.alpha, 0f)
        val activity = startMain()
        ValueAnimator.ofArgb(Color.BLACK, Color.RED).apply { addUpdateListener(AnimationValueListener(activity, 1)); setCurrentFraction(1f) }
        assertEquals(Color.RED, activity.window.statusBarColor)
    }

    @Test
    fun layoutChangesActOnlyOnANewSize() {
        val preview = PreviewView(context)
        val listener = LayoutChangeListener(0, preview)
        listener.onLayoutChange(preview, 0, 0, 100, 50, 0, 0, 100, 50)
        assertEquals(0, preview.redrawCount)
        // Only the height changes, from 50 to 80, and that is enough for one redraw; the equal
        // sizes above caused none.
        listener.onLayoutChange(preview, 0, 0, 100, 80, 0, 0, 100, 50)
        assertEquals(1, preview.redrawCount)

        val replay = C_2()
        val root = View(context)
        replay.g.add(WeakReference(root))
        // A view that replay.g does not hold is ignored; only the registered root is recorded.
        LayoutChangeListener(1, replay).onLayoutChange(View(context), 0, 0, 10, 10, 0, 0, 5, 5)
        assertNull(replay.resizedView)
        LayoutChangeListener(1, replay).onLayoutChange(root, 0, 0, 10, 10, 0, 0, 5, 5)
        assertSame(root, replay.resizedView)
    }

    @Test
    fun doubleTapIsConsumed() {
        val time = SystemClock.uptimeMillis()
        val tap = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 20f, 0)
        assertTrue(DoubleTapGestureListener(object : U0.c_2 {}).onDoubleTap(tap))
    }
}
