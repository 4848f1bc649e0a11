/*
 * Hosts NatureShareFragment under a custom title bar labelled with the color card string. Its back
 * icon closes the page through finishAfterTransition, and a pink 重新测试 link reopens
 * RegisterActivity through Routers. The fragment receives optionSeven as its enterFrom argument.
 */
package com.valtemex.melody.ui.login.login_flow

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valtemex.melody.R
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.login.problem.NatureShareFragment

class NatureShareActivity: BaseActivity2() {

    override fun setLayoutId() = R.layout.activity_nature_share

    /**
     * 完成页面初始化
     */
    override fun doInit() {
        super.doInit()
        // With system window fitting turned off, the title bar's top margin is set to the status
        // bar height so it is not drawn under the status bar.
        setFitSystemForTheme(false)
        val layoutParams = findViewById<View>(R.id.title_bar).layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = StatusBarCompat.getStatusBarHeight(this@NatureShareActivity)
        findViewById<TextView>(R.id.tv_page_title).text = getString(R.string.my_color_card)
        findViewById<ImageView>(R.id.iv_page_back).setOnSingleClickListener {
            finishAfterTransition()
        }
        findViewById<TextView>(R.id.tv_invite_state).run {
            visibility = View.VISIBLE
            setTextColor(this@NatureShareActivity.resources.getColor(R.color.text_color_black_1E1F20))
            text = "重新测试 >>"
            // This pink color overrides the black one set two lines above, so pink is what shows.
            setTextColor(this@NatureShareActivity.resources.getColor(R.color.pink_f6a7d7))
            setOnSingleClickListener {
                // 进入重新测试
                Routers.toRegisterActivity(this@NatureShareActivity, true)
            }
        }

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = NatureShareFragment()
        // Tells NatureShareFragment it was entered from optionSeven.
        fragment.arguments = Bundle().also { bundle ->
            bundle.putInt(IntentKeys.enterFrom, IntentKeys.optionSeven)
        }
        transaction.replace(R.id.content, fragment).commit()
    }

    override fun fullScreen() = true
}
