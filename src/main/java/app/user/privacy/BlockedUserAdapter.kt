/*
 * Binds each blocked UserBean to a row of item_layout_detail_privacy, showing the avatar, the
 * nickname and a slothId line formatted through the sloth_id string. Tapping the row's button
 * passes the bound user to itemClickListener, which the owning screen assigns. Tapping anywhere
 * else on the row only shows a fixed short toast, so a row never opens a profile.
 */
package app.user.privacy

import android.content.Context
import android.widget.TextView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.Toast
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.UserBean
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class BlockedUserAdapter(context: Context) :
    BaseQuickAdapter<UserBean, BaseQuickViewHolder>(context, R.layout.item_layout_detail_privacy) {

    /**
     * Defaults to a no-op, so button taps do nothing until a caller assigns a handler.
     */
    var itemClickListener: (UserBean) -> Unit = {}

    override fun convert(
        holder: BaseQuickViewHolder?,
        item: UserBean?
    ) {
        // A null item leaves the row untouched, and a null holder or itemView also skips all
        // binding.
        item ?: return
        holder?.itemView?.run {
            findViewById<ImageView>(ViewIds.iv_avatar).loadAvatar(item.avatar)
            findViewById<TextView>(ViewIds.tv_nick_name).text = item.nickname
            findViewById<TextView>(ViewIds.tv_sloth_id).text =
                StringManifest.toXmlString(R.string.sloth_id, item.slothId)
            findViewById<TextView>(ViewIds.tv_btn).setOnSingleClickListener {
                itemClickListener(item)
            }
            findViewById<ConstraintLayout>(ViewIds.cl_all).setOnSingleClickListener {
                // runCatching swallows any exception thrown while building or showing the toast.
                runCatching {
                    Toast.makeText(MainApplication.applicationInstance, "因系统隐私保护，暂不支持跳转", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
