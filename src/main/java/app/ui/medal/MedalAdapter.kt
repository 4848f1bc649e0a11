/*
 * Binds each MedalInfo into a recycled item view. The icon and name are always set, then either an
 * acquired look (full colour, acquisition time shown) or a not-acquired look (greyscale, dimmed,
 * "un get" label shown). Last come a click handler and margins that depend on the item's position.
 * The greyscale filter is built on first use and reused by every not-acquired item.
 */
package app.ui.medal

import android.content.Context
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.api.restapi.model.wc.MedalInfo
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

/**
 * 勋章列表
 */
class MedalAdapter(context: Context) :
    BaseQuickAdapter<MedalInfo, BaseQuickViewHolder>(
        context,
        R.layout.item_layout_wear_center
    ) {

    /**
     * Views are recycled, so each branch below sets every property the other branch changes
     * (filter, label visibility, alpha, time text). Without this, a row would keep the look of the
     * medal it showed before.
     */
    override fun convert(holder: BaseQuickViewHolder?, itemData: MedalInfo?) {
        // A null item leaves the view unchanged, still showing whatever it bound last.
        if (itemData == null) return
        holder?.itemView?.findViewById<ImageView>(MelodyR.id.iv_title)?.apply {
            loadImage(itemData.icon, R.mipmap.placeholder_avatar)
        }
        holder?.itemView?.findViewById<TextView>(MelodyR.id.tv_title)?.apply {
            text = itemData.name
        }
        if (itemData.acquired) {
            holder?.itemView?.findViewById<ImageView>(MelodyR.id.iv_title)?.apply {
                clearColorFilter()
            }
            holder?.itemView?.findViewById<TextView>(MelodyR.id.tv_un_get)?.apply {
                visibility = View.GONE
            }
            holder?.itemView?.findViewById<ImageView>(MelodyR.id.iv_title)?.apply {
                alpha = 1f
            }
            holder?.itemView?.findViewById<TextView>(MelodyR.id.tv_get_time)?.apply {
                text = TimeUtils.formatDateTime(itemData.acquiredTime)
                visibility = View.VISIBLE
            }
        } else {
            // Created once per adapter, on the first not-acquired item. A saturation of 0 maps
            // every pixel to grey.
            if (colorFilter == null) {
                val colorMatrix = android.graphics.ColorMatrix()
                colorMatrix.setSaturation(0F)
                colorFilter = ColorMatrixColorFilter(colorMatrix);
            }
            holder?.itemView?.findViewById<ImageView>(MelodyR.id.iv_title)?.apply {
                setColorFilter(this@MedalAdapter.colorFilter)
            }
            holder?.itemView?.findViewById<TextView>(MelodyR.id.tv_un_get)?.apply {
                visibility = View.VISIBLE
            }
            holder?.itemView?.findViewById<ImageView>(MelodyR.id.iv_title)?.apply {
                alpha = 0.7f
            }
            holder?.itemView?.findViewById<TextView>(MelodyR.id.tv_get_time)?.apply {
                visibility = View.GONE
                text = ""
            }
        }
        // The handler is re-registered on every bind, so a tap reports the medal now in this row.
        // It goes through whatever onItemClickListener holds at the time of the tap.
        holder?.itemView?.findViewById<ConstraintLayout>(MelodyR.id.cl_all)?.setOnSingleClickListener {
            onItemClickListener.invoke(itemData)
        }
        // The first two positions get a 20dp top margin and all others 5dp. A null holder counts
        // as position 0 but then changes nothing, because itemView is also null.
        when (holder?.layoutPosition ?: 0) {
            0, 1 -> {
                holder?.itemView?.let {
                    (it.layoutParams as MarginLayoutParams).topMargin =
                        DimenUtil.dp2px(20)
                }
            }
            else -> {
                holder?.itemView?.let {
                    (it.layoutParams as MarginLayoutParams).topMargin =
                        DimenUtil.dp2px(5)
                }
            }
        }
        // Even positions are inset 35dp on the left and odd ones 35dp on the right. For example,
        // position 3 gets top 5dp, left 0 and right 35dp. The casts need the item's layout params
        // to be MarginLayoutParams.
        if ((holder?.layoutPosition ?: 0) % 2 == 0) {
            holder?.itemView?.let {
                (it.layoutParams as MarginLayoutParams).leftMargin = DimenUtil.dp2px(35)
                (it.layoutParams as MarginLayoutParams).rightMargin = DimenUtil.dp2px(0)
            }
        } else {
            holder?.itemView?.let {
                (it.layoutParams as MarginLayoutParams).leftMargin = DimenUtil.dp2px(0)
                (it.layoutParams as MarginLayoutParams).rightMargin = DimenUtil.dp2px(35)
            }
        }
    }

    private var colorFilter: ColorMatrixColorFilter? = null
    /**
     * The default is a no-op, so taps do nothing until a caller assigns a handler.
     */
    var onItemClickListener: ((MedalInfo) -> Unit) = {}
}
