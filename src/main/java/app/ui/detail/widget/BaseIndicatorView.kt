package app.ui.detail.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.valtemex.melody.utils.DimenUtil
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.Indicator

/**
 * Base of the banner page indicators built from child views (one per page, in a row). The banner
 * tells it the page count and the selected page; subclasses lay out and animate the children. The
 * sizes they use are in [indicatorOptions].
 */
open class BaseIndicatorView : LinearLayout, Indicator {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Page count, selected page, and the sizes of the page marks in pixels. */
    class IndicatorOptions {
        var pageCount = 0
        var currentPosition = 0
        var selectedItemWidth = DimenUtil.dpToPx(10f)
        var unselectedItemWidth = DimenUtil.dpToPx(5f)
        var itemGap = DimenUtil.dpToPx(4f)
    }

    val indicatorOptions = IndicatorOptions()

    /** How far the pager is between the current page and the next (0..1). */
    var pageOffset = 0f

    private val config = IndicatorConfig()

    init {
        orientation = HORIZONTAL
    }

    /** The banner has [count] pages and shows [position]. */
    open fun setPageCount(count: Int, position: Int) {
        indicatorOptions.pageCount = count
        indicatorOptions.currentPosition = position
        requestLayout()
    }

    override fun getIndicatorView(): View = this

    override fun getIndicatorConfig(): IndicatorConfig = config

    override fun onPageChanged(count: Int, currentPosition: Int) {
        setPageCount(count, currentPosition)
        // Hidden when there is nothing to choose between.
        visibility = if (count > 1) View.VISIBLE else View.GONE
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        pageOffset = positionOffset
    }

    override fun onPageSelected(position: Int) {
        indicatorOptions.currentPosition = position
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
