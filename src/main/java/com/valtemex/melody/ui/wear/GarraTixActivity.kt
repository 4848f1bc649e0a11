package com.valtemex.melody.ui.wear

import android.os.Bundle
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.ui.medal.GarraTixTabFragment
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.StatusBarCompat
import f.m.a.i_2

class GarraTixActivity : BaseActivity2() {

    private var contentFragment: BaseFragment? = null

    private var pageId = 0L

    override fun setLayoutId() = R.layout.activity_wear_center

    override fun doInit() {
        super.doInit()
        pageId = intent.getLongExtra(IntentKeys.userId, 0)

        setFitSystemForTheme(false)
        val immersionBar = i_2.Y2(this)
        //状态栏颜色初始化
        setImmersionBarColor(R.color.background_gray_f6f7f9)
        setStatusBarColor(R.color.background_gray_f6f7f9)
        //根据当前的背景颜色罗盘当前顶部应该使用亮色还是暗色
        setStatusBarTextColor(!CommonUtil.isNightMode())
        immersionBar.P0()

        showContent()
    }

    private fun showContent() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.r()
        if (contentFragment == null) {
            contentFragment = GarraTixTabFragment()
        }
        contentFragment?.arguments = Bundle()
        contentFragment?.arguments?.putLong(IntentKeys.userId, pageId)
        contentFragment?.let {
            fragmentTransaction.C(com.pelroza.space.R.id.fl_content, it)
            fragmentTransaction.q()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
        super.onCreate(savedInstanceState)
    }

    override fun fullScreen(): Boolean {
        return true
    }

    fun setStatusBarColor(color: Int) {
        StatusBarCompat.setStatusBarColor(this, color)
    }

    fun setImmersionBarColor(color: Int) {
        val immersionBar = i_2.Y2(this)
        immersionBar.g1(color)
        immersionBar.P0()
    }
}
