/*
 * Opens a StatisticsDetailFragment set up from the launching intent: the tab index comes from
 * IntentKeys.type, default 1, and the cursor time from IntentKeys.spaceQueryTime, default 1.
 */
package com.valtemex.melody.ui.statistics.list

import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.statistics.detail.StatisticsDetailFragment
import com.valtemex.melody.R

class StatisticsListActivity : BaseActivity2() {
    override fun setLayoutId(): Int = R.layout.activity_statistics_list

    override fun doInit() {
        super.doInit()
        val type = intent.getIntExtra(IntentKeys.type, 1)
        val cursorTime = intent.getLongExtra(IntentKeys.spaceQueryTime, 1)
        val transaction = supportFragmentManager.beginTransaction()
        val statecticFragment = StatisticsDetailFragment()
        // Both fields are set before the commit, so the fragment already holds them when it is
        // attached.
        statecticFragment.tabIndex = type
        statecticFragment.cursorTime = cursorTime
        transaction.replace(com.pelroza.space.R.id.fl_content, statecticFragment).commit()
    }
}
