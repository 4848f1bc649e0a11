/*
 * Binds avatar choices into item_avatar_choose rows. Each row loads its avatar image. The row
 * whose isSelected flag is set shows a check icon and a thin purple ring, and every other row gets
 * a thick gray ring. Both ring drawables are built once per adapter and shared by every row.
 */
package app.ui.avatar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.AvatarBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class AvatarChooseAdapter(val context: Context) :
    BaseQuickAdapter<AvatarBean, BaseQuickViewHolder>(context, R.layout.item_avatar_choose) {
    /**
     * The stroke is 1dp and the corner radius is 32dp, so the ring draws as a circle on a view up
     * to 64dp across.
     */
    val selectedBackground = GradientDrawable().apply {
        setStroke(com.valtemex.melody.utils.DimenUtil.dpToPx(1), Color.parseColor("#694bff"))
        cornerRadius = com.valtemex.melody.utils.DimenUtil.dpToPx(32f)
    }
    val unselectedBackground = GradientDrawable().apply {
        setStroke(com.valtemex.melody.utils.DimenUtil.dpToPx(8), context.resources.getColor(R.color.background_gray_f6f7f9))
        cornerRadius = com.valtemex.melody.utils.DimenUtil.dpToPx(32f)
    }

    /**
     * A null bean skips the row, and a null holder makes the run block do nothing.
     */
    override fun convert(holder: BaseQuickViewHolder?, bean: AvatarBean?) {
        bean ?: return
        holder?.itemView?.run {
            findViewById<ShapeableImageView>(com.valtemex.melody.R.id.iv_avatar)
                .loadImage(bean.fileUrl, com.valtemex.melody.utils.DimenUtil.dpToPx(56), com.valtemex.melody.utils.DimenUtil.dpToPx(56))
            // Both branches set both the icon and the background because rows are recycled, so a
            // reused row does not keep the previous item's check mark or ring.
            if (bean.isSelected) {
                findViewById<ImageView>(com.valtemex.melody.R.id.iv_selected).visibility = View.VISIBLE
                findViewById<View>(com.valtemex.melody.R.id.outer).background = selectedBackground
            } else {
                findViewById<View>(com.valtemex.melody.R.id.outer).background = unselectedBackground
                findViewById<ImageView>(com.valtemex.melody.R.id.iv_selected).visibility = View.GONE
            }
        }
    }
}
