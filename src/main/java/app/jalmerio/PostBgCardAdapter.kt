/*
 * Binds post background-card entries into grid cards, showing a nine-patch preview from
 * NinePatchCache, a selected cover, a time-limit label and a VIP badge. Each card also gets a
 * tinted rounded background with a click callback. tintColor and itemClickListener are read on
 * every bind, so the caller sets them before cards are bound.
 */
package app.jalmerio

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.valtemex.melody.utils.DimenUtil
import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.PostBgCardBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class PostBgCardAdapter(val context: Context) :
    BaseQuickAdapter<PostBgCardBean, BaseQuickViewHolder>(context, com.pelroza.space.R.layout.item_post_card_frame_bg) {

    /**
     * No-op until the caller assigns a handler; it receives the bound card.
     */
    var itemClickListener: ((card: PostBgCardBean) -> Unit) = { card ->

    }
    var tintColor = 0

    override fun convert(holder: BaseQuickViewHolder?, item: PostBgCardBean?) {
        item ?: return
        holder?.itemView?.let { view ->
            view.findViewById<View>(R.id.view_cover).isSelected = item.isChoosed
            val imgUrl = item.image
            // Only bitmaps already in the cache are shown. Nothing is loaded here, so a cache miss
            // hides the preview until the card is bound again.
            val bitmap = NinePatchCache.getBitmap(imgUrl)
            if (bitmap != null) {
                // The bitmap is converted on each bind into a nine-patch drawable using the view's
                // context.
                val drawable = NinePatchCache.toNinePatchDrawable(view.context, bitmap)
                view.findViewById<ShapeableImageView>(R.id.iv_bubble).visibility = View.VISIBLE
                view.findViewById<ShapeableImageView>(R.id.iv_bubble).setImageDrawable(drawable)
            } else {
                view.findViewById<ShapeableImageView>(R.id.iv_bubble).visibility = View.GONE
            }
            // Both branches set visibility because recycled views keep the previous card's state.
            if (item.timeLimited) {
                view.findViewById<TextView>(R.id.tv_time_limit).visibility = View.VISIBLE
            } else {
                view.findViewById<TextView>(R.id.tv_time_limit).visibility = View.GONE
            }
            // The badge shows only if the user's VIP level is below the card's. For example, user
            // 0 with card 1 shows the vip icon, user 1 with card 3 shows svip, and user 3 with
            // card 3 hides it.
            if (AccountManager.getCurrentUserInfo().getVipLevelInfo() < item.vipLevel) {
                view.findViewById<ImageView>(R.id.iv_vip_logo).visibility = View.VISIBLE
                if (item.vipLevel == 1) {
                    view.findViewById<ImageView>(R.id.iv_vip_logo).setImageResource(com.pelroza.space.R.mipmap.ic_vip)
                } else {
                    view.findViewById<ImageView>(R.id.iv_vip_logo).setImageResource(com.pelroza.space.R.mipmap.ic_svip)
                }
            } else {
                view.findViewById<ImageView>(R.id.iv_vip_logo).visibility = View.GONE
            }

            // A fresh drawable is built on each bind, with a 12dp corner radius and a colour
            // derived from tintColor via BitmapUtil.darkMainColor.
            val shape = GradientDrawable()
            shape.setColor(ColorStateList.valueOf(BitmapUtil.darkMainColor(tintColor)))
            shape.cornerRadius = DimenUtil.dp(12).toFloat()
            view.findViewById<ConstraintLayout>(R.id.cl_item).background = shape
            // The listener is set again on each bind so it captures the card currently bound.
            view.findViewById<ConstraintLayout>(R.id.cl_item).setOnSingleClickListener {
                itemClickListener(item)
            }

            // Position 0 alone gets a 95dp cell and a 20dp top margin, while the others get 90dp
            // and 15dp. The cast requires a GridLayoutManager parent.
            if (holder.layoutPosition == 0) {
                (view.findViewById<ConstraintLayout>(R.id.cl_root_page).layoutParams as GridLayoutManager.LayoutParams).height =
                    DimenUtil.dp(95)
                (view.findViewById<ConstraintLayout>(R.id.cl_item).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    DimenUtil.dp(20)
            } else {
                (view.findViewById<ConstraintLayout>(R.id.cl_root_page).layoutParams as GridLayoutManager.LayoutParams).height =
                    DimenUtil.dp(90)
                (view.findViewById<ConstraintLayout>(R.id.cl_item).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    DimenUtil.dp(15)
            }
        }
    }
}
