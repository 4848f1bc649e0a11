/*
 * Draws a row of pill-shaped page indicators for a banner, built on BaseIndicatorView.
 * setPageCount rebuilds one BannerIndicatorItem per page and fully expands the one at the current
 * position. onPageSelected then animates each item's process over 400 ms, toward 1 for the
 * selected page and toward 0 for all others. onMeasure sizes the whole row from indicatorOptions.
 * Items change only on selection, not while the user is dragging.
 */
package app.ui.detail.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import com.valtemex.melody.utils.DimenUtil

class BannerIndicator : BaseIndicatorView {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun setPageCount(count: Int, position: Int) {
        super.setPageCount(count, position)
        // Old children are removed first so that repeated calls don't stack items; a count of 0
        // leaves the row empty.
        removeAllViews()
        for (index in 0 until count){
            val item = BannerIndicatorItem(context).apply {
                // Each item spans 5dp unselected to 10dp selected, is 5dp high and has a resting
                // alpha of 0.4.
                mSelectWidth = DimenUtil.dp2px(10)
                mUnselectWidth = DimenUtil.dp2px(5)
                mHeight = DimenUtil.dp2px(5)
                mInitAlpha = 0.4f
                if (index == position){
                    process = 1f
                }else{
                    process = 0f
                }
            }

            // Each slot starts 10dp wide; the item's process setter later rewrites
            // layoutParams.width to its own interpolated width.
            var layoutParams = LinearLayout.LayoutParams(DimenUtil.dp2px(10), LinearLayout.LayoutParams.MATCH_PARENT)

            // The gap goes only before items after the first, so n items have n-1 gaps.
            if (index != 0){
                layoutParams.marginStart = indicatorOptions.itemGap.toInt()
            }

            addView(item, layoutParams)
        }

    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = indicatorOptions.pageCount
        // With zero or one page, the size from super.onMeasure is kept.
        if (count <= 1) return
        // Width is selected + unselected*(n-1) + gap*(n-1), all taken from indicatorOptions rather
        // than the dp values given to the items; for example 10, 5 and gap 4 with 3 pages gives
        // 10+10+8 = 28.
        val width = indicatorOptions.selectedItemWidth + indicatorOptions.unselectedItemWidth * (count -1) + indicatorOptions.itemGap * (count -1)
        setMeasuredDimension(width.toInt(), DimenUtil.dp2px(5))
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

        // Only stores the offset; nothing is redrawn from it here.
        pageOffset = positionOffset

        Log.i("TAG", "position = ${position} , positionOffset = ${positionOffset}")

    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        for (i in 0 until childCount){
            // Every child is added by setPageCount as a BannerIndicatorItem, which the cast relies
            // on.
            val child = getChildAt(i)as BannerIndicatorItem

            if (i == position){
                if (child.process != 1f){
                    // Starting from the current process lets a half-finished transition continue
                    // from where it is; items already at their target are skipped.
                    val valueAnimator = ValueAnimator.ofFloat(child.process, 1f)
                    valueAnimator.addUpdateListener {
                        child.process = it.animatedValue as Float
                    }
                    valueAnimator.duration = 400
                    valueAnimator.start()
                }

            }else{
                if (child.process != 0f){
                    val valueAnimator = ValueAnimator.ofFloat(child.process, 0f)
                    valueAnimator.addUpdateListener {
                        child.process = it.animatedValue as Float
                    }
                    valueAnimator.duration = 400
                    valueAnimator.start()
                }

            }
        }
    }

}
