/*
 * Hosts MatureInviteShareFragment full screen with custom slide animations. doInit sets the enter
 * animation and the theme option before the base init. addContentFragment then creates the
 * fragment once, gives it a copy of the launching intent's extras and puts it in fl_content.
 * finish plays the matching exit animation.
 */
package com.valtemex.melody.ui.user.invite

import android.os.Bundle
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.invite.ui.MatureInviteShareFragment
import com.pelroza.space.R.id as SlothViewIds
import com.valtemex.melody.R

class MatureInviteActivity : BaseActivity2() {

    private var contentFragment: BaseFragment? = null

    private fun addContentFragment() {
        val fragment = supportFragmentManager.beginTransaction()
        // The fragment is built only while the field is null, so repeat calls reuse the same
        // instance.
        if (contentFragment == null){
            contentFragment = MatureInviteShareFragment().apply {
                arguments = Bundle().apply {
                    intent.extras?.let { putAll(it) }
                }
            }
        }

        contentFragment?.run {
            fragment.replace(SlothViewIds.fl_content, this)
            fragment.commit()
        }
    }

    override fun doInit() {
        overridePendingTransition(R.anim.detail_anim_in, R.anim.detail_no_anim);
        setFitSystemForTheme(false)
        super.doInit()

        addContentFragment()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_mature_invite
    }

    override fun fullScreen(): Boolean = true

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.detail_no_anim, R.anim.detail_anim_out)
    }
}
