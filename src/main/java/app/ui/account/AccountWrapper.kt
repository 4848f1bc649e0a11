/*
 * Wraps a stored account as a list item that carries the account view type.
 */
package app.ui.account

import com.valtemex.melody.utils.db.AccountBean
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

data class AccountWrapper(val account: AccountBean) :
    MultiItemEntity(AccountItemType.getAccountItemType())
