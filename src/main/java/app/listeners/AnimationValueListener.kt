package app.listeners

import android.animation.ValueAnimator
import android.app.Activity
import android.view.KeyEvent
import androidx.camera.view.ScreenFlashView
import logging.Logger

class AnimationValueListener(
    private val target: KeyEvent.Callback,
    private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Kind 0 fades a ScreenFlashView and needs a Float animated value. Any other kind tints the status
     * bar and needs an Int value.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {

        when (kind) {
            0 -> {
                val view = target as ScreenFlashView
                Logger.info("ScreenFlashView", "animateToFullOpacity: value = " + (animation.animatedValue as Float))
                view.alpha = animation.animatedValue as Float
            }

            else -> {
                val activity = target as Activity
                val w = activity.window
                if (w != null) {
                    w.statusBarColor = animation.animatedValue as Int
                }
            }
        }
    }
}
