/*
 * Adds a scroll listener that reports the position of the last visible list item once enough of
 * that item is on screen. On each scroll it measures from the item's top to the list's bottom and
 * divides by the item's height. The callback fires on every scroll event where this ratio reaches
 * percent, so it can fire many times for the same position.
 */
@file:JvmName("RecyclerViewExtensionKt")

package com.valtemex.melody.utils.extension

import android.annotation.SuppressLint
import android.os.Build
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * [callback] 触发函数，表示当最后的item达到 percent 完全显示
 *
 */
@SuppressLint("NewApi")
fun RecyclerView.trackWhenItemShow(percent: Float, callback: (Int) -> Unit) {
    // Only a LinearLayoutManager is handled, because the listener casts to it; any other manager,
    // or none, means no listener is added.
    if (layoutManager !is LinearLayoutManager) return

    // Below API 23 nothing is registered and the callback never fires.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()


                val lastVisibleHolder =
                    recyclerView.findViewHolderForLayoutPosition(lastVisiblePosition)
                // 当前 recyclerview 会见的高度
                val height = recyclerView.height
                // Example: list height 1000 and item top 800 give 200 visible pixels; for an item
                // 400 high the ratio is 0.5. An item whose bottom is above the list's bottom gives
                // a ratio above 1.
                val visibleHeight = height - (lastVisibleHolder?.itemView?.top ?: 0)

                // With no holder found, or an item height of 0, there is no ratio and nothing
                // fires.
                if ((lastVisibleHolder?.itemView?.height ?: 0) <= 0) return
                val visibleRatio =
                    visibleHeight.toFloat() / (lastVisibleHolder?.itemView?.height
                        ?: 0).toFloat()


                if (visibleRatio >= percent) {
                    callback(lastVisiblePosition)
                }
            }
        })
    }
}
