package app.lock.screen

import com.pelroza.space.R
import com.valtemex.melody.utils.db.AccountBean
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import android.view.View
import app.ui.dialog2.ConfirmDialog

class InviteCodeClickAction(
    private val inviteCode: String?,
    private val fragment: UserSettingFragment
) : (View) -> Unit {

    override fun invoke(view: View) {
        // A non-null, non-empty code only shows a toast. Otherwise InviteCodeDialog opens in the
        // fragment's child manager.
        when {
            !inviteCode.isNullOrEmpty() -> fragment.showToast(StringManifest.toXmlString(R.string.you_have_bind_invite_code))
            else -> InviteCodeDialog().showNow(fragment.childFragmentManager, "")
        }
    }
}

class LogoutConfirmCallback(private val fragment: UserSettingFragment) : (Boolean) -> Unit {

    override fun invoke(confirmed: Boolean) {
        // A false result does nothing.
        if (confirmed) fragment.callLogout()
    }
}

fun showLogoutConfirm(accountList: List<AccountBean>, fragment: UserSettingFragment) {
    ConfirmDialog().also {
        it.setTitle(StringManifest.toXmlString(R.string.logout_desc))
        // The multi-account notice appears only with two or more accounts.
        if (accountList.size > 1) {
            it.setTopicVisible(true)
            it.setTopicName(it.getString(R.string.multi_account_logout))
        }
        it.setOnResult(LogoutConfirmCallback(fragment))
        it.showNow(fragment.childFragmentManager, "")
    }
}
