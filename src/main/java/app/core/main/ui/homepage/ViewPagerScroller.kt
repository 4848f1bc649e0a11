package app.core.main.ui.homepage

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * Scroller put into the home ViewPager in place of its own, so a page change takes a set time
 * (setScrollDuration) instead of the pager's distance-based one.
 */
class ViewPagerScroller(context: Context, interpolator: Interpolator?) : Scroller(context, interpolator) {

    /** Duration of a page change in ms; 0 or less keeps the pager's own duration. */
    private var scrollDuration = 0

    fun setScrollDuration(duration: Int) {
        scrollDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, if (scrollDuration > 0) scrollDuration else duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        if (scrollDuration > 0) {
            super.startScroll(startX, startY, dx, dy, scrollDuration)
        } else {
            super.startScroll(startX, startY, dx, dy)
        }
    }
}
