/*
 * Runs the step that moves the account to a new phone number. The user types a number, picks a
 * region code through a country-picker activity, asks the LoginViewModel for a verification code,
 * types that code and submits it to the update-phone API together with the token passed in the
 * arguments. A successful code request starts a Handler-driven countdown that hides the request
 * button until it runs out. The phone and code text watchers gate the two buttons, while
 * `regionCode`, `tokenComplete` and `countdownLeft` carry state between callbacks. The back button
 * and one error code hand control back to the hosting ChangePhoneNumberActivity, so that activity
 * must host this fragment.
 */
package app.account.phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.avatar.LoginManualFragment
import app.login.viewmodel.LoginViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.PhoneChangeBody
import com.valtemex.melody.ui.login.ChooseCountryCodeActivity
import com.valtemex.melody.ui.phone_number.ChangePhoneNumberActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.weiget.ShadowButton3D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChangeLoginFragment : BaseFragment() {
    /**
     * Assigned in onViewReady; until then every `?.` call on it does nothing.
     */
    private var viewModel: LoginViewModel? = null
    /**
     * Read from the "KEY_TOKEN" argument, empty when absent, and sent unchanged in the
     * PhoneChangeBody with the typed code.
     */
    var token = ""
    var callback: () -> Unit = { }
    private val TAG = LoginManualFragment::class.java.simpleName
    /**
     * The code counts as complete only at exactly this length, so 3 or 5 characters leave the
     * submit button unclickable.
     */
    val codeLength = 4

    var clickCount = 0
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the fragment; every countdown tick goes through it.
     */
    private val handler = Handler()
    var step = 1//步骤

    private val countdownTotal = 60 // 总计时秒数
    /**
     * Counts down from countdownTotal and is reset to it when it reaches zero, so each new code
     * request starts a full countdown.
     */
    private var countdownLeft = countdownTotal // 剩余秒数

    /**
     * Default until the country picker returns a code; used both for the code request and for the
     * final submission.
     */
    var regionCode = "+86"

    private var tokenComplete = false

    override fun getLayoutId(): Int = com.pelroza.space.R.layout.fragment_login_change

    override fun getPageName(): String = "ChangeLoginFragment"


    override fun onViewReady(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        token = arguments?.getString("KEY_TOKEN", "") ?: ""

        setupStatusBar()
        observeVerification()
        // The request button starts disabled; only the phone watcher below enables it, once
        // CommonUtil.isMobileNO accepts the text.
        requireView().findViewById<TextView>(R.id.tv_get_access_token).apply {
            this.isEnabled = false
            this.isSelected = false
        }


        requireView().findViewById<TextView>(R.id.tv_get_access_token).setOnSingleClickListener {
            clickCount +=1
            val phone = requireView().findViewById<EditText>(R.id.et_phone)?.text?.toString() ?: ""
            // The result is not handled here; it arrives through the verificationCodeResult
            // observer set up in observeVerification.
            viewModel?.getVerificationCode(2, regionCode, phone)
        }

        requireView().findViewById<ImageView>(R.id.iv_back).setOnSingleClickListener {
            (requireContext() as ChangePhoneNumberActivity).showStepTwoFragment()
        }

        requireView().findViewById<View>(R.id.region_click_view).setOnSingleClickListener {
            val intent = Intent(requireContext(), ChooseCountryCodeActivity::class.java)
            intent.putExtra("key_web_url", "http://app.example/country")
            // Request code 1002 must match the check in onActivityResult, or the chosen region is
            // ignored.
            startActivityForResult(intent, 1002)
        }

        requireView().findViewById<ShadowButton3D>(R.id.tv_login).setOnSingleClickListener {
            submitPhoneChange()
        }

        requireView().findViewById<ImageView>(R.id.iv_delete).setOnSingleClickListener {
            requireView().findViewById<EditText>(R.id.et_phone).setText("")
        }

        requireView().findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The delete icon shows for any non-blank text, but the request button needs a number
            // that isMobileNO accepts.
            override fun afterTextChanged(s: Editable?) {
                val str = s?.toString() ?: ""
                requireView().findViewById<android.widget.ImageView>(R.id.iv_delete).visibility = if (str.isNotBlank()) View.VISIBLE else View.GONE
                val isPhoneNum = CommonUtil.isMobileNO(str)
                requireView().findViewById<TextView>(R.id.tv_get_access_token).apply {
                    this.isEnabled = isPhoneNum
                    this.isSelected = isPhoneNum
                }
            }
        })

        requireView().findViewById<EditText>(R.id.et_access_token).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val str = s?.toString() ?: ""
                // Re-evaluated on every edit, so deleting one digit from a complete code makes the
                // submit button unclickable again.
                tokenComplete = str.length == codeLength
                enableLoginButton()
            }
        })
    }

    /**
     * Only clickability follows tokenComplete; the button's alpha is set to fully opaque either
     * way.
     */
    private fun enableLoginButton() {
        requireView().findViewById<ShadowButton3D>(R.id.tv_login).apply {
            this.isClickable = tokenComplete
            this.alpha = 1f
        }
    }

    private fun startCountdown() {
        handler.postDelayed({
            countdownTick()
        }, 1000)
    }

    /**
     * One tick per second: starting from 60 the timer shows 59, 58 … 0, and the tick after 0 hides
     * the timer, brings back the request button labelled "resend" and resets the count, so about
     * 61 seconds pass in total.
     */
    private fun countdownTick() {
        if(isDetached) return
        if (countdownLeft == 0) {
            // 倒计时结束，恢复按钮状态
            requireView().findViewById<TextView>(R.id.tv_timer).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_get_access_token).apply {
                visibility = View.VISIBLE
                text = StringManifest.toXmlString(com.pelroza.space.R.string.resend)
            }
            countdownLeft = countdownTotal
        } else {
            // 更新秒数并设置下次倒计时的回调
            countdownLeft--
            requireView().findViewById<TextView>(R.id.tv_timer).text = StringManifest.toXmlString(com.pelroza.space.R.string.verification_count_down, countdownLeft)
            startCountdown()
        }
    }

    private fun submitPhoneChange() {
        val phone = requireView().findViewById<EditText>(R.id.et_phone).text.toString()
        val code = requireView().findViewById<EditText>(R.id.et_access_token).text.toString()
        // Runs on the main dispatcher, so the UI calls in the callbacks run on the main thread
        // while the suspending API call does not block it.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                RequestManager.getInstance().apiService.postUpdatePhone(PhoneChangeBody(regionCode, phone, token, code)).dataConvert()
            }.onSuccess {
                // The response can arrive after the fragment is removed, and requireContext would
                // then throw; this check skips all UI work in that case.
                if (!isAdded) return@onSuccess
                if (it.isSuccess) {
                    // Updates the cached user info so that screens reading maskedPhone show the
                    // new number without a reload.
                    AccountManager.currentUserInfo.maskedPhone = maskPhone(phone)
                    showToast("换绑手机号成功")
                    (requireContext() as BaseActivity2).finish()
                } else {
                    showErrorToast(it.exception)
                    // Only this exact error code sends the user back to step two; any other
                    // failure just shows the error toast and stays here.
                    if (it.exception?.errorCode == 303005) {
                        (requireContext() as ChangePhoneNumberActivity).showStepTwoFragment()
                    }
                }
            }.onFailure {
                // Exceptions thrown by the request or by dataConvert land here and are shown as a
                // toast, again only while the fragment is added.
                if (isAdded) showToast(it.message ?: it.toString())
            }
        }
    }

    private fun observeVerification() {
        viewModel?.run {
            // On success it starts the countdown, swaps the request button for the timer and
            // reveals the code field with focus; on failure it shows the exception message or a
            // generic failure string.
            verificationCodeResult?.observe(this@ChangeLoginFragment) { result ->
                if (result.isSuccess) {
                    showToast(getString(com.pelroza.space.R.string.get_verification_success))
                    startCountdown()
                    requireView().findViewById<TextView>(R.id.tv_timer).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_get_access_token).visibility = View.GONE
                    requireView().findViewById<EditText>(R.id.et_access_token).run {
                        this.visibility = View.VISIBLE
                        this.requestFocus()
                    }
                } else {
                    val errorMsg = result.exception?.message ?: getString(com.pelroza.space.R.string.get_verification_fail)
                    showToast(errorMsg)
                }
            }
        }
    }

    private fun updateRegionCode(regionCode: String) {
        this.regionCode = regionCode
        requireView().findViewById<TextView>(R.id.tv_86).text = regionCode
    }

    // Hides digits 4 to 7 of an 11-digit phone number
    fun maskPhone(phoneNum: String): String {
        // For example "13812345678" becomes "138****5678"; any length other than 11 is returned
        // unchanged.
        return if (phoneNum.length == 11) phoneNum.replaceRange(3..6, "****") else phoneNum
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1002) {
                // A successful result without the extra falls back to "+86".
                val regionCode = data?.getStringExtra("KEY_REGION_CODE") ?: "+86"
                TrendLog.d("region", "onActivityResult:这里获取到的code=$regionCode")
                updateRegionCode(regionCode)
            }
        }
    }

    override fun onDestroyView() {
        // Drops pending ticks so that no countdown callback calls requireView after the view is
        // gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()

    }
}
