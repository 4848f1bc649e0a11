/*
 * Binds a UserInfo's nickname, resume and avatar into the common user row layout.
 */
package app.ui.adapter

import android.content.Context
import com.pelroza.space.R
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.utils.ImageUtils
import com.valtemex.melody.weiget.RoundedRectangleImageView
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class UserAdapter(val context: Context) :
    BaseQuickAdapter<UserInfo, BaseQuickViewHolder>(context, R.layout.item_common_user) {

    override fun convert(helper: BaseQuickViewHolder?, item: UserInfo?) {
        // A null helper skips the row. A null item still binds, passing null text and a null
        // avatar.
        helper?.run {
            setText(R.id.tv_user_name, item?.nickname)
            setText(R.id.tv_user_desc, item?.resume)
            // The avatar view id comes from com.valtemex.melody.R, unlike the text ids.
            ImageUtils.loadAvatar(
                item?.avatar,
                itemView.findViewById<RoundedRectangleImageView>(com.valtemex.melody.R.id.iv_user_avatar)
            )
        }
    }
}
