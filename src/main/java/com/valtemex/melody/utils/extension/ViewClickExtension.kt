package com.valtemex.melody.utils.extension

import android.os.SystemClock
import android.view.View

/**
 * 防重复点击的默认间隔（毫秒）
 */
const val SINGLE_CLICK_INTERVAL = 500L

/**
 * 双击判定的最大间隔（毫秒）
 */
const val DOUBLE_CLICK_INTERVAL = 300L

/**
 * 防重复点击：距上次有效点击不足 interval 毫秒的点击被丢弃
 */
fun View.setOnSingleClickListener(interval: Long = SINGLE_CLICK_INTERVAL, onClick: (View) -> Unit) {
    // Each listener keeps its own last accepted time, so setting a new listener starts afresh.
    // elapsedRealtime ignores wall-clock changes; the first click passes because 0 lies far back.
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= interval) {
            lastClickTime = now
            onClick(it)
        }
    }
}

/**
 * 防重复点击，接收 View.OnClickListener
 */
fun View.setOnSingleClickListener(listener: View.OnClickListener) {
    setOnSingleClickListener { listener.onClick(it) }
}

/**
 * 带按压缩放动画的防重复点击
 */
fun View.setOnSingleClickListenerWithAnim(onClick: (View) -> Unit) {
    // The scale animation plays only for clicks that pass the debounce, then the callback runs
    // at once without waiting for the animation to end.
    setOnSingleClickListener {
        it.clickAnim()
        onClick(it)
    }
}

/**
 * 双击监听：两次点击间隔不超过 DOUBLE_CLICK_INTERVAL 毫秒时回调
 */
fun View.setOnDoubleClickListener(onDoubleClick: (View) -> Unit) {
    // A third quick click does not fire again: the pair is consumed and counting restarts.
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime <= DOUBLE_CLICK_INTERVAL) {
            lastClickTime = 0L
            onDoubleClick(it)
        } else {
            lastClickTime = now
        }
    }
}
