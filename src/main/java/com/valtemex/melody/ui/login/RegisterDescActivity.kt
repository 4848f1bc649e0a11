/*
 * Shows RegisterDescFragment with the shared title bar hidden, and when the fragment reports its
 * next click, opens RegisterActivity carrying this activity's own loginStatus and invitationType
 * extras.
 */
package com.valtemex.melody.ui.login

import android.view.View
import com.valtemex.melody.R
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.TitleBar
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.avatar.RegisterDescFragment

/**
 * 注册引导页
 */
class RegisterDescActivity : BaseActivity2() {

    override fun setLayoutId(): Int = R.layout.activity_common

    /**
     * 完成页面初始化
     */
    override fun doInit() {
        super.doInit()
        findViewById<TitleBar>(R.id.title_bar).visibility = View.GONE
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.anim_fade_in_800, R.anim.anim_fade_out_800)
        val fragment = RegisterDescFragment()
        fragment.onNextClick = {
            openRegisterActivity()
        }
        transaction.replace(R.id.content, fragment).commit()
    }

    /**
     * 打开注册页面
     */
    private fun openRegisterActivity() {
        // Both extras are read at click time rather than at init; when they are absent, the values
        // fall back to 120 and 0.
        val loginStatus = intent.getIntExtra(IntentKeys.loginStatus, 120)
        val invitationType = intent.getIntExtra(IntentKeys.invitationType, 0)

        Routers.toRegisterActivity(this, type = invitationType, status = loginStatus)
    }
}
