/*
 * Binds the rows of an account picker. Each row is either a stored account or an "add account"
 * entry, and both kinds use the same layout. The init block maps the two view types to that
 * layout. convert then uses the holder's view type to pick a branch, which fills the avatar, the
 * name, the text color and the check mark.
 */
package app.ui.account

import android.content.Context
import android.view.View
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import kotlinx.android.synthetic.main.layout_account_choose_item.view.*

class AccountChooseAdapter(val context: Context) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(context, listOf()) {
    // Both view types inflate one layout, so only the branches in convert make the rows look
    // different.
    init {
        addItemType(AccountItemType.getAccountItemType(), R.layout.layout_account_choose_item)
        addItemType(AccountItemType.getAddItemType(), R.layout.layout_account_choose_item)
    }

    override fun convert(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {
        if (helper != null && helper.itemViewType == AccountItemType.getAccountItemType()) {
            // Items with the account view type must be AccountWrapper instances, or this cast
            // throws ClassCastException.
            item as AccountWrapper
            val root = helper.itemView
            root.iv_avatar.loadAvatar(item.account.avatar)
            root.tv_name.text = item.account.nickName
            root.tv_name.setTextColor(root.resources.getColor(R.color.text_color_221f30))
            // The check mark is visible on each row whose userId equals the current user's userId,
            // and hidden on every other row.
            root.iv_checked.visibility = if (item.account.userId == AccountManager.getCurrentUserInfo().userId) View.VISIBLE else View.GONE
        } else if (helper != null) {
            // Any view type other than the account type gets the fixed add-account look, and the
            // item is never read.
            val root = helper.itemView
            root.iv_avatar.setImageResource(R.mipmap.ic_add_account)
            root.tv_name.text = root.context.getString(R.string.add_account)
            root.iv_checked.visibility = View.GONE
            root.tv_name.setTextColor(root.resources.getColor(R.color.text_color_9699a1))
        }
    }

}
