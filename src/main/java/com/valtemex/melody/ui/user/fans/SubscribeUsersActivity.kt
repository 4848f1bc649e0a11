/*
 * Shows a fans list whose title comes from the "key_title" extra, with a string resource as the
 * fallback, and hosts SzoneFansFragment with the intent's extras as its arguments.
 */
package com.valtemex.melody.ui.user.fans

import android.os.Bundle
import app.ui.base.BaseActivity2
import app.fans.SzoneFansFragment
import com.valtemex.melody.R
import com.valtemex.melody.weiget.TitleBar

class SubscribeUsersActivity : BaseActivity2() {

    private var title: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFitSystemForTheme(true)
        // A missing extra becomes an empty string, so an absent title and an empty one both take
        // the default branch below.
        title = intent.getStringExtra("key_title") ?: ""
        if (title.isNullOrEmpty()) {
            findViewById<TitleBar>(R.id.title_bar).setTitle(getString(R.string.my_szone_fans))
        } else {
            findViewById<TitleBar>(R.id.title_bar).setTitle(title)

        }
        fitNightMode()
        val transaction = supportFragmentManager.beginTransaction()
        val fragment = createFragment()
        // The whole extras bundle is passed on, key_title included, so the fragment sees the same
        // keys as this activity.
        fragment.arguments = intent.extras
        transaction.replace(R.id.content, fragment)
        transaction.commit()
    }

    private fun createFragment(): SzoneFansFragment {
        return SzoneFansFragment()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }

    override fun getTitleText(): String {
        return "SubscribeUsersActivity"
    }

    override fun fullScreen(): Boolean {
        return true
    }
}
