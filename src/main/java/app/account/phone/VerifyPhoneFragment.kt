/*
 * Drives a phone-verification screen: the user enters a phone number, requests a code through
 * LoginViewModel, then submits the code to verify the current phone number. A successful code
 * request, seen in observeViewModel, shows the code field and starts a once-per-second countdown
 * on handler, which brings the request button back as "resend" when it reaches zero. doVerify
 * sends the typed code in a coroutine and, on success, asks the hosting ChangePhoneNumberActivity
 * to show the token step. A region picked in ChooseCountryCodeActivity returns through
 * onActivityResult and goes with later code requests, and onDestroyView drops pending ticks and
 * the verify job.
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
import app.ui.base.BaseFragment
import app.login.viewmodel.LoginViewModel
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.VerificationCodeBody
import com.valtemex.melody.ui.login.ChooseCountryCodeActivity
import com.valtemex.melody.ui.phone_number.ChangePhoneNumberActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.weiget.ShadowButton3D
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 描述:输入验证码fragment
 */
class VerifyPhoneFragment : BaseFragment() {
    /**
     * Created in onViewReady; the nullable type lets the ?. calls skip work before then.
     */
    private var viewModel: LoginViewModel? = null

    /**
     * True only while the code field holds exactly codeLength characters; read by
     * enableLoginButton.
     */
    private var codeFilled = false
    /**
     * Counts taps on the request-code button.
     */
    var clickCount = 0
    private val tag = LoginManualFragment::class.java.simpleName

    /**
     * A 4-character entry sets codeFilled; 3 or 5 characters clear it.
     */
    val codeLength = 4

    /**
     * Sent as the region with each code request; replaced by updateRegionCode after a country is
     * chosen.
     */
    var regionCode = "+86"

    var onFinished : () -> Unit = {}

    override fun getLayoutId(): Int = R.layout.fragment_login_verify

    override fun getPageName(): String  = "ChangeLoginFragment"

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs the
     * fragment, so countdown ticks run on that thread.
     */
    private val handler = Handler()

    /**
     * Holds the current verify request so a new tap or onDestroyView can cancel it.
     */
    private var verifyJob: Job? = null

    // 总倒计时时间（秒）
    private val totalCountdown = 60

    // 剩余时间（秒）
    private var remainingSeconds = totalCountdown

    var mode:Int = 1

    override fun onViewReady(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        setupStatusBar()
        observeViewModel()
        // The request button starts disabled until the phone watcher sees a number that
        // CommonUtil.isMobileNO accepts.
        requireView().findViewById<TextView>(ViewIds.tv_get_access_token).isEnabled = false
        requireView().findViewById<TextView>(ViewIds.tv_get_access_token).isSelected = false
        requireView().findViewById<TextView>(ViewIds.tv_get_access_token).setOnSingleClickListener {
            // Each tap requests a code with type 2, regionCode and the typed phone number (empty
            // text if the field is null); the answer arrives in observeViewModel.
            clickCount++
            viewModel?.getVerificationCode(2, regionCode, requireView().findViewById<EditText>(ViewIds.et_phone)?.text?.toString() ?: "")
        }
        // The cast requires the host to be ChangePhoneNumberActivity; any other host throws
        // ClassCastException.
        requireView().findViewById<ImageView>(ViewIds.iv_back).setOnSingleClickListener {
            (requireContext()as ChangePhoneNumberActivity).showStepTwoFragment()
        }
        requireView().findViewById<View>(ViewIds.region_click_view).setOnSingleClickListener {
            val intent = Intent(requireContext(), ChooseCountryCodeActivity::class.java)
            intent.putExtra("key_web_url", "http://region.example/country")
            // Request code 1002 is matched in onActivityResult to read the chosen region.
            startActivityForResult(intent, 1002)
        }
        requireView().findViewById<ShadowButton3D>(ViewIds.tv_login)
            .setOnSingleClickListener {
                doVerify()
            }
        requireView().findViewById<ImageView>(ViewIds.iv_delete)
            .setOnSingleClickListener {
                requireView().findViewById<EditText>(ViewIds.et_phone).setText("")
            }
        requireView().findViewById<EditText>(ViewIds.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                // The delete icon shows only while the phone field has non-blank text.
                requireView().findViewById<ImageView>(ViewIds.iv_delete).visibility = if (text.isBlank()) View.GONE else View.VISIBLE
                // One validity flag sets both enabled and selected, so the button's look and
                // behaviour stay in step.
                val isValid = CommonUtil.isMobileNO(text)
                requireView().findViewById<TextView>(ViewIds.tv_get_access_token).isEnabled = isValid
                requireView().findViewById<TextView>(ViewIds.tv_get_access_token).isSelected = isValid
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        requireView().findViewById<EditText>(ViewIds.et_access_token).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                codeFilled = (s?.toString() ?: "").length == codeLength
                enableLoginButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Only clickability follows codeFilled; alpha is set to 1.0 in both cases, so the look does
     * not change.
     */
    private fun enableLoginButton() {
        requireView().findViewById<ShadowButton3D>(ViewIds.tv_login).run {
            isClickable = codeFilled
            alpha = 1.0f
        }
    }

    // 启动计时器
    private fun startCountdown() {
        // Each tick runs one second later and schedules the next by calling startCountdown again.
        // Starting from 60, the first tick shows 59; after 60 ticks remainingSeconds is 0, so the
        // 61st tick hides the timer, shows "resend", resets to 60 and stops rescheduling.
        handler.postDelayed({
            // Returning here without rescheduling ends the tick chain.
            if (this.isDetached) {
                return@postDelayed
            }
            if (remainingSeconds == 0) {
                // 时间到，恢复按钮
                requireView().findViewById<TextView>(ViewIds.tv_timer).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.tv_get_access_token).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_get_access_token).text = StringManifest.toXmlString(R.string.resend)
                remainingSeconds = totalCountdown
            } else {
                // 更新剩余秒数
                remainingSeconds--
                requireView().findViewById<TextView>(ViewIds.tv_timer).text =
                    StringManifest.toXmlString(R.string.verification_count_down, remainingSeconds)
                startCountdown() // 继续倒计时
            }
        }, 1000)
    }

    /**
     * Cancels any earlier verify job, so only the latest tap's request can show a result. The
     * Main-dispatcher scope is not tied to the view lifecycle, so onDestroyView cancels the job
     * itself.
     */
    private fun doVerify() {
        verifyJob?.cancel()
        verifyJob = CoroutineScope(Dispatchers.Main).launch {

            // runCatching wraps the network call and dataConvert. Any failure other than
            // cancellation shows a failure toast, and any failure or a null result leaves the
            // coroutine early.
            val result = runCatching {
                RequestManager.getInstance().apiService
                    .verifyCurrentPhoneNumber(
                        VerificationCodeBody(
                            2,
                            requireView().findViewById<EditText>(ViewIds.et_access_token).text.toString()
                        )
                    ).dataConvert()
            }
                .onFailure { if (it !is CancellationException) showToast("手机号验证失败") }
                .getOrNull() ?: return@launch

            // Success needs both isSuccess and a non-null result; its value is handed to the
            // host's token step.
            if (result.isSuccess && result.result != null) {
               val tokenValue = result.result ?: return@launch
                showToast("手机号验证成功")
                (requireContext() as ChangePhoneNumberActivity).showTokenFragment(tokenValue.value)
            } else {
                showToast("手机号验证失败")
            }

        }
    }



    private fun observeViewModel() {
        // Observed with the fragment itself as lifecycle owner.
        viewModel?.verificationCodeResult?.observe(this) {
            if (it.isSuccess) {
                showToast(getString(R.string.get_verification_success))
                // After a successful request the timer replaces the request button, and the code
                // field is shown and focused.
                startCountdown()
                requireView().findViewById<TextView>(ViewIds.tv_timer).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_get_access_token).visibility = View.GONE
                requireView().findViewById<EditText>(ViewIds.et_access_token).run {
                    visibility = View.VISIBLE
                    requestFocus()
                }
            } else {
                // Shows the exception's message when there is one, otherwise the generic failure
                // string.
                showToast(it.exception?.message ?: getString(R.string.get_verification_fail))
            }
        }
    }

    /**
     * Keeps the value sent with requests and the shown region label the same.
     */
    private fun updateRegionCode(code: String) {
        regionCode = code
        requireView().findViewById<TextView>(ViewIds.tv_86).text = code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 1002 is handled; a missing extra falls back to "+86".
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            val code = data?.getStringExtra("KEY_REGION_CODE") ?: "+86"
            TrendLog.d("region", "onActivityResult:这里获取到的code=$code")
            updateRegionCode(code)
        }
    }

    override fun onDestroyView() {
        // 移除所有未完成的倒计时任务
        handler.removeCallbacksAndMessages(null)
        verifyJob?.cancel()
        super.onDestroyView()
    }

}
