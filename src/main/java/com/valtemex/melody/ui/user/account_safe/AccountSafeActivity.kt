package com.valtemex.melody.ui.user.account_safe

import android.os.Bundle
import app.ui.base.BaseActivity2
import account.safety.ui.AccountSafeFragment
import com.valtemex.melody.R
import com.valtemex.melody.weiget.TitleBar

/**
 * The account and security page (AccountSafeFragment): phone number and password.
 */
class AccountSafeActivity : BaseActivity2() {

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }

    override fun doInit() {
        super.doInit()
        findViewById<TitleBar>(R.id.title_bar).setTitle(R.string.account_and_safe)
        val fragment = AccountSafeFragment().apply {
            // The page gets a copy of the extras the activity was started with.
            arguments = intent.extras?.let { Bundle(it) }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .commitAllowingStateLoss()
    }
}
