/*
 * Binds each blocked-user entry into one list row showing avatar, name, ID and remaining block
 * time, and passes the row's item to onItemClick when its unblock button is tapped.
 */
package app.comment.voice

import android.content.Context
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.detail.BlockedUserBean
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.android.synthetic.main.layout_disable_user.view.*

class BlockedUserAdapter(val context: Context) : BaseQuickAdapter<BlockedUserBean, BaseQuickViewHolder>(context, R.layout.layout_disable_user) {


    // Defaults to a no-op, so unblock taps do nothing until the host assigns a handler.
    var onItemClick: (BlockedUserBean) -> Unit = {}

    override fun convert(helper: BaseQuickViewHolder?, item: BlockedUserBean) {
        helper ?: return
        with(helper.itemView){

            av.bindAvatar(item.avatar, item.avatarFrame)
            tv_user_name.text = item.nickname
            tv_sloth_id.text = "树懒ID：${item.slothId}"

            // Days and hours are both worked out from expireTime by TimeUtils and shown side by
            // side.
            tv_time_remaining.text = "剩余时间：${TimeUtils.getDayCountWithoutYear(item.expireTime)}天${TimeUtils.getHour(item.expireTime)}小时"
            tv_unblock.setOnSingleClickListener { onItemClick.invoke(item) }
        }
    }

}
