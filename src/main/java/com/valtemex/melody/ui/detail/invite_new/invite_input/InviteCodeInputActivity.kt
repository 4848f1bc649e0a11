/*
 * Picks which invite-code fragment fills the fl_content container when the activity initialises:
 * the input form if the current user has no invitation code, and the result view if they have one.
 * Both helpers build their fragment with an empty arguments bundle and commit a transaction at
 * once, so whichever helper runs last decides what is shown.
 */
package com.valtemex.melody.ui.detail.invite_new.invite_input

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import app.ui.base.BaseActivity2
import app.ui.detail.invite.InputCodeResultFragment
import app.ui.detail.invite.InputInviteCodeFragment

@Route(path = "/app/input/code")
class InviteCodeInputActivity : BaseActivity2() {
    private fun showInviteCodeDisplayFragment() {
        supportFragmentManager.beginTransaction().apply {
            val dis = InputCodeResultFragment().apply {
                arguments = Bundle().apply {

                }
            }
            // Uses replace rather than add, so any fragment already in the container is removed
            // instead of stacked under this one.
            replace(com.pelroza.space.R.id.fl_content, dis)
        }.commit()
    }

    override fun doInit() {
        super.doInit()
        // The user is read only here, so a code entered later does not change the shown fragment
        // until doInit runs again.
        val user = AccountManager.getCurrentUserInfo()
        // No invitation code yet: let the user enter one, otherwise show the result
        if (user.invitationCode.isNullOrEmpty()) {
            showInviteCodeInputFragment()
        } else
            showInviteCodeDisplayFragment()
    }

    fun showInviteCodeInputFragment() {
        supportFragmentManager.beginTransaction().apply {
            val input = InputInviteCodeFragment().apply {
                arguments = Bundle().apply {

                }
            }
            replace(com.pelroza.space.R.id.fl_content, input)
        }.commit()
    }

    override fun fullScreen(): Boolean = true

    override fun setLayoutId(): Int {
        return R.layout.activity_invite_code_input
    }

}
