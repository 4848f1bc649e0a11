/*
 * Runs the phone-number change flow in one container, swapping among three fragments and tagging
 * each through its arguments Bundle. doInit opens at ChangePhoneNumberFragment with KEY_PROCESS 2,
 * and the public show methods switch to step one or to ChangeLoginFragment. Back from any fragment
 * but step two returns to step two.
 */
package com.valtemex.melody.ui.phone_number

import android.os.Bundle
import app.account.phone.ChangeLoginFragment
import app.account.phone.ChangePhoneNumberFragment
import app.account.phone.VerifyPhoneFragment
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import com.pelroza.space.R.id
import com.valtemex.melody.R

class ChangePhoneNumberActivity: BaseActivity2() {
    /**
     * The fragment last committed to fl_content; onBackPressed checks its type to choose between
     * leaving and going back to step two.
     */
    var currentFragment : BaseFragment? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_change_phone_number
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        showStepTwoFragment()
    }

    fun showTokenFragment(tokenCode: String) {
        val transaction = supportFragmentManager.beginTransaction();
        currentFragment = ChangeLoginFragment().apply {
            arguments = Bundle()
        }
        // The Bundle was created in apply just above, so this put always lands before the commit.
        currentFragment?.arguments?.putString("KEY_TOKEN", tokenCode)
        currentFragment?.let {
            transaction.replace(id.fl_content, it)
            transaction.commit()
        }
    }

    fun showStepTwoFragment() {
        val transaction = supportFragmentManager.beginTransaction();
        currentFragment = ChangePhoneNumberFragment().apply {
            arguments = Bundle()
        }
        currentFragment?.arguments?.putInt("KEY_PROCESS", 2)
        currentFragment?.let {
            transaction.replace(id.fl_content, it)
            transaction.commit()
        }
    }

    fun showStepOneFragment() {
        val transaction = supportFragmentManager.beginTransaction();
        currentFragment = VerifyPhoneFragment().apply {
            arguments = Bundle()
        }
        // Step one gets KEY_PROCESS 1, while showStepTwoFragment passes 2, so each fragment can
        // tell which stage hosts it.
        currentFragment?.arguments?.putInt("KEY_PROCESS", 1)
        currentFragment?.let {
            transaction.replace(id.fl_content, it)
            transaction.commit()
        }
    }

    override fun onBackPressed() {
        // Only step two leaves the activity; from step one or the token screen, back goes to step
        // two.
        if (currentFragment is ChangePhoneNumberFragment) {
            super.onBackPressed()
        } else showStepTwoFragment()
    }
}
