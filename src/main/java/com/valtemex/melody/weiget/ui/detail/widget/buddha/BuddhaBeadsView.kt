/*
 * Draws beadCount circles spaced evenly around an oval that fills the view, and on each click
 * slides them backward by one bead spacing over 500 ms. onSizeChanged rebuilds the oval Path and
 * its PathMeasure, then lays out the beads, so both exist only after the first layout. The
 * animator turns each bead's phase (0..1 of the path length) into a position and radius through
 * the same PathMeasure, and onDraw only paints the stored results.
 */
package com.valtemex.melody.weiget.ui.detail.widget.buddha

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlin.math.abs
import app.marquee.state.TransformState

class BuddhaBeadsView : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var pathMeasure: PathMeasure? = null
    private var beadCount = 12
    private var radius = DimenUtil.dp2px(40f).toFloat()
    private var maxRadius = DimenUtil.dp2px(20f).toFloat()

    private val beads = arrayListOf<TransformState>()

    /**
     * This is the fraction of the path between neighbouring beads: 1/12 ≈ 0.083 for 12 beads.
     */
    private val perBeadProcess
        get() = 1f / beadCount

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        paint.color = Color.WHITE
        setOnSingleClickListener {
            this@BuddhaBeadsView.startAnimation()
        }
    }

    /**
     * Converts phase into a point on the path and a radius. The radius is maxRadius at phase 0 and
     * shrinks to maxRadius/2 at phase 0.5, for example 0.75·maxRadius at phase 0.25.
     */
    private fun updateBeadPosition(bead: TransformState) {
        val length = pathMeasure!!.length
        val pos = floatArrayOf(0f, 0f)
        pathMeasure!!.getPosTan(length * bead.phase, pos, null)
        bead.phase = bead.phase
        bead.offsetX = pos[0]
        bead.offsetY = pos[1]
        // 两端的珠子最大，越靠近路径中点越小
        bead.scale = (maxRadius - (0.5f - abs(bead.phase - 0.5f)) * maxRadius)
    }

    private fun createBeads() {
        beads.clear()
        for (i in 0 until beadCount) {
            val bead = TransformState()
            val length = pathMeasure!!.length
            // Bead i starts at phase i/n, so the last bead sits at (n-1)/n and no bead lands on
            // the closing point, where it would repeat bead 0.
            val process = i.toFloat() / beadCount
            val pos = floatArrayOf(0f, 0f)
            pathMeasure!!.getPosTan(length * process, pos, null)
            bead.phase = process
            bead.offsetX = pos[0]
            bead.offsetY = pos[1]
            Log.i("TAG", "genBuddha: ${bead.offsetX}:${bead.offsetY}")
            bead.scale = (maxRadius - (0.5f - abs(bead.phase - 0.5f)) * maxRadius)
            beads.add(bead)
        }
    }


    private fun startAnimation() {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.duration = 500
        // Phase is i/n − fraction/n + 1, taken mod 1. The +1 keeps the value non-negative, so bead
        // 0 at fraction 1 wraps to 0.917. At the end the beads occupy the starting slots again, so
        // the next click, which restarts from i/n, shows no jump.
        valueAnimator.addUpdateListener {
            // 每颗珠子沿路径后退一颗珠子的距离
            beads.forEachIndexed { index, buddhaBead ->
                buddhaBead.phase = (perBeadProcess * index - perBeadProcess * it.animatedFraction + 1f) % 1f
                updateBeadPosition(buddhaBead)
            }
            invalidate()
        }
        valueAnimator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (bead in beads) {
            canvas.drawCircle(bead.offsetX, bead.offsetY, bead.scale, paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        path.reset()
        path.addOval(0f, 0f, w.toFloat(), h.toFloat(), Path.Direction.CCW)
        // forceClosed is false because addOval already produces a closed contour.
        pathMeasure = PathMeasure(path, false)
        // Beads are rebuilt on every size change, which resets them to their base positions.
        createBeads()
    }
}
