/*
 * Shows a user's followers list: it reads the user id from the launching intent, titles the bar by
 * whether that id is the signed-in account, and places the fragment from createFragment into the
 * content container with the same id as its argument. createFragment and buildFollowedLabel are
 * open so that a subclass can reuse this flow for another list.
 */
package com.valtemex.melody.ui.user.fans

import android.os.Bundle
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.fans.FansFragment
import app.scheme.SchemeRouter
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.weiget.TitleBar

open class FansActivity : BaseActivity2() {

    open fun createFragment(): FansFragment {
        return FansFragment()
    }

    open fun buildFollowedLabel(userId: Long): String {
        return if (AccountManager.isSelf(userId)) "被关注" else "TA被关注"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The link that opened this list is no longer pending (else the next home's discovery tab opens it again).
        SchemeRouter.setLastUri(null)
        setFitSystemForTheme(true)
        // A missing extra gives 0, and that 0 is used both for the title check and as the
        // fragment's argument.
        val userId = intent.getLongExtra(IntentKeys.userId, 0)
        findViewById<TitleBar>(R.id.title_bar).setTitle(buildFollowedLabel(userId))

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = createFragment()
        val data = Bundle()
        data.putLong(IntentKeys.userId, userId)
        fragment.arguments = data
        transaction.replace(R.id.content, fragment)
        transaction.commit()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_common
    }

    override fun getTitleText(): String {
        return "FansActivity"
    }

    override fun fullScreen(): Boolean {
        return true
    }
}
