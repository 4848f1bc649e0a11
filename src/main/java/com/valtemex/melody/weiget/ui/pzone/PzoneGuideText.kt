/*
 * Shows a stack of texts, the first as a title and the rest as smaller, dimmer descriptions, then
 * fades them out one after another. showTexts reuses pooled TextViews, adds them at full opacity
 * and calls its callback at once. animateTexts then staggers the fade-outs, and the last one
 * removes every child and calls its callback. Detaching from the window empties the pool and the
 * current list.
 */
package com.valtemex.melody.weiget.ui.pzone

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.DimenUtil

class PzoneGuideText : LinearLayout {


    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    var textSize = 22f
    var textDescSize = 16f

    var textColor = Color.WHITE
    var textDescColor = Color.WHITE.genColorWithAlpha(0.8f)


    /**
     * Pool of reusable TextViews, grown by showTexts to the longest list seen and emptied only on
     * detach.
     */
    private val textViews = ArrayList<TextView>()




    private fun clearViews(){
        textViews.clear()
        animationList.clear()
    }

    private fun slideInView(view: TextView,delay:Long, onDone: ()->Unit = {}) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 100
        animator.startDelay = delay
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener {
            updateSlideIn(view,it)
        }
        animator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                onDone()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

        })
        animator.start()
    }

    private fun updateSlideIn(view: TextView,animator: ValueAnimator) {
        // Fades in while sliding left. At interpolated fraction 0.25, alpha is 0.25 and the view
        // sits 75dp right of its place.
        view.alpha = animator.animatedFraction
        view.translationX = DimenUtil.dp(100f) * (1 - animator.animatedFraction )
    }

    private fun fadeOutView(view: TextView,delay:Long, onDone: (()->Unit)? = null) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 700
        animator.startDelay = delay
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener {
            updateFadeOut(view,it)
        }
        animator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                // Only the fade that carries a callback, the last one in animateTexts, removes all
                // children. Earlier views stay laid out, though invisible, until it ends.
                if (onDone != null) {

                    removeViews()

                    onDone()
                }
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

        })
        animator.start()
    }

    private fun updateFadeOut(view: TextView,animator: ValueAnimator) {
        // animatedFraction already includes the decelerate curve, so the fade slows near its end.
        view.alpha = 1 - animator.animatedFraction
    }

    val animationList = ArrayList<TextView>()
    private fun addAnimatedViews(onDone: ()->Unit){
        animationList.forEach {
            it.alpha = 1f
            // addView needs each TextView to have no parent, so the previous set must be removed,
            // by removeViews or the last fade-out, before showTexts runs again.
            addView(it, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        onDone()
    }

    fun showTexts(list: List<String>, onDone: ()->Unit = {}) {
        if (list.size > textViews.size) {
            repeat(list.size - textViews.size) {
                textViews.add(TextView(context))
            }
        }
        // Rebuilt on each call so animateTexts fades only the texts from this call.
        animationList.clear()
        list.forEachIndexed { index, text ->
            val view = textViews.getOrNull(index)
            if (view != null){
                view.alpha = 0f
                view.text = text

                // setTextSize(float) takes sp. Every text after the first gets the description
                // size and colour plus a DimenUtil.dp(8) top padding.
                if (index >= 1) {
                    view.setTextSize(textDescSize)
                    view.setTextColor(textDescColor)
                    view.setPadding(0,DimenUtil.dp(8),0,0)
                } else {
                    view.setTextColor(textColor)
                    view.setTextSize(textSize)
                }
                animationList.add(view)
            }

        }
        addAnimatedViews(onDone)


    }

    fun animateTexts(onDone: ()->Unit) {
        // Fade-outs start 500ms apart and last 700ms each, so they overlap. With three texts they
        // start at 0, 500 and 1000ms, and the last one, which carries onDone, ends at 1700ms,
        // after the others.
        var delay = 0L
        animationList.forEachIndexed { i, view ->
            if (i == animationList.size - 1){
                fadeOutView(view,delay,onDone)
            } else {
                fadeOutView(view,delay)
            }
            delay += 500
        }
    }

    fun removeViews(){
        removeAllViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        clearViews()
    }
}
