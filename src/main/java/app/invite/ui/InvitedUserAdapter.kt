/*
 * Binds invited users to item_invite_user rows with avatar, nickname and id text, and on tap opens
 * the user activity for that user.
 */
package app.invite.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.ui.base.BaseActivity2
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.InvitedUsersBean
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class InvitedUserAdapter(context: Context) : BaseQuickAdapter<InvitedUsersBean.InvitationUser, BaseQuickViewHolder>(context, R.layout.item_invite_user) {
    override fun convert(holder: BaseQuickViewHolder?, user: InvitedUsersBean.InvitationUser?) {
        holder ?: return
        holder.getView<ImageView>(R.id.iv_avatar).loadAvatar(user?.avatar)
        holder.setText(R.id.tv_name, user?.nickname)
        holder.setText(R.id.tv_id, "With ID:${user?.slothId}")
        // The listener is set again on every bind, so a recycled row acts on the user it now
        // shows.
        holder.itemView.setOnClickListener {
            onInviteClick(user, it)
        }
    }

    private fun onInviteClick(user: InvitedUsersBean.InvitationUser?, view: View) {
        // Only status 200 navigates; any other status, or a null user, shows a toast instead.
        // mContext must be a BaseActivity2 on either path.
        if (user?.status != 200) {
            (mContext as BaseActivity2).showToast(R.string.invite_click_unknown_user)
            return
        }
        Routers.toUserActivity(mContext as BaseActivity2, user?.userId ?: 0L)
    }
}
