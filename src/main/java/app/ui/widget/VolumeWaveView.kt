/*
 * Draws one stroked circle sized by the latest volume, then shrinks it back. setVolume sets a
 * ratio from 0 to 1. Once scheduleNextFrame is called, the view reposts itself every 15 ms,
 * redrawing and lowering the ratio by 0.1 each time, until stopAnimation removes it.
 */
package app.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.pelroza.space.R
import com.valtemex.melody.utils.DimenUtil
import kotlin.math.min

class VolumeWaveView : View, Runnable {

    private val tag = VolumeWaveView::class.java.simpleName


    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var mMaxVolume = 30

    var mMinRadius = DimenUtil.dpToPx(60f)

    private var diameter = 0

    private var volumeRatio = 0f

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    init {
        paint.color = context.resources.getColor(R.color.pink_f6a7d7)
        paint.strokeWidth = DimenUtil.dpToPx(2f)
        paint.style = Paint.Style.STROKE
    }

    fun scheduleNextFrame() {
        postDelayed(this, 15)
    }

    fun stopAnimation() {
        removeCallbacks(this)
    }

    fun setVolume(volume: Int) {
        var vol = volume
        if (vol < 0) {
            vol = 0
        }
        // The volume is clamped to 0..mMaxVolume before dividing, so 15 of 30 gives 0.5 and 45
        // gives 1.0.
        volumeRatio = (if (vol > mMaxVolume) mMaxVolume else vol) / mMaxVolume.toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        diameter = min(width, height)
        if (volumeRatio > 0 && canvas != null) {
            val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
            val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
            // mMinRadius acts as the smallest diameter here. With 180px, a 600px view and a ratio
            // of 0.5, the radius is (180 + 420 * 0.5) / 2 = 195.
            val radius = (mMinRadius + (diameter - mMinRadius) * volumeRatio) / 2
            canvas.drawCircle(cx, cy, radius, paint)
        }
    }

    /**
     * From 1.0 the ratio reaches about zero after ten frames, roughly 150 ms, and onDraw then
     * draws nothing. The reset keeps the ratio from falling much below -0.1, so a new volume takes
     * effect at once.
     */
    override fun run() {
        invalidate()
        if (volumeRatio < 0) {
            volumeRatio = 0f
        }
        volumeRatio -= 0.1f
        scheduleNextFrame()
    }
}
