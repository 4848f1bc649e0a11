package com.valtemex.melody.ui.user

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.home.viewmodel.HomeViewModel
import app.ui.base.BaseActivity2
import app.lock.screen.UserSettingFragment
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager

/**
 * The user centre (UserSettingFragment) opened as a page of its own.
 */
class UserSettingActivity : BaseActivity2() {

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }

    override fun doInit() {
        super.doInit()
        // The page draws its own title bar.
        findViewById<View>(R.id.title_bar).visibility = View.GONE
        // The page's share row shares the own space: its detail, as home last loaded it, for the fragment's HomeViewModel.
        ViewModelProvider(this)[HomeViewModel::class.java].szoneDetail = AccountManager.getCurrentSpaceData()
        val fragment = UserSettingFragment().apply {
            // The page gets a copy of the extras the activity was started with.
            arguments = intent.extras?.let { Bundle(it) }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .commitAllowingStateLoss()
    }
}
