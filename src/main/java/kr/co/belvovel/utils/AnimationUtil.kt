package kr.co.belvovel.utils

import android.view.View

object AnimationUtil {

    /**
     * View Fade In
     * @param view
     * @param ms
     */
    fun fadeInView(
        view: View,
        ms: Long
    ) {
        // animate() returns the view's single shared animator, so clearing the listener drops one
        // left by an earlier animation.
        view.animate().alpha(1F).setDuration(ms).setListener(null)
    }

    /**
     * View Fade Out
     * @param view
     * @param ms
     */
    fun fadeOutView(
        view: View,
        ms: Long
    ) {
        view.animate().alpha(0F).setDuration(ms).setListener(null)
    }
}
