/*
 * Hosts the login flow: a video-backed gender picker or a one-key or phone-password login fragment
 * swapped into one container, a privacy consent dialog shown once, and routing once a login result
 * arrives. Both login fragments report through the same loginCallback, so every result code is
 * handled in one place. The "has_confirm_privacy" preference gates one-key login setup, which runs
 * either in onCreate or when a privacy dialog is confirmed. After a successful login the app-lock
 * check decides between the lock screen and home, and either way this activity finishes.
 */
package com.valtemex.melody.ui.login

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import app.api.IntentKeys
import app.login.viewmodel.LoginViewModel
import app.ui.base.BaseActivity2
import app.lock.dialog.UserLockManager
import app.avatar.LoginManualFragment
import app.avatar.LoginVideoFragment
import app.avatar.PhoneLoginFragment
import app.login.privacy.PrivacyDialog
import app.login.privacy.RePrivacyDialog
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.anim.AlphaOrderAnim
import com.valtemex.melody.utils.autologin.OneKeyLogin
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.google.android.exoplayer2.SimpleExoPlayer
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_login.*
import kotlin.system.exitProcess

class LoginActivity : BaseActivity2() {

    var dialog: LoginViewModel? = null
    /**
     * Its volume follows the animator's animatedFraction, not the 0.5 to 1.0 values, so it ramps
     * from 0 to 1 over 5000 ms, with the default interpolator giving 0.5 at 2500 ms.
     */
    var animListener: SimpleExoPlayer? = null
    var animator: ValueAnimator? = null

    /**
     * True when opened with the add-account extra; it skips the gender picker and is passed as
     * isAddAccountMode to register, home and lock routes.
     */
    var fromIntent: Boolean = false
    /**
     * Last gender handed to showLoginPage, kept so the password fragment gets the same gender and
     * its back action returns to the matching one-key page.
     */
    var loginType: Int = 0

    /**
     * Both fragments are created once and reused on each replace, so callbacks set in onCreate
     * stay attached across switches.
     */
    val oneKeyFragment: LoginManualFragment = LoginManualFragment()
    val passwordFragment = PhoneLoginFragment()

    // result codes reported by the login fragments
    private val loginCallback: (Int, Long?) -> Unit = { result, lockTime ->
        when (result) {
            // Codes 130 and 140 both open registration, differing only in the status passed on.
            110 -> onSkipClick()
            120 -> onCloseClick()
            130 -> {
                Routers.toRegisterActivity(
                    this,
                    status = 130,
                    isAddAccountMode = fromIntent
                )
            }
            140 -> {
                Routers.toRegisterActivity(
                    this,
                    status = 140,
                    isAddAccountMode = fromIntent
                )
            }
            // Code 150 produces no action here.
            150 -> {}
            200 -> {
                // Marking the user as logged in and clearing the review flag also stops
                // initOneKeyLoginIfNeeded from initialising one-key login on later launches.
                KVPrefs.putBoolean("isLogin", true)
                KVPrefs.putBoolean("isReviewLogin", false)
                // lockTime from the fragment is later passed to home as spaceId.
                checkAppLock(lockTime)
            }
            400 -> {
                this@LoginActivity.showToast(getString(R.string.login_disable))
            }
            else -> {
                this@LoginActivity.showToast("登录状态无法识别")
            }
        }
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun getTitleText(): String {
        return "LoginActivity"
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun shouldGoHomeWhenFinish(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(-1, -1)
        super.onCreate(savedInstanceState)
        // Only after privacy consent; otherwise the confirm handlers in showPrivacyDialog run the
        // same init.
        if (KVPrefs.getBoolean("has_confirm_privacy", false)) {
            Log.e("keke", "onCreate: 初始化一键登录1")
            initOneKeyLoginIfNeeded()
        }
        fromIntent = intent.getBooleanExtra(IntentKeys.addAccount, false)
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0.5f, 1.0f)
            animator?.addUpdateListener {
                animListener?.setVolume(it.animatedFraction)
            }
            animator?.duration = 5000
        }
        // Runs on every onCreate; the null check only avoids building a second animator.
        animator?.start()

        oneKeyFragment.onLoginResult = loginCallback
        // Back from the one-key fragment reopens the one-key login page when available, using
        // OneKeyLogin.choosedSex rather than loginType, and otherwise falls back to the gender
        // picker.
        oneKeyFragment.onBackClick = {
            if (OneKeyLogin.isAutoLoginAvailable()) {
                OneKeyLogin.genLoginPage(this, OneKeyLogin.choosedSex)
            } else {
                showOtherLoginFragment()
            }
        }

        passwordFragment.onLoginResult = loginCallback
        passwordFragment.onBackClick = {
            showOneKeyFragment(loginType)
        }

        MainActivity.launched = false

        // Without the add-account extra the user picks a gender first; with it, the current user's
        // gender goes straight to showLoginPage.
        if (!fromIntent) {
            showOtherLoginFragment()
        } else {
            showLoginPage(AccountManager.getCurrentUserInfo().gender.toInt())
        }

        //延迟弹框
        Handler(Looper.getMainLooper()).postDelayed({
            // showPrivacyDialog itself returns early once consent is stored or the fragment state
            // is saved.
            showPrivacyDialog()
        }, 500)
    }

    private fun initOneKeyLoginIfNeeded() {
        // Both flags must be false, so a logged-in or review-login user never triggers one-key
        // init.
        if (!KVPrefs.getBoolean("isLogin", false)
            && !KVPrefs.getBoolean("isReviewLogin", false)
        ) {
            OneKeyLogin.init()
        }
    }

    private fun checkAppLock(lockTime: Long?) {
        // Locked: go to the lock screen and finish at once. Unlocked: fade the content out first,
        // then finish and open home.
        UserLockManager.checkIfLocked {
            if (it) {
                Routers.toAppLock(this, 6)
                finish()
            } else {
                animateOutThen {
                    finish()
                    Routers.toHome(
                        this,
                        isAddAccountMode = fromIntent, spaceId = lockTime
                    )
                }
            }
        }
    }

    private fun showPrivacyDialog() {
        // Showing a dialog after state is saved would throw, so the dialog is simply skipped until
        // the next onCreate.
        if (supportFragmentManager.isStateSaved()) {
            return
        }
        if (KVPrefs.getBoolean("has_confirm_privacy", false)) {
            return
        }

        // Confirming stores consent and inits one-key login; cancelling swaps in a second
        // non-cancelable dialog whose cancel ends the process and whose confirm also records the
        // current privacy version as read.
        val dialog = PrivacyDialog()
        dialog.onConfirmClick = {
            KVPrefs.putBoolean("has_confirm_privacy", true)
            Log.e("keke", "onPrivacyConfirm: 初始化一键登录2")
            initOneKeyLoginIfNeeded()
            dialog.dismissAllowingStateLoss()
            trackPrivacyClick()
        }
        dialog.onCancelClick = {
            val rePrivacyDialog = RePrivacyDialog()
            rePrivacyDialog.onConfirmClick = {
                KVPrefs.putBoolean("has_confirm_privacy", true)
                Log.e("keke", "onPrivacyConfirm: 初始化一键登录3")
                val version = KVPrefs.getInt("KEY_CURRENT_VERSION_PRIVACY", 1)
                Log.e("write_to_pref", "onInit: 当前的pref version= $version")
                KVPrefs.putInt("KEY_HAS_READ_VERSION", version)
                initOneKeyLoginIfNeeded()
                rePrivacyDialog.dismissAllowingStateLoss()
                trackPrivacyClick()
            }
            rePrivacyDialog.onCancelClick = {
                exitProcess(0)
            }
            kotlin.runCatching {
                // runCatching swallows any show failure, leaving no dialog and no stored consent.
                rePrivacyDialog.showNow(supportFragmentManager, "")
                rePrivacyDialog.isCancelable = false
            }
            dialog.dismissAllowingStateLoss()
        }

        kotlin.runCatching {
            // isCancelable is set after showNow, so back and outside taps cannot dismiss without a
            // choice; the impression is tracked only if showNow did not throw.
            dialog.showNow(supportFragmentManager, "")
            dialog.isCancelable = false
            trackPrivacyWindowImpression()
        }
    }

    private fun showOneKeyFragment(sex: Int) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.anim_fade_in_800, R.anim.anim_fade_out_800)
            .also {
                // Gender is set before the replace, so the fragment sees it when it is attached.
                oneKeyFragment.gender = sex
                it.replace(com.pelroza.space.R.id.fl_fragment_content, oneKeyFragment).commit()
            }

        ImmersionBar.with(this).apply {
            navigationBarColor(R.color.home_color_694bff)
            init()
        }

        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.transparent))
    }

    private fun showOtherLoginFragment() {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.anim_fade_in_800, R.anim.anim_fade_out_800)
            .also {
                it.replace(
                    com.pelroza.space.R.id.fl_fragment_content,
                    LoginVideoFragment().apply {
                        // Choosing a gender in the video fragment calls showLoginPage with that
                        // gender.
                        onSexSelected = ::showLoginPage
                    }
                ).commit()
            }

        ImmersionBar.with(this).apply {
            navigationBarColor(R.color.home_color_694bff)
            init()
        }
    }

    private fun onSkipClick() {}

    private fun onCloseClick() {}

    private fun trackPrivacyClick() {
        TrackingHelper.event("click_privacy_in_login_page")
            .addParams(TrackingKey.TYPE, 3)
            .track()
    }

    private fun trackLoginPageImpression(type: Int) {
        TrackingHelper.event(TrackingEvent.IMP_LOGIN_PAGE)
            .addParams(TrackingKey.TYPE, type)
            .track()
    }

    private fun trackPrivacyWindowImpression() {
        TrackingHelper.event(TrackingEvent.IMP_PRIVACY_WINDOW_IN_LOGIN_PAGE)
            .track()
    }

    private fun animateOutThen(onEnd: () -> Unit) {
        AlphaOrderAnim().apply {
            // isDoShowAnim(false) makes this a fade-out of the fragment container, and onEnd runs
            // the caller's navigation only when it finishes.
            bindViews(*arrayOf<View>(fl_fragment_content))
                .isDoShowAnim(false)
                .onEnd {
                    onEnd()
                }
                .doAlphaAnim()
        }
    }

    fun showLoginPage(sex: Int) {
        // Stored before any branch so the password fragment and its back action can reuse it.
        loginType = sex
        //如果可以一键登录，就直接显示一键登录页
        if (OneKeyLogin.isAutoLoginAvailable()) {
            // A failure while building the one-key page is swallowed, yet the impression is still
            // tracked as type 1 and the one-key fragment is shown below.
            runCatching {
                OneKeyLogin.genLoginPage(this@LoginActivity, sex)
            }
            trackLoginPageImpression(1)
        } else {
            trackLoginPageImpression(2)
        }
        // Each call replaces the fragment's arguments with a fresh bundle carrying only the
        // gender.
        val arg = Bundle()
        arg.putInt(IntentKeys.gender, sex)
        oneKeyFragment.arguments = arg
        showOneKeyFragment(sex)
    }

    fun showPasswordLoginFragment() {
        Log.e("keke","showPasswordLoginFragment: 展示password fragment = $----")
        supportFragmentManager.beginTransaction()
            .also {
                // Unlike the other switches, this transaction sets no custom fade animations.
                passwordFragment.gender = loginType
                it.replace(com.pelroza.space.R.id.fl_fragment_content, passwordFragment).commit()
            }

        ImmersionBar.with(this).apply {
            navigationBarColor(R.color.home_color_694bff)
            init()
        }
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.transparent))
    }
}
