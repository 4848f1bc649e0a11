/*
 * Binds click-effect entries into grid cards, giving each card its image, a selected cover, a
 * tinted rounded background, a time-limit label, a VIP badge and a click callback. Callers supply
 * tintColor and itemClickListener, and convert reads both on every bind, so a change applies to
 * cards bound afterwards.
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
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.ClickEffectBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class JalmeRioAdapter(context: Context) :
    BaseQuickAdapter<ClickEffectBean.EffectBean, BaseQuickViewHolder>(context, com.pelroza.space.R.layout.item_like_style_bg) {

    var itemClickListener: ((effect: ClickEffectBean.EffectBean) -> Unit) = {

    }

    /**
     * Base colour passed through BitmapUtil.darkMainColor for each card background; it stays 0
     * until the caller sets it.
     */
    var tintColor = 0
    override fun convert(holder: BaseQuickViewHolder?, item: ClickEffectBean.EffectBean?) {
        item ?: return
        val view = holder?.itemView ?: return
        // Ids 1 and 0 use bundled artwork; any other id loads item.image, passing an empty string
        // when the image is null.
        if (item.id == 1) {
            view.findViewById<ImageView>(R.id.iv_like_style).setImageResource(com.pelroza.space.R.mipmap.ic_jinzhua)
        } else if (item.id == 0) {
            view.findViewById<ImageView>(R.id.iv_like_style).setImageResource(com.pelroza.space.R.mipmap.ic_fireworks)
        } else {
            view.findViewById<ImageView>(R.id.iv_like_style).loadImage(item.image ?: "")
        }
        view.findViewById<View>(R.id.view_cover).isSelected = item.isChoosed

        // A new drawable is built on each bind, so cards never share one background instance.
        val shape = GradientDrawable()
        shape.setColor(ColorStateList.valueOf(BitmapUtil.darkMainColor(tintColor)))
        shape.cornerRadius = DimenUtil.dp(12).toFloat()
        view.findViewById<ConstraintLayout>(R.id.cl_item).background = shape
        view.findViewById<ConstraintLayout>(R.id.cl_item).setOnSingleClickListener {
            itemClickListener(item)
        }
        view.findViewById<TextView>(R.id.tv_time_limit).visibility =
            if (item.timeLimited) View.VISIBLE else View.GONE
        // The badge appears only when the current user's VIP level is below the item's. For
        // example, user 1 with item 2 shows the svip icon, and user 2 with item 2 hides it. A
        // vipLevel of 1 picks the vip icon, and any other required level picks the svip one.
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

        // Only adapter position 0 gets the taller 95dp cell and 20dp top margin. Both branches
        // assign values because recycled holders keep their old params, and the casts require the
        // parent to be laid out by a GridLayoutManager.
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
