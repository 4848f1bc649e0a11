/*
 * Shows drawable resource IDs as banner pages. onCreateHolder builds each page in code: a
 * full-size FrameLayout holding an ImageView with 20dp margins at the start and end. onBindView
 * finds that ImageView by iv_cover and sets the page's resource on it. The adapter starts with an
 * empty list, so pages appear only once data is supplied to the banner adapter.
 */
package app.ui.booking

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelroza.space.R
import com.youth.banner.adapter.BannerAdapter

class ImageResourceAdapter(val context: Context) : BannerAdapter<Int, ItemViewHolder>(listOf()) {
    override fun onBindView(holder: ItemViewHolder?, data: Int?, position: Int, count: Int) {
        holder?.view?.run {
            val imageView = findViewById<ImageView>(R.id.iv_cover)
            // A null resource returns without changing the view, so a recycled page keeps its
            // previous image.
            imageView?.setImageResource(data ?: return)
        }
    }

    override fun onCreateHolder(group: ViewGroup?, viewType: Int): ItemViewHolder {
        val constraintLayout = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val imageView = ImageView(context).also {
                addView(it, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).also {
                    it.marginStart = com.valtemex.melody.utils.DimenUtil.dpToPx(20)
                    it.marginEnd = com.valtemex.melody.utils.DimenUtil.dpToPx(20)
                })
            }
            // This id must match the lookup in onBindView(), or the page never gets its image.
            imageView.id = R.id.iv_cover
            // FIT_START scales the image to fit and pins it to the top-start corner, not the
            // center.
            imageView.scaleType = ImageView.ScaleType.FIT_START
        }

        return ItemViewHolder(constraintLayout)
    }
}
