/*
 * Gallery layout manager whose smooth scrolls run at a tunable speed. percent divided by the
 * screen's densityDpi gives milliseconds per pixel, so larger values scroll more slowly.
 */
package com.valtemex.melody.weiget.ui.pzone

import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager

class SmoothScrollGalleryLayoutManager(orientation: Int,var percent:Float = 300f) : GalleryLayoutManager(orientation) {
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        if (scroller == null) {
            scroller = object : LinearSmoothScroller(recyclerView.context) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // Example: percent 300 at 480 dpi gives 0.625ms per pixel.
                    return percent / displayMetrics.densityDpi
                }
            }
        }
        scroller!!.targetPosition = position
        if (scroller!!.targetPosition == RecyclerView.NO_POSITION) {
            return
        }
        startSmoothScroll(scroller)
    }

    /**
     * Created on the first smooth scroll and reused for later ones.
     */
    private var scroller:LinearSmoothScroller? = null

}
