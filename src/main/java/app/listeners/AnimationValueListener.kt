package app.listeners

import L.p_2
import android.animation.ValueAnimator
import android.app.Activity
import android.view.KeyEvent

class AnimationValueListener(
    private val target: KeyEvent.Callback,
    private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Kind 0 fades a p_2 view and needs a Float animated value. Any other kind tints the status
     * bar and needs an Int value.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {

        when (kind) {
            0 -> {
                val view = target as p_2
                c2.c_2.i("ScreenFlashView", "animateToFullOpacity: value = " + (animation.animatedValue as Float))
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
