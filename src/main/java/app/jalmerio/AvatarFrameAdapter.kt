/*
 * Binds each avatar frame item into one grid cell. The item's flags set the cover's selected
 * state, show or hide the frame image and the time-limit label, and pick a VIP badge when the
 * user's level is below the item's. Every cell gets a new rounded background tinted from
 * colorIndex, and a click on the cell passes the item to onItemClick. The first position gets
 * extra height and top margin, and every other position gets smaller values.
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
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.AvatarFrameBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

class AvatarFrameAdapter(context: Context) : BaseQuickAdapter<AvatarFrameBean, BaseQuickViewHolder>(context, R.layout.item_post_avatar_frame_bg) {

    /**
     * Read each time a cell is bound, so a new value only affects cells bound later. Setting it
     * does not redraw cells already on screen.
     */
    var colorIndex: Int = 0

    /**
     * The property is read inside the click lambda when the click happens, so assigning a new
     * callback also affects cells that are already bound.
     */
    var onItemClick: (AvatarFrameBean) -> Unit = {}

    override fun convert(holder: BaseQuickViewHolder?, itemData: AvatarFrameBean?) {
        // A null item returns early, so a recycled view keeps whatever it showed before.
        itemData ?: return
        holder?.itemView?.apply {
            findViewById<View>(ViewIds.view_cover)?.isSelected = itemData.isChoosed
            // A null or empty image hides the bubble. The list fragment's leading "no frame" entry
            // has an empty image and takes this branch.
            if (!itemData.image.isNullOrEmpty()) {
                findViewById<ShapeableImageView>(ViewIds.iv_bubble).isVisible = true
                findViewById<ShapeableImageView>(ViewIds.iv_bubble).loadImage(itemData.image)
            } else {
                findViewById<ShapeableImageView>(ViewIds.iv_bubble).isVisible = false
            }
            if (itemData.timeLimited) {
                findViewById<TextView>(ViewIds.tv_time_limit).isVisible = true
            } else {
                findViewById<TextView>(ViewIds.tv_time_limit).isVisible = false
            }
            // The badge shows only when the user's level is below the item's. For example, user 0
            // with item 1 shows ic_vip, user 1 with item 2 shows ic_svip, and user 2 with item 1
            // hides the badge. Any required level other than 1 uses the svip icon.
            if (AccountManager.currentUserInfo.vipLevelInfo >= itemData.vipLevel) {
                findViewById<ImageView>(ViewIds.iv_vip_logo).isVisible = false
            } else {
                findViewById<ImageView>(ViewIds.iv_vip_logo).isVisible = true
                if (itemData.vipLevel == 1) {
                    findViewById<ImageView>(ViewIds.iv_vip_logo).setImageResource(R.mipmap.ic_vip)
                } else {
                    findViewById<ImageView>(ViewIds.iv_vip_logo).setImageResource(R.mipmap.ic_svip)
                }
            }
            // A fresh drawable is made on every bind, so no two cells share one background
            // instance. It has a 12dp corner radius.
            val drawable = GradientDrawable()
            drawable.setColor(ColorStateList.valueOf(BitmapUtil.darkMainColor(colorIndex)))
            drawable.cornerRadius = DimenUtil.dp(12).toFloat()
            findViewById<ConstraintLayout>(ViewIds.cl_item).background = drawable
            findViewById<ConstraintLayout>(ViewIds.cl_item).setOnSingleClickListener {
                onItemClick?.invoke(itemData)
            }

            // Both branches assign the size and margin, because a recycled view keeps the values
            // from its last position. Position 0 gets 95dp and a 20dp margin, and the others get
            // 90dp and 15dp. The casts throw if the root is not a grid child or if cl_item has no
            // margin params.
            if (holder.layoutPosition == 0) {
                (findViewById<ConstraintLayout>(ViewIds.cl_root_page).layoutParams as GridLayoutManager.LayoutParams).height = DimenUtil.dp(95)
                (findViewById<ConstraintLayout>(ViewIds.cl_item).layoutParams as ViewGroup.MarginLayoutParams).topMargin = DimenUtil.dp(20)
            } else {
                (findViewById<ConstraintLayout>(ViewIds.cl_root_page).layoutParams as GridLayoutManager.LayoutParams).height = DimenUtil.dp(90)
                (findViewById<ConstraintLayout>(ViewIds.cl_item).layoutParams as ViewGroup.MarginLayoutParams).topMargin = DimenUtil.dp(15)
            }
        } ?: Unit
    }
}
