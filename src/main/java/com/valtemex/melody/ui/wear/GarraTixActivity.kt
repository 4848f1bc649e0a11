/*
 * Shows a single GarraTixTabFragment full screen and passes it the user id from the launching
 * intent. doInit first reads the id into pageId. It then sets the status and navigation bars to
 * the same light gray and picks the status text contrast from night mode. Finally showContent puts
 * the fragment into fl_content, with the id in its arguments. onCreate asks for a fade transition
 * before the base class runs.
 */
package com.valtemex.melody.ui.wear

import android.os.Bundle
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.ui.medal.GarraTixTabFragment
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.StatusBarCompat
import com.gyf.immersionbar.ImmersionBar

class GarraTixActivity : BaseActivity2() {

    /**
     * Created lazily by showContent and then kept, so later calls reuse the same fragment
     * instance.
     */
    private var contentFragment: BaseFragment? = null

    /**
     * Stays 0 when the intent has no such extra, because 0 is passed to getLongExtra as the
     * default.
     */
    private var pageId = 0L

    override fun setLayoutId() = R.layout.activity_wear_center

    override fun doInit() {
        super.doInit()
        // Must be read before showContent, which copies it into the fragment's arguments.
        pageId = intent.getLongExtra(IntentKeys.userId, 0)

        setFitSystemForTheme(false)
        val immersionBar = ImmersionBar.with(this)
        //状态栏颜色初始化
        setImmersionBarColor(R.color.background_gray_f6f7f9)
        setStatusBarColor(R.color.background_gray_f6f7f9)
        //根据当前的背景颜色罗盘当前顶部应该使用亮色还是暗色
        setStatusBarTextColor(!CommonUtil.isNightMode())
        immersionBar.init()

        showContent()
    }

    private fun showContent() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (contentFragment == null) {
            contentFragment = GarraTixTabFragment()
        }
        // A fresh Bundle replaces any earlier arguments, so the id is the only value passed.
        contentFragment?.arguments = Bundle()
        contentFragment?.arguments?.putLong(IntentKeys.userId, pageId)
        contentFragment?.let {
            // replace removes whatever fragment is already in fl_content before adding this one.
            fragmentTransaction.replace(com.pelroza.space.R.id.fl_content, it)
            fragmentTransaction.commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate runs.
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out)
        super.onCreate(savedInstanceState)
    }

    override fun fullScreen(): Boolean {
        return true
    }

    fun setStatusBarColor(color: Int) {
        StatusBarCompat.setStatusBarColor(this, color)
    }

    /**
     * Builds its own ImmersionBar instance and applies it at once, apart from the one built in
     * doInit.
     */
    fun setImmersionBarColor(color: Int) {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.navigationBarColor(color)
        immersionBar.init()
    }
}
