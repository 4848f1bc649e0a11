/*
 * Binds each scope item's name into a pill-shaped label with a 15dp corner radius, a white
 * day/night fill and a fixed text color.
 */
package app.comment.voice

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.ScopeItemBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.android.synthetic.main.layout_item_type_filter.view.*

class TypeFilterAdapter constructor(val context: Context) :
    BaseQuickAdapter<ScopeItemBean, BaseQuickViewHolder?>(context, R.layout.layout_item_type_filter) {

    override fun convert(helper: BaseQuickViewHolder?, item: ScopeItemBean?) {
        // A null item or holder leaves the row unbound, keeping whatever the recycled view last
        // showed.
        val bean = item ?: return
        with(helper?.itemView ?: return) {
            tv_item.text = bean.name
            // A new drawable is built on every bind, so rows share no background state.
            tv_item.background = GradientDrawable().apply {
                cornerRadius = DimenUtil.dpToPx(15F)
                color = ColorStateList.valueOf(context.resources.getColor(R.color.white_daynight))
            }
            tv_item.setTextColor(context.resources.getColor(R.color.color_221f30))
        }
    }


}
