/*
 * Draws a thin horizontal progress bar. A #F3F4F5 background line runs full width, with a
 * pink_f6a7d7 line over it whose length scales with progress, and progress can be animated between
 * two values. Writing progress invalidates the view, so animator frames and direct sets both
 * redraw. The size is fixed at 63dp by 2dp.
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

class ProgressBarView : View {
    private val viewCache = LinkedHashMap<Int, View>()
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Renamed on the JVM so it doesn't clash with the property setter's setProgress(float)
     * signature.
     */
    @JvmName("setProgressValue") fun setProgress(value: Float) { progress = value }
    val mPinkPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val mBackPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context?) : super(context) {
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaints()
    }

    private fun initPaints() {
        mPinkPaint.color = context.resources.getColor(R.color.pink_f6a7d7)
        // Stroke width matches the 2dp measured height.
        mPinkPaint.strokeWidth = DimenUtil.dpToPx(2f)

        mBackPaint.color = Color.parseColor("#F3F4F5")
        mBackPaint.strokeWidth = DimenUtil.dpToPx(2f)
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
        // Starts from the given value so the first frame doesn't show the previous progress.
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

                // Also runs after cancel(), since ValueAnimator calls onAnimationEnd following
                // onAnimationCancel.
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
     * Padding is subtracted after scaling. With width 126px, paddingRight 6px and progress 0.5,
     * the pink line ends at 57px and the background line at 120px. Both lines run from y 1 to y 0.
     */
    private fun drawLines(canvas: Canvas?) {
        canvas?.drawLine(0f, 1f, width.toFloat() - paddingRight, 0f, mBackPaint)
        canvas?.drawLine(0f, 1f, progress * width.toFloat() - paddingRight, 0f, mPinkPaint)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawLines(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Parent measure specs are overridden, so the view is always 63dp wide and 2dp high.
        val width = DimenUtil.dpToPx(63)
        val height = DimenUtil.dpToPx(2)
        setMeasuredDimension(width, height)
    }
}
