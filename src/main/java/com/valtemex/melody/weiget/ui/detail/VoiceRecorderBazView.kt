/*
 * Draws a panel made of a large filled circle centered below the view, a vertical gradient over it
 * and a centered icon. setShowCanceling stores the canceling flag and calls invalidate(), so
 * onDraw repaints with the cancel color, no gradient and bitmapPaint on the icon; isCanceling
 * reads the same flag. The paints, gradient and icon bitmap are built once during construction and
 * reused on every draw.
 */
package com.valtemex.melody.weiget.ui.detail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.drawable.toBitmap
import com.valtemex.melody.R
import com.valtemex.melody.utils.DimenUtil

class VoiceRecorderBazView : View {

    // 缓存已查找的View
    private val viewCache = mutableMapOf<Int, View>()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private val gradientPaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG)

    private val circlePaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG)

    private val bitmapPaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG)

    private val circleColor = Color.parseColor("#e6e6e6")

    /**
     * Runs top to bottom from y = 0 to voice_recorder_height_137 in view coordinates; CLAMP
     * repeats the end color below that point.
     */
    private val gradient = LinearGradient(
        0F, 0F,
        0F, context.resources.getDimension(R.dimen.voice_recorder_height_137),
        context.resources.getColor(R.color.black_40alpha),
        context.resources.getColor(R.color.black_10alpha),
        Shader.TileMode.CLAMP
    )

    private val cancelColor = Color.parseColor("#383838")

    private val iconSize = DimenUtil.dp2px( 40)

    init {

        circlePaint.color = circleColor
        circlePaint.style = Paint.Style.FILL_AND_STROKE

        gradientPaint.style = Paint.Style.FILL_AND_STROKE
        gradientPaint.shader = gradient

        bitmapPaint.color = Color.parseColor("#aeaeae")
        bitmapPaint.isFilterBitmap = true
    }

    /**
     * Relies on iconSize being declared above, since properties initialize in declaration order;
     * declared earlier, toBitmap would get 0.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private val icon = context.resources.getDrawable(R.mipmap.icon_voice_recorder).toBitmap(iconSize, iconSize)

    private var canceling = false

    fun isCanceling(): Boolean {
        return canceling
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Set again on every draw, since the same paint serves both states.
        circlePaint.color = if (canceling) cancelColor else circleColor

        // 1. 画背景圆
        canvas?.drawCircle(
            width / 2F,
            height + DimenUtil.dp2px(400f),
            DimenUtil.dp2px(500f),
            circlePaint
        )
        // 2. 画阴影
        if (!canceling) {
            // This is the same circle as the background. Its top edge lies at height + dp2px(400f)
            // − dp2px(500f), so only the cap that rises above the bottom edge falls inside the
            // view.
            canvas?.drawCircle(
                width / 2F,
                height + DimenUtil.dp2px(400f),
                DimenUtil.dp2px(500f),
                gradientPaint
            )
        }
        // 3. 画icon
        if (canceling) {
            // Both branches place the icon's top-left corner at (width/2 − iconSize/2, height/2 −
            // iconSize/2); for example, width 400 and iconSize 120 give x = 140. Only the paint
            // differs.
            canvas?.drawBitmap(
                icon,
                width / 2F - iconSize / 2F, height / 2F - iconSize / 2F,
                bitmapPaint
            )
        } else {
            canvas?.drawBitmap(
                icon,
                width / 2F - iconSize / 2F, height / 2F - iconSize / 2F,
                null
            )
        }
    }

    /**
     * invalidate() makes onDraw run again with the new flag.
     */
    fun setShowCanceling(showCanceling: Boolean) {
        this.canceling = showCanceling
        this.invalidate()
    }


    // 清理缓存的方法
    fun clearViewCache() {
        viewCache.clear()
    }

    // 按id查找View，找到后缓存
    fun <T : View> findViewCached(id: Int): T? {
        return viewCache[id] as? T ?: findViewById<T>(id)?.also {
            viewCache[id] = it
        }
    }
}
