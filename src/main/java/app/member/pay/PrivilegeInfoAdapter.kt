/*
 * Binds one privilege entry per row with its image, name and hint text. It sets the row
 * container's horizontal margins by position: the first row gets a 16 dp left edge, the last row a
 * 16 dp right edge, and rows in between are spaced 10 dp apart. No click handling is attached to
 * these rows.
 */
package app.member.pay

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentPrivilegeBean
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil

class PrivilegeInfoAdapter(
    context: Context
) : BaseQuickAdapter<VipPaymentPrivilegeBean, BaseQuickViewHolder>(
    context, R.layout.item_payment_privilege_info
) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseQuickViewHolder?, bean: VipPaymentPrivilegeBean?) {
        // A null item returns early, leaving the recycled row's previous content in place.
        if (bean == null) return
        holder?.itemView?.let { view ->
            view.findViewById<ImageView>(ViewIds.iv_privilege_title).loadImage(bean.image)
            view.findViewById<TextView>(ViewIds.tv_privilege_title).text = bean.name
            view.findViewById<TextView>(ViewIds.tv_privilege_desc).text = bean.hint

            if(holder!=null){
                // Both margins are set on every bind because a recycled view may still carry the
                // margins of a first or last row.
                if(holder.layoutPosition==0){
                    (view.findViewById<ConstraintLayout>(ViewIds.cl_privilege_info).layoutParams as ViewGroup.MarginLayoutParams).leftMargin= DimenUtil.dpToPx(16)
                }else{
                    (view.findViewById<ConstraintLayout>(ViewIds.cl_privilege_info).layoutParams as ViewGroup.MarginLayoutParams).leftMargin= DimenUtil.dpToPx(10)
                }
                // If data is null, the last index is taken as 0, so position 0 then gets the 16 dp
                // right margin. With four items, only position 3 gets it.
                if(holder.layoutPosition==(data?.size ?: 1)-1){
                    (view.findViewById<ConstraintLayout>(ViewIds.cl_privilege_info).layoutParams as ViewGroup.MarginLayoutParams).rightMargin= DimenUtil.dpToPx(16)
                }else{
                    (view.findViewById<ConstraintLayout>(ViewIds.cl_privilege_info).layoutParams as ViewGroup.MarginLayoutParams).rightMargin=DimenUtil.dpToPx(0)
                }
            }
        }
    }
}
