/*
 * Drives the registration steps inside one content container, swapping fragments with fade
 * animations. doInit reads the entry source and status from the intent and picks the first step.
 * LoginProblemFragment, shown under a visible title bar, leads on to AvatarUploadFragment, shown
 * full-height with the title bar hidden. That fragment's callback persists the isLogin flag,
 * routes to the guide space and finishes. flowState holds the current step and is shared by the
 * back icon, the system back key and showFlowByState.
 */
package com.valtemex.melody.ui.login

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.avatar.AvatarUploadFragment
import app.avatar.GenderCodes
import app.login.problem.LoginProblemFragment
import com.valtemex.melody.utils.DimenUtil

/**
 * 注册页面
 */
class RegisterActivity : BaseActivity2() {
    // 记录页面流程, 专门处理返回事件
    private var flowState = 0
    private var pageMode = 0
    /**
     * Read from the loginStatus extra in doInit; 130 and 140 choose the first step, while any
     * other value, including the default 120, leaves no step chosen by that switch.
     */
    private var registerType = 120
    /**
     * Overwritten from the enterFrom extra in doInit; the value optionSeven forces the flow to
     * start at LoginProblemFragment.
     */
    private var source = IntentKeys.optionThree

    override fun setLayoutId(): Int = R.layout.activity_register

    /**
     * 完成页面初始化
     */
    override fun doInit() {
        super.doInit()
        StatusBarCompat.setStatusBarColor(this, resources.getColor(android.R.color.transparent))
        setStatusBarTextColor(false)

        source = intent.getIntExtra(IntentKeys.enterFrom, IntentKeys.optionThree)
        registerType = intent.getIntExtra(IntentKeys.loginStatus, 120)
        // Example: status 130 sets flowState to GenderCodes.FEMALE and shows LoginProblemFragment,
        // while 140 sets GenderCodes.MALE and jumps straight to AvatarUploadFragment.
        when (registerType) {
            130 -> {
                pageMode = GenderCodes.FEMALE
                flowState = GenderCodes.FEMALE
                showAvatarFragment()
            }
            140 -> {
                pageMode = GenderCodes.MALE
                flowState = GenderCodes.MALE
                showLoginSuccessPage()
            }
            else -> {
                pageMode = 0
            }
        }
        // Checked after the status switch, so it wins: with status 140 and source optionSeven,
        // AvatarUploadFragment is committed first and then replaced by LoginProblemFragment.
        if (source == IntentKeys.optionSeven) {
            pageMode = GenderCodes.FEMALE
            flowState = GenderCodes.FEMALE
            showFlowByState()
        }

        val ivBack = findViewById<ImageView>(R.id.iv_page_back)
        ivBack.setOnSingleClickListener {
            // Back only acts in the GenderCodes.FEMALE step, where it logs out, returns to the
            // login screen and closes this page; in any other step the tap is ignored.
            if (flowState == GenderCodes.FEMALE) {
                AccountManager.logout()
                Routers.toLoginActivity(this)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Sends the system back key through the same click handler, so back does nothing outside
        // the GenderCodes.FEMALE step; super is not called.
        findViewById<ImageView>(R.id.iv_page_back)?.callOnClick()
    }

    /**
     * 刷新流程
     */
    private fun showFlowByState() {
        // Maps flowState to its page; any value other than these two GenderCodes leaves the
        // current fragment in place.
        when(flowState) {
            GenderCodes.MALE -> {
                showLoginSuccessPage()
            }
            GenderCodes.FEMALE -> {
                showAvatarFragment()
            }
        }
    }

    /**
     * 关闭所有页面
     */
    private fun finishAllActivities() {
        val allActivity = ActivityStackManager.getActivityStack()
        allActivity?.forEach {
            it.finish()
        }
    }

    /**
     * 将返回图标变黑色
     */
    private fun setBackIconDark() {
        findViewById<ImageView>(R.id.iv_page_back).imageTintList = ColorStateList.valueOf(Color.BLACK)
    }

    /**
     * 将返回图标变白色
     */
    private fun setBackIconLight() {
        findViewById<ImageView>(R.id.iv_page_back).imageTintList = ColorStateList.valueOf(Color.WHITE)
    }

    /**
     * 替换标题内容
     */
    private fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_page_title).text = title
    }

    /**
     * 控制标题是否显示
     */
    private fun setTitleBarVisibility(visibility: Int) {
        findViewById<FrameLayout>(R.id.ll_title_bar).visibility = visibility
    }

    /**
     * 显示登录成功页
     */
    private fun showLoginSuccessPage() {
        setTitleBarVisibility(View.GONE)
        // Edits the existing layout params in place; the top margin drops to 0 because the title
        // bar is hidden on this page, undoing the 88dp set by showAvatarFragment.
        val layoutParams = findViewById<FrameLayout>(R.id.content).layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = DimenUtil.dpToPx(0)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.anim_fade_in_800, R.anim.anim_fade_out_800)
        val fragment = AvatarUploadFragment()
        fragment.arguments = Bundle()
        fragment.arguments?.putInt(IntentKeys.enterVoiceFrom, IntentKeys.optionOneAlt)
        fragment.arguments?.putInt(IntentKeys.invitationType, fragment.arguments?.getInt(IntentKeys.invitationType, 0) ?: 0)
        // Last step of the flow: flowState moves to GenderCodes.MALE, the isLogin flag is
        // persisted before routing to the guide space, and this activity finishes.
        fragment.retryAction = {
            flowState = GenderCodes.MALE
            KVPrefs.putBoolean("isLogin", true)
            Routers.toGuideSpace(this@RegisterActivity)
            finish()
        }
        transaction.replace(R.id.content, fragment).commit()
    }

    /**
     * 显示完善头像页
     */
    private fun showAvatarFragment() {
        val layoutParams = findViewById<FrameLayout>(R.id.content).layoutParams as ViewGroup.MarginLayoutParams
        // The 88dp top margin keeps the fragment below the title bar, which is made visible just
        // after.
        layoutParams.topMargin = DimenUtil.dpToPx(88)
        setTitle(StringManifest.toXmlString(R.string.man_allow_inner))
        setTitleBarVisibility(View.VISIBLE)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.anim_fade_in_800, R.anim.anim_fade_out_800)
        val fragment = LoginProblemFragment()
        fragment.arguments = Bundle()
        fragment.arguments?.putInt(IntentKeys.enterVoiceFrom, IntentKeys.optionOneAlt)
        // Posts refresh_user_color for any listeners, moves flowState to GenderCodes.MALE so back
        // no longer logs out, then swaps in AvatarUploadFragment.
        fragment.onNextAction = {
            LiveEventBus.get().with("refresh_user_color").post()

            pageMode = GenderCodes.MALE
            // 代表流程进展到了这一步
            flowState = GenderCodes.MALE
            Log.e("keke", "showProblemFragment: " + "处理头像选择页面")
            showLoginSuccessPage()
        }
        transaction.replace(R.id.content, fragment).commit()
    }

    override fun fullScreen() = true
}
