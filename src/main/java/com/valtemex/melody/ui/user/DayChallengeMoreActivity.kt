package com.valtemex.melody.ui.user

import android.os.Bundle
import app.ui.base.BaseActivity2
import app.lock.screen.OrderMoreFragment
import com.valtemex.melody.R
import com.valtemex.melody.weiget.TitleBar

/**
 * The "more" page of the settings (OrderMoreFragment): my orders, real name, contact us.
 */
class DayChallengeMoreActivity : BaseActivity2() {

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }

    override fun doInit() {
        super.doInit()
        findViewById<TitleBar>(R.id.title_bar).setTitle(R.string.more)
        val fragment = OrderMoreFragment().apply {
            // The page gets a copy of the extras the activity was started with.
            arguments = intent.extras?.let { Bundle(it) }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .commitAllowingStateLoss()
    }
}
