/*
 * Hosts one PunishmentFragment in the shared common layout. It hides the title bar and clears the
 * root background so the fragment fills the screen.
 */
package com.valtemex.melody.ui.admin

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.valtemex.melody.R
import app.ui.base.BaseActivity2
import kotlinx.android.synthetic.main.activity_common.*
import app.admin.punishment.PunishmentFragment

/**
 * 限制功能记录
 */
class PunishmentActivity : BaseActivity2() {

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }

    override fun doInit() {
        super.doInit()
        common_root.setBackgroundColor(Color.TRANSPARENT)
        title_bar.visibility = View.GONE
        fitNightMode()

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = PunishmentFragment().apply {
            // The fragment gets a copy of the intent extras, so changes it makes leave the intent
            // untouched.
            arguments = Bundle(intent.extras)
        }
        // commitNow attaches the fragment synchronously, before doInit returns.
        transaction.replace(R.id.content, fragment).commitNow()
    }
}
