/*
 * Renders a soft shadow for another view as a cached bitmap. drawShadow takes a snapshot of the
 * view and keeps only its alpha mask. It draws that mask with a shadow-layer paint into a bitmap
 * that is mShadowRadius taller, then resizes and pads itself to fit. onDraw only copies that
 * bitmap to the canvas. The bitmap is recycled on detach, so drawShadow must be called again after
 * reattaching.
 */
package com.valtemex.melody.weiget.ui.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.valtemex.melody.utils.DimenUtil

/**
 *
 *    desc   : 模拟硬件加速模糊(shadowLayer)
 */
class NavigationShadow : View {

    var mShadowDx = 0f // x轴偏移量
    var mShadowDy = 0f // y轴偏移量
    var mShadowRadius: Int = DimenUtil.dp2px(4) //阴影渐变半径
    var mShadowColor: Int = Color.parseColor("#66CBB2D2") // 阴影颜色

    var mBitmap: Bitmap? = null

    val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    /**
     * The source view must already be laid out, because a width or height of 0 makes createBitmap
     * throw. This view must also already have layoutParams.
     */
    fun drawShadow(view: View) {

        setLayerType(LAYER_TYPE_SOFTWARE, mPaint)

        val clone = Bitmap.createBitmap(
            view.width,
            view.height,
            Bitmap.Config.ARGB_8888
        )

        view.draw(Canvas(clone))

        mPaint.setShadowLayer(mShadowRadius.toFloat(), mShadowDx, mShadowDy, mShadowColor)

        layoutParams.width = view.width
        // Example: if dp2px(4) gives 12 px and the source is 360×56, this view becomes 360×68, and
        // the mask is drawn starting at y = 12 plus dp2px(1).
        layoutParams.height = view.height + mShadowRadius

        setPadding(0, mShadowRadius, 0, 0)
        val extractAlpha = clone.extractAlpha()
        // The full-color snapshot is no longer needed once the alpha mask exists.
        clone.recycle()
        val shadowClone =
            Bitmap.createBitmap(view.width, view.height + mShadowRadius, Bitmap.Config.ARGB_8888)
        val cloneCanvas = Canvas(shadowClone)

        cloneCanvas.drawBitmap(
            extractAlpha,
            0f,
            paddingTop.toFloat() + DimenUtil.dp2px(1), mPaint
        )
        extractAlpha.recycle()
        mBitmap = shadowClone
        // 使用硬件加速
        setLayerType(LAYER_TYPE_HARDWARE, mPaint)
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        runCatching { mBitmap?.recycle() }
        mBitmap = null
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Draws at 0,0, because the top padding is already built into the bitmap.
        mBitmap?.apply { canvas?.drawBitmap(this, 0f, 0f, null) }
    }


    private val viewCache = mutableMapOf<Int, View>() // 视图缓存集合

    fun clearViewCache() = viewCache.clear()

    /**
     * On a plain View, findViewById can only match this view's own id, so the cache holds at most
     * this view.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
