/*
 * Shows the discovery tab fragment full screen, passing it the launching intent's extras as its
 * arguments. The page is marked visible right after the transaction is committed, and closing the
 * activity plays a custom exit animation pair.
 */
package com.valtemex.melody.ui.discover

import android.os.Bundle
import app.ui.base.BaseActivity2
import app.discovery.DiscoveryTabFragment
import com.valtemex.melody.R

class DiscoverActivity : BaseActivity2() {

    override fun doInit() {
        super.doInit()
        val intent = intent
        val tabFragment = DiscoveryTabFragment().apply {
            arguments = intent.extras
        }

        supportFragmentManager.beginTransaction().apply {
            replace(com.pelroza.space.R.id.cl_root, tabFragment)
        }.commit()
        // The page is the whole screen here, always visible (on home the pager tells its page).
        tabFragment.setPageVisible(true)
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so that this animation pair replaces the default closing
        // transition.
        overridePendingTransition(R.anim.anim_world_out, R.anim.anim_world_out_normal)
    }

    override fun fullScreen(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFitSystemForTheme(false)
    }
    override fun setLayoutId(): Int {
        return R.layout.activity_discover
    }

}
