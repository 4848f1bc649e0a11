package app.ui.adapter.choose

import android.content.Context
import android.widget.ImageView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.GuestListBean
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

/**
 * 选择主播
 */
class GuestAdapter(
    context: Context
) : BaseQuickAdapter<GuestListBean.GuestsBean, BaseQuickViewHolder>(context, R.layout.item_guest_choose) {

    /**
     * Only the avatar is bound, using a view id from com.valtemex.melody.R; a null item passes a null
     * avatar.
     */
    override fun convert(helper: BaseQuickViewHolder?, item: GuestListBean.GuestsBean?) {
        helper?.run {
            val imageView = itemView.findViewById<ImageView>(com.valtemex.melody.R.id.iv_avatar)
            imageView.loadAvatar(item?.avatar)
        }
    }
}
