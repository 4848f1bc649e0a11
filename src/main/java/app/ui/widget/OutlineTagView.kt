/*
 * Shows a text tag inside a rounded outline in color, or a filled rounded shape when isFill is
 * true. The text color defaults to the outline color. onDraw reads the fill flag on every draw to
 * choose the paint style, which keeps the style and the flag in step.
 */
package app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.utils.DimenUtil

class OutlineTagView(context: Context, text: String, color: Int, textColor: Int = color) : FrameLayout(context) {

    val strokeWidth = DimenUtil.dpToPx(1f)

    private var fill = false

    var isFill: Boolean
        get() = fill
        set(value) {
            // Setting this does not call invalidate, so the new style appears at the next redraw.
            fill = value
        }

    val paint = Paint()

    init {
        setWillNotDraw(false)
        paint.style = Paint.Style.STROKE
        paint.color = color
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
        inflate(context, R.layout.item_column_tag, this)
        findViewById<TextView>(com.valtemex.melody.R.id.tv_tag).text = text
        findViewById<TextView>(com.valtemex.melody.R.id.tv_tag).setTextColor(textColor)

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (fill){
            paint.style = Paint.Style.FILL_AND_STROKE
        }else{
            paint.style = Paint.Style.STROKE
        }
        // The rectangle is inset by half the stroke width so the whole line stays inside the view
        // bounds. With a 3px stroke, the edges sit 1.5px in.
        val delta = strokeWidth / 2
        canvas?.drawRoundRect(delta, delta, width.toFloat() - delta, height.toFloat() - delta, DimenUtil.dpToPx(4f), DimenUtil.dpToPx(4f), paint)
    }
}
