/*
 * Fills one grid cell per shop decoration item, showing either a large cover picture or a tinted
 * icon, plus selection state, a badge, a membership logo and a coin price. convert first picks the
 * picture views from displayMode. It then sizes cl_top and sets its margins from spanCount and the
 * holder's layout position, and wires its click to onItemClick. Last, it calls bindItemViews for
 * the text and state views. spanCount and displayMode are read on every bind, so changing them
 * only affects cells bound afterwards.
 */
package app.edit.preview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.shop.ShopDecoItem
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

import com.valtemex.melody.utils.DimenUtil

/**
 * Each cell uses item_shop_common_decoration, and the adapter keeps no per-item state, so
 * everything a cell shows comes from the ShopDecoItem passed to convert.
 */
class ShopDecoAdapter(
    context: Context,
) : BaseQuickAdapter<ShopDecoItem, BaseQuickViewHolder>(
    context, R.layout.item_shop_common_decoration
) {

    /**
     * Number of columns the cells are sized for. Only 2 and 3 get margins and a width; any other
     * value leaves cl_top's layout params as they were.
     */
    var spanCount: Int = 2

    /**
     * 1 => 展示封面大图
     * 2 => 展示文字图标
     */
    var displayMode = 1

    /**
     * Receives the bound item when cl_top is clicked; by default it does nothing.
     */
    var onItemClick: (ShopDecoItem) -> Unit = {}

    @SuppressLint("SetTextI18n")
    private fun bindItemViews(holder: BaseQuickViewHolder?, item: ShopDecoItem){
        holder ?: return
        val itemView = holder.itemView ?:  return
        if (item.choosed) {
            itemView.findViewById<View>(ViewIds.select_view).visibility = View.VISIBLE
            itemView.findViewById<View>(ViewIds.unselect_view).visibility = View.GONE
        } else {
            itemView.findViewById<View>(ViewIds.select_view).visibility = View.GONE
            itemView.findViewById<View>(ViewIds.unselect_view).visibility = View.VISIBLE
        }
        itemView.findViewById<TextView>(ViewIds.tv_title).text = item.name
        // A null or empty badgeName hides the badge.
        if (item.badgeName?.isNotEmpty() == true){
            itemView.findViewById<TextView>(ViewIds.tv_time_limit).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.tv_time_limit).text = item.badgeName
        }else{
            itemView.findViewById<TextView>(ViewIds.tv_time_limit).visibility = View.GONE
        }

        // acquireType 2 shows the VIP logo and 3 the SVIP logo; any other value hides the logo.
        if (item.acquireType == 2) {
            itemView.findViewById<ImageView>(ViewIds.iv_vip_logo).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(ViewIds.iv_vip_logo).setImageResource(R.mipmap.ic_vip)
        } else if (item.acquireType == 3) {
            itemView.findViewById<ImageView>(ViewIds.iv_vip_logo).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(ViewIds.iv_vip_logo).setImageResource(R.mipmap.ic_svip)
        } else {
            itemView.findViewById<ImageView>(ViewIds.iv_vip_logo).visibility = View.GONE
        }


        // The price row appears only for items that cost coins and are not owned. For example,
        // currentCoin 30 gives the text "30/月", while 0 coins or an owned item hides the row.
        if (item.currentCoin > 0 && !item.owned) {
            itemView.findViewById<LinearLayout>(ViewIds.ll_coins).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.tv_coins).text = "${item.currentCoin}/月"
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.ll_coins).visibility = View.GONE
        }
    }


    /**
     * Null items are skipped. A null holder skips the run block, and bindItemViews then returns
     * early as well.
     */
    override fun convert(holder: BaseQuickViewHolder?, item: ShopDecoItem?) {
        if (item == null) return
        val screenWidth = DisplayUtil.getScreenWidth(mContext)
        Log.e("keke", "convert: $item", )
        holder?.itemView?.run {

            // Mode 1 shows only the cover picture; any other mode hides it and uses the inner
            // image instead.
            if (displayMode == 1) {
                findViewById<ImageView>(ViewIds.iv_inner_content).visibility = View.GONE
                findViewById<ShapeableImageView>(ViewIds.iv_back_pic).visibility = View.VISIBLE
                findViewById<ShapeableImageView>(ViewIds.iv_back_pic).loadImage(item.icon ?: "")
            } else {
                findViewById<ImageView>(ViewIds.iv_inner_content).visibility = View.VISIBLE

                // An id of 0 in mode 2 shows the bundled font icon instead of loading item.icon.
                // The icon is tinted white in night mode and dark otherwise, and the ?: 0 fallback
                // gives a color of 0 when no color is found.
                if (item.id == 0L) {
                    if (displayMode == 2) {
                        findViewById<ImageView>(ViewIds.iv_inner_content).setImageResource(R.mipmap.ic_font)
                        findViewById<ImageView>(ViewIds.iv_inner_content).visibility = View.VISIBLE
                        if (CommonUtil.isNightMode()) {
                            findViewById<ImageView>(ViewIds.iv_inner_content).imageTintList =
                                ColorStateList.valueOf(context?.resources?.getColor(R.color.white) ?: 0)
                        } else {
                            findViewById<ImageView>(ViewIds.iv_inner_content).imageTintList =
                                ColorStateList.valueOf(
                                    context?.resources?.getColor(R.color.color_221f30) ?: 0
                                )
                        }
                    } else {
                        findViewById<ImageView>(ViewIds.iv_inner_content).loadImage(item.icon ?: "")
                    }
                } else {
                    // Items with a nonzero id in mode 2 get the same night or day tint and then
                    // load their own icon.
                    if (displayMode == 2) { //字体
                        if (CommonUtil.isNightMode()) {
                            findViewById<ImageView>(ViewIds.iv_inner_content).imageTintList =
                                ColorStateList.valueOf(context?.resources?.getColor(R.color.white) ?: 0)
                        } else {
                            findViewById<ImageView>(ViewIds.iv_inner_content).imageTintList =
                                ColorStateList.valueOf(
                                    context?.resources?.getColor(R.color.color_221f30) ?: 0
                                )
                        }
                        findViewById<ImageView>(ViewIds.iv_inner_content).loadImage(item.icon ?: "")
                    } else {
                        findViewById<ImageView>(ViewIds.iv_inner_content).loadImage(item.icon ?: "")
                    }
                }
                findViewById<ShapeableImageView>(ViewIds.iv_back_pic).visibility = View.GONE
            }


            // For two columns, width splits the screen minus 16dp padding on each side and one
            // 12dp gap. At 1080px and density 3 that is (1080 - 96 - 36) / 2 = 474px. For three
            // columns, each item takes its third of the screen minus the 13dp and 6dp edge
            // margins, 360 - 57 = 303px.
            val itemWidth = if (spanCount == 3) {
                screenWidth / spanCount - DimenUtil.dpToPx(13) - DimenUtil.dpToPx(6)
            } else {
                (screenWidth - DimenUtil.dpToPx(16) * 2 - DimenUtil.dpToPx(12)) / spanCount
            }
            // Even positions form the left column, with a 13dp outer and a 6dp inner margin, and
            // odd positions form the right column with the margins mirrored. For position 5, 5 % 2
            // = 1, so the cell gets 6dp on the left and 13dp on the right.
            if (spanCount == 2) {
                if (holder.layoutPosition % 2 == 0) {
                    (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                        DimenUtil.dpToPx(13)
                    (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                        DimenUtil.dpToPx(6)
                } else {
                    (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                        DimenUtil.dpToPx(6)
                    (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                        DimenUtil.dpToPx(13)
                }
                (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams).width = itemWidth
            } else if (spanCount == 3) {
                // In three columns, position % 3 picks the left cell (13dp, 6dp), the middle cell
                // (6dp on each side) or the right cell (6dp, 13dp). Position 7 gives 7 % 3 = 1,
                // the middle column.
                if (holder.layoutPosition % 3 == 0) {
                    (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                        DimenUtil.dpToPx(13)
                    (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                        DimenUtil.dpToPx(6)
                } else if (holder.layoutPosition % 3 == 1) {
                    (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                        DimenUtil.dpToPx(6)
                    (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                        DimenUtil.dpToPx(6)
                } else {
                    (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                        DimenUtil.dpToPx(6)
                    (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                        DimenUtil.dpToPx(13)
                }
                (findViewById<ConstraintLayout>(ViewIds.cl_top).layoutParams).width = itemWidth
            }

            // The listener is replaced on every bind, so a click always reports the item currently
            // bound to this view.
            findViewById<ConstraintLayout>(ViewIds.cl_top).setOnSingleClickListener {
                onItemClick.invoke(item)
            }

        }

        // Runs after the layout work above and fills the selection, title, badge, logo and price
        // views.
        bindItemViews(holder, item)
    }
}
