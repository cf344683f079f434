/*
 * Feeds every touch on the preview to the activity's scale detector for pinch zoom and fires
 * performClick on finger-up. It consumes all events by returning true.
 */
package app.camera

import android.view.MotionEvent
import android.view.View
import net.dordevio.vedro.BackCameraActivity

class PreviewTouchListener(
    private val activity: BackCameraActivity,
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {

        activity.scaleDetector.onTouchEvent(event)
        val action = event.action
        if (action == MotionEvent.ACTION_UP) {
            view.performClick()
        }
        return true
    }
}
