/*
 * Reuses the followers screen flow for the list a user follows, swapping in FollowFragment and its
 * own title for self or another user.
 */
package com.valtemex.melody.ui.user.fans

import app.fans.FollowFragment
import com.valtemex.melody.account.AccountManager

class FollowsActivity : FansActivity() {

    override fun createFragment(): FollowFragment {
        return FollowFragment()
    }

    override fun buildFollowedLabel(userId: Long): String {
        return if (AccountManager.isSelf(userId)) "我的关注" else "TA的关注"
    }

    override fun getTitleText(): String {
        return "FollowsActivity"
    }
}
