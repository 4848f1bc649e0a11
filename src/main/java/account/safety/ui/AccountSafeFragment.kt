/*
 * Shows the account-safety screen with a phone-change row and a password row, and fills them from
 * AccountManager.currentUserInfo. onViewReady first calls bindUserInfo to write the masked phone
 * number and the password status. It then titles both rows and routes taps on each row to its
 * screen through Routers. A LiveEventBus subscription on PASSWORD_SETTLED later switches the
 * password status to the set label.
 */
package account.safety.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.R as MelodyR

class AccountSafeFragment : BaseFragment() {
    override fun onViewReady(bundle: Bundle?) {
        bindUserInfo()
        // Both rows reuse the same inner ids (iv_title, tv_title, tv_desc), so each lookup goes
        // through the row container first to reach that row's own child.
        requireView().findViewById<View>(MelodyR.id.phone_change).findViewById<ImageView>(MelodyR.id.iv_title).visibility = View.GONE
        requireView().findViewById<View>(MelodyR.id.password_change).findViewById<ImageView>(MelodyR.id.iv_title).visibility = View.GONE
        requireView().findViewById<View>(MelodyR.id.phone_change).findViewById<TextView>(MelodyR.id.tv_title).text =
            StringManifest.toXmlString(R.string.change_phone_number)
        requireView().findViewById<View>(MelodyR.id.password_change).findViewById<TextView>(MelodyR.id.tv_title).text =
            StringManifest.toXmlString(R.string.password_setting)
        requireView().findViewById<View>(MelodyR.id.phone_change).setOnSingleClickListener {
            Routers.toPhoneChangeActivity(requireContext())
        }
        requireView().findViewById<View>(MelodyR.id.password_change).setOnSingleClickListener {
            Routers.toPasswordChange(requireContext())
        }
        // Writes the same label bindUserInfo shows when hasPwd is true, so the row reads as set
        // without a fresh read of currentUserInfo.
        LiveEventBus.get().with("PASSWORD_SETTLED").observe(this) {
            requireView().findViewById<View>(MelodyR.id.password_change).findViewById<TextView>(MelodyR.id.tv_desc).text = "已设置"
        }
    }

    /**
     * Needs the view to exist, since requireView throws otherwise. The right-hand description
     * block is made visible before its text is chosen from hasPwd.
     */
    fun bindUserInfo() {
        requireView().findViewById<TextView>(MelodyR.id.tv_phone_number_desc).text = AccountManager.currentUserInfo.maskedPhone
        requireView().findViewById<View>(MelodyR.id.password_change).findViewById<LinearLayout>(MelodyR.id.ll_right_desc).visibility = View.VISIBLE
        if (AccountManager.currentUserInfo.hasPwd) {
            requireView().findViewById<View>(MelodyR.id.password_change).findViewById<TextView>(MelodyR.id.tv_desc).text = "已设置"
        } else requireView().findViewById<View>(MelodyR.id.password_change).findViewById<TextView>(MelodyR.id.tv_desc).text = "未设置"
        requireView().findViewById<View>(MelodyR.id.password_change).findViewById<TextView>(MelodyR.id.tv_desc)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account_safe
    }

    override fun getPageName(): String {
        return "AccountSafeFragment"
    }
}
