/*
 * Binds each raised-hand user row with avatar, nickname and fan count, showing the action button
 * only to hosts and the male badge only for gender 1. Taps on the button and avatar are registered
 * as child clicks for the adapter's owner to handle.
 */
package app.comment.voice

import android.content.Context
import android.widget.ImageView
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class HandUpAdapter(val isHost: Boolean, val context: Context) : BaseQuickAdapter<UserWithPosition, BaseQuickViewHolder>(context, R.layout.item_hand_up) {

    override fun convert(helper: BaseQuickViewHolder?, item: UserWithPosition) {
        helper?.apply {
            getView<ImageView>(R.id.iv_user_avatar).apply {
                loadAvatar(item.userInfo.avatar)
            }
            setText(R.id.tv_user_name, item.userInfo.nickname)
            // isHost is fixed for the adapter, so every row shares the same button visibility.
            if (isHost) {
                setVisible(R.id.tv_action_btn, true)
            } else {
                setVisible(R.id.tv_action_btn, false)
            }
            if (item.userInfo.gender == 1) {
                setVisible(R.id.iv_male_wip, true)
            } else {
                setVisible(R.id.iv_male_wip, false)
            }
            setText(R.id.tv_user_funs, "粉丝：${item.userInfo.fansNum}人")

            addOnClickListener(R.id.tv_action_btn)
            addOnClickListener(R.id.iv_user_avatar)
        }
    }
}
