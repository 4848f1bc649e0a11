/*
 * Shows the invited list: on init it sets the title bar text and puts an InvitedListFragment into
 * the R.id.content container of the shared activity_common layout, replacing any fragment already
 * there.
 */
package com.valtemex.melody.ui.user.invite

import app.ui.base.BaseActivity2
import app.invite.ui.InvitedListFragment
import com.valtemex.melody.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.weiget.TitleBar

class InvitedActivity : BaseActivity2() {

    override fun doInit() {
        super.doInit()
        val titleBar = findViewById<TitleBar>(ViewIds.title_bar)
        titleBar.setTitle(R.string.already_invited)

        supportFragmentManager.beginTransaction().apply {
            val instance = InvitedListFragment()
            replace(R.id.content, instance)
            commit()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }
}
