/*
 * Shows a calendar card of up to five images: one large square tile on the left and a 2x2 grid of
 * small tiles to its right. Tile sizes come from the screen width, and a custom layout manager
 * places each tile by its position. getMediaView creates the RecyclerView that setItems and
 * openPictureViewer later cast and read, so it must run first, or the lateinit field throws.
 * Tapping a tile opens the picture viewer with the whole list. Check-all opens the statistics list
 * for the selected time.
 */
package com.valtemex.melody.weiget.ui.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.CardMediaBean
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import app.ui.calendar.CalendarCardView
import com.valtemex.melody.utils.DimenUtil

open class StatisticsImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CalendarCardView<CardMediaBean>(context, attrs, defStyleAttr) {
    /**
     * Opens the statistics list with type 0 for the selected time; the tag card passes 3 for its
     * own list.
     */
    override fun onCheckAllClicked() {
        Routers.toStatisticsList(context, 0, mCurrentSelectedTime)
    }

    /**
     * The adapter gets the full list; CardImageAdapter reports at most five, so a longer list is
     * kept but not drawn.
     */
    override fun setItems(items: List<CardMediaBean>, time: Long) {
        super.setItems(items, time)
        (recyclerView.adapter as CardImageAdapter).setNewData(items)
    }

    /**
     * Builds a new RecyclerView and adapter on every call, replacing the one that setItems and
     * openPictureViewer read.
     */
    override fun getMediaView(): View {
        initRecyclerView()
        return recyclerView
    }

    /**
     * Same formula as imageSize, so the card is as tall as the large tile; with a 1080-pixel
     * screen, dp(60)=180 and spacing=12 this is (1080-180-12)/2 = 444.
     */
    override fun getMediaViewHeight() = (DisplayUtil.getScreenWidth(context) - DimenUtil.dp(60) - spacing) / 2

    override fun getTitle(): String = context.getString(R.string.pic)

    private val spacing = DimenUtil.dp(4)
    /**
     * With the numbers above, imageSize is 444 and smallImageSize is (444-12)/2 = 216, so two
     * small tiles plus one gap fill the large tile's height exactly.
     */
    private val imageSize = (DisplayUtil.getScreenWidth(context) - DimenUtil.dp(60) - spacing) / 2
    private val smallImageSize = (imageSize - spacing) / 2
    lateinit var recyclerView: RecyclerView
    /**
     * Passed unchanged, in two argument slots, to the picture viewer; it stays null unless a
     * caller sets it.
     */
    var pageInfo: String? = null

    open fun initRecyclerView() {
        recyclerView = RecyclerView(context)
        recyclerView.layoutManager = CardImageLayoutManager()
        recyclerView.adapter = CardImageAdapter().apply {
            // The click position is the adapter position, which openPictureViewer uses as the
            // starting index.
            setOnItemClickListener { adapter, view, position ->
                openPictureViewer(adapter, view, position)
            }
        }

    }

    inner class CardImageLayoutManager : RecyclerView.LayoutManager() {
        /**
         * Must equal spacing: sizes subtract spacing while positions add gap, so only equal values
         * make each column end flush with the large tile.
         */
        var gap = DimenUtil.dp(4)

        override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
            return RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // The first item fills the left side; the following items form a 2x2 grid to its right.
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State?) {
            super.onLayoutChildren(recycler, state)
            // With no items, every old view is recycled, so a cleared card shows no tiles.
            if (itemCount == 0) {
                removeAndRecycleAllViews(recycler)
                return
            }
            // The views of the last layout are scrapped, so each pass reuses them instead of adding more.
            detachAndScrapAttachedViews(recycler)
            for (i in 0 until itemCount) {
                val child = recycler.getViewForPosition(i)
                if (i == 0) {
                    val spec = View.MeasureSpec.makeMeasureSpec(imageSize, View.MeasureSpec.EXACTLY)
                    child.measure(spec, spec)
                    layoutDecoratedWithMargins(child, 0, 0, imageSize, imageSize)
                } else {
                    val spec =
                        View.MeasureSpec.makeMeasureSpec(smallImageSize, View.MeasureSpec.EXACTLY)
                    child.measure(spec, spec)
                    // Items 1 and 2 form the first small column, where (i-1)/2 is 0; items 3 and 4
                    // give 1 and go to the second column.
                    if ((i - 1) / 2 < 1) {
                        val left = gap + imageSize
                        // With small 216 and gap 12, item 1 sits at top 0 and item 2 at top 228,
                        // ending at 444.
                        val top = (i - 1) * (smallImageSize + gap)
                        val right = left + smallImageSize
                        val bottom = top + smallImageSize
                        layoutDecorated(child, left, top, right, bottom)
                    } else {
                        // With imageSize 444 the second column runs from 684 to 900, which is the
                        // screen width less 60dp.
                        val left = gap * 2 + imageSize + smallImageSize
                        // i-3 restarts the rows: item 3 sits at top 0 and item 4 at 228. Items
                        // past 4 never reach here, because the adapter reports at most five.
                        val top = (i - 3) * (smallImageSize + gap)
                        val right = left + smallImageSize
                        val bottom = top + smallImageSize
                        layoutDecorated(child, left, top, right, bottom)
                    }
                }
                addView(child)
            }
        }
    }

    /**
     * Sends a copy of the adapter's full data, not only the five shown; the shown tiles are the
     * first five, so the tapped position points at the same item.
     */
    private fun openPictureViewer(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val data = (recyclerView.adapter as CardImageAdapter).data
        val list = ArrayList(data)
        Routers.toPictureStatic(
            context,
            false,
            list,
            position,
            true,
            pageInfo,
            pageInfo
        )
    }

    inner class CardImageAdapter :
        BaseQuickAdapter<CardMediaBean, BaseQuickViewHolder>(context, R.layout.layout_statistics_card_image) {
        override fun convert(helper: BaseQuickViewHolder?, item: CardMediaBean?) {
            helper?.itemView?.apply {
                // A null url loads an empty string.
                findViewById<ShapeableImageView>(R.id.iv_card_image).loadImage(item?.url ?: "")
                if (isVideo()) {
                    findViewById<ImageView>(R.id.iv_video).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.iv_video).visibility = View.GONE
                }
                // Tiles are recycled, so every branch sets a shape. Corners are rounded only where
                // a tile touches the card's outer edge: tile 0 on its left side, tile 3 top-right
                // and tile 4 bottom-right. Tiles 1 and 2 get none.
                if (helper.layoutPosition == 0) {
                    findViewById<ShapeableImageView>(R.id.iv_card_image).shapeAppearanceModel =
                        ShapeAppearanceModel.Builder()
                            .setBottomLeftCorner(CornerFamily.ROUNDED, DimenUtil.dpToPx(4f))
                            .setTopLeftCorner(CornerFamily.ROUNDED, DimenUtil.dpToPx(4f)).build()
                } else if (helper.layoutPosition < 3) {
                    findViewById<ShapeableImageView>(R.id.iv_card_image).shapeAppearanceModel =
                        ShapeAppearanceModel.Builder().build()
                } else if (helper.layoutPosition == 3) {
                    findViewById<ShapeableImageView>(R.id.iv_card_image).shapeAppearanceModel =
                        ShapeAppearanceModel.Builder()
                            .setTopRightCorner(CornerFamily.ROUNDED, DimenUtil.dpToPx(4f)).build()
                } else {
                    findViewById<ShapeableImageView>(R.id.iv_card_image).shapeAppearanceModel =
                        ShapeAppearanceModel.Builder()
                            .setBottomRightCorner(CornerFamily.ROUNDED, DimenUtil.dpToPx(4f)).build()
                }
            }
        }

        override fun getItemCount(): Int {
            val count = super.getItemCount()
            // Caps at five to fit one large tile plus four small ones.
            return if (count > 5) 5 else count
        }
    }

    /**
     * A subclass that returns true shows the video badge on every tile.
     */
    open fun isVideo() = false
}
