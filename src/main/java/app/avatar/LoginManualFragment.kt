/*
 * Runs a phone-number login with an SMS verification code. Typing a valid number enables the
 * get-code button. A tap there needs the privacy box checked, then asks the view model for a code.
 * A successful result swaps in the code field and starts a one-second countdown on handler. The
 * login button is enabled only when three things hold: a valid phone, codeComplete, and the
 * privacy box checked. A successful login stores the token and profile in AccountManager and hands
 * status and spaceId to onLoginResult. Checking the privacy box also runs one-time SDK and push
 * setup.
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
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.ui.base.BaseFragment
import app.login.viewmodel.LoginViewModel
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.LoginModel
import com.valtemex.melody.ui.login.ChooseCountryCodeActivity
import com.valtemex.melody.ui.login.LoginActivity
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
import kotlinx.android.synthetic.main.fragment_manual_login.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * gender, onBackClick and onLoginResult are public and default to 1 and no-op lambdas. If the host
 * assigns nothing, login requests use loginType 1 and a successful login has no visible effect.
 */
class LoginManualFragment : BaseFragment() {
    /**
     * Set only by the code field's watcher and read by updateLoginButton, so it reflects the last
     * edit of et_access_token.
     */
    private var codeComplete = false
    private var viewModel: LoginViewModel? = null
    private val tag = LoginManualFragment::class.java.simpleName

    /**
     * The code counts as complete only at exactly this length: "123" and "12345" give false,
     * "1234" gives true.
     */
    val codeLength = 4   // 短信验证码的长度
    /**
     * Carries the countdown ticks; onDestroyView removes any tick still pending.
     */
    private val handler = Handler()
    /**
     * Value countdown is reset to once it reaches zero, so every later round also runs 60 ticks.
     */
    private val resendInterval = 60
    /**
     * Decremented once per tick. Starting at 60, the first tick shows 59.
     */
    private var countdown = 60

    /**
     * Passed unchanged as loginType to manualLogin.
     */
    var gender: Int = 1

    override fun getLayoutId() = R.layout.fragment_manual_login

    /**
     * Sent with both the code request and the login; replaced by the picker result in
     * updateRegionCode.
     */
    var regionCode: String = "+86"
        set(value) {
            field = value
        }
    var onBackClick: () -> Unit = {}

    /**
     * Called only after a successful login that returned a non-null status and a non-empty token.
     */
    var onLoginResult: (status: Int, spaceId: Long?) -> Unit = { _, _ -> }
    override fun getPageName() = "LoginManualFragment"

    /**
     * Counts get-code taps that pass the privacy check, including taps with an invalid number. It
     * becomes the NUMBER param of the tracking calls.
     */
    var sendCount = 0

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Created before observeViewModel, whose observers are attached through viewModel?. and
        // would be skipped if it were still null.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        setupStatusBar()

        // 登录相关的观察
        observeViewModel()
        Log.e("devlog", "onInit: 带进来的男女性别为：$gender")
        setupPrivacyText()
        // 获取验证码后等待时间一开始不能点击
        tv_get_access_token.isEnabled = false
        tv_get_access_token.isSelected = false

        val titleBar = title_bar
        //返回按钮点击
        titleBar.findViewById<ImageView>(com.valtemex.melody.R.id.iv_page_back)
            .setOnSingleClickListener { onBackClick() }
        //隐藏返回按钮
        (titleBar.findViewById<ImageView>(com.valtemex.melody.R.id.iv_page_back)).visibility = View.GONE
        //获取验证码
        tv_get_access_token.setOnSingleClickListener {

            //判断隐私政策是否勾选
            if (!cb_privicy.isChecked) {
                // Returns before sendCount increments, so blocked taps are neither counted nor
                // tracked.
                showToast(resources.getString(R.string.privacy_notice))
                val shake = AnimationUtils.loadAnimation(requireContext(), R.anim.layout_shake)
                ll_privacy.startAnimation(shake)
                return@setOnSingleClickListener
            }

            // 用户真正点击了“获取验证码”按钮
            sendCount += 1
            // Tracked before the number is validated.
            trackCountdown(sendCount)
            //1 验证手机号是否正确
            if (CommonUtil.isMobileNO(et_phone.text.toString())) {
                viewModel?.getVerificationCode(1, regionCode ?: "+86", et_phone?.text.toString())
                // Stops direct taps on the checkbox once a code has been requested. ll_privacy can
                // still toggle it through onPrivacyClick.
                cb_privicy.isClickable = false
            } else {
                //手机号不正确，给出提示
                showToast(getString(R.string.please_input_correct_phone))
            }
        }
        //跳转到账号密码登录
        tv_has_password_here.setOnSingleClickListener { (requireContext() as LoginActivity).showPasswordLoginFragment() }

        //点击隐私区域切换勾选框
        ll_privacy.setOnClickListener { onPrivacyClick(it) }

        //点击国家区号选择
        region_click_view.setOnSingleClickListener {
            val intent = Intent(requireContext(), ChooseCountryCodeActivity::class.java)
            intent.putExtra("key_web_url", "http://region.example/country")
            // 1001 is the request code that onActivityResult matches.
            startActivityForResult(intent, 1001)
        }

        //勾选了之后会初始化一些模块
        cb_privicy.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreementChanged(buttonView, isChecked)
        }
        //登录按钮点击事件
        tv_login.setOnSingleClickListener {
            TrackingHelper.event("click_login_page")
                .addParams(TrackingKey.TYPE, 2)
                .track()
            // Only the phone format is rechecked here; code length and the privacy box are
            // enforced by the clickable state set in updateLoginButton.
            submitVerificationCode()
        }
        //删除输入内容
        iv_delete.setOnSingleClickListenerWithAnim {
            et_phone.setText("")
        }
        //输入框改变监听
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val input = s?.toString() ?: ""
                // 如果输入的内容是否为空 控制删除按钮显示隐藏
                iv_delete.visibility = if (input.isBlank()) View.GONE else View.VISIBLE
                // 手机号格式正确即输入完成
                val phoneInputed = CommonUtil.isMobileNO(input)
                // Fires on every edit that leaves a valid number, so editing an already valid
                // number tracks again.
                if (phoneInputed) {
                    trackPhoneFinished()
                }
                // 控制验证码获取按钮在手机号输入完成时可点击
                tv_get_access_token.isEnabled = phoneInputed
                tv_get_access_token.isSelected = phoneInputed
            }

        })

        et_phone.setOnFocusChangeListener { v, hasFocus ->
            onPhoneFocusChanged(v, hasFocus)
        }

        et_access_token.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // 控制登录按钮是否可点击
                codeComplete = (s?.toString() ?: "").length == codeLength
                // If the code is complete but the box is unchecked, the button is left as is and
                // the privacy row shakes. Every other edit recomputes the button.
                if (codeComplete) {//输入的验证码输入完成则检测是否勾选隐私政策
                    if (cb_privicy.isChecked) updateLoginButton() else {
                        //抖动提示
                        val shake =
                            AnimationUtils.loadAnimation(requireContext(), R.anim.layout_shake);
                        ll_privacy.startAnimation(shake)
                    }
                } else updateLoginButton()
            }
        })
    }

    /**
     * The two spans cover fixed character ranges 2–8 and 9–15 of login_privacy. Any localisation
     * of that string needs at least 15 characters and its link words at those positions. Otherwise
     * the spans land on the wrong text, or setSpan throws for out-of-range indices.
     */
    private fun setupPrivacyText() {
        val privacyTxt = getString(R.string.login_privacy)
        val txtColor = SpannableString(privacyTxt)
        txtColor.setSpan(
            UrlClickSpan(requireContext(), getString(R.string.agreement_web), getString(R.string.user_agreement)),
            2,
            8,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        txtColor.setSpan(
            UrlClickSpan(requireContext(), getString(R.string.privacy_web), getString(R.string.privacy)),
            9,
            15,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tv_privacy.apply {
            setText(txtColor)
            // Background shown behind a link while it is pressed.
            highlightColor = MainApplication.requireInstance().getResources().getColor(
                R.color.main_color_purple_694bff
            )
            // Without LinkMovementMethod the click spans receive no taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    // 是否勾选隐私政策状态变化
    private fun onAgreementChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Checking tracks the click and may run SDK setup. It then leaves the button alone while
        // the phone field is blank. Unchecking always recomputes the button, which then disables
        // it.
        if (isChecked) {
            trackPrivacyClick()
            if (!MainApplication.requireInstance().isSdkInitialized()) {
                Log.e("devlog", "genLoginPage:处理sdk初始化3")
                MainApplication.requireInstance().initSdk() // 初始化SDK
                startPushInit() // 推送相关初始化
                // The flag lives on the application object, so later instances of this fragment
                // skip the setup too.
                MainApplication.requireInstance().setSdkInitialized(true) //确保只执行一次初始化代码
            }
            // 未输入手机号时不更新登录按钮
            if (et_phone?.text.toString().isBlank()) return
        }

        updateLoginButton()
    }

    /**
     * Runs on a new thread so push setup does not block the UI thread.
     */
    private fun startPushInit() {
        //推送相关初始化
        Thread(Runnable {
            //初始化友盟
            UMConfig.initUM()
            PushHelper.init(MainApplication.requireInstance().applicationContext)
        }).start()
    }

    private fun onPrivacyClick(view: View) {
        // Setting isChecked fires onAgreementChanged. Checking through this row therefore records
        // the privacy click twice, once there and once below.
        cb_privicy.isChecked = !cb_privicy.isChecked
        trackPrivacyClick()
    }

    private fun onPhoneFocusChanged(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Only gaining focus is tracked; losing focus does nothing.
            TrackingHelper.event("enter_phone_number_in_phone_login_page").track()
        }
    }

    private fun submitVerificationCode() {
            // The typed code is sent as is. Both keyboards are hidden only when the request is
            // actually made.
            if (CommonUtil.isMobileNO(et_phone.text.toString())) {
                // 手机号校验正确
                viewModel?.manualLogin(
                    phone = et_phone.text.toString(),
                    verificationCode = et_access_token.text.toString(),
                    loginType = gender,
                    region = regionCode ?: "+86",
                )
                KeyboardUtils.hideKeyBoard(requireContext(), et_access_token)
                KeyboardUtils.hideKeyBoard(requireContext(), et_phone)
            } else { // 手机号未输入正确
                showToast(getString(R.string.please_input_correct_phone))
            }
    }

    /**
     * 更新区号
     */
    private fun updateRegionCode(code: String) {
        regionCode = code
        tv_86.setText(code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled pickers are ignored. A missing KEY_REGION_CODE extra
        // falls back to "+86".
        if (Activity.RESULT_OK == resultCode && requestCode == 1001) {
            val code = data?.getStringExtra("KEY_REGION_CODE") ?: "+86"
            TrendLog.e("region", "onActivityResult: 这里获取到的code=$code")
            updateRegionCode(code)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 延迟设置状态栏颜色
        CoroutineScope(Dispatchers.Main).launch {
            // Waits 300 ms on the main dispatcher before recolouring the status bar.
            delay(300)
            activity?.window?.statusBarColor = resources.getColor(R.color.white_daynight)
        }
    }

    private fun updateLoginButton() {
        // All three conditions are read fresh on each call; a disabled button is shown at half
        // alpha.
        val phoneInputExpected = CommonUtil.isMobileNO(et_phone.text.toString())
        if (phoneInputExpected
            && codeComplete
            && cb_privicy.isChecked
        ) {
            tv_login.isClickable = true
            tv_login.alpha = 1f
        } else {
            tv_login.isClickable = false
            tv_login.alpha = 0.5F
        }
    }

    private fun observeViewModel() {
        //获取验证码
        viewModel?.verificationCodeResult?.observe(this, Observer { result ->
            if (result.isSuccess) {
                showToast(
                    getString(R.string.get_verification_success)
                )
                // Records how many taps it took to get a code sent.
                trackVerificationCode(TrackingSource.LOGIN, sendCount)
                // 开始倒计时
                startCountdown()
                //显示倒计时和验证码输入框
                tv_timer.visibility = View.VISIBLE
                tv_get_access_token.visibility = View.GONE
                // The get-code button is hidden and comes back only when the countdown reaches
                // zero.
                et_access_token.visibility = View.VISIBLE
                et_access_token.requestFocus()
            } else { // 验证码获取提示错误信息
                showToast(
                    (result.exception?.message ?: getString(R.string.get_verification_fail))
                )
                // An exception without an error code is tracked as 0.
                trackVerificationError(sendCount, result.exception?.errorCode ?: 0)
            }
        })
        //验证码登录结果
        viewModel?.manualLoginResult?.observe(this, Observer<WrapResult<LoginModel>> {
            if (it.isSuccess && it.result != null) {
                //缓存用户数据
                AccountManager.logout()
                val token = it.result?.token
                val userInfo = it.result?.profile?.toUserInfo()
                if (userInfo != null) AccountManager.setCurrentUserInfo(userInfo)
                // Stored even when null; the check below then treats the login as failed.
                AccountManager.setToken(token = token)
                //跟踪登录成功
                trackLoginSuccess()

                val result = it.result
                val status = result?.status
                // A success response still counts as failed unless status and a non-empty token
                // are both present.
                if (status != null
                    && token != null && token.isNotEmpty()
                ) {
                    onLoginResult(status, result?.profile?.spaceId)
                } else {
                    // The log shows only "empty" or "***", never the token.
                    TrendLog.d(tag, "登录出错！token=${if (token.isNullOrEmpty()) "empty" else "***"},status=$status")
                    showToast(getString(R.string.login_fail))
                }
            } else { // 验证码登录提示错误信息
                showToast(
                    (it.exception?.message ?: getString(R.string.login_fail))
                )
                // Same event name as trackVerificationError, but sent without NUMBER or
                // ERROR_CODE.
                TrackingHelper.event("verification_code_error_in_phone_login_page")
                    .track()
            }
        })
    }

    override fun onDestroyView() {
        // Drops a pending tick so it cannot touch views after they are gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun startCountdown() {
        // Each tick reposts this until countdown hits zero, giving one tick per second.
        handler.postDelayed({
            tickCountdown()
        }, 1000)
    }

    private fun tickCountdown() {
        if (isDetached) return
        // Trace from 60: tick 1 shows 59, and tick 60 shows 0. Tick 61, about 61 s after the code
        // arrives, restores the button with the resend text and resets countdown to 60.
        if (countdown == 0) { // 重新开启获取验证码
            tv_timer.visibility = View.GONE
            tv_get_access_token.visibility = View.VISIBLE
            tv_get_access_token.setText(getString(R.string.resend))
            countdown = resendInterval
        } else { // 倒计时重新获取验证码
            --countdown
            tv_timer.setText(getString(R.string.verification_count_down, countdown))
            startCountdown()
        }
    }

    private fun trackLoginSuccess() {
        // TYPE 2 matches the value sent with the login button and privacy click events.
        TrackingHelper.event("request_login_success")
            .addParams(TrackingKey.TYPE, 2)
            .track()
    }

    private fun trackPrivacyClick() {
        TrackingHelper.event("click_privacy_in_login_page")
            .addParams(TrackingKey.TYPE, 2)
            .track()
    }

    private fun trackPhoneFinished() {
        TrackingHelper.event("finish_phone_number_in_phone_login_page")
            .track()
    }

    private fun trackVerificationCode(source: String, number: Int) {
        // Unlike the other events here, this one is sent with TrackingType.UM.
        TrackingHelper.event(TrackingEvent.VERI_CODE_PHONE_LOGIN)
            .with(TrackingType.UM)
            .addParams(TrackingKey.NUMBER, number).addParams(TrackingKey.SOURCE, source)
            .track()
    }

    private fun trackCountdown(number: Int) {
        // NUMBER is the running count of get-code taps.
        TrackingHelper.event("countdown_in_phone_login_page")
            .addParams(TrackingKey.NUMBER, number)
            .track()
    }

    private fun trackVerificationError(number: Int, errorCode: Int) {
        // errorCode comes from the failed code request's exception, or 0 when it has none.
        TrackingHelper.event("verification_code_error_in_phone_login_page")
            .addParams(TrackingKey.NUMBER, number)
            .addParams(TrackingKey.ERROR_CODE, errorCode)
            .track()
    }
}
