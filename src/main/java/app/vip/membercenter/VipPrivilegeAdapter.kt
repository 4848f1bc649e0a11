/*
 * Binds each payment-privilege entry into a row with its name, an optional hint and a horizontal
 * nested list of its images. A divider separates rows but is hidden on the first one.
 */
package app.vip.membercenter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.member.pay.PrivilegeInfoAdapter
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentPrivilegeListBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class VipPrivilegeAdapter(context: Context) :
    BaseQuickAdapter<VipPaymentPrivilegeListBean, BaseQuickViewHolder>(
        context, R.layout.item_vip_privilege_info
    ) {
    /**
     * A null item leaves the row untouched. Each bind builds a fresh horizontal layout manager and
     * PrivilegeInfoAdapter for the nested list and fills it with item.images.
     */
    override fun convert(helper: BaseQuickViewHolder?, item: VipPaymentPrivilegeListBean?) {
        item?: return
        helper?.itemView?.let { view ->
            view.findViewById<TextView>(ViewIds.tv_pri_title).text = item.name
            // Visibility is set in both branches because rows are recycled. A row reused after one
            // with a hint would otherwise keep the old state.
            if (item.hint.isNullOrEmpty()) {
                view.findViewById<TextView>(ViewIds.tv_item_desc).visibility = View.GONE
            } else {
                view.findViewById<TextView>(ViewIds.tv_item_desc).visibility = View.VISIBLE
                view.findViewById<TextView>(ViewIds.tv_item_desc).text = item.hint
            }
            view.findViewById<RecyclerView>(ViewIds.rv_privilege).layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            val adapter = PrivilegeInfoAdapter(view.context)
            view.findViewById<RecyclerView>(ViewIds.rv_privilege).adapter = adapter
            adapter.setNewData(item.images)
            // Hiding the line only at layoutPosition 0 puts dividers between rows and none above
            // the first.
            if (helper.layoutPosition == 0) {
                view.findViewById<View>(ViewIds.view_line).visibility = View.GONE
            } else {
                view.findViewById<View>(ViewIds.view_line).visibility = View.VISIBLE
            }
        }
    }
}
