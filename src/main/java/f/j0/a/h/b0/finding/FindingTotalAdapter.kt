/*
 * Binds one section of the finding page: a title and a nested two-column grid that shows the
 * section's items through FindingDetailAdapter. Each bind builds a new layout manager and inner
 * adapter and gives it bean.items, so a recycled row shows only the current section. The first
 * section has no top margin, and later ones get 16dp.
 */
package f.j0.a.h.b0.finding

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.finding.FindingListBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

class FindingTotalAdapter(
    val ctx: Context
) : BaseQuickAdapter<FindingListBean, BaseQuickViewHolder>(ctx, R.layout.item_finding_total) {
    override fun convert(holder: BaseQuickViewHolder?, bean: FindingListBean?) {
        if (bean == null){
            return
        }
        if (holder == null) {
            return
        }
        with(holder.itemView) {
            findViewById<TextView>(ViewIds.tv_all_title).apply {
                text = bean.name
            }

            findViewById<RecyclerView>(ViewIds.rv_content).let {
                it.layoutManager = GridLayoutManager(this@with.context, 2)
                // The inner adapter takes ctx from the constructor, while the layout manager uses
                // the item view's context.
                val adapter = FindingDetailAdapter(ctx)
                it.adapter = adapter
                adapter.setNewData(bean.items)
            }

            // Only position 0 gets a zero margin. Positions 1 and up get 16dp converted to pixels.
            if (holder.layoutPosition == 0) {
                (findViewById<ConstraintLayout>(ViewIds.cl_all).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    DimenUtil.dp2px(0)
            } else {
                (findViewById<ConstraintLayout>(ViewIds.cl_all).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    DimenUtil.dp2px(16)
            }
        }
    }
}
