/*
 * Binds one JalmeRioBean into a grid cell: a style image, a time-limit tag, a VIP badge, the
 * selection state, a rounded background tinted from mainColor, a click handler and a size that
 * depends on whether the cell is first. Each view property is set in both branches of its check,
 * since recycled holders keep the values of their previous item.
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
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.valtemex.melody.utils.dp2px
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.JalmeRioBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.loadImageWithoutPlaceHolder
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class JalmeRioAdapter2(context: Context) :
    BaseQuickAdapter<JalmeRioBean, BaseQuickViewHolder>(
        context,
            R.layout.item_like_style_bg
    ) {

    /**
     * Color read on each bind and darkened for the background; cells already bound keep the old
     * color until they are rebound.
     */
    var mainColor = 0
    /**
     * Called with the bound bean when cl_item gets a single click; the default does nothing.
     */
    var onItemClick: (JalmeRioBean) -> Unit = {

    }

    override fun convert(holder: BaseQuickViewHolder?, data: JalmeRioBean?) {
        data ?: return
        holder?.itemView?.apply {
            // Ids 0 and 1 map to bundled icons; any other id loads likeImage, with null passed on
            // as an empty string.
            when (data.id) {
                1 -> {
                    findViewById<ImageView>(ViewIds.iv_like_style)
                        .setImageResource(R.mipmap.ic_like_flower)
                }
                0 -> {
                    findViewById<ImageView>(ViewIds.iv_like_style)
                        .setImageResource(R.mipmap.icon_like)
                }
                else -> {
                    findViewById<ImageView>(ViewIds.iv_like_style).loadImageWithoutPlaceHolder(
                        data.likeImage ?: ""
                    )
                }
            }
            if (data.timeLimited) {
                findViewById<TextView>(ViewIds.tv_time_limit).isVisible = true
            } else {
                findViewById<TextView>(ViewIds.tv_time_limit).isGone = true
            }
            // The VIP badge is shown only when the user's level is below the one required
            if (AccountManager.getCurrentUserInfo().vipLevelInfo >= data.vipLevel) {
                findViewById<ImageView>(ViewIds.iv_vip_logo).isGone = true
            } else {
                findViewById<ImageView>(ViewIds.iv_vip_logo).isVisible = true
                // Level 1 gets ic_vip; any other required level above the user's gets ic_svip.
                if (data.vipLevel == 1) {
                    findViewById<ImageView>(ViewIds.iv_vip_logo).setImageResource(R.mipmap.ic_vip)
                } else {
                    findViewById<ImageView>(ViewIds.iv_vip_logo).setImageResource(R.mipmap.ic_svip)
                }
            }
            // isChoosed becomes the cover view's selected state, so state-dependent drawables on
            // it follow the choice.
            findViewById<View>(ViewIds.view_cover).isSelected = data.isChoosed
            // A new drawable is built on every bind, with 12 dp corners.
            val drawable = GradientDrawable().apply {
                setColor(ColorStateList.valueOf(BitmapUtil.darkMainColor(mainColor)))
                cornerRadius = 12.dp2px().toFloat()
            }
            findViewById<ConstraintLayout>(ViewIds.cl_item).background = drawable
            findViewById<ConstraintLayout>(ViewIds.cl_item).setOnSingleClickListener {
                onItemClick(data)
            }
            // Adapter position 0 gets a taller cell and a larger top margin: 95 − 20 and 90 − 15
            // both leave 75 dp below the margin. The casts assume a GridLayoutManager parent and
            // margin layout params on cl_item.
            if (holder.layoutPosition == 0) {
                findViewById<ConstraintLayout>(ViewIds.cl_root_page).let {
                    (it.layoutParams as GridLayoutManager.LayoutParams).height = 95.dp2px()
                }
                findViewById<ConstraintLayout>(ViewIds.cl_item).let {
                    (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 20.dp2px()
                }
            } else {
                findViewById<ConstraintLayout>(ViewIds.cl_root_page).let {
                    (it.layoutParams as GridLayoutManager.LayoutParams).height = 90.dp2px()
                }
                findViewById<ConstraintLayout>(ViewIds.cl_item).let {
                    (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 15.dp2px()
                }
            }

        }
    }
}
