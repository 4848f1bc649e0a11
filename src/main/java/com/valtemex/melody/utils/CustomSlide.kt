/*
 * Slides views in horizontally, starting one screen width to the right of their current position.
 * Both start and end values come from the view's hit rect; the start left is shifted by
 * DisplayUtil.getScreenWidth. createAnimator places the view at the start left, and a
 * ValueAnimator then moves its X to the end left.
 */
package com.valtemex.melody.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Rect
import android.transition.Transition
import android.transition.TransitionValues
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.core.view.ViewCompat

class CustomSlide : Transition() {

    companion object {
        private const val LEFT = "left"
        private const val WIDTH = "width"
    }

    override fun captureEndValues(transitionValues: TransitionValues) {

        val view = transitionValues.view

        val rect = Rect()
        view.getHitRect(rect)

        transitionValues.values[LEFT] = rect.left
        transitionValues.values[WIDTH] = rect.width()
    }

    override fun captureStartValues(transitionValues: TransitionValues) {

        val view = transitionValues.view
        val rect = Rect()
        view.getHitRect(rect)

        // Adds the screen width to the current left, so the slide begins one full screen width to
        // the right of where the view sits.
        transitionValues.values[LEFT] = DisplayUtil.getScreenWidth(view.context) + rect.left
        transitionValues.values[WIDTH] = rect.width()
    }

    override fun createAnimator(
        sceneRoot: ViewGroup,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        // Without both sets of values there is no animation. LEFT and WIDTH are read as Ints, the
        // types the capture methods store.
        if (startValues == null || endValues == null) return null
        val view = endValues.view
        val startLeft = startValues.values[LEFT] as Int
        val startWidth = startValues.values[WIDTH] as Int

        val endLeft = endValues.values[LEFT] as Int
        endValues.values[WIDTH] as Int

        // 先把控件放到起始位置和宽度
        ViewCompat.setX(view, startLeft.toFloat())
        // The width is fixed to the captured start width while animating and restored when it ends.
        // Only the left position animates, over 200 ms with deceleration.
        val originalWidth = view.layoutParams.width
        view.layoutParams.width = startWidth
        view.requestLayout()

        val set = ValueAnimator.ofInt(startLeft, endLeft)
        set.duration = 200
        set.interpolator = DecelerateInterpolator()
        set.addUpdateListener {
            // X is set on every frame, so only the drawn position moves and the layout position
            // stays as laid out.
            ViewCompat.setX(view, (it.animatedValue as Int).toFloat())
        }
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                view.layoutParams.width = originalWidth
                view.requestLayout()
            }
        })
        return set
    }
}
