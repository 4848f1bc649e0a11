/*
 * Full-screen host for UserPrivacySettingFragment. It sets the status bar through ImmersionBar,
 * runs the base setup, then puts the fragment in fl_content with the intent's extras as arguments.
 */
package com.valtemex.melody.ui.privacy_setting

import app.ui.base.BaseActivity2
import app.user.privacy.UserPrivacySettingFragment
import com.pelroza.space.R.id
import com.valtemex.melody.R
import com.gyf.immersionbar.ImmersionBar

class UserPrivacySettingActivity: BaseActivity2() {
    override fun setLayoutId(): Int {
        return R.layout.activity_user_privacy
    }

    private fun showPrivacySettingFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val detailFragment = UserPrivacySettingFragment()
        detailFragment.arguments = intent.extras
        transaction.replace(id.fl_content, detailFragment)
        transaction.commit()
    }

    override fun doInit() {
        setFitSystemForTheme(false)
        // The text-colour option is set before init() applies the ImmersionBar configuration, and
        // this all runs before super.doInit.
        ImmersionBar.with(this).run {
            setStatusBarTextColor(true)
            init()
        }
        super.doInit()
        showPrivacySettingFragment()
    }

    override fun fullScreen(): Boolean {
        return true
    }
}
