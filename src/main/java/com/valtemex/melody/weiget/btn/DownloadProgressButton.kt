package com.valtemex.melody.weiget.btn

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.pelroza.space.R

/**
 * A rounded button that doubles as a download progress bar: in the normal state (0) it shows its text
 * on the main colour; while downloading (state 1) the main colour fills it from the left as
 * [progress] (0..100) grows.
 */
class DownloadProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val mainColor = context.resources.getColor(R.color.main_color_purple_694bff)
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = (mainColor and 0x00FFFFFF) or 0x33000000 }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = mainColor }
    private val bounds = RectF()

    /** 0 normal, 1 downloading. */
    var state: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /** Download progress, 0..100. */
    var progress: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 100f)
            invalidate()
        }

    var currentText: CharSequence?
        get() = text
        set(value) {
            text = value
        }

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        // The button draws its own background below the text.
        background = null
    }

    /** Shows [text] followed by the percentage, and moves the bar to [progress]. */
    fun setProgressText(text: String, progress: Float) {
        this.progress = progress
        currentText = text + "${this.progress.toInt()}%"
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        if (state == 1) {
            canvas.drawRoundRect(bounds, radius, radius, trackPaint)
            canvas.save()
            canvas.clipRect(0f, 0f, width * progress / 100f, height.toFloat())
            canvas.drawRoundRect(bounds, radius, radius, fillPaint)
            canvas.restore()
        } else {
            canvas.drawRoundRect(bounds, radius, radius, fillPaint)
        }
        super.onDraw(canvas)
    }
}
