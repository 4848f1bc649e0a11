/*
 * Full-screen route target that shows a BonusFragment inside the bonus layout. The launching
 * intent's extras go straight through as the fragment's arguments.
 */
package com.valtemex.melody.ui.bonus

import com.alibaba.android.arouter.facade.annotation.Route
import com.valtemex.melody.R
import app.ui.base.BaseActivity2
import app.vip.payment.BonusFragment

@Route(path = "/app/pay/bonus")
class BonusActivity: BaseActivity2() {

    override fun fullScreen(): Boolean {
        return true
    }

    private fun addContentFragment() {
        supportFragmentManager.beginTransaction().let {
            // The container id comes from another module's R class, so activity_bonus must contain
            // a view with that id.
            it.replace(com.pelroza.space.R.id.fl_content, BonusFragment().apply {
                arguments = intent.extras
            })
            it.commit()
        }
    }

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        addContentFragment()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_bonus
    }
}
