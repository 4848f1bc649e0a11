/*
 * Extension functions on View that each build, configure and immediately start one-shot
 * ObjectAnimator property animations for sliding, fading, scaling, shaking and rotating. No
 * animator is returned or stored, so callers cannot cancel or chain these animations. Entry and
 * hide functions first force the view VISIBLE, and hide functions set GONE only when their flag
 * asks, inside onAnimationEnd. Slide distances read the current height, so they only move a view
 * that has already been laid out.
 */
package com.valtemex.melody.utils.extension

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.valtemex.melody.utils.DimenUtil

/**
 * 视图上滑进入
 */
fun View.showInTop(durationTime: Long = 300L, originY: Int = 0) {
    this.visibility = View.VISIBLE
    // An originY of 0 means the measured height is used, so a 120-pixel-high view slides from -120
    // to 0. If the view is unmeasured and originY is 0, it does not move.
    ObjectAnimator.ofFloat(
        this,
        "translationY",
        -(if (originY == 0) height else originY).toFloat(),
        0f
    ).apply {
        duration = durationTime
        interpolator = DecelerateInterpolator()
    }.start()
}

/**
 * 视图下滑进入
 */
fun View.showInBottom(durationTime: Long = 300L, originY: Int = 0) {
    this.visibility = View.VISIBLE
    // Same as showInTop with a positive start offset, so the view rises into place from below.
    ObjectAnimator.ofFloat(
        this,
        "translationY",
        (if (originY == 0) height else originY).toFloat(),
        0f
    ).apply {
        duration = durationTime
        interpolator = DecelerateInterpolator()
    }.start()
}

/**
 * 视图展示
 */
fun View.show(durationTime: Long = 300L) {
    this.visibility = View.VISIBLE
    // Alpha always restarts at 0, so a view that is already visible flickers out and fades back
    // in.
    ObjectAnimator.ofFloat(
        this,
        "alpha",
        0f, 1f
    ).apply {
        duration = durationTime
        interpolator = DecelerateInterpolator()
    }.start()
}

/**
 * 视图放大一次
 */
fun View.scaleOnce(scale: Float) {
    // The keyframes 1, scale, 1 return the view to normal size. The separate X and Y animators
    // share the same duration, so they run in step.
    ObjectAnimator.ofFloat(
        this,
        "scaleX",
        1f, scale, 1f
    ).apply {
        duration = 300L
        interpolator = DecelerateInterpolator()
    }.start()
    ObjectAnimator.ofFloat(
        this,
        "scaleY",
        1f, scale, 1f
    ).apply {
        duration = 300L
        interpolator = DecelerateInterpolator()
    }.start()
}

/**
 * 视图缩放到
 */
fun View.scaleTo(durationTime: Long = 300L, scaleFrom: Float = 1.0f, scaleTo: Float) {
    // Both axes start at scaleFrom, not the current scale, and the view stays at scaleTo
    // afterwards.
    ObjectAnimator.ofFloat(
        this,
        "scaleX",
        scaleFrom, scaleTo
    ).apply {
        duration = durationTime
        interpolator = DecelerateInterpolator()
    }.start()
    ObjectAnimator.ofFloat(
        this,
        "scaleY",
        scaleFrom, scaleTo
    ).apply {
        duration = durationTime
        interpolator = DecelerateInterpolator()
    }.start()
}

/**
 * 视图点击放大缩小效果
 */
fun View.clickAnim() {
    // This dips the view to 0.8 and back on both axes, using the same two-animator pattern as
    // scaleOnce.
    ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.8f, 1f).apply {
        duration = 300L
        interpolator = DecelerateInterpolator()
    }.start()
    ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.8f, 1f).apply {
        duration = 300L
        interpolator = DecelerateInterpolator()
    }.start()
}

/**
 * 视图抖动动画
 */
fun View.shake() {
    // These are offsets in degrees that swing with shrinking amplitude and end at 0.
    val animRotation = floatArrayOf(
        0f, 30f, -30f, 25f, -25f, 10f, -10f, 3f, -3f, 0f
    )
    animRotation.apply mo@{
        // The array is rewritten in place to add the current rotation, so the shake is relative.
        // At rotation 90 it plays 90, 120, 60 and so on, ending back at 90.
        forEachIndexed { index, fl ->
            animRotation[index] = rotation + fl
        }
    }
    ObjectAnimator.ofFloat(this, "rotation", *animRotation).apply {
        duration = 1000L
        interpolator = AccelerateDecelerateInterpolator()
    }.start()
}

/**
 * 视图旋转360度
 */
fun View.doRotation() {
    // The animation starts from an absolute 0, so a view already rotated snaps to 0 first.
    ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
        duration = 300L
        interpolator = DecelerateInterpolator()
    }.start()
}

/**
 * 视图隐藏
 */
fun View.hide(durationTime: Long = 300L, isGone: Boolean = false, onDone: () -> Unit = {}) {
    // Forcing VISIBLE first makes the fade visible even when the view was GONE or INVISIBLE.
    this.visibility = View.VISIBLE
    ObjectAnimator.ofFloat(
        this,
        "alpha",
        1f, 0f
    ).apply {
        duration = durationTime
        interpolator = DecelerateInterpolator()
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            // Android also calls onAnimationEnd after a cancel, so GONE and onDone still apply if
            // the animation is cancelled.
            override fun onAnimationEnd(animator: Animator) {
                if (isGone) {
                    this@hide.visibility = View.GONE
                }
                onDone.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }
        })
    }.start()
}

/**
 * 视图隐藏到上边
 */
fun View.hideInTop(durationTime: Long = 300L, goneInEnd: Boolean = false) {
    this.visibility = View.VISIBLE
    // The view ends displaced by exactly its height above its layout position, and translationY
    // stays there until another animation resets it.
    ObjectAnimator.ofFloat(
        this,
        "translationY",
        0f, -height.toFloat()
    ).apply {
        duration = durationTime
        interpolator = DecelerateInterpolator()
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                if (goneInEnd) {
                    this@hideInTop.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }
        })
    }.start()
}

/**
 * 视图隐藏到上边
 */
fun View.hideTopForMore(durationTime: Long = 300L, goneInEnd: Boolean = false) {
    this.visibility = View.VISIBLE
    // This slides DimenUtil.dp(3) further than hideInTop, so the view moves past its own height.
    ObjectAnimator.ofFloat(
        this,
        "translationY",
        0f, -(height + DimenUtil.dp(3)).toFloat()
    ).apply {
        duration = durationTime
        interpolator = DecelerateInterpolator()
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                if (goneInEnd) {
                    this@hideTopForMore.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }
        })
    }.start()
}

/**
 * 视图隐藏到下边
 */
fun View.hideInBottom(durationTime: Long = 300L, isGone: Boolean = false, onDone: () -> Unit = {}) {
    this.visibility = View.VISIBLE
    // This mirrors hideInTop downward, ending at translationY equal to the height, and then runs
    // the same GONE and onDone handling as hide.
    ObjectAnimator.ofFloat(
        this,
        "translationY",
        0f, height.toFloat()
    ).apply {
        duration = durationTime
        interpolator = DecelerateInterpolator()
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                if (isGone) {
                    this@hideInBottom.visibility = View.GONE
                }
                onDone.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }
        })
    }.start()
}
