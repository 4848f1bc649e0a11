/*
 * Draws one white rounded bar whose width, view alpha and paint alpha follow process between 0 and
 * 1. Setting process posts an update that interpolates these values and requests layout. onMeasure
 * and onDraw use the same width formula and mHeight, so size and drawing stay in step.
 */
package app.ui.detail.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.valtemex.melody.utils.DimenUtil

class BannerIndicatorItem :View{

    /**
     * The property initializers run before this body, so alpha uses the default mInitAlpha of 0.3;
     * a later change to mInitAlpha shows only when process is next set.
     */
    constructor(context: Context?) : super(context){
        paint.color = Color.WHITE
        alpha = mInitAlpha
    }


    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        paint.color = Color.WHITE
        alpha = mInitAlpha
    }


    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        paint.color = Color.WHITE
        alpha = mInitAlpha
    }

    /**
     * These defaults apply unless the caller overrides them, as BannerIndicator does.
     */
    var mUnselectWidth: Int = DimenUtil.dp2px(3)
    var mSelectWidth: Int = DimenUtil.dp2px(31)

    var mHeight: Int = DimenUtil.dp2px(3)

    var mInitAlpha: Float = 0.3f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 0 为未选中, 1 为选中, 中间值用于动画过渡
    var process :Float = 0f
        set(value) {
            field = value
            // The posted block runs later on the view's queue and reads process at that time, so
            // quick animator updates apply their latest value.
            post {
                // With mInitAlpha 0.4, widths 5 and 10 px and process 0.5, the view alpha is 0.7,
                // the width is 7 px and the paint alpha is 0.75*255 = 191.
                alpha = mInitAlpha + (1 - mInitAlpha) * process
                layoutParams.width = (mUnselectWidth + (mSelectWidth - mUnselectWidth) * process).toInt()
                paint.alpha = ((process * 0.5f + 0.5f) * 255).toInt()
                requestLayout()
                invalidate()
            }
        }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The corner radius of half the height gives fully rounded ends across the current width.
        canvas?.drawRoundRect(0f, 0f, width.toFloat(),mHeight.toFloat(), mHeight / 2f,mHeight / 2f ,paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This uses the same formula as the process setter, so the measured width matches the
        // layoutParams width.
        val width = (mUnselectWidth + (mSelectWidth - mUnselectWidth) * process).toInt()

        setMeasuredDimension(width, mHeight)

    }

}
