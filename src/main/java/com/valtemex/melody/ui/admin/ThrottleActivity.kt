/*
 * Builds the same shell as the punishment screen, but holds a ThrottleFragment. The shared
 * layout's title bar is hidden, the root is made transparent, night mode is applied, and the
 * fragment gets a copy of the intent extras.
 */
package com.valtemex.melody.ui.admin

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.valtemex.melody.R
import app.ui.base.BaseActivity2
import kotlinx.android.synthetic.main.activity_common.*
import app.admin.punishment.ThrottleFragment

class ThrottleActivity : BaseActivity2() {

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }

    override fun doInit() {
        super.doInit()
        common_root.setBackgroundColor(Color.TRANSPARENT)
        title_bar.visibility = View.GONE
        fitNightMode()

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = ThrottleFragment().apply {
            arguments = Bundle(intent.extras)
        }
        transaction.replace(R.id.content, fragment).commitNow()
    }
}
