/*
 * Draws a small progress indicator as four concentric filled circles, where the inner two radii
 * grow with progress. It can also animate progress between two values. Every write to progress
 * invalidates the view, so direct sets and each animator frame redraw. The measured size comes
 * from the radius, not the parent's constraints.
 */
package app.ui.effect.wave

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.pelroza.space.R
import com.valtemex.melody.utils.DimenUtil

class CircleRingView : View {
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Radius in px for 6dp, and the circles are centered at (radius, radius) so they touch the
     * left and top edges.
     */
    val mCircleRadius = DimenUtil.dpToPx(6f)
    val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
    /**
     * The property's JVM setter is already setProgress(float), so this function is renamed on the
     * JVM to avoid a clashing signature.
     */
    @JvmName("setProgressValue") fun setProgress(value: Float) { progress = value }

    constructor(context: Context?) : super(context) {
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPaint()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    private fun initPaint() {
        mPaint.color = context.resources.getColor(R.color.pink_f6a7d7)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    fun animateProgress(
        from: Float,
        to: Float,
        duration: Long = 500,
        onEnd: () -> Unit = {}
    ) {
        // Jumps to the start value first so no stale value shows before the first frame.
        progress = from

        ValueAnimator.ofFloat(from, to).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                progress = animator.animatedValue as Float
            }
            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {

                }

                // ValueAnimator also calls onAnimationEnd after a cancel, so onEnd runs then too.
                // The animator isn't kept, so overlapping calls both write progress.
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    onEnd()
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {

                }

                override fun onAnimationRepeat(animation: android.animation.Animator) {

                }
            })
            start()
        }
    }

    /**
     * Later circles paint over earlier ones. At progress 0.5 the pink radius is r/2, equal to the
     * white disk, and the #FEE5F5 disk inside it is r/4.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        mPaint.color = Color.parseColor("#F3F4F5")
        canvas?.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius, mPaint)
        mPaint.color = Color.WHITE
        canvas?.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius / 2, mPaint)
        mPaint.color = context.resources.getColor(R.color.pink_f6a7d7)
        canvas?.drawCircle(mCircleRadius, mCircleRadius, progress * mCircleRadius, mPaint)
        mPaint.color = Color.parseColor("#FEE5F5")
        canvas?.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius / 2 * progress, mPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width adds 3dp to the diameter, and toInt truncates the radius before doubling.
        setMeasuredDimension(mCircleRadius.toInt() * 2 + DimenUtil.dpToPx(3), mCircleRadius.toInt() * 2)
    }
}
