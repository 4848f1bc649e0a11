/*
 * Shows a text tag on a filled rounded rectangle. The constructor inflates the tag layout, sets
 * its text and text color, and gives fillPaint the colorBg color, which onDraw paints with 4dp
 * corners behind the children.
 */
package app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.utils.DimenUtil

class ColorTagView(context: Context, text: String, color: Int, colorBg: Int) : FrameLayout(context) {

    private val fillPaint = Paint()


    /**
     * This is the same Paint object as fillPaint, so a change a caller makes to it affects the
     * next draw.
     */
    val paint = fillPaint

    init {
        // ViewGroups skip onDraw by default, and this enables it so the background gets painted.
        setWillNotDraw(false)
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = colorBg
        fillPaint.isAntiAlias = true
        inflate(context, R.layout.item_column_tag, this)
        findViewById<TextView>(com.valtemex.melody.R.id.tv_tag).text = text
        findViewById<TextView>(com.valtemex.melody.R.id.tv_tag).setTextColor(color)
    }

    /**
     * This lowers HSV saturation and raises value by 0.3 each, so 0.8 and 0.6 become 0.5 and 0.9.
     */
    private fun adjustColor(color: Int): Int {
        var picture = FloatArray(3)
        Color.colorToHSV(color, picture)
        picture[1] = picture[1] - 0.3f
        picture[2] = picture[2] + 0.3f
        return Color.HSVToColor(picture)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Children are drawn after onDraw, so the text sits on top of this rectangle.
        canvas?.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), DimenUtil.dpToPx(4f), DimenUtil.dpToPx(4f), fillPaint)
    }
}
