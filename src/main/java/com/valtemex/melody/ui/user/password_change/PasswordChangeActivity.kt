/*
 * Hosts the password change flow full screen in fl_content, starting with PasswordChangeFragment
 * and no token. Each of the two public methods replaces whatever fragment is in that container, so
 * callers can switch between the change screen and the phone-verify screen.
 */
package com.valtemex.melody.ui.user.password_change

import android.os.Bundle
import app.ui.base.BaseActivity2
import app.user.password.verify.PasswordChangeFragment
import app.user.password.verify.VerifyPhonePwdFragment
import com.pelroza.space.R.id as SlothViewIds
import com.valtemex.melody.R

class PasswordChangeActivity : BaseActivity2() {

    override fun fullScreen(): Boolean = true

    override fun setLayoutId(): Int {
        return R.layout.activity_password_change
    }

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        addFragmentWithToken()
    }

    fun addFragmentWithToken(token: String? = null){
        supportFragmentManager.beginTransaction().apply {
            val instance = PasswordChangeFragment().apply {
                arguments = Bundle()
                // The fragment always gets a Bundle, but KEY_TOKEN is put only for a non-null,
                // non-empty token, so the call from doInit leaves it empty.
                if (!token.isNullOrEmpty()){
                    arguments?.putString("KEY_TOKEN", token)
                }
            }
            replace(SlothViewIds.fl_content, instance)
            commit()
        }
    }

    fun addFragment(){
        supportFragmentManager.beginTransaction().apply {
            val instance = VerifyPhonePwdFragment().apply {
                arguments = Bundle()
            }
            replace(SlothViewIds.fl_content, instance)
            commit()
        }
    }
}
