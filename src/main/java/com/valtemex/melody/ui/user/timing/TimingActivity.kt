/*
 * Shows the timing screen: a full-screen activity that puts a TimingFragment in its content
 * container and sets up the title bar.
 */
package com.valtemex.melody.ui.user.timing

import android.view.View
import android.view.ViewGroup
import app.ui.base.BaseActivity2
import app.timing.ui.TimingFragment
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.StatusBarCompat
import kotlinx.android.synthetic.main.activity_timing.*

class TimingActivity : BaseActivity2() {
    override fun fullScreen(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_timing
    }

    override fun doInit() {
        super.doInit()

        // commitAllowingStateLoss still runs the replace if the activity's state has already been
        // saved.
        supportFragmentManager.beginTransaction()
            .replace(com.pelroza.space.R.id.fl_content, TimingFragment())
            .commitAllowingStateLoss()

        val lay = title_bar.layoutParams as ViewGroup.MarginLayoutParams
        // Pushes the title bar below the status bar; the cast assumes its parent uses margin
        // layout params.
        lay.topMargin = StatusBarCompat.getStatusBarHeight(this)
        title_bar.title = getString(R.string.timing_letter)

        if (CommonUtil.isNightMode()) {
            bg_night.visibility = View.VISIBLE
        }

    }
}
