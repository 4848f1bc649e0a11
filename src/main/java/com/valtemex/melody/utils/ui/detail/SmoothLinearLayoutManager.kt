/*
 * Provides a LinearLayoutManager whose smoothScrollToPosition drives a LinearSmoothScroller at a
 * speed set by percent, keeping one scroller in linearSmoothScroller between calls.
 */
package com.valtemex.melody.utils.ui.detail

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SmoothLinearLayoutManager(
    context: Context?, orientation: Int, reverseLayout: Boolean,
    val percent: Float = 200F,
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * 自定义滚动速度
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // Reused while idle; a new one is created when the previous scroll is still running.
        if (linearSmoothScroller == null || linearSmoothScroller!!.isRunning) {
            linearSmoothScroller = object : LinearSmoothScroller(recyclerView.context) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // Gives milliseconds per pixel, so a larger percent scrolls more slowly. For
                    // example, percent 200 at densityDpi 400 gives 0.5, so a 1000-pixel scroll
                    // takes about 500 ms.
                    return percent / displayMetrics.densityDpi
                }
            }
        }
        linearSmoothScroller!!.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    private var linearSmoothScroller: LinearSmoothScroller? = null

}
