/*
 * Builds the home screen's bottom bar from an inflated layout: a home tab, a mine tab and a 44dp
 * create button added in code. The tab list holds both tabs in pager order, so index 0 is home and
 * 1 is mine. Tab clicks and the page callback from bindViewPager both go through setTabSelected,
 * which keeps the highlight and the page in step. The create button reports readiness through
 * onCreateSZone, passing the current from value, and bindDorsaRenClick can give it a route to a
 * zone page. While attached, the bar listens to AccountManager and refreshes the mine tab avatar
 * on each account change.
 */
package com.valtemex.melody.weiget.ui.home

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import app.listener.StateListener
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountChangeListener
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.HomeCreateButton
import com.valtemex.melody.weiget.ShadowFrameLayout

class HomeNavigationBar : FrameLayout, AccountChangeListener {

    /**
     * Order matters: a tab's position in this list is the index used by setTabSelected, showTabDot
     * and the pager.
     */
    private val tabViews: MutableList<StateListener> = mutableListOf()

    private var viewPager: ViewPager? = null
    private var createButton: HomeCreateButton? = null
    /**
     * The setter forwards the value to the create button. Before initCreateButton runs,
     * createButton is null and only the field changes.
     */
    var homeButtonTouchable = true
        set(value) {
            field = value
            createButton?.isClickable = value
        }

    private var ready = false

    /**
     * Read when the create button fires and passed to onCreateSZone; updateFrom replaces it.
     */
    var from = "1"
    var onCreateSZone: (View, HomeCreateButton, String) -> Unit = { _, _, _ -> }

    constructor(context: Context) : super(context) {
        // Keeps the mine tab avatar in step with login state. The listener is added in
        // onAttachedToWindow and removed in onDetachedFromWindow.
        addView(inflate(context, R.layout.layout_home_navigation_bar, null))
        // Kotlin runs the property initializers, viewCache included, before each secondary
        // constructor body, so findCachedView already works here.
        tabViews.add(findCachedView(R.id.htv_home) as HomeTabView)
        tabViews.add(findCachedView(R.id.htv_me) as HomeMineTabView)
        (findCachedView(R.id.htv_home) as HomeTabView).bindTab(R.mipmap.home_icon_dicover_selected, R.mipmap.home_icon_dicover_unselected,"空间")
        (findCachedView(R.id.htv_me) as HomeMineTabView).setAvatar(AccountManager.currentUserInfo.avatar?:"","我的")
        (findCachedView(R.id.htv_home) as HomeTabView).onRangeChanged(context.resources.getColor(R.color.pink_ff98d6),context.resources.getColor(R.color.text_color_grey_8F92A1))
        (findCachedView(R.id.htv_home) as HomeTabView).onRangeChanged(context.resources.getColor(R.color.pink_ff98d6),context.resources.getColor(R.color.text_color_grey_8F92A1))
        // The home tab's colors are set above, so this first selection paints with those colors
        // and not with 0.
        setTabSelected(0)
        bindClickListeners()
        initCreateButton()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Same setup as the one-argument constructor, used when the bar is inflated from XML with
        // attributes.
        addView(inflate(context, R.layout.layout_home_navigation_bar, null))
        tabViews.add(findCachedView(R.id.htv_home) as HomeTabView)
        tabViews.add(findCachedView(R.id.htv_me) as HomeMineTabView)
        (findCachedView(R.id.htv_home) as HomeTabView).bindTab(R.mipmap.home_icon_dicover_selected, R.mipmap.home_icon_dicover_unselected,"空间")
        (findCachedView(R.id.htv_me) as HomeMineTabView).setAvatar(AccountManager.currentUserInfo.avatar?:"","我的")
        (findCachedView(R.id.htv_home) as HomeTabView).onRangeChanged(context.resources.getColor(R.color.pink_ff98d6),context.resources.getColor(R.color.text_color_grey_8F92A1))
        (findCachedView(R.id.htv_home) as HomeTabView).onRangeChanged(context.resources.getColor(R.color.pink_ff98d6),context.resources.getColor(R.color.text_color_grey_8F92A1))
        setTabSelected(0)
        bindClickListeners()
        initCreateButton()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addView(inflate(context, R.layout.layout_home_navigation_bar, null))
        tabViews.add(findCachedView(R.id.htv_home) as HomeTabView)
        tabViews.add(findCachedView(R.id.htv_me) as HomeMineTabView)
        (findCachedView(R.id.htv_home) as HomeTabView).bindTab(R.mipmap.home_icon_dicover_selected, R.mipmap.home_icon_dicover_unselected,"空间")
        (findCachedView(R.id.htv_me) as HomeMineTabView).setAvatar(AccountManager.currentUserInfo.avatar?:"","我的")
        (findCachedView(R.id.htv_home) as HomeTabView).onRangeChanged(context.resources.getColor(R.color.pink_ff98d6),context.resources.getColor(R.color.text_color_grey_8F92A1))
        (findCachedView(R.id.htv_home) as HomeTabView).onRangeChanged(context.resources.getColor(R.color.pink_ff98d6),context.resources.getColor(R.color.text_color_grey_8F92A1))
        setTabSelected(0)
        bindClickListeners()
        initCreateButton()
    }

    /**
     * 设定点击监听
     */
    private fun bindClickListeners() {
        (findCachedView(R.id.htv_home) as HomeTabView).setOnSingleClickListener {
            setTabSelected(0)
            // The tab is highlighted first. If the page really changes, the pager then calls
            // onPageSelected, which runs setTabSelected again with the same index.
            viewPager?.currentItem = 0
        }
        (findCachedView(R.id.htv_me) as HomeMineTabView).setOnSingleClickListener {
            setTabSelected(1)
            viewPager?.currentItem = 1
        }
    }

    /**
     * Hides the dot on the tab being selected, then checks only that tab. runCatching swallows the
     * IndexOutOfBoundsException for any pos other than 0 or 1, so all tabs stay unchanged; for
     * example, setTabSelected(2) from a third pager page does nothing.
     */
    private fun setTabSelected(pos: Int) {
        runCatching {
            tabViews[pos].onEnabledChanged(false)
            tabViews.forEachIndexed { index, stateListener ->
                if (pos == index) {
                    stateListener.onCheckedChanged(true)
                } else {
                    stateListener.onCheckedChanged(false)
                }
            }
        }
    }

    fun initCreateButton() {
        createButton = HomeCreateButton(context)
        (findCachedView(R.id.fl_home) as ShadowFrameLayout).addView(
            createButton,
            LayoutParams(DimenUtil.dp2px(44), DimenUtil.dp2px(44)).apply { gravity = Gravity.CENTER }
        )

        // The lambda reads from and createButton when it fires, not now, so onCreateSZone receives
        // the value set by the latest updateFrom.
        createButton!!.onReadyJump = {
            onCreateSZone(
                findCachedView(R.id.fl_home) as ShadowFrameLayout,
                createButton!!,
                from
            )
        }
    }

    // 绑定个人空间跳转
    fun bindDorsaRenClick(zoneId: Long) {
        // A zoneId of 0 or less leaves any earlier click listener in place and does not clear it.
        if (zoneId > 0) {
            createButton?.setOnSingleClickListener {
                // The context is cast to Activity, so the bar must be built with an Activity
                // context for this click to work. A missing space or color falls back to mainColor
                // 0.
                Routers.toDorsaRenPage(
                    context as Activity,
                    zoneId,
                    mainColor = AccountManager.currentUserInfo.space?.mainColor?:0,
                    from = TrackingSource.FROM_HOME_BOTTOM
                )
            }
        }
    }

    fun bindViewPager(vp: ViewPager) {
        viewPager = vp
        // Only page selection is used and the scroll callbacks are empty, so the highlight
        // switches when a new page is selected, not continuously during a drag.
        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                setTabSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    fun updateFrom(from: String) {
        this.from = from
        // The new from is stored before the animation starts, so a jump that follows passes it on.
        createButton?.playLoadingAnimation()
    }

    fun showTabDot(i: Int) {
        // Shows the dot on tab i, and an index other than 0 or 1 is ignored. The dot stays until
        // setTabSelected picks that tab.
        runCatching { tabViews[i].onEnabledChanged(true) }
    }

    /**
     * With no user or no avatar, an empty string is passed.
     */
    override fun onAccountChange(userInfo: UserInfo?) {
        (findCachedView(R.id.htv_me) as HomeMineTabView).setAvatar(userInfo?.avatar?:"","我的")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        AccountManager.addListener(this)
        // The account may have changed while the bar was detached, so the avatar is refreshed
        // right after registering.
        onAccountChange(AccountManager.currentUserInfo)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering stops the manager from holding and calling this view after it leaves the
        // window.
        AccountManager.removeListener(this)
    }


    private val viewCache = mutableMapOf<Int, View>() // 视图缓存集合

    fun clearViewCache() = viewCache.clear()

    /**
     * Each id is looked up once and then memoized. An id that is not found is not stored, so it is
     * searched again on the next call. Cached views stay until clearViewCache, even if they are
     * later removed from the layout.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
