/*
 * Full-screen route target that lists payment history. It places a PayHistoryListFragment in the
 * layout's container and wires two top-bar buttons: one opens a customer-service page through
 * CommonUtil, and the other closes the screen.
 */
package com.valtemex.melody.ui.bonus

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.valtemex.melody.R
import app.ui.base.BaseActivity2
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.android.synthetic.main.activity_my_pay_history.*
import app.vip.payment.PayHistoryListFragment

@Route(path = "/app/pay/history")
class PayHistoryActivity: BaseActivity2() {

    override fun fullScreen(): Boolean {
        return true
    }

    private fun addContentFragment() {
        supportFragmentManager.beginTransaction().let {
            it.replace(com.pelroza.space.R.id.fl_content, PayHistoryListFragment().apply {
                // The fragment gets an empty bundle rather than the intent extras, so nothing from
                // the caller reaches it.
                arguments = Bundle()
            })
            it.commit()
        }
    }

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        addContentFragment()
        tv_right.setOnSingleClickListener {
            CommonUtil.openUrl(this, "", "联系客服")
        }

        iv_back.setOnSingleClickListener {
            finish()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_my_pay_history
    }
}
