/*
 * Draws a white cover with a purple ring at its centre and animates it through phases that share
 * one progress value: an endless loading pulse, an enter step that shrinks the ring away, and an
 * exit step that grows a purple ring whose centre is erased to transparency. Every path ends in
 * the exit, which hides the view and calls doOnEnd. stopLoading after startLoading ends the pulse
 * first, while stopLoading without loading, or startEnterAnim, runs enter before exit.
 */
package com.valtemex.melody.weiget.ui.pzone

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.valtemex.melody.R
import com.valtemex.melody.utils.DimenUtil

class FirstEnterAnim : View {





    /**
     * A software layer lets the CLEAR xfermode in the exit frame erase this view's own pixels to
     * transparency, so what lies behind shows through the ring.
     */
    constructor(context: Context?) : super(context) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setLayerType(LAYER_TYPE_SOFTWARE, null)

    }


    companion object {
        val outerRadius = DimenUtil.dp(15f)
        val innerRadius = DimenUtil.dp(7f)
    }
    var loading = false
    /**
     * Shared by all animators: it runs 0 to 1 in the enter phase, 1 to 0 to 1 while loading, and 0
     * to 1.2 in the exit phase.
     */
    private var progress = 0f
    private var stopRequested = false
    private var loadingAnimator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var phase = 1



    private var clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)





    private fun triggerExitAnimation() {
        playExitAnimation()
    }

    // region: Frame Drawing

    private fun drawEnterFrame(canvas: Canvas?) {
        // Reset because the exit frame leaves CLEAR on the shared paint.
        paint.xfermode = null
        paint.color = Color.WHITE
        canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        // The purple disc under a white disc forms the ring. At progress 0.5 their radii are 7.5dp
        // and 3.5dp, and at 1 both vanish.
        paint.color = context.resources.getColor(R.color.main_color_purple_694bff)

        // 外层圆渐小
        canvas?.drawCircle(width / 2f, height / 2f, outerRadius - progress * outerRadius, paint)

        // 内层圆渐小
        paint.color = Color.WHITE
        canvas?.drawCircle(width / 2f, height / 2f, innerRadius - progress * innerRadius, paint)
    }

    private fun drawExitFrame(canvas: Canvas?) {
        paint.xfermode = null
        paint.color = Color.WHITE

        canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)


        paint.color = context.resources.getColor(R.color.main_color_purple_694bff)




        // At progress 1.2 on a 300px-tall view, the purple disc's radius is 1.2*300/1.5 = 240px.
        canvas?.drawCircle(width / 2f, height / 2f, progress * height/1.5f, paint)

        paint.color = Color.WHITE

        // CLEAR makes the next circle erase the disc's centre instead of painting it, leaving a
        // ring. On that view the hole ends at 200px minus 7dp, so the band is 40px plus 7dp wide.
        paint.xfermode = clearXfermode


        canvas?.drawCircle(width / 2f, height / 2f, progress * height/1.8f - DimenUtil.dp(7), paint)

    }

    private fun onLoadingUpdate(animator: ValueAnimator, valueAnimator: ValueAnimator) {
        progress = valueAnimator.animatedValue as Float
        invalidate()
        // Let the endless loading loop finish its current pass so the end listener fires
        if (stopRequested) {
            // Dropping repeatCount to 0 on the running infinite animator lets it end, so its end
            // listener starts the exit. Clearing the flag keeps this from happening again on later
            // frames.
            animator.repeatCount = 0
            stopRequested = false
        }
    }

    // endregion

    // region: Animations

    private fun startEnterAnimation() {
        // Runs 300ms from 0 to 1, shrinking the ring away, then chains into the exit.
        phase = 1
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                onEnterUpdate(it)
            }

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {

                    triggerExitAnimation()
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {

                }

            })

            duration = 300
        }

        animator.start()
    }


    private fun onEnterUpdate(valueAnimator: ValueAnimator) {
        progress = valueAnimator.animatedValue as Float
        invalidate()
    }

    private fun playExitAnimation() {
        phase = 2
        // Reset so the first exit frame starts from no disc rather than from the value the
        // previous phase left.
        progress = 0f
        val animator = ValueAnimator.ofFloat(0f, 1.2f).apply {
            addUpdateListener { onExitUpdate(it) }

            addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {

                    visibility = View.GONE

                    doOnEnd()

                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {

                }

            })
            duration = 800
        }

        animator.start()
    }

    private fun onExitUpdate(valueAnimator: ValueAnimator) {
        progress = valueAnimator.animatedValue as Float
        invalidate()
    }
    var doOnEnd: () -> Unit = {}

    fun startLoading(){
        loading = true
        phase = 1
        // Values run 1 to 0 to 1 linearly every 550ms, so the ring shrinks away and grows back on
        // each pass. Because the sequence is symmetric, REVERSE repeats look the same.
        val animator = ValueAnimator.ofFloat(1f, 0f, 1f).apply {
            addUpdateListener {
                onLoadingUpdate(this, it)
            }
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {

                    triggerExitAnimation()
                    setStopRequested(false)
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {

                }

            })
            duration = 550
        }

        loadingAnimator = animator
        animator.start()
    }

    // endregion

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadingAnimator?.resume()
    }

    override fun onDetachedFromWindow() {
        // Only the loading pulse is paused while the view is off the window, since the enter and
        // exit animators are not kept.
        loadingAnimator?.pause()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (phase == 1) drawEnterFrame(canvas) else drawExitFrame(canvas)
    }

    private fun setStopRequested(stopRequested: Boolean) {
        this.stopRequested = stopRequested
    }

    fun stopLoading() {
        // While loading, this only flags the stop so the pulse ends through its end listener.
        // Otherwise it plays enter, which ends in exit.
        if (loading) {

            stopRequested = true
            loading = false
        } else {
            startEnterAnimation()

        }

    }



    fun startEnterAnim() = startEnterAnimation()

    fun showCreateTransition() = triggerExitAnimation()
}
