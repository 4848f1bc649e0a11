/*
 * Shows a PicViewPagerFragment full screen, passing it the launching intent's extras unchanged as
 * its arguments.
 */
package com.valtemex.melody.ui.statistics.picture

import app.ui.base.BaseActivity2
import app.statistics.picture.PicViewPagerFragment
import com.valtemex.melody.R

/**
 * a activity only to show images
 */
class PicStaticsActivity : BaseActivity2() {
    override fun fullScreen(): Boolean = true
    override fun setLayoutId(): Int = R.layout.activity_pic_statics

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        showPicFragment()
    }

    private fun showPicFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val picFragment = PicViewPagerFragment()
        // intent.extras may be null, in which case the fragment receives no arguments.
        picFragment.arguments = intent.extras
        transaction.replace(com.pelroza.space.R.id.fl_content, picFragment)
        transaction.commit()
    }
}
