package com.valtemex.melody.weiget.voice

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.pelroza.space.R
import com.valtemex.melody.utils.DimenUtil
import kotlin.random.Random

/**
 * The level meter shown while a voice is recorded or played: a row of bars that jump to random
 * heights while running. pause() stops them (letting them sink to the bottom when animated) and
 * resume() starts them again.
 */
class VuMeterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.resources.getColor(R.color.main_color_purple_694bff)
        style = Paint.Style.FILL
    }
    private val barCount = 5
    private val barSpacing = DimenUtil.dpToPx(3f)
    private val minHeight = DimenUtil.dpToPx(3f)

    /** Current and target height of each bar, as a share of the view's height. */
    private val current = FloatArray(barCount) { 0.2f }
    private val target = FloatArray(barCount) { 0.2f }

    private var running = false
    private var sinking = false

    private val frame = object : Runnable {
        override fun run() {
            step()
            invalidate()
            if (running || sinking) {
                postDelayed(this, FRAME_MS)
            }
        }
    }

    /** Starts the bars; with [animate] they rise from where they are, otherwise they jump at once. */
    fun resume(animate: Boolean) {
        running = true
        sinking = false
        if (!animate) {
            for (i in 0 until barCount) {
                current[i] = Random.nextFloat()
            }
        }
        removeCallbacks(frame)
        post(frame)
    }

    /** Stops the bars; with [animate] they sink to the bottom, otherwise they stay where they are. */
    fun pause(animate: Boolean) {
        running = false
        sinking = animate
        removeCallbacks(frame)
        if (animate) {
            post(frame)
        }
    }

    private fun step() {
        var moving = false
        for (i in 0 until barCount) {
            if (running && kotlin.math.abs(current[i] - target[i]) < 0.05f) {
                target[i] = 0.15f + Random.nextFloat() * 0.85f
            }
            val goal = if (running) target[i] else 0f
            current[i] += (goal - current[i]) * 0.35f
            if (kotlin.math.abs(goal - current[i]) > 0.01f) {
                moving = true
            }
        }
        if (sinking && !moving) {
            sinking = false
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(frame)
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wantedHeight = DimenUtil.dp2px(24)
        val height = resolveSize(wantedHeight + paddingTop + paddingBottom, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentHeight = (height - paddingTop - paddingBottom).toFloat()
        val barWidth = DimenUtil.dpToPx(4f)
        val total = barCount * barWidth + (barCount - 1) * barSpacing
        var left = (width - total) / 2f
        val bottom = (height - paddingBottom).toFloat()
        for (i in 0 until barCount) {
            val barHeight = (contentHeight * current[i]).coerceAtLeast(minHeight)
            canvas.drawRoundRect(left, bottom - barHeight, left + barWidth, bottom, barWidth / 2, barWidth / 2, paint)
            left += barWidth + barSpacing
        }
    }

    private companion object {
        const val FRAME_MS = 40L
    }
}
