/*
 * Draws a two-state switch: a frame whose rounded background colour and inner dot position show
 * whether it is checked. A tap on the frame runs onClickListener and then performClick on this
 * view, while callers change state through toggle, setStateChecked or applyChecked. Without
 * animation the dot jumps by setting its gravity. With animation a 100 ms ValueAnimator slides it
 * by a margin, and when the slide ends the gravity is set and the margin reset to 0. isAnimation,
 * set by the animators' start and end callbacks, makes animated changes return early while a slide
 * runs.
 */
package com.valtemex.melody.ui.user.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.android.synthetic.main.item_check_box_smooth.view.*

class SmoothClickCheckBox : FrameLayout {

    // Shared by both animators: it is true from onAnimationStart to onAnimationEnd, and while it
    // is true animated applyChecked calls return without touching isChecked.
    var isAnimation = false
    // In the animated path this takes the new value when the slide starts, before the dot has
    // moved.
    var isChecked = false
    // This runs on each single click of the frame, before the box's own click listener; neither
    // changes isChecked itself, so the listener must call toggle or setStateChecked.
    var onClickListener: () -> Unit = {}

    // Each constructor inflates the switch layout, adds it as a child and wires the frame's tap,
    // so fl_frame and iv_dot exist before any state call.
    constructor(context: Context) : super(context) {
        val view = inflate(context, R.layout.item_check_box_smooth, null)
        addView(view)
        setupClick(view)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = inflate(context, R.layout.item_check_box_smooth, null)
        addView(view)
        setupClick(view)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val view = inflate(context, R.layout.item_check_box_smooth, null)
        addView(view)
        setupClick(view)
    }

    // Reused on every change; applyChecked clears their listeners before adding new ones, so each
    // start runs just one update listener and one lifecycle listener.
    val rightAnimation: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    val leftAnimation: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    private fun setupClick(view: View) {
        fl_frame.setOnSingleClickListener {
            onClickListener()
            // The frame takes the tap, and the screens listen on the box itself.
            performClick()
        }
    }

    // Flips the state with animation and returns isChecked. During a slide the call is ignored, so
    // if isChecked was true it returns true unchanged.
    fun toggle(): Boolean {
        setStateChecked(isChecked.not())
        return isChecked
    }

    // Always animated, so it is dropped while a slide runs; applyChecked with animate false sets
    // the state without that check.
    fun setStateChecked(value: Boolean) {
        applyChecked(value, true)
    }

    // Both paths end with the same look: checked means right gravity and home_color_694bff,
    // unchecked means left gravity and color_e2e2e2. Each uses a new GradientDrawable with a
    // corner radius of half detail_edit_text_height_38.
    fun applyChecked(value: Boolean, animate: Boolean) {
        if (animate.not()) {
            isChecked = value
            if (value) {
                // Reassigning layoutParams, rather than only changing the object, makes the view
                // lay out again with the new gravity.
                val lay = iv_dot.layoutParams as LayoutParams
                lay.gravity = Gravity.RIGHT
                iv_dot.layoutParams = lay

                val mDrawable = GradientDrawable()
                mDrawable.setColor(ColorStateList.valueOf(resources.getColor(R.color.home_color_694bff)))
                mDrawable.cornerRadius =
                    resources.getDimension(R.dimen.detail_edit_text_height_38) / 2

                fl_frame.background = mDrawable

            } else {
                val lay = iv_dot.layoutParams as LayoutParams
                lay.gravity = Gravity.LEFT
                iv_dot.layoutParams = lay

                val mDrawable = GradientDrawable()
                mDrawable.setColor(ColorStateList.valueOf(resources.getColor(R.color.color_e2e2e2)))
                mDrawable.cornerRadius =
                    resources.getDimension(R.dimen.detail_edit_text_height_38) / 2

                fl_frame.background = mDrawable

            }
        } else {
            // a running slide animation blocks further state changes
            if (isAnimation) {
                return
            }

            // Set before the animator starts, so code that reads isChecked during the slide
            // already sees the target state.
            isChecked = value
            if (value) {
                val colorSel = resources.getColor(R.color.home_color_694bff)
                // The left margin runs from colorRight to colorLeft: at fraction 0 it is dp(0), at
                // 0.5 about dp(8), and at 1 dp(16).
                val colorRight = DimenUtil.dp(0)
                val colorLeft = DimenUtil.dp(16)

                // slide the dot by interpolating its left margin
                rightAnimation.removeAllUpdateListeners()
                rightAnimation.removeAllListeners()
                // Every frame sets a new checked-colour drawable and edits the margin in place,
                // then requestLayout on the frame lets the new margin apply.
                rightAnimation.addUpdateListener {
                    val mDrawableAfter = GradientDrawable()
                    mDrawableAfter.setColor(ColorStateList.valueOf(colorSel))
                    mDrawableAfter.cornerRadius =
                        resources.getDimension(R.dimen.detail_edit_text_height_38) / 2

                    fl_frame.background = mDrawableAfter
                    val layLeft = iv_dot.layoutParams as ViewGroup.MarginLayoutParams
                    layLeft.leftMargin =
                        ((colorLeft - colorRight) * it.animatedFraction + colorRight).toInt()
                    fl_frame.requestLayout()
                }

                rightAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    // The end of the slide hands the position back to gravity: right gravity is
                    // set and the left margin returns to dp(0).
                    override fun onAnimationEnd(animation: Animator) {
                        isAnimation = false
                        val lay = iv_dot.layoutParams as LayoutParams
                        lay.gravity = Gravity.RIGHT
                        iv_dot.layoutParams = lay

                        val mDrawableAfter = GradientDrawable()
                        mDrawableAfter.setColor(
                            ColorStateList.valueOf(
                                resources.getColor(
                                    R.color.home_color_694bff
                                )
                            )
                        )
                        mDrawableAfter.cornerRadius =
                            resources.getDimension(R.dimen.detail_edit_text_height_38) / 2

                        fl_frame.background = mDrawableAfter
                        val layLeft = iv_dot.layoutParams as ViewGroup.MarginLayoutParams
                        layLeft.leftMargin = DimenUtil.dp(0)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    // From here until onAnimationEnd, isAnimation blocks any animated change,
                    // including an uncheck on the other animator.
                    override fun onAnimationStart(animation: Animator) {
                        isAnimation = true
                    }

                })

                rightAnimation.duration = 100
                rightAnimation.start()
            } else {
                val colorSel = resources.getColor(R.color.home_color_694bff)
                // colorRight is the grey used on every frame of this slide, so the frame turns
                // grey at once while only the dot moves.
                val colorRight = resources.getColor(R.color.color_e2e2e2)
                val colorLeft = DimenUtil.dp(0)
                // The right margin grows from dp(0) to dp(16), so at fraction 0.25 it is about
                // dp(4).
                val colorRightOn = DimenUtil.dp(16)

                // slide the dot by interpolating its right margin
                leftAnimation.removeAllUpdateListeners()
                leftAnimation.removeAllListeners()
                leftAnimation.addUpdateListener {
                    val mDrawableAfter = GradientDrawable()
                    mDrawableAfter.setColor(ColorStateList.valueOf(colorRight))
                    mDrawableAfter.cornerRadius =
                        resources.getDimension(R.dimen.detail_edit_text_height_38) / 2

                    fl_frame.background = mDrawableAfter
                    val layRight = iv_dot.layoutParams as ViewGroup.MarginLayoutParams
                    layRight.rightMargin =
                        ((colorRightOn - colorLeft) * it.animatedFraction + colorLeft).toInt()
                    fl_frame.requestLayout()
                }
                leftAnimation.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    // The end state matches the unanimated unchecked branch: left gravity, a right
                    // margin back at dp(0) and the grey background.
                    override fun onAnimationEnd(animation: Animator) {
                        isAnimation = false
                        val lay = iv_dot.layoutParams as LayoutParams
                        lay.gravity = Gravity.LEFT
                        iv_dot.layoutParams = lay
                        val layRight = iv_dot.layoutParams as ViewGroup.MarginLayoutParams
                        layRight.rightMargin = DimenUtil.dp(0)

                        val mDrawableAfter = GradientDrawable()
                        mDrawableAfter.setColor(
                            ColorStateList.valueOf(
                                resources.getColor(
                                    R.color.color_e2e2e2
                                )
                            )
                        )
                        mDrawableAfter.cornerRadius =
                            resources.getDimension(R.dimen.detail_edit_text_height_38) / 2

                        fl_frame.background = mDrawableAfter
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    // Marks the uncheck slide as running, so toggle calls made during its 100 ms
                    // are ignored.
                    override fun onAnimationStart(animation: Animator) {
                        isAnimation = true
                    }

                })

                leftAnimation.duration = 100
                leftAnimation.start()
            }
        }
    }
}
