/*
 * Gives a button a tilt-and-press feel. Touch events start animations that shrink the view, soften
 * and sideways-shift the shadow of the child with id sfl, and set progress. dispatchDraw then
 * turns progress into a Y-axis rotation of the children. Shadow defaults are read once, after
 * construction, through post, and the release animations ease back toward them. Press and release
 * each cancel the other's running AnimatorSet before building their own.
 */
package com.valtemex.melody.weiget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import app.ui.widget.base.ShadowButtonLayout
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.R

class ShadowButton3D : ShadowButtonLayout {

    /**
     * Signed horizontal offset of the touch from the content center, in units of half the width.
     * dispatchDraw multiplies it by MAX_ROTATION to get degrees.
     */
    var progress = 0F // 偏移百分比
    var currentPressX = 0F // 当前点按的 x
    var currentPressY = 0F // 当前点按的 y
    /**
     * Both sets are rebuilt on every press or release. Each handler cancels the other set first,
     * so the two never drive the same properties at once.
     */
    var upSet: AnimatorSet? = null // 手指抬起的动画资源库
    var downSet: AnimatorSet? = null // 手指压下的动画资源库

    /**
     * Baseline shadow values captured from the sfl child. Press targets are derived from them and
     * release animations return to them. Both stay 0 until the posted initShadowDefaults runs.
     */
    var defaultShadowDx: Float = 0f // 按钮默认 Dx 值
    var defaultShadowRadius: Float = 0f // 按钮默认 ShadowRadius 值

    // 配置信息
    val MAX_ROTATION = 15  //最大旋转角度
    val MAX_PRESS_TIME = 200L // 动画时长
    val MAX_SCALE = 0.95F // 最大缩小值

    private val camera = Camera()
    private val matrix = Matrix()

    constructor(context: Context) : super(context) {
        // Deferred with post so the sfl lookup happens after the constructor has returned, not
        // inside it.
        post { initShadowDefaults() }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        post { initShadowDefaults() }
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        post { initShadowDefaults() }
    }

    private fun initShadowDefaults() {
        // If no sfl child exists, both defaults stay 0.
        findViewById<ShadowFrameLayout>(R.id.sfl)?.let {
            defaultShadowDx = it.dx
            findViewById<ShadowFrameLayout>(R.id.sfl)?.let { layout ->
                defaultShadowRadius = layout.shadowRadius
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas?) {
        // Center of the padded content area. For width 200 with left padding 20 and right padding
        // 0, nearX = 180 / 2 + 20 = 110.
        val nearX: Float = ((width - paddingLeft - paddingRight) / 2f + paddingLeft)
        val nearY: Float = ((height - paddingBottom - paddingTop) / 2f + paddingTop)
        canvas?.save()
        //绕y轴旋转
        camera.save()
        // A progress of 0.5 gives 7.5 degrees. progress is not clamped, so a drag beyond the
        // view's edges tilts past 15 degrees.
        camera.rotateY(progress * MAX_ROTATION)
        camera.getMatrix(matrix)
        camera.restore()
        //通过Matrix移动坐标
        matrix.preTranslate(-nearX, -nearY)//画布移向中点
        matrix.postTranslate(nearX, nearY)//移回来

        canvas?.concat(matrix)//按照这个matrix去控制绘制
        super.dispatchDraw(canvas)
        canvas?.restore()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> onPressDown(event)
                MotionEvent.ACTION_MOVE -> onPressMove(event)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onPressRelease()
            }
        }
        // MOVE, UP and CANCEL events only reach this view if super returns true for ACTION_DOWN.
        return super.onTouchEvent(event)
    }


    private fun onPressDown(event: MotionEvent) {
        this.currentPressX = event.x
        this.currentPressY = event.y
        upSet?.cancel()
        downSet = AnimatorSet()
        // The radius shrinks from its current value to half the default. If sfl is missing, the
        // method returns before any animation starts or any redraw is requested.
        val radiusA: ValueAnimator =
            ValueAnimator.ofFloat(
                findViewById<ShadowFrameLayout>(R.id.sfl)?.shadowRadius ?: return,
                defaultShadowRadius / 2f
            )
        radiusA.duration = MAX_PRESS_TIME
        radiusA.addUpdateListener { animation: ValueAnimator ->
            applyPressAnimation(radiusA, animation)
        }
        // The target is the touch's normalized offset. With width 200, no padding and x = 150, it
        // is (150 − 100) / 100 = 0.5.
        val progressA: ValueAnimator =
            ValueAnimator.ofFloat(
                0f,
                (currentPressX - ((width - paddingLeft - paddingRight) / 2f + paddingLeft)) / (width / 2f)
            ).also {
                it.duration = MAX_PRESS_TIME
                it.addUpdateListener(this::applyProgressAnimation)
            }
        // Shadow dx shifts by 10 dp per unit of offset, in the touch's direction. An offset of 0.5
        // adds 5 dp to defaultShadowDx.
        val juliA: ValueAnimator = ValueAnimator.ofFloat(
            findViewById<ShadowFrameLayout>(R.id.sfl)?.dx ?: return,
            defaultShadowDx + (currentPressX - ((width - paddingLeft - paddingRight) / 2f + paddingLeft)) / (width / 2f) * DimenUtil.dpToPx(
                10F
            )
        ).also {
            it.duration = MAX_PRESS_TIME
            it.addUpdateListener {
                applyDxAnimation(it)
            }
        }
        downSet?.playTogether(radiusA, progressA, juliA)
        downSet?.start()
        invalidate()
    }

    private fun applyDxAnimation(juliA: ValueAnimator) {
        findViewById<ShadowFrameLayout>(R.id.sfl)?.let {
            it.withDx(juliA.animatedValue as Float)
        }
    }

    /**
     * The second argument is the update's animator, which is radiusA itself. Its fraction drives
     * the scale from 1 down to MAX_SCALE, so halfway through the view is at 0.975.
     */
    private fun applyPressAnimation(
        radiusA: ValueAnimator,
        progressA: ValueAnimator
    ) {
        findViewById<ShadowFrameLayout>(R.id.sfl)?.let {
            it.shadowRadius = progressA.animatedValue as Float
        }
        scaleX = 1 - radiusA.animatedFraction * (1 - MAX_SCALE)
        scaleY = 1 - radiusA.animatedFraction * (1 - MAX_SCALE)
    }

    private fun applyProgressAnimation(animation: ValueAnimator) {
        progress = animation.animatedValue as Float // 根据动画进度跟新偏移值
        invalidate()
    }

    /**
     * Tracks the finger directly, without animation. It uses the same offset and dx formulas as
     * onPressDown, so tilt and shadow stay in step during a drag.
     */
    private fun onPressMove(event: MotionEvent) {
        this.currentPressX = event.x
        this.currentPressY = event.y
        val nearX: Float = ((width - paddingLeft - paddingRight) / 2f + paddingLeft)
        progress = (currentPressX - nearX) / (width / 2f)
        findViewById<ShadowFrameLayout>(R.id.sfl)?.withDx(defaultShadowDx + progress * DimenUtil.dpToPx(10F))
        invalidate()
    }

    private fun onPressRelease() {
        // Stops the press midway. The release animations start from whatever radius, dx and
        // progress the press reached.
        downSet?.cancel()
        upSet = AnimatorSet()
        val radiusA: ValueAnimator =
            ValueAnimator.ofFloat(
                findViewById<ShadowFrameLayout>(R.id.sfl)?.shadowRadius ?: return,
                defaultShadowRadius,
            )
        radiusA.duration = MAX_PRESS_TIME
        radiusA.addUpdateListener { animation: ValueAnimator ->
            applyReleaseAnimation(radiusA, animation)
        }
        val juliA: ValueAnimator = ValueAnimator.ofFloat(
            findViewById<ShadowFrameLayout>(R.id.sfl)?.dx ?: return,
            this.defaultShadowDx
        ).also {
            it.duration = MAX_PRESS_TIME
            it.addUpdateListener {
                applyReleaseDxAnimation(it)
            }
        }
        // Starting from the live progress lets the tilt unwind smoothly from the last drag
        // position.
        val progressA: ValueAnimator = ValueAnimator.ofFloat(progress, 0F).also {
            it.duration = MAX_PRESS_TIME
            it.addUpdateListener(this::applyReleaseProgressAnimation)
        }
        upSet?.playTogether(radiusA, juliA, progressA)
        upSet?.start()
        invalidate()
    }

    private fun applyReleaseAnimation(
        radiusA: ValueAnimator,
        progressA: ValueAnimator
    ) {
        findViewById<ShadowFrameLayout>(R.id.sfl)?.let {
            it.shadowRadius = progressA.animatedValue as Float
        }
        // The scale runs from MAX_SCALE back to 1 by fraction. It starts at 0.95 however far the
        // press scaling had got.
        scaleX = MAX_SCALE + radiusA.animatedFraction * (1 - MAX_SCALE)
        scaleY = MAX_SCALE + radiusA.animatedFraction * (1 - MAX_SCALE)
    }

    private fun applyReleaseDxAnimation(juliA: ValueAnimator) {
        findViewById<ShadowFrameLayout>(R.id.sfl)?.let {
            it.withDx(juliA.animatedValue as Float)
        }
    }

    private fun applyReleaseProgressAnimation(animation: ValueAnimator) {
        progress = animation.animatedValue as Float // 根据动画进度跟新偏移值
        invalidate()
    }

}
