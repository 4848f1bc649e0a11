/*
 * Collects an invitation code after login or profile editing and routes the user onward based on
 * the verification result. onCreate maps the entry point to a tracking source, wires the code
 * input and skip button, subscribes to both view models, then fades the root in. A completed code
 * goes to InviteCodeViewModel, whose result leads home, or stores the code and opens the
 * registration description screen, or shakes the input with an error. Profile data returned
 * through onActivityResult goes to EditViewModel, whose success also leads home.
 */
package com.valtemex.melody.ui.login

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.api.IntentKeys
import app.user.viewmodel.InviteCodeViewModel
import app.profile.viewmodel.EditViewModel
import app.ui.base.BaseActivity2
import com.tuo.customview.VerificationCodeView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.StatusBean
import com.valtemex.melody.api.restapi.requestbody.UpdateUserProfileBody
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.anim.AlphaOrderAnim
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.extension.shake
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingSource
import androidx.lifecycle.ViewModelProvider

class InvitationActivity : BaseActivity2() {

    private var inviteViewModel: InviteCodeViewModel? = null
    private var profileViewModel: EditViewModel? = null

    // 用于区分进入来源（登录或编辑资料）
    private var sourceType = 0
    private var trackingSource = "UNKNOWN"
    /**
     * Starts at 120 and is only reassigned in the verification branch taken when the returned
     * status is 120.
     */
    private var registerStatus: Int = 120


    override fun shouldGoHomeWhenFinish() = false

    override fun setLayoutId(): Int {
        return R.layout.activity_invitation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(-1, -1)
        super.onCreate(savedInstanceState)
        inviteViewModel = ViewModelProvider(this).get(InviteCodeViewModel::class.java)
        
        // A missing extra counts as the login entry; values other than the two known options are
        // tracked as UNKNOWN.
        sourceType = intent.getIntExtra(IntentKeys.enterVoiceFrom, IntentKeys.optionOneAlt)
        trackingSource = when {
            sourceType == IntentKeys.optionOneAlt -> TrackingSource.LOGIN
            sourceType == IntentKeys.optionTwoAlt -> TrackingSource.EDIT
            else -> TrackingSource.UNKNOWN
        }
        
        // 初始化UI组件
        setupViews()
        
        // 观察 ViewModel 数据变化
        observeViewModels()

        // 根界面淡入
        fadeInRoot()
    }

    /**
     * Animates the root's alpha from 0 to 1 over 400 ms after a 400 ms delay, so it is fully
     * visible about 800 ms after onCreate.
     */
    private fun fadeInRoot() {
        ObjectAnimator.ofFloat(findViewById<ConstraintLayout>(R.id.cl_root), "alpha", 0f, 1f).apply {
            duration = 400
            startDelay = 400
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    private fun setupViews() {
        val vcv = findViewById<VerificationCodeView>(R.id.vcv)
        vcv.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun inputComplete() {
                // Verification is only requested once the typed length equals the view's expected
                // digit count, so partial input sends nothing.
                if (vcv.inputContent.length == vcv.etNumber) {
                    // 执行验证邀请码的动作
                    inviteViewModel?.verifyInviteCode(vcv.inputContent)
                }
            }

            override fun deleteContent() {

            }

        })

        // Skipping records action 0 and opens the description screen with type 1 and the current
        // registerStatus.
        findViewById<TextView>(R.id.btn_jump_to_login).setOnSingleClickListener {
            // 跳过邀请码，打开注册说明页面
            trackClickInvitation(trackingSource, 0)
            openRegisterDescActivity(type = 1)
        }
    }
    
    /**
     * 监听 ViewModel 数据变化，驱动 UI 更新
     */
    private fun observeViewModels() {
        // 观察邀请码验证结果
        inviteViewModel?.verifyResult()?.observe(this) { wrapResult ->
            if (wrapResult.isSuccess && wrapResult.result != null) {
                // 验证成功：状态不是 120 时进入首页，否则打开注册说明页面
                if (wrapResult.result?.status != 120) {
                    // The exit animation is started and the screen is finished at once; the move
                    // home is left to the animation's end callback.
                    animateAndGoHome()
                    finish()
                } else {
                    // The entered code is saved under invitation_code before the screen closes,
                    // because the input view goes away with it.
                    KVPrefs.putString("invitation_code", findViewById<VerificationCodeView>(R.id.vcv).inputContent)
                    // registerStatus must be set before openRegisterDescActivity, which reads the
                    // field. A result that is not a StatusBean falls back to status 120 and type
                    // 0.
                    registerStatus = (wrapResult.result as? StatusBean)?.status ?: 120
                    openRegisterDescActivity((wrapResult.result as? StatusBean)?.type ?: 0)
                    finish()
                }
            } else {
                // 验证失败，显示错误信息
                showVerifyError(wrapResult)
            }
        }

        // 观察资料更新结果
        profileViewModel = ViewModelProvider(this).get(EditViewModel::class.java)
        // Both branches hide the progress shown in onActivityResult. Success goes home; failure
        // shows the exception message or a fixed fallback.
        profileViewModel?.updateResult?.observe(this) { wrapResult ->
            hideProgress()
            if (wrapResult.isSuccess) {
                Toast.makeText(this, "更新成功", Toast.LENGTH_SHORT).show()
                animateAndGoHome()
            } else {
                val msg = wrapResult.exception?.message ?: "更新失败"
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * 打开注册说明页面
     */
    private fun openRegisterDescActivity(type: Int) {
        Routers.toRegisterDescActivity(this, type, registerStatus)
    }

    /**
     * Runs AlphaOrderAnim on the root with a 500 ms delay, 250 ms overlap and 500 ms duration, and
     * routes home only from its end callback.
     */
    private fun animateAndGoHome() {
        AlphaOrderAnim().apply {
            this.bindViews(findViewById<ConstraintLayout>(R.id.cl_root))
            delay(500)
            setOverlapTime(250)
            isDoShowAnim(false)
            duration(500)
            onEnd {
                // 进入首页
                Routers.toHome(this@InvitationActivity)
            }
        }.doAlphaAnim()
    }
    
    /**
     * 显示错误信息
     */
    private fun showVerifyError(wrapResult: WrapResult<StatusBean>) {
        // Shakes the code input and shows the exception message as a toast, falling back to the
        // invitation_code_verify_failed string when there is none.
        val vcv = findViewById<VerificationCodeView>(R.id.vcv)
        vcv.shake()
        
        val errorMsg = wrapResult.exception?.message ?: getString(R.string.invitation_code_verify_failed)
        
        this.showToast(errorMsg)
    }

    override fun onStart() {
        super.onStart()
        // Focus is requested on every start, so the code field is active whenever the screen
        // becomes visible again.
        findViewById<EditText>(R.id.et).setFocusable(true)
        findViewById<EditText>(R.id.et).setFocusableInTouchMode(true)
        findViewById<EditText>(R.id.et).requestFocus()
    }

    /**
     * Compared against incoming results; it starts at 0 and can only be changed inside this class.
     */
    var requestCode = 0
        private set
    /**
     * Only an OK result with the matching request code and non-null data triggers a profile
     * update. The name and avatar extras may be null and are sent with empty strings for the other
     * fields.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                if (data != null) {
                    val avatar = data.getStringExtra("avatar")
                    val name = data.getStringExtra("name")
                    showProgress()
                    profileViewModel?.requestUpdateUserProfile(
                        UpdateUserProfileBody("", name, avatar, "", "")
                    )
                }
            }
        }
    }

    /**
     * Sends a CLICK_INVITATION event tagged with the entry source and an action code.
     */
    fun trackClickInvitation(source_: String, action_: Int) {
        TrackingHelper.event(TrackingEvent.CLICK_INVITATION)
            .addParams(TrackingKey.SOURCE, source_)
            .addParams(TrackingKey.ACTION, action_)
            .track()
    }

    override fun getTitleText() = "InvitationActivity"

}
