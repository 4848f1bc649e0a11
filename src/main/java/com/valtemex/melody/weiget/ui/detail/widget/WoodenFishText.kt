/*
 * Draws text items that rise from the vertical position stored in each MarqueeText and fade as
 * they go up. addText or showFloatText queues an item and asks for a redraw. Each onDraw then
 * paints every item, moves it up by its speed, drops items that pass the top and invalidates
 * again. All items share one cached textWidth, taken from the current text, to centre them
 * horizontally.
 */
package com.valtemex.melody.weiget.ui.detail.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.valtemex.melody.utils.DimenUtil
import java.util.LinkedList
import app.marquee.MarqueeText

/**
 *
 *    desc   : 木鱼文字，从底部向上飘动并渐隐的View
 */
class WoodenFishText : View {
    /**
     * The setter keeps paint in step with this value. The init block copies the default in because
     * the initializer does not run the setter.
     */
    var textSize: Float = DimenUtil.dp2px(10f).toFloat()
        set(value) {
            field = value
            paint.textSize = field
        }

    // 文字
    var text: String = ""
        get() = field
        set(value) {
            field = value
            // Zero marks the cached width as stale, so the next onDraw or onMeasure measures it
            // again.
            textWidth = 0F
        }
    // 速度
    var speed: Int = 5

    private var textWidth = 0F

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val items: LinkedList<MarqueeText> = LinkedList<MarqueeText>()
    /**
     * Items that passed the top are gathered here during the loop and removed afterwards, because
     * removing from a LinkedList inside a for loop would throw ConcurrentModificationException.
     */
    private val finishedItems = LinkedList<MarqueeText>()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        paint.color = Color.WHITE
        paint.textSize = textSize
    }

    // 添加一条从底部开始上浮的文字
    fun addText(str: String = this.text) {
        // Speed is captured when the item is created, so a later change to speed affects only new
        // items.
        items.add(MarqueeText(str, this.height, this.speed))
        invalidate()
    }

    // 每次点击飘出当前文字
    fun showFloatText() = addText()

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (items.isEmpty()) {
            return
        }
        if (textWidth == 0f) {
            textWidth = paint.measureText(text)
        }
        // Alpha grows with the position. With height 400, an item at y=200 gets alpha 127, and one
        // near y=0 is almost transparent.
        for (item in items) {
            // 越往上越透明
            paint.alpha = (item.verticalPos / this.height.toFloat() * 255).toInt()
            // The x value centres the text: width 200 and textWidth 60 give x=70. The y value is
            // the baseline, and moving the item after drawing makes the next frame paint it
            // higher.
            canvas?.drawText(item.text, this.width / 2 - textWidth / 2, item.verticalPos.toFloat(), paint)
            item.verticalPos -= item.speed

            if (item.verticalPos < 0) {
                finishedItems.add(item)
            }
        }
        items.removeAll(finishedItems)
        // Redraws keep coming while items remain. Once the list is empty, the early return ends
        // the loop.
        invalidate()
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With an AT_MOST width, such as wrap_content, the view is exactly as wide as the text and
        // keeps the height that super measured.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            textWidth = paint.measureText(text)
            setMeasuredDimension(textWidth.toInt(), measuredHeight)
        }
    }

}
