/*
 * Builds a settings page whose rows all reuse one row layout, an iv_title image plus a tv_title
 * text, and connects each row to a web page, an activity or a Routers call. onViewReady does all
 * of this once the view exists. Taps on the title text also feed a counter that can switch on dev
 * mode and store that setting. Logout has two paths: launchLogoutDialog reads the stored accounts
 * off the main thread and then shows a ConfirmDialog on it, and a LiveEventBus event calls
 * doLogout directly. doLogout deletes the current account, then either restarts at login with a
 * cleared task or switches to the first account left.
 */
package app.lock.screen

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import app.api.DevConfig
import app.ui.base.BaseFragment
import app.ui.dialog2.ConfirmDialog
import com.valtemex.melody.ui.login.LoginActivity
import com.valtemex.melody.ui.user.settings.CallbackPermissionActivity
import com.valtemex.melody.ui.user.settings.ContactActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.router.Routers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserSettingsMoreFragment : BaseFragment() {

    override fun getPageName() = "UserSettingsMoreFragment"

    override fun getLayoutId() = R.layout.fragment_user_settings_more

    /**
     * Counts title taps in the current window; pendingJob's coroutine sets it back to 0, but
     * reaching the threshold does not.
     */
    var tapCount = 0
    /**
     * Non-null while a reset window is running; onDevTapped checks it for null so that only the
     * first tap of a window starts a timer.
     */
    var pendingJob: Job? = null
    /**
     * The window is measured from the first tap, not from the latest one.
     */
    val delayMillis = 5000L
    val tapThreshold = 10

    /**
     * Relies on requireView(), so it must run only after the view is created. Each iv_title and
     * tv_title lookup is scoped to its row's view, so the same ids inside different rows resolve
     * to separate views.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        val back = requireView().findViewById<ImageView>(ViewIds.iv_back)
        back.setOnSingleClickListener {
            finishHostActivity()
        }
        requireView().findViewById<View>(ViewIds.v_society).run {
            isVisible = true
        }
        requireView().findViewById<View>(ViewIds.v_contact).run {
            isVisible = true
        }
        requireView().findViewById<View>(ViewIds.v_user_profile).run {
            isVisible = true
        }
        requireView().findViewById<View>(ViewIds.v_privacy).run {
            isVisible = true
        }
        // Icons are assigned here, but the steps that follow set every iv_title to gone, these
        // included, so the rows show only their text.
        requireView().findViewById<View>(ViewIds.v_society).findViewById<ImageView>(ViewIds.iv_title)
            .run {
                setImageResource(R.mipmap.ic_society)
            }
        requireView().findViewById<View>(ViewIds.v_privacy).findViewById<ImageView>(ViewIds.iv_title)
            .run {
                setImageResource(R.mipmap.ic_privacy)
            }
        requireView().findViewById<View>(ViewIds.v_user_profile)
            .findViewById<ImageView>(ViewIds.iv_title).run {
                setImageResource(R.mipmap.ic_user)
            }
        requireView().findViewById<View>(ViewIds.v_contact).findViewById<ImageView>(ViewIds.iv_title)
            .run {
                setImageResource(R.mipmap.ic_contact)
            }
        requireView().findViewById<View>(ViewIds.v_change_my_phone)
            .findViewById<ImageView>(ViewIds.iv_title).run {
                setImageResource(R.mipmap.ic_contact)
            }
        // Hides iv_title in all eight rows, including v_permission_back, account_manage and
        // account_and_safe, which get no icon above.
        requireView().findViewById<View>(ViewIds.v_society).findViewById<ImageView>(ViewIds.iv_title)
            .run {
                isVisible = false
            }
        requireView().findViewById<View>(ViewIds.v_privacy).findViewById<ImageView>(ViewIds.iv_title)
            .run {
                isVisible = false
            }
        requireView().findViewById<View>(ViewIds.v_user_profile)
            .findViewById<ImageView>(ViewIds.iv_title).run {
                isVisible = false
            }
        requireView().findViewById<View>(ViewIds.v_contact).findViewById<ImageView>(ViewIds.iv_title)
            .run {
                isVisible = false
            }
        requireView().findViewById<View>(ViewIds.v_permission_back)
            .findViewById<ImageView>(ViewIds.iv_title).run {
                isVisible = false
            }
        requireView().findViewById<View>(ViewIds.account_manage).findViewById<ImageView>(ViewIds.iv_title)
            .run {
                isVisible = false
            }
        requireView().findViewById<View>(ViewIds.v_change_my_phone)
            .findViewById<ImageView>(ViewIds.iv_title).run {
                isVisible = false
            }
        requireView().findViewById<View>(ViewIds.account_and_safe)
            .findViewById<ImageView>(ViewIds.iv_title).run {
                isVisible = false
            }
        // This row takes its text from getString, while the other rows pass the resource id
        // through StringManifest.toXmlString.
        requireView().findViewById<View>(ViewIds.account_manage).findViewById<TextView>(ViewIds.tv_title)
            .run {
                setText(getString(R.string.account_manage))
            }
        requireView().findViewById<View>(ViewIds.v_society).findViewById<TextView>(ViewIds.tv_title)
            .run {
                this.text = StringManifest.toXmlString(R.string.society)
            }
        requireView().findViewById<View>(ViewIds.v_privacy).findViewById<TextView>(ViewIds.tv_title)
            .run {
                this.text = StringManifest.toXmlString(R.string.privacy)
            }
        requireView().findViewById<View>(ViewIds.v_user_profile)
            .findViewById<TextView>(ViewIds.tv_title).run {
                this.text = StringManifest.toXmlString(R.string.user_agreement)
            }
        requireView().findViewById<View>(ViewIds.v_contact).findViewById<TextView>(ViewIds.tv_title)
            .run {
                this.text = StringManifest.toXmlString(R.string.contact_us)
            }
        requireView().findViewById<View>(ViewIds.v_permission_back)
            .findViewById<TextView>(ViewIds.tv_title).run {
                this.text = StringManifest.toXmlString(R.string.system_profile_manage)
            }
        requireView().findViewById<View>(ViewIds.v_change_my_phone)
            .findViewById<TextView>(ViewIds.tv_title).run {
                this.text = StringManifest.toXmlString(R.string.change_phone_number)
            }
        requireView().findViewById<View>(ViewIds.account_and_safe)
            .findViewById<TextView>(ViewIds.tv_title).run {
                this.text = StringManifest.toXmlString(R.string.account_and_safe)
            }
        // openUrl receives the URL resource and then the row title, both resolved at click time.
        requireView().findViewById<View>(ViewIds.v_society).setOnSingleClickListener {
            CommonUtil.openUrl(
                requireContext(),
                getString(R.string.regulate_web),
                getString(R.string.society)
            )
        }
        requireView().findViewById<View>(ViewIds.v_privacy).setOnSingleClickListener {
            CommonUtil.openUrl(
                requireContext(),
                getString(R.string.privacy_web),
                getString(R.string.privacy)
            )
        }
        requireView().findViewById<View>(ViewIds.v_user_profile).setOnSingleClickListener {
            CommonUtil.openUrl(
                requireContext(),
                getString(R.string.agreement_web),
                getString(R.string.user_agreement)
            )
        }
        requireView().findViewById<View>(ViewIds.v_contact).setOnSingleClickListener {
            startActivity(Intent(requireContext(), ContactActivity::class.java))
        }
        requireView().findViewById<View>(ViewIds.v_permission_back).setOnSingleClickListener {
            startActivity(Intent(requireContext(), CallbackPermissionActivity::class.java))
        }
        // The logout button only opens the confirmation; doLogout runs if the user confirms.
        requireView().findViewById<TextView>(ViewIds.tv_logout).setOnSingleClickListener {
            launchLogoutDialog()
        }
        // Searched from the root view rather than a row, so findViewById returns the first
        // tv_title in the hierarchy. It uses a plain click listener, not the single-click one, so
        // rapid repeated taps all count.
        requireView().findViewById<TextView>(ViewIds.tv_title).setOnClickListener {
            onDevTapped()
        }
        requireView().findViewById<View>(ViewIds.account_manage).setOnSingleClickListener {
            Routers.toAccountManage(context)
        }
        requireView().findViewById<View>(ViewIds.account_and_safe).setOnSingleClickListener {
            Routers.toAccountSafeActivity(
                requireContext()
            )
        }
        requireView().findViewById<View>(ViewIds.v_change_my_phone).setOnSingleClickListener {
            Routers.toPhoneChangeActivity(
                requireContext()
            )
        }
        // The observer is bound to this fragment's view lifecycle. The event payload is ignored and
        // always leads to doLogout.
        LiveEventBus.get().with("KEY_LOGOUT_CURRENT_ACCOUNT")
            .observe(viewLifecycleOwner, ::onLogoutEvent)
    }

    // Tapping the title tapThreshold times within delayMillis turns on dev mode
    private fun onDevTapped() {
        tapCount++
        if (pendingJob == null) {
            // Runs on Dispatchers.Main, so tapCount and pendingJob are only changed on the main
            // thread. Example: the first tap at t=0 starts the timer, and taps 2 to 10 before
            // t=5000 ms reach tapThreshold. If only 7 taps land by then, tapCount goes back to 0
            // and the next tap opens a new window.
            pendingJob = CoroutineScope(Dispatchers.Main).launch {
                delay(delayMillis)
                tapCount = 0
                pendingJob = null
            }
        }
        // Every further tap in the same window, at 10 or more, repeats these steps. The flag goes
        // into both DevConfig and KVPrefs under "KEY_DEV_MODE". tv_dev gets its click listener
        // only here, so it does nothing until this point is reached.
        if (tapCount >= tapThreshold) {
            DevConfig.isDevMode = true
            KVPrefs.putBoolean("KEY_DEV_MODE", true)
            showToast("BINGO!")
            requireView().findViewById<TextView>(ViewIds.tv_dev).run {
                setOnSingleClickListener {
                    Routers.toDev()
                }
            }
        }
    }

    /**
     * Has the observer's signature so it can be passed as a method reference; the payload is never
     * read.
     */
    private fun onLogoutEvent(any: Any?) {
        doLogout()
    }

    private fun launchLogoutDialog() {
        // The account query runs on Dispatchers.Default. The fragment may be detached or have
        // saved its state before the result comes back, and showNow would then throw, so the
        // isAdded/isStateSaved check skips the dialog in that case.
        CoroutineScope(Dispatchers.Default).launch {
            val accountList =
                MainApplication.requireInstance().database2.accountDao().getAllQuery()
            withContext(Dispatchers.Main) {
                if (!isAdded || isStateSaved) return@withContext
                ConfirmDialog().run {
                    title = StringManifest.toXmlString(R.string.logout_desc)
                    // More than one stored account adds the multi-account topic line. For example,
                    // 2 accounts show the topic and 1 account does not.
                    if (accountList.size > 1) {
                        topicVisible = true
                        topicName = this@UserSettingsMoreFragment.getString(R.string.multi_account_logout)
                    }
                    // onResult receives a Boolean; false closes the dialog without logging out.
                    onResult = {
                        if (it) {
                            doLogout()
                        }
                    }
                    this.showNow(this@UserSettingsMoreFragment.childFragmentManager, "")
                }
            }
        }
    }

    /**
     * Public and reachable from both the dialog and the bus event. The delete runs before the
     * re-query, so the list it reads no longer holds the current account. Example: accounts A
     * (current) and B leave [B], so the app switches to B; A alone leaves an empty list, so the
     * user is logged out and sent to login.
     */
    fun doLogout() {
        CoroutineScope(Dispatchers.Default).launch {
            MainApplication.requireInstance().database2.accountDao()
                .delete(AccountManager.getCurrentUserInfo().userId)
            val accountList =
                MainApplication.requireInstance().database2.accountDao().getAllQuery()
            if (accountList.isEmpty()) {
                TrendLog.i("TAG", "退出登录，没有其他账户")
                withContext(Dispatchers.Main) {
                    AccountManager.logout()
                    val intent = Intent(MainApplication.requireInstance(), LoginActivity::class.java)
                    // NEW_TASK is needed because the start comes from the application context.
                    // CLEAR_TASK drops the task's existing activities, so Back cannot return to
                    // this page.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    MainApplication.requireInstance().startActivity(intent)
                }
            } else {
                // 如果还存在账户，那么切换到某一个账户
                withContext(Dispatchers.Main) {
                    // Picks index 0, whichever row getAllQuery returns first, so the account
                    // chosen depends on that query's ordering.
                    AccountManager.switchAccount(accountList[0])
                }
            }
        }
    }
}
