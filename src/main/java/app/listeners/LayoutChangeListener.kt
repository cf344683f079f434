/*
 * Reacts to layout changes only when width or height changed, so a pure move with the same size
 * returns early. Kind 0 works on a PreviewView, and any other kind on a C_2 target.
 */
package app.listeners

import android.view.View
import androidx.camera.view.PreviewView
import io.sentry.android.replay.C_2
import threading.Threads

class LayoutChangeListener(
    private val kind: Int,
    private val target: Any,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {

        when (kind) {
            0 -> {
                val outer = target as PreviewView

                // Skip the processing when layout size is not changed.
                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
                    return
                }

                outer.a()
                Threads.checkMainThread()
                // Reached only after the main-thread check above passes.
                outer.getViewPort()
            }

            else -> {
                val outer = target as C_2

                // Skip the processing when layout size is not changed
                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
                    return
                }

                val viewRef = outer.g.lastOrNull()?.get()

                // Acts only when the changed view is the same object as the one held by the last
                // entry of outer.g.
                if (view == viewRef) {
                    outer.j(view!!)
                }
            }
        }
    }
}
