/*
 * Builds a contact and account screen from six reused row layouts whose clicks all go through
 * onClick. Those clicks open a website, an email app or an account-cancellation web page, or log
 * out. The activity also observes the CancellationViewModel request result: success shows a toast
 * and runs doLogout, failure shows the error. doLogout deletes the current account from the local
 * database on an IO coroutine. Then, on the main thread, it either logs out and restarts at
 * LoginActivity in a fresh task or switches to the first remaining account.
 */
package com.valtemex.melody.ui.user.settings

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.api.DevConfig
import app.ui.base.BaseActivity2
import app.ui.user.settings.CancellationViewModel
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.ui.login.LoginActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.router.Routers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactActivity : BaseActivity2(), View.OnClickListener {

    /**
     * Nullable and assigned in doInit, so the observer registration uses safe calls.
     */
    private var viewModel: CancellationViewModel? = null

    override fun doInit() {
        setFitSystemForTheme(false)
        super.doInit()
        fitNightMode()
        val backView = findViewById<ImageView>(R.id.iv_back)
        backView.setOnSingleClickListener { finishAfterTransition() }
        // The provider is scoped to this activity, so the same ViewModel instance is returned
        // across configuration changes.
        viewModel = ViewModelProvider(this)[CancellationViewModel::class.java]
        // The observer is bound to this activity's lifecycle and only receives results while it is
        // active.
        viewModel?.requestLiveData?.observe(this, { ret ->
            if (ret.isSuccess) {
                showToast(
                    StringManifest.toXmlString(R.string.cancel_success_and_come_back)
                )
                doLogout()
            } else {
                showErrorToast(ret.exception)
            }
        })
        // Each row is an included layout with the same child ids (tv_title, tv_desc, view_line),
        // so children are looked up on the row view, not the activity.
        val webSiteView = findViewById<View>(R.id.v_website)
        val emailView = findViewById<View>(R.id.v_email)
        val phoneView = findViewById<View>(R.id.v_phone)
        val reportView = findViewById<View>(R.id.v_report)
        val userView = findViewById<View>(R.id.v_user_info)
        val backCall = findViewById<View>(R.id.v_call_back)
        webSiteView.findViewById<TextView>(R.id.tv_title).text = getString(R.string.our_site)
        emailView.findViewById<TextView>(R.id.tv_title).text = getString(R.string.our_email)
        // The phone row is titled as account cancellation, and its click opens the cancellation
        // web page rather than a dialer.
        phoneView.findViewById<TextView>(R.id.tv_title).text = getString(R.string.cancel_account)
        reportView.findViewById<TextView>(R.id.tv_title).text = getString(R.string.report_user_info_save)
        userView.findViewById<TextView>(R.id.tv_title).text = getString(R.string.report_lawful_info)
        backCall.findViewById<TextView>(R.id.tv_title).text = getString(R.string.call_back_info)
        backCall.findViewById<View>(R.id.view_line).visibility = View.GONE

        webSiteView.findViewById<TextView>(R.id.tv_desc).text = getString(R.string.with_website)
        emailView.findViewById<TextView>(R.id.tv_desc).text = getString(R.string.with_email)
        // The report and user rows reuse the email description. The phone and call-back rows keep
        // whatever description their layout defines.
        reportView.findViewById<TextView>(R.id.tv_desc).text = getString(R.string.with_email)
        userView.findViewById<TextView>(R.id.tv_desc).text = getString(R.string.with_email)

        // All six rows share this activity as their click listener, and onClick tells them apart
        // by view.
        webSiteView.setOnSingleClickListener(this)
        emailView.setOnSingleClickListener(this)
        reportView.setOnSingleClickListener(this)
        userView.setOnSingleClickListener(this)
        phoneView.setOnSingleClickListener(this)
        backCall.setOnSingleClickListener(this)
        phoneView.findViewById<View>(R.id.view_line).visibility = View.GONE
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_contact
    }

    override fun getTitleText(): String {
        return "ContactActivity"
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun onClick(button: View?) {
        when (button) {
            // Each branch looks up the row again and matches it by equality against the clicked
            // view. A null or unmatched view falls through to the empty else.
            findViewById<View>(R.id.v_website) -> {
                CommonUtil.openUrl(this, getString(R.string.with_website),"")
            }
            findViewById<View>(R.id.v_email) -> {
                CommonUtil.openEmail(this,getString(R.string.with_email))
            }
            findViewById<View>(R.id.v_user_info) -> {
                CommonUtil.openEmail(this,getString(R.string.with_email))
            }
            findViewById<View>(R.id.v_report) -> {
                CommonUtil.openEmail(this,getString(R.string.with_email))
            }
            findViewById<View>(R.id.v_phone) -> {
                // The debug flag only chooses between the test and production host for the same
                // page and title.
                if (DevConfig.isDebugService)
                    Routers.toDataWebView(this, "http://test.service.example/unsubscribe/reason", "注销账号")
                else
                    Routers.toDataWebView(this, "https://www.service.example/unsubscribe/reason", "注销账号")
            }
            // The call-back row logs out directly, without going through the cancellation request.
            findViewById<View>(R.id.v_call_back)->{
                doLogout()
            }
            else -> {

            }
        }
    }

    private fun doLogout() {
        // This scope is not tied to the activity lifecycle, so the deletion and account switch
        // continue after the activity finishes.
        CoroutineScope(Dispatchers.IO).launch {
            // The current account is deleted before the list is read, so accountList holds only
            // the other stored accounts.
            MainApplication.requireInstance().database2.accountDao().delete(AccountManager.getCurrentUserInfo().userId)
            val accountList =  MainApplication.requireInstance().database2.accountDao().getAllQuery()
            if (accountList.isEmpty()) {
                TrendLog.i("TAG","退出登录，没有其他账户")
                // AccountManager changes and starting an activity are done on the main thread.
                withContext(Dispatchers.Main) {
                    AccountManager.logout()
                    val intent = Intent(applicationContext, LoginActivity::class.java)
                    // Clearing the task removes this screen and the rest of the back stack, so
                    // back does not return to the logged-out session.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            } else {
                withContext(Dispatchers.Main) {
                    // The first row returned by getAllQuery becomes the active account, so the
                    // query's ordering decides which account is chosen.
                    AccountManager.switchAccount(accountList[0])
                }
            }
        }
    }

}
