/*
 * Reports every double tap as handled by returning true and takes no other action.
 */
package app.gesture

import U0.c_2
import android.view.GestureDetector
import android.view.MotionEvent

class DoubleTapGestureListener(
    private val listener: c_2,
) : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        return true
    }
}
