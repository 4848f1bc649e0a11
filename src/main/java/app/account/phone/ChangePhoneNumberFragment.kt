/*
 * Shows the signed-in user's avatar, nickname and masked phone from AccountManager as the entry
 * screen for changing the phone number. Confirming asks the hosting ChangePhoneNumberActivity to
 * show its step-one fragment, and back closes the host activity.
 */
package app.account.phone

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.ui.base.BaseFragment
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.ui.phone_number.ChangePhoneNumberActivity
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class ChangePhoneNumberFragment : BaseFragment() {
    override fun getLayoutId(): Int = com.pelroza.space.R.layout.fragment_change_phone_number

    override fun getPageName(): String = "ChangePhoneNumberFragment"

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.iv_avatar).loadAvatar(AccountManager.currentUserInfo.avatar)
        requireView().findViewById<TextView>(R.id.tv_nick_name).setText(AccountManager.currentUserInfo.nickname)
        // This is the maskedPhone value that ChangeLoginFragment overwrites after a successful
        // change.
        requireView().findViewById<TextView>(R.id.tv_phone_number).setText(AccountManager.currentUserInfo.maskedPhone)

        // The cast assumes the host is ChangePhoneNumberActivity; any other host would throw a
        // ClassCastException on click.
        requireView().findViewById<TextView>(R.id.tv_confirm_change).setOnSingleClickListener {
            (requireContext() as ChangePhoneNumberActivity).showStepOneFragment()
        }

        requireView().findViewById<ImageView>(R.id.iv_back).setOnSingleClickListener {
            finishHostActivity()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
