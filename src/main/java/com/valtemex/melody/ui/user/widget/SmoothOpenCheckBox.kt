/*
 * Implements a sliding on/off switch: a frame whose rounded background colour marks the state,
 * with a dot at its left or right edge. A click, setStateChecked or setCheckedAnimated with
 * animate true reuses one of two ValueAnimators. Each animation frame grows a margin on the dot
 * from 0 to 16 dp, and the end listener swaps that margin for left or right gravity. The checked
 * and animating flags are shared by the click path, the public setters and the animator listeners.
 * onCheckStateChange fires once the new look is in place: at once without animation, or at the end
 * of the slide.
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
import android.widget.ImageView
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.DimenUtil

class SmoothOpenCheckBox : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    /**
     * Runs for every constructor, so each instance gets the inflated child that the later fl_frame
     * and iv_dot lookups search. With a null parent the layout root's own layout attributes are
     * not applied, and addView gives it this FrameLayout's default params.
     */
    init {
        val findViewById = View.inflate(getContext(), R.layout.item_check_box_smooth, null)
        addView(findViewById)
        setupClickListener(findViewById)
    }

    private fun setupClickListener(view: View) {
        // Clicks always take the animated path, so a click during a running slide is ignored.
        findViewById<FrameLayout>(R.id.fl_frame).setOnSingleClickListener {
            // The new value is passed to the call, which sets the flag only if it starts a switch.
            val newChecked = !isChecked()
            setCheckedAnimated(newChecked, true) // 状态动画设置
        }
    }

    fun isAnimating() = animating

    /**
     * Writes the flag directly: setting true makes setCheckedAnimated drop animated requests until
     * it is cleared again, while the non-animated path ignores it.
     */
    fun setAnimation(animation: Boolean) {
        animating = animation
    }

    fun isChecked() = checked

    /**
     * Changes only the stored value: dot, background and onCheckStateChange are untouched, and the
     * next click toggles from this value.
     */
    fun setChecked(value: Boolean) {
        checked = value
    }

    /**
     * Always animates, so it is ignored while a slide runs, and the listener fires only when the
     * slide ends.
     */
    fun setStateChecked(checked :Boolean){
        setCheckedAnimated(checked,true)
    }

    private var animating = false // 动画是否在运行
    private var checked = false
    var onCheckStateChange: (Boolean) -> Unit = {}
    /**
     * Reused across calls: rightAnimation slides to checked and leftAnimation to unchecked; both
     * run 0 to 1, so animatedFraction is the progress.
     */
    val rightAnimation : ValueAnimator = ValueAnimator.ofFloat(0f,1f)
    val leftAnimation : ValueAnimator = ValueAnimator.ofFloat(0f,1f)
    fun setCheckedAnimated(checked: Boolean, animate: Boolean) {
        // Sets the dot's gravity and background the way the end listeners do, without touching
        // margins, and runs even while an animation is in progress.
        if (!animate) {
            this.checked = checked
            if (checked) {//true
                val findViewById = this.findViewById<ImageView>(R.id.iv_dot).layoutParams as FrameLayout.LayoutParams

                findViewById.gravity=Gravity.RIGHT
                this.findViewById<ImageView>(R.id.iv_dot).layoutParams = findViewById
                val drawable = GradientDrawable()
                val colorKY = this.resources.getColor(R.color.home_color_694bff)
                drawable.setColor(ColorStateList.valueOf(colorKY))
                // The corner radius is half this dimension; every branch and every frame uses it,
                // so only the colour changes, never the shape.
                val corner = this.resources.getDimension(R.dimen.detail_edit_text_height_38)
                drawable.cornerRadius =corner/2f
                this.findViewById<FrameLayout>(R.id.fl_frame).background = drawable
            }else{//false
                val findViewById = this.findViewById<ImageView>(R.id.iv_dot).layoutParams as FrameLayout.LayoutParams

                findViewById.gravity=Gravity.LEFT
                this.findViewById<ImageView>(R.id.iv_dot).layoutParams = findViewById
                val drawable = GradientDrawable()
                val colorKY = this.resources.getColor(R.color.color_e2e2e2)
                drawable.setColor(ColorStateList.valueOf(colorKY))
                val corner = this.resources.getDimension(R.dimen.detail_edit_text_height_38)
                drawable.cornerRadius =corner/2f

                this.findViewById<FrameLayout>(R.id.fl_frame).background = drawable
            }
            onCheckStateChange(checked)
            return
        }

        // A request during a slide is dropped whole: checked is not updated and no callback fires.
        if (animating) {
            return
        }

        // Set before the slide starts, so isChecked reports the target state while it runs.
        this.checked = checked
        if (checked) {//true

            val colorKY = this.resources.getColor(R.color.home_color_694bff)
            val startTime = DimenUtil.dpToPx(0)
            val lastTime = DimenUtil.dpToPx(16)

            // Clearing the previous call's listeners keeps them from stacking, which would run
            // several update and end handlers and fire onCheckStateChange more than once.
            rightAnimation.removeAllUpdateListeners()
            rightAnimation.removeAllListeners()
            // startTime is 0 px and lastTime is 16 dp in pixels; where 16 dp is 48 px, a fraction
            // of 0.5 gives a left margin of 24 px.
            rightAnimation.addUpdateListener { animator: ValueAnimator ->
                //设置渐变圆角
                updateLeftFrame(this, lastTime, startTime, colorKY, animator)
            }
            rightAnimation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    // Raised here and cleared in onAnimationEnd; the animating check above relies
                    // on this pair.
                    animating = true
                }

                // Left gravity plus a grown left margin is replaced by right gravity with no
                // margin, so the dot rests at the right edge.
                override fun onAnimationEnd(animator: Animator) {
                    //如何修改layout_gravity属性
                    val findViewById = findViewById<ImageView>(R.id.iv_dot).layoutParams as FrameLayout.LayoutParams

                    findViewById.gravity=Gravity.RIGHT
                    findViewById<ImageView>(R.id.iv_dot).layoutParams = findViewById

                    // The margin is cleared on the same params object just handed back, so the
                    // coming layout pass reads 0.
                    val constraintLayout = findViewById<ImageView>(R.id.iv_dot).layoutParams as ViewGroup.MarginLayoutParams
                    constraintLayout.leftMargin = DimenUtil.dpToPx(0)
                    val drawable = GradientDrawable()
                    drawable.setColor(ColorStateList.valueOf(colorKY))
                    val corner = resources.getDimension(R.dimen.detail_edit_text_height_38)
                    drawable.cornerRadius =corner/2f
                    findViewById<FrameLayout>(R.id.fl_frame).background = drawable

                    animating = false
                    // Passes the value this call was given, captured by the listener.
                    onCheckStateChange(checked)
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }

            })
            // 300 ms in each direction, set again on every call.
            rightAnimation.duration = 300
            rightAnimation.start()

        } else {//false
            val colorKY = this.resources.getColor(R.color.home_color_694bff)
            val colorKN = this.resources.getColor(R.color.color_e2e2e2)
            val startTime = DimenUtil.dpToPx(0)
            val lastTime = DimenUtil.dpToPx(16)

            leftAnimation.removeAllUpdateListeners()
            leftAnimation.removeAllListeners()
            // Mirrors the checked branch: the dot starts at right gravity, so a growing right
            // margin pushes it left, drawn grey throughout.
            leftAnimation.addUpdateListener { animator: ValueAnimator ->
                //设置渐变圆角
                updateRightFrame(this, lastTime, startTime, colorKN, animator)
            }
            leftAnimation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    animating = true
                }

                override fun onAnimationEnd(animator: Animator) {
                    //如何修改layout_gravity属性
                    val findViewById = findViewById<ImageView>(R.id.iv_dot).layoutParams as FrameLayout.LayoutParams

                    findViewById.gravity=Gravity.LEFT
                    findViewById<ImageView>(R.id.iv_dot).layoutParams = findViewById

                    val constraintLayout = findViewById<ImageView>(R.id.iv_dot).layoutParams as ViewGroup.MarginLayoutParams
                    constraintLayout.rightMargin = DimenUtil.dpToPx(0)
                    val drawable = GradientDrawable()
                    drawable.setColor(ColorStateList.valueOf(colorKN))
                    val corner = resources.getDimension(R.dimen.detail_edit_text_height_38)
                    drawable.cornerRadius =corner/2f
                    findViewById<FrameLayout>(R.id.fl_frame).background = drawable
                    animating = false
                    onCheckStateChange(checked)
                }

                // Left empty: a cancelled ValueAnimator still calls onAnimationEnd, which clears
                // animating.
                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }

            })
            leftAnimation.duration = 300
            leftAnimation.start()
        }

    }


    /**
     * Helpers called from the update listeners with the box passed in. Each frame builds a fresh
     * one-colour GradientDrawable, moves the dot by a margin and requests layout.
     */
    companion object {
        //true
        private fun updateLeftFrame(box :SmoothOpenCheckBox,
                                    lastTime:Int,startTime:Int,colorKY:Int,animator : ValueAnimator
        ){
            val drawable = GradientDrawable()
            drawable.setColor(ColorStateList.valueOf(colorKY))
            val corner = box.resources.getDimension(R.dimen.detail_edit_text_height_38)
            drawable.cornerRadius =corner/2f
            box.findViewById<FrameLayout>(R.id.fl_frame).background = drawable
            var findViewById = box.findViewById<ImageView>(R.id.iv_dot)
            var constraintLayout = findViewById.layoutParams as ViewGroup.MarginLayoutParams
            // Linear in animatedFraction, which already includes the animator's interpolation;
            // toInt truncates, so 0.3 of 48 px gives 14.4 and then 14 px.
            constraintLayout.leftMargin = ((lastTime - startTime) * (animator.animatedFraction) + startTime).toInt()
            // Changing a margin on the existing params object does not start a layout pass by
            // itself; this call makes the dot move each frame.
            box.findViewById<FrameLayout>(R.id.fl_frame).requestLayout()
        }

        //false
        private fun updateRightFrame(box :SmoothOpenCheckBox,
                                     lastTime:Int,startTime:Int,colorKN:Int,animator : ValueAnimator
        ){
            val drawable = GradientDrawable()
            drawable.setColor(ColorStateList.valueOf(colorKN))
            val corner = box.resources.getDimension(R.dimen.detail_edit_text_height_38)
            drawable.cornerRadius =corner/2f
            box.findViewById<FrameLayout>(R.id.fl_frame).background = drawable
            var findViewById = box.findViewById<ImageView>(R.id.iv_dot)
            var constraintLayout = findViewById.layoutParams as ViewGroup.MarginLayoutParams
            // Same formula as updateLeftFrame but on the right margin, because the dot starts
            // anchored at the right edge.
            constraintLayout.rightMargin = ((lastTime - startTime) * (animator.animatedFraction) + startTime).toInt()
            box.findViewById<FrameLayout>(R.id.fl_frame).requestLayout()
        }
    }




}
