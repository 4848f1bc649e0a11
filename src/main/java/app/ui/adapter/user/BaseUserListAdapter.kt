/*
 * Binds a user's avatar and nickname into a base user list row.
 */
package app.ui.adapter.user

import android.content.Context
import android.widget.ImageView
import com.pelroza.space.R
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class BaseUserListAdapter(context: Context) :
    BaseQuickAdapter<UserInfo, BaseQuickViewHolder>(context, R.layout.item_base_user_list) {

    override fun convert(helper: BaseQuickViewHolder?, item: UserInfo?) {
        // A null helper skips the row. A null item still sets a null nickname.
        helper?.run {
            // A null item or avatar loads an empty string; the view id comes from
            // com.valtemex.melody.R.
            itemView.findViewById<ImageView>(com.valtemex.melody.R.id.iv_avatar).loadAvatar(item?.avatar ?: "")
            setText(R.id.tv_name, item?.nickname)
        }
    }
}
