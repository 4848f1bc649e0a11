/*
 * Hosts the name-verification flow in one content container. doInit adds the first fragment with
 * the launch intent's extras as its arguments and wires the back icon. showFragment later replaces
 * it, so mFragment tracks the fragment last committed.
 */
package com.valtemex.melody.verify

import android.content.Intent
import android.util.Log
import android.widget.ImageView
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.verify.VerifyNameFragment
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.extension.setOnSingleClickListener

/**
 * 其他过程需要闪现实名认证的，等
 */
class VerifyStateActivity : BaseActivity2() {

    // 状态，目前是0为初次认证，1为认证信息待审核[其他没有]
    var certType = AccountManager.getCurrentUserInfo().certType

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)

        supportFragmentManager.beginTransaction().run {
            mFragment = VerifyNameFragment()
            // The fragment reads the launch extras as its arguments.
            mFragment.arguments = intent.extras
            add(com.pelroza.space.R.id.fl_content, mFragment)
            commit()
        }

        // 显示返回
        findViewById<ImageView>(R.id.iv_back).setOnSingleClickListener {
            finishAfterTransition()
        }
    }
    override fun setLayoutId(): Int {
        return R.layout.activity_verify_name_basic
    }

    /**
     * Set first in doInit, then reassigned by each showFragment call that commits.
     */
    lateinit var mFragment: BaseFragment
    /**
     * The intent defaults to the activity's own, so callers pass one only to give the next
     * fragment different extras.
     */
    fun showFragment(fragment: BaseFragment, intent: Intent = getIntent()){
        try {
            supportFragmentManager.beginTransaction().run {
                fragment.arguments = intent.extras
                replace(com.pelroza.space.R.id.fl_content, fragment)
                // Commits even after state is saved instead of throwing, but the swap may be lost
                // on restore.
                commitAllowingStateLoss()
                this@VerifyStateActivity.mFragment = fragment
            }
        }catch (e: Throwable){
            // A failure is only logged, and mFragment keeps the previous fragment.
            Log.e("VerifyStateActivity", "showFragment failed", e)
        }

    }
    override fun fullScreen(): Boolean {
        return true
    }


    companion object{
        /**
         * These are the values certType holds: 1 means pending review and 0 means first
         * verification.
         */
        val statePending = 1                // 待审核状态
        val stateInitial = 0                // 状态零：初次认证
    }


}
