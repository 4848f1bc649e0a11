/*
 * Binds each screen-effect entry into a grid cell. Local entries hide their preview image, and the
 * chosen flag drives the cover's selected state. Every cell gets a rounded background tinted from
 * selectedIndex. A VIP or SVIP badge appears when the current user's level is below the item's.
 * Single clicks go to onItemClick, and the first position is sized differently from the rest.
 */
package app.jalmerio

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.ScreenEffectBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.dpToPx
import kotlinx.android.synthetic.main.item_like_style_bg.view.*

class JalmeRioAdapter3(context: Context) :
    BaseQuickAdapter<ScreenEffectBean.EffectBean, BaseQuickViewHolder>(
        context,
        R.layout.item_like_style_bg
    ) {
    // Called with the bound item on a single click. The default does nothing, so the owner assigns
    // it before cells are bound.
    var onItemClick: (ScreenEffectBean.EffectBean) -> Unit = {}
    // Passed to BitmapUtil.darkMainColor to pick the tint shared by every cell. A new value only
    // shows on cells bound after it is set.
    var selectedIndex = 0
    override fun convert(helper: BaseQuickViewHolder?, item: ScreenEffectBean.EffectBean?) {
        if (item == null) return
        helper?.itemView?.run {
            // The local entry is the "none" item that the list fragment puts at position 0.
            if (item.local) {
                iv_like_style.visibility = View.GONE
            } else {
                iv_like_style.visibility = View.VISIBLE
            }
            iv_like_style.loadImage(item.image.orEmpty())
            view_cover.isSelected = item.isChoosed
            // A fresh drawable is created per bind, so each cell owns its background instead of
            // sharing one instance.
            val shape = GradientDrawable();
            shape.setColor(ColorStateList.valueOf(BitmapUtil.darkMainColor(selectedIndex)));
            shape.cornerRadius = 12.dpToPx().toFloat()
            cl_item.background = shape
            cl_item.setOnSingleClickListener {
                onItemClick(item)
            }
            tv_time_limit.visibility = if (item.timeLimited) View.VISIBLE else View.GONE
            // The badge shows only when the user's level is below item.vipLevel. Level 1 gets the
            // VIP icon, and any other level gets the SVIP icon. Example: a user at level 1 and an
            // item at level 2 shows the SVIP badge.
            if (AccountManager.getCurrentUserInfo().vipLevelInfo >= item.vipLevel){
                iv_vip_logo.visibility = View.GONE
            }else{
                iv_vip_logo.visibility = View.VISIBLE
                if (item.vipLevel == 1){
                    iv_vip_logo.setImageResource(R.mipmap.ic_vip)
                }else{
                    iv_vip_logo.setImageResource(R.mipmap.ic_svip)
                }
            }
            // Both branches set height and margin because holders are recycled. The first cell is
            // 95dp tall with a 20dp top margin, and the others are 90dp with 15dp. The extra 5dp
            // of height is taken by the larger margin. The cast requires the root to sit in a
            // GridLayoutManager.
            if (helper.layoutPosition == 0) {
                val layoutParamRoot = cl_root_page.layoutParams as GridLayoutManager.LayoutParams
                layoutParamRoot.height = 95.dpToPx()
                val layoutParamChildOne = cl_item.layoutParams as ViewGroup.MarginLayoutParams
                layoutParamChildOne.topMargin = 20.dpToPx()
            } else {
                val layoutParamRoot = cl_root_page.layoutParams as GridLayoutManager.LayoutParams
                layoutParamRoot.height = 90.dpToPx()
                val layoutParamChildOne = cl_item.layoutParams as ViewGroup.MarginLayoutParams
                layoutParamChildOne.topMargin = 15.dpToPx()
            }
        }
    }
}
