package app.ui.transformer

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.valtemex.melody.utils.DimenUtil
import kotlin.math.abs
import kotlin.math.max

/**
 * pager切换效果
 */
class ScalePageTransformer: ViewPager.PageTransformer {
    /**
     * Sentinel for "not yet computed"; the first transformPage call replaces it, using that page's
     * measured width.
     */
    var offsetRatio: Float = -1f
    override fun transformPage(page: View, position: Float) {
        if (offsetRatio == -1f) {
            offsetRatio = (DimenUtil.dpToPx(67f)  / page.measuredWidth)
        }

        if ( position> -1 && position <= 1) { // (-1,1]
            // Modify the default slide transition to shrink the page as well
            val scaleFactor = max(0.8f, 1 - abs(position - offsetRatio))
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
        } else {
            // Pages outside (-1,1] stay at the minimum scale
            page.scaleX = 0.8f
            page.scaleY = 0.8f
        }
    }
}
