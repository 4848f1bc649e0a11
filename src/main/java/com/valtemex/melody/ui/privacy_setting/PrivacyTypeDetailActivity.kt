/*
 * Full-screen host that places a new PrivacyDetailFragment in fl_content, using the launching
 * intent's extras as its arguments.
 */
package com.valtemex.melody.ui.privacy_setting

import app.ui.base.BaseActivity2
import app.user.privacy.PrivacyDetailFragment
import com.pelroza.space.R.id
import com.valtemex.melody.R

class PrivacyTypeDetailActivity: BaseActivity2() {
    override fun setLayoutId(): Int {
        return R.layout.activity_type_detail
    }

    private fun showTypeDetailFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        val detailFragment = PrivacyDetailFragment()
        detailFragment.arguments = intent.extras
        transaction.replace(id.fl_content, detailFragment)
        transaction.commit()
    }

    override fun doInit() {
        // Here setFitSystemForTheme runs before the base doInit, and the fragment is shown only
        // after that setup.
        setFitSystemForTheme(false)
        super.doInit()
        showTypeDetailFragment()
    }

    override fun fullScreen(): Boolean {
        return true
    }
}
