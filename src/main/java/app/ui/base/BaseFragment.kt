/*
 * Supplies a fragment base that inflates a layout, hands setup to onViewReady, and ties each page
 * to analytics, back handling, live-event cleanup and optional state saving through its lifecycle
 * callbacks. A typeface chosen for the page is applied to its text and reported to child
 * BaseFragments. It is also handed, through backStackListener, to any BaseFragment later attached
 * to the same fragment manager. The listener is added when the fragment attaches to an activity
 * and removed on detach. Loading and progress calls go to a BaseActivity2 host and are ignored for
 * any other host.
 */
package app.ui.base

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentOnAttachListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.scheme.SchemeRouter
import com.gyf.immersionbar.ImmersionBar
import com.liaoinstan.springview.widget.SpringView
import com.umeng.analytics.MobclickAgent
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.base.autosave.AutoSaveHelper
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.ui.detail.FontUtil

/**
 *information:通用Fragment基类
 */
abstract class BaseFragment : Fragment() {

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun getPageName(): String

    open fun isBackPressEnabled(): Boolean = false

    open fun onBackPressed() {}

    abstract fun onViewReady(savedInstanceState: Bundle?)

    var rootView: View? = null

    /**
     * Runs for each fragment attached to this fragment's manager. A null fontTypeface is dropped
     * by applyFont, so new fragments keep their own font until one is chosen here.
     */
    val backStackListener = FragmentOnAttachListener { _, fragment ->
        // 将当前字体传递进去
        if (fragment is BaseFragment) {
            fragment.applyFont(fontTypeface)
        }
    }

    /**
     * Written only through updatePageState, which subclasses may override.
     */
    var pageState = 0

    var fontTypeface: Typeface? = null // 当前页面字体
    /**
     * Keys returned by getLiveEventKeyList are removed from LiveEventBus in onDestroy, so
     * subclasses add the keys they observe here.
     */
    var liveEventKeys: ArrayList<String> = arrayListOf()


    /**
     * FontUtil.loadFont must return a font for fontPath; a null result makes the non-null
     * assertion throw.
     */
    fun initFont(fontPath: String) {
        val font = FontUtil.loadFont(fontPath)
        fontTypeface = font
        applyFont(font!!)
    }

    /**
     * Only clears the last URI held by SchemeRouter; the current fontTypeface stays as it is.
     */
    fun clearTargetFont() {
        // 清除schemeRouter中指定的item
        SchemeRouter.setLastUri(null)
    }

    /**
     * Typeface.DEFAULT also replaces fontTypeface, so fragments attached afterwards receive the
     * default font.
     */
    fun resetFont() {
        applyFont(Typeface.DEFAULT)
    }

    open fun isAutoSaveEnabled(): Boolean {
        return false
    }

    /**
     * Status and navigation bars share the same gray, and dark bar icons are used only outside
     * night mode.
     */
    fun setupStatusBar() {
        ImmersionBar.with(this).statusBarColor(com.pelroza.space.R.color.background_gray_f6f7f9)
            .navigationBarColor(com.pelroza.space.R.color.background_gray_f6f7f9)
            .statusBarDarkFont(!CommonUtil.isNightMode()).init()
    }

    /**
     * Stores the font and restyles this page's text. It then calls onFontChanged on each direct
     * child BaseFragment and finally on this fragment. Children are only notified; their own
     * fontTypeface is left unchanged.
     */
    fun applyFont(font: Typeface?) {
        if (font == null) {
            return
        }
        fontTypeface = font
        FontUtil.changeAllPageTextToFont(font, this)
        // 获取当前fr中的childfragmentManager 然后把所有的子fr改变字体
        childFragmentManager.fragments.forEach {
            if (it is BaseFragment) {
                it.onFontChanged(font)
            }
        }
        fontTypeface?.let { onFontChanged(it) }
    }

    open fun onFontChanged(tf: Typeface) {}


    open fun finishHostActivity() {
        activity?.finish()
    }

    private val viewCache = HashMap<Int, View>()

    /**
     * Looks a view up under this fragment's view once and keeps it until clearViewCache. A miss
     * is not cached.
     */
    open fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById(id)
            if (cached != null) {
                viewCache[id] = cached
            }
        }
        return cached
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    open fun getLiveEventKeyList(): ArrayList<String> {
        return liveEventKeys
    }

    /**
     * The back callback is tied to this fragment's lifecycle. Its enabled state is read from
     * isBackPressEnabled once, at attach time, so later changes to that value are not picked up.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            isBackPressEnabled()
        ) { onBackPressed() }
    }

    /**
     * This overload runs when the host is an activity. It registers backStackListener on the
     * manager from which onDetach later removes it.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        fragmentManager?.addFragmentOnAttachListener(backStackListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        TrendLog.i("Fragment", "enter fragment" + getPageName())
        return rootView
    }

    /**
     * Removes the page's live-event keys after the framework teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        TrendLog.i("Fragment", "quit fragment" + getPageName())
        LiveEventBus.get().removeKeyArr(getLiveEventKeyList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy.
        clearViewCache()
    }

    override fun onDetach() {
        fragmentManager?.removeFragmentOnAttachListener(backStackListener)
        super.onDetach()
    }

    /**
     * onPageEnd and onPageStart both use getPageName, so the name must stay the same for a visit
     * to pair up.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(getPageName())
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(getPageName())
    }

    /**
     * Saving and restoring both run only when isAutoSaveEnabled returns true, which it does not by
     * default.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (isAutoSaveEnabled()) {
            AutoSaveHelper().autoSave(this, outState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady(savedInstanceState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (isAutoSaveEnabled()) {
            val helper = AutoSaveHelper()
            if (savedInstanceState == null) {
                return
            }
            helper.autoRestore(this, savedInstanceState)
        }
    }

    /**
     * Returns 0 when the host is not a BaseActivity2.
     */
    fun getLoadingProgress(): Int {
        val activity = activity
        return if (activity is BaseActivity2) {
            activity.getProgress()
        } else {
            0
        }
    }

    fun showLoading() {
        val activity = activity
        if (activity is BaseActivity2) {
            activity.showProgress()
        }
    }

    fun hideLoading() {
        val activity = activity
        if (activity is BaseActivity2) {
            activity.hideProgress()
        }
    }

    fun updateProgress(progress: Int) {
        val activity = activity
        if (activity is BaseActivity2) {
            activity.updateProgress(progress)
        }
    }

    /**
     * Scrolls rv to the top and triggers a refresh on srl unless the first visible item is already
     * 0. A missing list, a non-linear layout manager or no visible item (position -1) all count as
     * not at the top. For example, a first visible item of 5 scrolls and refreshes, while 0 does
     * nothing.
     */
    fun scrollToTop() {
        val manager = view?.findViewById<RecyclerView>(R.id.rv)?.layoutManager
        val firstVisibleItemPosition =
            (manager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition == null || firstVisibleItemPosition != 0) {
            view?.findViewById<RecyclerView>(R.id.rv)?.smoothScrollToPosition(0)
            view?.findViewById<SpringView>(R.id.srl)?.callFresh()
        }
    }

    open fun updatePageState(value: Int) {
        pageState = value
    }
}
