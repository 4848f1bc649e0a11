/*
 * A circular press button. When idle it draws a pink dot on a faint disc. While pressed it draws a
 * white ring whose arc sweeps clockwise from the top in proportion to progress out of 1000. Touch
 * down and touch up or cancel toggle the pressed state and notify the optional listener.
 */
package widget.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.valtemex.melody.utils.DimenUtil

class CircleProgressView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    var progressing: Boolean = false

    var progress = 500L
        set(value) {
            field = value
            // Clamps to 0..1000, so 1500 becomes 1000 and -20 becomes 0.
            field = Math.min(Math.max(field, 0), 1000)
            // postInvalidate can be called from a non-UI thread, such as a progress timer.
            postInvalidate()
        }

    /**
     * ringPaint copies this value when it is built, so a later change only moves the arc's inset
     * in onDraw.
     */
    var strokeWidth = DimenUtil.dp2px(3f)

    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = this@CircleProgressView.strokeWidth
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#F6A7D7")
        style = Paint.Style.FILL_AND_STROKE
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#1fF6A7D7")
        style = Paint.Style.FILL_AND_STROKE
    }

    private val innerRadius = DimenUtil.dp2px(5f)

    private val outerRadius = DimenUtil.dp2px(28f)

    override fun onDraw(canvas: Canvas?) {
        if (!progressing) {
            canvas?.drawCircle(width.toFloat() / 2, height.toFloat() / 2, outerRadius, backgroundPaint)
            canvas?.drawCircle(width.toFloat() / 2, height.toFloat() / 2, innerRadius, dotPaint)
        } else {
            val height = height.toFloat()
            val width = width.toFloat()
            // The radius is inset by half the stroke so the ring stays inside the view; for
            // example, 60 px wide with a 6 px stroke gives a radius of 27.
            val radius = (width / 2) - strokeWidth / 2
            // Draws the full translucent track first, so the white arc drawn next sits on top of
            // it.
            ringPaint.color = 0x66FFFFFF
            canvas?.drawCircle(width / 2, height / 2, radius, ringPaint)
            ringPaint.color = Color.WHITE
            // A start angle of -90 is twelve o'clock, and the sweep is 360 × progress / 1000, so
            // progress 250 gives 90°. Passing false for useCenter leaves the arc open.
            canvas?.drawArc(
                strokeWidth / 2, strokeWidth / 2,
                width - strokeWidth / 2, height - strokeWidth / 2, -90f,
                360 * this.progress.toFloat() / 1000, false, ringPaint
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The listener is told before progressing flips, so it sees the old state.
                onProgress?.onStart()
                progressing = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onProgress?.onFinish()
                progressing = false
            }
        }
        // Returning true for every event keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true
    }

    var onProgress: OnProgressListener? = null

    interface OnProgressListener {
        fun onStart()
        fun onFinish()
    }
}
