/*
 * Generic host screen that builds its content fragment by reflection from a class name in the
 * intent. doInit reads the title-bar flag, title, fragment class and bar colour from the extras,
 * applies them to the shared layout, and then loads the fragment. If the class cannot be loaded or
 * is not a BaseFragment, the activity closes.
 */
package com.valtemex.melody.ui.common

import android.view.View
import com.valtemex.melody.R
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import kotlinx.android.synthetic.main.activity_common.*

class CommonActivity : BaseActivity2() {
    var showTitleBar = false
    var pageTitle = ""
    var fragmentClassName = ""
    var pageIndex = -1
    var titleBarBg = -1

    // Instantiates the fragment class passed in the intent, or null if that fails
    private fun createFragment(): BaseFragment? {
        return kotlin.runCatching {
            // Needs a public no-argument constructor. A missing class, a failed construction or a
            // wrong type is caught by runCatching and becomes null.
            classLoader.loadClass(fragmentClassName).newInstance() as BaseFragment
        }.getOrNull()
    }

    override fun doInit() {
        super.doInit()
        val intent = intent

        showTitleBar = intent.getBooleanExtra(IntentKeys.showTitle, false)

        pageTitle = intent.getStringExtra(IntentKeys.TITLE_KEY) ?: ""
        fragmentClassName = intent.getStringExtra(IntentKeys.fragmentClass) ?: ""
        // Defaults to -1 when the extra is absent, and that value is still passed to the title
        // bar.
        titleBarBg = intent.getIntExtra("key_title_bg", -1)
        title_bar.setBackGroundColor(titleBarBg)

        fitNightMode()

        if (!showTitleBar) {
            title_bar.visibility = View.GONE
        }

        tv_page_title.text = pageTitle

        iv_page_back.setOnSingleClickListenerWithAnim {
            finish()
        }

        val fragment = createFragment()
        // finish() does not return, so the rest of doInit still runs; the null-safe let below
        // skips the transaction.
        if (fragment == null) {
            finish()
        }

        val transaction = supportFragmentManager.beginTransaction()
        fragment?.let {
            it.arguments = intent.extras
            transaction.replace(R.id.content, it).commit()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }
}
