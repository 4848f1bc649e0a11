/*
 * Runs the phone check in a password-change flow: the user enters a phone number, requests a code,
 * types the 4-character code, and the code is sent to the server, whose returned value is handed
 * to the hosting PasswordChangeActivity. onViewReady wires every listener and the ViewModel
 * observer. A number passing CommonUtil.isMobileNO enables the request control, a confirmed send
 * starts a 60-second countdown driven by a Handler, and only a full-length code makes the login
 * button clickable. The region code defaults to "+86" and is replaced by the country picker's
 * result (request 1002), while onDestroyView clears pending countdown ticks.
 */
package app.user.password.verify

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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.avatar.LoginManualFragment
import app.login.viewmodel.LoginViewModel
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.VerificationCodeBody
import com.valtemex.melody.ui.login.ChooseCountryCodeActivity
import com.valtemex.melody.ui.user.password_change.PasswordChangeActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.weiget.ShadowButton3D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VerifyPhonePwdFragment : BaseFragment() {
    private val tag = LoginManualFragment::class.java.simpleName

    private var viewModel: LoginViewModel? = null
    var clickCount = 0
    /**
     * This is the exact length the code field must reach before verification can be tapped; any
     * other length, shorter or longer, disables the button.
     */
    val codeLength = 4
    private var codeComplete = false
    var regionCode = "+86"
    var step  = 1
    var onCountdownDone: () -> Unit = {}
    /**
     * The handler is bound to the looper of the thread that constructs the fragment. Every
     * countdown tick is posted through it, and onDestroyView drops all of its pending posts.
     */
    private val handler = Handler()
    private val countdownTotal = 60
    /**
     * countdownLeft starts at the total and is reset to it when the countdown ends, so a resend
     * counts down from 60 again.
     */
    private var countdownLeft = 60

    override fun getLayoutId() = R.layout.fragment_login_verify
    override fun getPageName() = "ChangeLoginFragment"

    private fun enableLoginButton() {
        val btn = requireView().findViewById<ShadowButton3D>(ViewIds.tv_login)
        btn.setClickable(true)
        btn.setAlpha(1.0f)
    }

    /* ───────── 验证码倒计时 ───────── */

    private fun scheduleCountdownTick() {
        // The countdown keeps going only because tickCountdown reposts itself through this method
        // after each decrement.
        handler.postDelayed({ tickCountdown() }, 1000)
    }

    private fun tickCountdown() {
        // This stops the chain once the fragment is detached.
        if (isDetached) return
        // Starting from 60, the first tick shows 59 and the display reaches 0 after 60 ticks. The
        // next tick, about 61 seconds in, hides the timer, shows the resend control and resets the
        // counter without rescheduling.
        if (countdownLeft == 0) {
            requireView().findViewById<TextView>(ViewIds.tv_timer).visibility = View.GONE
            val tvGetAccessToken = requireView().findViewById<TextView>(ViewIds.tv_get_access_token)
            tvGetAccessToken.visibility = View.VISIBLE
            tvGetAccessToken.setText(StringManifest.toXmlString(R.string.resend))
            countdownLeft = countdownTotal
        } else {
            countdownLeft--
            requireView().findViewById<TextView>(ViewIds.tv_timer).text = StringManifest.toXmlString(R.string.verification_count_down, countdownLeft)
            scheduleCountdownTick()
        }
    }

    private fun doVerify() {
        // A fresh Main-dispatcher scope is created per call and is not tied to the fragment
        // lifecycle, so the isAdded checks below guard UI work after the response arrives.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                // The constant 3 is the same value passed to getVerificationCode in onViewReady.
                // Only the typed code is sent here, not the phone number.
                val body = VerificationCodeBody(
                    3,
                    requireView().findViewById<EditText>(ViewIds.et_access_token).text.toString(),
                )
                RequestManager.getInstance().apiService.verifyCurrentPhoneNumber(body).dataConvert()
            }.onSuccess { res ->
                if (!isAdded) return@onSuccess
                // Success needs both the flag and a non-null result. requireContext is cast to
                // PasswordChangeActivity, which throws ClassCastException if the fragment is
                // hosted by any other activity.
                if (res.isSuccess && res.result != null) {
                    showToast("手机号验证成功")
                    val ctx = requireContext() as PasswordChangeActivity;
                    ctx.addFragmentWithToken(res.result!!.value)
                } else {
                    showToast("手机号验证失败")

                }
            }.onFailure {
                // Exceptions from the request or from dataConvert are caught by runCatching and
                // show the same failure toast.
                if (isAdded) showToast("手机号验证失败")
            }
        }
    }
    /* ───────── ViewModel 回调 ───────── */

    private fun observeSendCode() {
        // This observes with the fragment itself as lifecycle owner. Starting the countdown,
        // hiding the request control and revealing the code field happen only after the server
        // confirms the send.
        viewModel?.verificationCodeResult?.observe(this, Observer { result ->
            if (result.isSuccess) {
                showToast(getString(R.string.get_verification_success))
                scheduleCountdownTick()
                requireView().findViewById<TextView>(ViewIds.tv_timer).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_get_access_token).visibility = View.GONE

                val etInput =  requireView().findViewById<EditText>(ViewIds.et_access_token)
                etInput.visibility = View.VISIBLE
                etInput.requestFocus()

            } else {
                // The exception's message is preferred, and the generic string is used only when
                // there is none.
                val msg = result.exception?.message
                    ?: getString(R.string.get_verification_fail)
                showToast(msg)
            }
        })
    }

    private fun applyRegionCode(code: String) {
        regionCode = code
        requireView().findViewById<TextView>(ViewIds.tv_86).setText(regionCode)
    }

    /* ───────── BaseFragment ───────── */

    override fun onViewReady(savedInstanceState: Bundle?) {
        // The ViewModel must exist before observeSendCode runs, because that method reads
        // viewModel and would observe nothing if it were still null.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        setupStatusBar()
        observeSendCode()
        val tvGetAccessToken = requireView().findViewById<TextView>(ViewIds.tv_get_access_token)
        // The control stays disabled until the phone watcher below sees a number that passes
        // CommonUtil.isMobileNO.
        tvGetAccessToken.isEnabled = false
        tvGetAccessToken.isSelected = false
        // The request sends the current regionCode and phone text; a missing phone field yields an
        // empty string.
        tvGetAccessToken.setOnSingleClickListener {
            clickCount++
            viewModel?.getVerificationCode(3, regionCode, requireView().findViewById<EditText>(ViewIds.et_phone)?.text?.toString() ?: "")
        }
        // Back calls addFragmentWithToken with no argument, unlike a successful verify, which
        // passes the server's value.
        requireView().findViewById<ImageView>(ViewIds.iv_back).setOnSingleClickListener { (requireContext() as PasswordChangeActivity).addFragmentWithToken() }

        requireView().findViewById<View>(ViewIds.region_click_view).setOnSingleClickListener {
            val intent = Intent(requireContext(), ChooseCountryCodeActivity::class.java)
            intent.putExtra("key_web_url", "http://app.example/country")
            // Request code 1002 ties this launch to the matching branch in onActivityResult.
            this@VerifyPhonePwdFragment.startActivityForResult(intent, 1002)
        }

        requireView().findViewById<ShadowButton3D>(ViewIds.tv_login).setOnSingleClickListener { doVerify() }
        requireView().findViewById<ImageView>(ViewIds.iv_delete).setOnSingleClickListener { requireView().findViewById<EditText>(ViewIds.et_phone)?.setText("") }

        requireView().findViewById<EditText>(ViewIds.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val value = s?.toString().orEmpty()
                // The clear icon shows only for non-blank text. The request control's enabled and
                // selected states both follow the phone check, so deleting a character can disable
                // it again.
                requireView().findViewById<ImageView>(ViewIds.iv_delete).visibility = if (value.isBlank()) View.GONE else View.VISIBLE
                val isPhoneLegal = CommonUtil.isMobileNO(value)
                requireView().findViewById<TextView>(ViewIds.tv_get_access_token).isEnabled = isPhoneLegal
                requireView().findViewById<TextView>(ViewIds.tv_get_access_token).isSelected = isPhoneLegal

            }
        })
        requireView().findViewById<EditText>(ViewIds.et_access_token)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // With codeLength 4, typing "123" keeps the button unclickable and "1234" enables
                // it; a fifth character disables it again.
                val legal = (s?.toString().orEmpty()?.length ?: 0) == codeLength
                codeComplete = legal
                if (legal) enableLoginButton() else requireView().findViewById<ShadowButton3D>(ViewIds.tv_login).setClickable(false)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            // A missing extra falls back to "+86", the same default regionCode starts with.
            val code = data?.getStringExtra("KEY_REGION_CODE") ?: "+86"
            TrendLog.d("region", "onActivityResult:这里获取到的code=$code")
            applyRegionCode(code)
        }
    }
    override fun onDestroyView() {
        // Removing every callback stops the countdown chain, so no later tick calls requireView on
        // a destroyed view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

}
