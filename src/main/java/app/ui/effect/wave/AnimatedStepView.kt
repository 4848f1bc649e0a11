/*
 * Draws a horizontal three-step progress indicator of dots, connecting bars and one label per
 * step, and animates between steps. The position lives in step, 0 to 3. stepForward and stepBack
 * start a chain of animations in which each stage is started from the previous stage's callback,
 * while applyStep jumps straight to a state. Labels appear and disappear by animating their width
 * and alpha, so only the current step's label is shown.
 */
package app.ui.effect.wave

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class AnimatedStepView : LinearLayout {
    /**
     * Number of steps reached, 0 to 3. It changes as soon as a step method returns, before its
     * animation chain has finished.
     */
    private var step = 0
    private val firstDot = CircleRingView(context)
    private val secondDot = CircleRingView(context)
    private val thirdDot = CircleRingView(context)
    private val firstBar = ProgressBarView(context)
    private val secondBar = ProgressBarView(context)
    private val firstLabel = TextView(context)
    private val secondLabel = TextView(context)
    private val thirdLabel = TextView(context)
    /**
     * Exposed only through paint. The width calculations in expandAnim and shrinkAnim read the
     * label's own paint, because inside a TextView extension the receiver's paint property is
     * resolved first.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = DimenUtil.dpToPx(12f)
    }

    val paint: Paint
        get() = textPaint

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        orientation = HORIZONTAL
        // The dots and bars share this one params object. Each label gets its own copy because its
        // width is changed while animating, which would otherwise resize every child sharing the
        // object.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        firstLabel.styleLabel()
        secondLabel.styleLabel()
        thirdLabel.styleLabel()

        firstDot.applyDotPadding()
        secondDot.applyDotPadding()
        thirdDot.applyDotPadding()
        firstBar.applyBarPadding()
        secondBar.applyBarPadding()


        // Children go in the visual order dot, label, bar for each step, with no bar after the
        // third label.
        addView(firstDot, params)
        addView(firstLabel, LinearLayout.LayoutParams(params))
        addView(firstBar, params)
        addView(secondDot, params)
        addView(secondLabel, LinearLayout.LayoutParams(params))
        addView(secondBar, params)
        addView(thirdDot, params)
        addView(thirdLabel, LinearLayout.LayoutParams(params))


        // Starts at step 0, with every dot and bar empty and every label GONE.
        applyStep(step)

        setTextList(
            arrayListOf(
                "1.识别女生",
                "2.识别女生",
                "3.识别女生"
            )
        )

        // Walks forward to the last step, then back down to the first one, and so on
        var reverse = false
        this@AnimatedStepView.setOnSingleClickListener {
            if (reverse) {
                stepBack()
                // Going back stops at step 1, not 0, so after the first pass the clicks cycle
                // through 1, 2, 3, 2, 1, 2 and so on.
                if (step == 1)
                    reverse = false
            } else {
                stepForward()
                if (step == 3) {
                    reverse = true
                }
            }
        }
    }

    private fun CircleRingView.applyDotPadding() {
        setPadding(0, 0, DimenUtil.dpToPx(3), 0)
    }

    private fun TextView.styleLabel() {
        setPadding(0, 0, DimenUtil.dpToPx(3), 0)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        setTextColor(context.resources.getColor(R.color.pink_f6a7d7))
    }

    private fun ProgressBarView.applyBarPadding() {
        setPadding(0, 0, DimenUtil.dpToPx(3), 0)
    }

    /**
     * Shows a label by growing its width from 0 to the measured text width while fading it in.
     * onEnd runs from the animator's end callback, so the caller can chain the next stage.
     */
    private fun TextView.expandAnim(onEnd: () -> Unit = {}) {
        visibility = VISIBLE
        // The text width plus the 3dp right padding from styleLabel. For text measuring 60px with
        // 9px of padding this gives 69px, and at animated value 0.5 the width is 34px.
        val textWidth =
            paint.measureText(text.toString()) + DimenUtil.dpToPx(3)
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { anim ->
                val value = anim.animatedValue as Float
                layoutParams.width = (textWidth * value).toInt()
                requestLayout()
                alpha = value
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }

            })
            start()
        }
    }

    /**
     * Runs the reverse of expandAnim, from 1 to 0. The label is set GONE only once the animation
     * ends, and then onEnd runs.
     */
    private fun TextView.shrinkAnim(onEnd: () -> Unit = {}) {
        val textWidth =
            paint.measureText(text.toString()) + DimenUtil.dpToPx(3)
        ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener { anim ->
                val value = anim.animatedValue as Float
                layoutParams.width = (textWidth * value).toInt()
                requestLayout()
                alpha = value
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    visibility = GONE
                    onEnd()
                }

            })
            start()
        }
    }


    /**
     * A list with fewer than three entries is ignored entirely, and entries after the third are
     * unused.
     */
    fun setTextList(list: ArrayList<String>) {
        if (list.size < 3) return
        firstLabel.text = list[0]
        secondLabel.text = list[1]
        thirdLabel.text = list[2]
    }

    /**
     * Undoes the last forward stage. From step 2 it ends in applyStep's state for step 1, and from
     * step 3 in the state for step 2. At steps 0 and 1 no animation starts.
     */
    fun stepBack() {
        if (this.step == 2) {
            // 设置第二个进度条
            secondBar.animateProgress(0.5f, 0f) {
                secondLabel.shrinkAnim {
                    // 设置第二个dot
                    secondDot.animateProgress(1f, 0f) {
                        firstBar.animateProgress(1f, 0.5f) {
                            firstLabel.expandAnim {}
                        }
                    }
                }
            }
        } else if (this.step == 3) {
            thirdLabel.shrinkAnim {
                thirdDot.animateProgress(1f, 0f) {
                    secondBar.animateProgress(1f, 0.5f) {
                        secondLabel.expandAnim {}
                    }
                }

            }
        }
        // Here step never goes below 1, so the empty state of step 0 can only be reached through
        // applyStep.
        if (this.step > 1)
            this.step -= 1
    }

    /**
     * Each branch ends in the state applyStep gives for the next step: that step's dot full, the
     * bar leading to it full, the bar after it at half, and only that step's label shown. The
     * stages run one after another through nested callbacks.
     */
    fun stepForward() {
        if (this.step == 0) {
            // 设置第一个 dot
            firstDot.animateProgress(0f, 1f, 500) {
                firstLabel.expandAnim {
                    firstBar.animateProgress(0f, 0.5f) {
                    }
                }
            }
        } else if (this.step == 1) {
            // 设置第2个 bar
            firstLabel.shrinkAnim {
                firstBar.animateProgress(0.5f, 1f, 500L) {
                    secondDot.animateProgress(0f, 1f, 500L) {
                        secondLabel.expandAnim {
                            secondBar.animateProgress(0f, 0.5f)
                        }
                    }
                }
            }
        } else if (this.step == 2) {
            // 设置第3个 dot
            secondLabel.shrinkAnim {
                secondBar.animateProgress(0.5f, 1f, 500L) {
                    thirdDot.animateProgress(0f, 1f, 500L) {
                        thirdLabel.expandAnim {}
                    }
                }
            }
        }
        // At step 3 no branch matches and the step stays at 3.
        if (this.step < 3)
            this.step += 1
    }

    /**
     * Sets every dot, bar and label explicitly with no animation, so any earlier state is
     * overwritten. Values outside 0 to 3 are ignored.
     */
    fun applyStep(newStep: Int) {
        if (newStep < 0 || newStep > 3) return
        this.step = newStep
        when (newStep) {
            0 -> {
                firstDot.setProgress(0f)
                secondDot.setProgress(0f)
                thirdDot.setProgress(0f)
                firstBar.setProgress(0f)
                secondBar.setProgress(0f)
                firstLabel.visibility = GONE
                secondLabel.visibility = GONE
                thirdLabel.visibility = GONE
            }

            1 -> {
                firstDot.setProgress(1f)
                secondDot.setProgress(0f)
                thirdDot.setProgress(0f)
                // Half progress on the bar after the current dot, the same value stepForward
                // leaves it at.
                firstBar.setProgress(0.5f)
                secondBar.setProgress(0f)
                firstLabel.visibility = VISIBLE
                secondLabel.visibility = GONE
                thirdLabel.visibility = GONE
            }

            2 -> {
                firstDot.setProgress(1f)
                secondDot.setProgress(1f)
                thirdDot.setProgress(0f)
                firstBar.setProgress(1f)
                secondBar.setProgress(0.5f)
                firstLabel.visibility = GONE
                secondLabel.visibility = VISIBLE
                thirdLabel.visibility = GONE
            }

            3 -> {
                firstDot.setProgress(1f)
                secondDot.setProgress(1f)
                thirdDot.setProgress(1f)
                firstBar.setProgress(1f)
                secondBar.setProgress(1f)
                firstLabel.visibility = GONE
                secondLabel.visibility = GONE
                thirdLabel.visibility = VISIBLE
            }
        }
    }

}
