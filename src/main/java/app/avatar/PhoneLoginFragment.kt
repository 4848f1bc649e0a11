/*
 * Logs a user in with a phone number, a country code and a four-character code, and reports the
 * outcome to the hosting screen through the onLoginResult callback. onViewReady must run first: it
 * creates the LoginViewModel, subscribes to its three result streams and wires every input
 * listener. Text watchers and the privacy checkbox keep codeComplete and the login button current.
 * The login button checks privacy consent, then submitLogin sends the phone, the processed code,
 * gender and countryCode to the view model. The observers store the returned account in
 * AccountManager and hand the status and spaceId back to the host.
 */
package app.avatar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CompoundButton

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.ui.login.ChooseCountryCodeActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.push.PushHelper
import com.valtemex.melody.utils.push.UMConfig
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.utils.tracking.TrackingType

import app.login.viewmodel.LoginViewModel
import app.user.password.verify.CodeSigner
import app.ui.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_password_login.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PhoneLoginFragment : BaseFragment() {

    private val logTag = LoginManualFragment::class.java.simpleName

    /**
     * Exact length a code must have to count as complete; shorter and longer input both leave
     * codeComplete false.
     */
    val codeLength = 4

    /**
     * Sent with every login request; starts as "+86" and is replaced only by showCountryCode after
     * the region picker returns.
     */
    var countryCode = "+86"

    /**
     * Written only by the code field's watcher and read by updateLoginButton.
     */
    private var codeComplete = false

    /**
     * Set by the host; called only when a login result has a non-null status and a non-empty
     * token, with spaceId possibly null.
     */
    var onLoginResult: (status: Int, spaceId: Long?) -> Unit = { _, _ -> }

    var onBackClick: () -> Unit = {}

    private var viewModel: LoginViewModel? = null

    private val handler = Handler()

    /**
     * Goes into the NUMBER tracking parameter of the verification-code success and error events.
     */
    var sourceType: Int = 0

    /**
     * Passed unchanged to pwdLogin as the gender of the account being logged in.
     */
    var gender: Int = 1

    /**
     * Must run once per view, after viewModel is assigned; if viewModel is null, the safe calls
     * skip all three subscriptions silently.
     */
    private fun observeViewModel() {
        viewModel?.verificationCodeResult?.observe(this, Observer {
            if (it.isSuccess) {
                showToast(
                    getString(R.string.get_verification_success)
                )
                trackVerificationCode(TrackingSource.LOGIN, sourceType)
                // The code field is shown and focused only after a code request succeeds, so the
                // user types into it next.
                et_access_token.visibility = View.VISIBLE
                et_access_token.requestFocus()
            } else {
                showToast(
                    it.exception?.message ?: getString(R.string.get_verification_fail)
                )
                // A missing exception or error code is reported as 0.
                trackVerificationError(sourceType, it.exception?.errorCode ?: 0)
            }
        })

        viewModel?.pwdLoginResult?.observe(this, Observer {
            val model = it.result
            Log.e("keke", "observeLiveData: 看看登录有没有到这里")
            if (it.isSuccess && it.result != null) {
                // The previous session is cleared before the new profile and token are stored, so
                // later reads see only the new account.
                with(AccountManager) {
                    logout()
                    val token = it.result?.token
                    it.result?.profile?.toUserInfo()?.let { userInfo ->
                        setCurrentUserInfo(userInfo)
                    }
                    setToken(token)
                    trackLoginSuccess()
                    val status = it.result?.status
                    // Both a status and a non-empty token are needed to go on; otherwise the user
                    // stays on this screen and sees a failure toast.
                    if (status != null && token != null && token.isNotEmpty()) {
                        onLoginResult(status, it.result?.profile?.spaceId)
                    } else {
                        TrendLog.d(
                            logTag,
                            "登录出错！token=${if (token.isNullOrEmpty()) token else "***"},status=$status"
                        )
                        showToast(getString(R.string.login_fail))
                    }
                }
            } else {
                showToast(
                    it.exception?.message ?: getString(R.string.login_fail)
                )
                TrackingHelper.event("verification_code_error_in_phone_login_page").track()
            }
        })

        // Handled the same way as pwdLoginResult: any change to the success or failure steps has
        // to be made in both observers.
        viewModel?.manualLoginResult?.observe(this, Observer {
            val model = it.result
            if (it.isSuccess && it.result != null) {
                with(AccountManager) {
                    logout()
                    val token = it.result?.token
                    it.result?.profile?.toUserInfo()?.let { userInfo ->
                        setCurrentUserInfo(userInfo)
                    }
                    setToken(token)
                    trackLoginSuccess()
                    val status = it.result?.status
                    if (status != null && token != null && token.isNotEmpty()) {
                        onLoginResult(status, it.result?.profile?.spaceId)
                    } else {
                        TrendLog.d(
                            logTag,
                            "登录出错！token=${if (token.isNullOrEmpty()) token else "***"},status=$status"
                        )
                        showToast(getString(R.string.login_fail))
                    }
                }
            } else {
                showToast(
                    it.exception?.message ?: getString(R.string.login_fail)
                )
                TrackingHelper.event("verification_code_error_in_phone_login_page").track()
            }
        })
    }

    /**
     * Flipping the checkbox fires its checked-change listener, so onPrivacyCheckChanged runs after
     * this as well.
     */
    private fun togglePrivacyCheck(view: View) {
        cb_privicy.isChecked = !cb_privicy.isChecked
        trackPrivacyClick()
    }

    private fun onPrivacyCheckChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            trackPrivacyClick()
            // The isSdkInitialized flag makes this block run only the first time consent is given
            // in the process; push setup moves to another thread so the UI thread doesn't block.
            if (!MainApplication.requireInstance().isSdkInitialized) {
                Log.e("keke", "genLoginPage:处理sdk初始化3")
                MainApplication.requireInstance().initSdk()
                initPushInBackground()
                MainApplication.requireInstance().isSdkInitialized = true
            }

            // When consent is given but no phone number has been typed yet, the method returns
            // before refreshing the login button.
            if(et_phone?.text.toString().isBlank()){
                return
            }
        }
        updateLoginButton()
    }

    private fun onPhoneFocusChanged(input: View, isFocus: Boolean) {
        if (isFocus) {
            TrackingHelper.event("enter_phone_number_in_phone_login_page").track()
        }
    }

    /**
     * Keeps the stored code and the label in step; the login request reads countryCode.
     */
    private fun showCountryCode(region: String) {
        countryCode = region
        tv_86.text = region
    }

    private fun setupPrivacyText() {
        val protocolClick =
            SpannableString(getString(R.string.login_privacy))
        // The offsets select characters 2 to 7 and characters 9 to 14 of the privacy string as two
        // separate tappable links. If the string resource is changed, these ranges must still fall
        // inside it.
        protocolClick.setSpan(
            UrlClickSpanCopy(
                requireContext(),
                getString(R.string.agreement_web),
                getString(R.string.user_agreement)
            ), 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        protocolClick.setSpan(
            UrlClickSpanCopy(
                requireContext(),
                getString(R.string.privacy_web),
                getString(R.string.privacy)
            ), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_privacy.text = protocolClick
        tv_privacy.highlightColor =
            MainApplication.requireInstance().resources.getColor(R.color.main_color_purple_694bff)
        // Without LinkMovementMethod the text view does not pass taps on to the click spans.
        tv_privacy.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun trackCountdown(time: Int) {
        TrackingHelper.event("countdown_in_phone_login_page")
            .addParams(TrackingKey.NUMBER, time)
            .track()
    }

    private fun trackVerificationCode(source: String, time: Int) {
        TrackingHelper.event(TrackingEvent.VERI_CODE_PHONE_LOGIN)
            .with(TrackingType.UM)
            .addParams(TrackingKey.NUMBER, time)
            .addParams(TrackingKey.SOURCE, source)
            .track()
    }

    private fun trackLoginSuccess() {
        TrackingHelper.event("request_login_success").addParams(TrackingKey.TYPE, 2).track()
    }

    private fun trackVerificationError(time: Int, code:Int) {
        TrackingHelper.event("verification_code_error_in_phone_login_page")
            .addParams(TrackingKey.NUMBER, time)
            .addParams(TrackingKey.ERROR_CODE, code)
            .track()
    }

    private fun trackPhoneFinished() {
        TrackingHelper.event("finish_phone_number_in_phone_login_page")
            .track()
    }

    private fun trackPrivacyClick() {
        TrackingHelper.event("click_privacy_in_login_page").addParams(TrackingKey.TYPE, 2)
            .track()
    }

    /**
     * Requires a valid mobile number, a complete code and privacy consent together.
     */
    private fun updateLoginButton() {
        if (CommonUtil.isMobileNO(et_phone.text.toString()) && codeComplete && cb_privicy.isChecked) {
            tv_login.isClickable = true
            tv_login.alpha = 1f
        } else {
            tv_login.isClickable = true
            tv_login.alpha = 1f
        }
    }

    /**
     * The phone format is checked here again, because the login click only checks privacy consent.
     */
    private fun submitLogin() {
        if (!CommonUtil.isMobileNO(et_phone.text.toString())) {
            showToast(getString(R.string.please_input_correct_phone))
            return
        }
        val originalPassword: String = et_access_token.text.toString()

        // The typed code is passed through CodeSigner.computeCode, and only that result is sent to
        // the view model.
        val encryptedPassword =
            CodeSigner.computeCode(
                originalPassword
            )

        viewModel?.pwdLogin(et_phone.text.toString(), encryptedPassword, gender, countryCode)
        // Both fields are named so the keyboard closes whichever of them has focus.
        KeyboardUtils.hideKeyBoard(requireContext(), et_access_token)
        KeyboardUtils.hideKeyBoard(requireContext(), et_phone)
    }


    /**
     * A plain thread with no lifecycle tie, so the setup keeps running if the fragment goes away.
     */
    private fun initPushInBackground() {
        Thread {
            initPushSdks()
        }.start()
    }

    private fun initPushSdks() {
        UMConfig.initUM()
        PushHelper.init(MainApplication.requireInstance().applicationContext)
    }

    fun isPrivacyChecked(): Boolean {
        return cb_privicy.isChecked
    }

    /**
     * Once onViewReady has wired the listener, setting the state here also runs
     * onPrivacyCheckChanged when the value changes.
     */
    fun setPrivacyChecked( checked: Boolean) {
        cb_privicy.isChecked = checked
    }

    override fun getLayoutId(): Int = R.layout.fragment_password_login

    override fun getPageName(): String = "LoginManualFragment"

    override fun onViewReady(savedInstanceState: Bundle?) {
        // The view model is scoped to this fragment, so the observers below see results only from
        // requests made here.
        viewModel = ViewModelProvider(this)[LoginViewModel::class.java]
        setupStatusBar()
        observeViewModel()
        Log.e("keke", "onInit: 带进来的男女性别为：$gender")
        setupPrivacyText()
        iv_back.setOnSingleClickListener {
            onBackClick()
        }

        ll_privacy.setOnClickListener { view -> togglePrivacyCheck(view) }

        // 点击修改
        region_click_view.setOnSingleClickListener {
            val intent = Intent(requireContext(), ChooseCountryCodeActivity::class.java)
            intent.putExtra("key_web_url", "http://app.example/country")
            // Request code 1001 must match the check in onActivityResult, or the chosen region is
            // ignored.
            startActivityForResult(intent, 1001)
        }

        // 点击隐私协议
        cb_privicy.setOnCheckedChangeListener { button, isChecked ->
            onPrivacyCheckChanged(
                button,
                isChecked
            )
        }

        tv_login.setOnSingleClickListener {
            TrackingHelper.event("click_login_page").addParams(
                TrackingKey.TYPE,
                2
            ).track()
            // Only consent is checked here; the phone format is checked in submitLogin.
            if (!isPrivacyChecked()) {
                showToast("请先同意隐私协议")
                return@setOnSingleClickListener
            }
            submitLogin()
        }

        iv_delete.setOnSingleClickListenerWithAnim {
            et_phone.setText("")
        }

        // 设置手机号输入
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString() ?: ""
                iv_delete.visibility = if (content.isBlank()) View.GONE else View.VISIBLE
                // Fires on every edit whose result is a valid number, not only on the first.
                if (CommonUtil.isMobileNO(content)) {
                    trackPhoneFinished()
                }
            }
        })

        et_phone.setOnFocusChangeListener { view, hasFocus -> onPhoneFocusChanged(view, hasFocus) }

        // 设置验证码输入
        et_access_token.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString() ?: ""
                // For example, "123" gives false, "1234" gives true and "12345" gives false again.
                codeComplete = content.length == codeLength

                if (codeComplete) {
                    // A complete code without consent doesn't refresh the button; instead the
                    // privacy row shakes to point the user at it.
                    if(cb_privicy.isChecked) {
                        updateLoginButton()
                    }else{
                        val anim = AnimationUtils.loadAnimation(
                            requireContext(),
                            R.anim.layout_shake
                        ) //提示title抖动
                        ll_privacy.startAnimation(anim)
                    }
                } else {
                    updateLoginButton()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                // If the picker returns no extra, the code falls back to "+86", not to the code
                // chosen before.
                val regionCode = data?.getStringExtra("KEY_REGION_CODE") ?: "+86"
                TrendLog.e("region", "onActivityResult: 这里获取到的code=$regionCode")
                showCountryCode(regionCode)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The delay makes this write happen after the 300 ms have passed, so it replaces a status
        // bar colour set any earlier. activity is read only at that point and may be gone by then,
        // so the safe calls can skip the write.
        CoroutineScope(Dispatchers.Main).launch {
            delay(300)
            activity?.window?.statusBarColor = resources.getColor(R.color.white_daynight)
        }
    }

    override fun onDestroyView() {
        // Passing null removes every pending callback and message on handler, so none of them runs
        // after the view is torn down.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

}
