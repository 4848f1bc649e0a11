/*
 * Fades a list of views in or out one after another, with each fade overlapping the one before it.
 * Callers chain the setters to collect views and set duration, overlap, delay, direction and an
 * end callback, then call doAlphaAnim. That call may wait on the main looper, then builds one
 * AnimatorSet whose children run together but start at staggered delays. Settings are read only
 * when the set is built, so they must be set before doAlphaAnim, or before its delay runs out.
 */
package com.valtemex.melody.utils.anim

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * 渐隐 顺序动画
 */
class AlphaOrderAnim {
    /**
     * Wait in milliseconds before the set is built; zero or negative starts at once on the calling
     * thread.
     */
    private var mDelayTime = 0L
    //被绘制的视图
    private val mViews = ArrayList<View>()
    //绘制的时间 单个动画的时长
    private var mDuration = 400L
    //重叠的时间
    private var overlapTime = 200L
    /**
     * True fades from 0 to 1 (show), false fades from 1 to 0 (hide).
     */
    private var isDoShowAnim = true
    /**
     * Runs once when the whole set ends; does nothing by default.
     */
    private var onEnd = {}

    /**
     * Appends rather than replaces, so binding the same group twice animates its children twice.
     */
    fun bindGroup(group: ViewGroup): AlphaOrderAnim {
        for (i in 0 until group.childCount) {
            mViews.add(group.getChildAt(i))
        }
        return this
    }

    fun bindViews(vararg view: View): AlphaOrderAnim {
        mViews.addAll(view)
        return this
    }

    fun overlap(overlapTime: Long): AlphaOrderAnim {
        this.overlapTime = overlapTime
        return this
    }

    fun delay(delayTime: Long): AlphaOrderAnim {
        mDelayTime = delayTime
        return this
    }

    fun doAlphaAnim() {
        if (mDelayTime > 0) {
            // With a delay, the set is built and started on the main thread.
            Handler(Looper.getMainLooper()).postDelayed({
                runAlphaAnim()
            }, mDelayTime)
        } else {
            runAlphaAnim()
        }
    }

    private fun runAlphaAnim() {
        val objectAnimatorList = ArrayList<Animator>()
        val animSet = AnimatorSet()
        var startTime = 0L
        mViews.forEach {
            val anim = ObjectAnimator.ofFloat(
                it,
                "alpha",
                if (isDoShowAnim) 0f else 1f,
                if (isDoShowAnim) 1f else 0f
            )
            anim.duration = mDuration
            anim.startDelay = startTime
            anim.interpolator = AccelerateDecelerateInterpolator()
            // The next view starts duration minus overlap later: with 400 and 200 the delays are
            // 0, 200, 400, so three views finish at 800 ms.
            startTime = mDuration + startTime - overlapTime
            objectAnimatorList.add(anim)
        }
        animSet.playTogether(objectAnimatorList)
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        animSet.start()
    }

    //持续时间
    fun duration(duration: Long): AlphaOrderAnim {
        mDuration = duration
        return this
    }

    fun setOverlapTime(time: Long): AlphaOrderAnim {
        overlapTime = time
        return this
    }

    fun isDoShowAnim(isShow: Boolean): AlphaOrderAnim {
        isDoShowAnim = isShow
        return this
    }

    fun onEnd(callback: () -> Unit): AlphaOrderAnim {
        onEnd = callback
        return this
    }
}
