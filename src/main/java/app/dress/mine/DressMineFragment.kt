/*
 * Runs the space-decoration editor as a ViewPager holding one space-info page and nine
 * SpaceBottomFragment pages, each tagged with a preview type and paired tab for tab with a
 * MagicIndicator. Changes arrive as LiveEventBus events. A dress event is parsed into the
 * activity-scoped SpaceDecorState and pushed to topFragment's preview. Dress and buy events both
 * queue the matching page index in pendingRefreshPositions, and a queued page reloads only when
 * onPageSelected runs for it, after a swipe or through refreshCurrentPage. onViewReady reads
 * spaceId and spaceMode, which onContentReady copies into each page's arguments.
 */
package app.dress.mine

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.CategoryBean
import com.valtemex.melody.api.restapi.model.ClickEffectSettingBean
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.Widget
import com.valtemex.melody.api.restapi.model.shop.ShopDecoEffect
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import app.api.IntentKeys
import app.base.viewmodel.MelodyBaseViewModel
import app.home.tab.HomeTabFactory
import app.space.bottom.CategoryPageFragment
import app.space.bottom.EditSpaceInfoFragment
import app.space.bottom.SpaceBottomFragment
import app.space.decor.SpaceDecorState
import app.discovery.PageVisibleAware
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * 装扮商店
 */
class DressMineFragment : EditBaseFragment(), ViewPager.OnPageChangeListener {

    /**
     * Stays 0 when the arguments carry no "key_space_id".
     */
    private var spaceId: Long = 0L
    /**
     * 0 means no mode was passed; onViewReady replaces it before the pages are built.
     */
    private var spaceMode: Int = 0

    /** 记录需要刷新数据的页面下标 */
    val pendingRefreshPositions = ArrayList<Int>()

    /** 创建失败时退回为直接实例化 */
    private val shopViewModelLazy: Lazy<MelodyBaseViewModel> = runCatching {
        // Resolved on the first read of shopViewModel from the hosting activity's
        // ViewModelProvider, so every fragment of that activity reading it shares one
        // SpaceDecorState; that first read must happen while the fragment is attached, or
        // requireActivity throws.
        lazy<MelodyBaseViewModel> {
            ViewModelProvider(requireActivity()).get(SpaceDecorState::class.java)
        }
    }.getOrElse {
        // If building the lazy holder fails, the trace is printed and a holder that creates
        // SpaceDecorState through its no-arg constructor is used instead.
        it.printStackTrace()
        lazy<MelodyBaseViewModel> { SpaceDecorState::class.java.newInstance() }
    }

    /**
     * The cast relies on both holders producing a SpaceDecorState.
     */
    val shopViewModel: SpaceDecorState
        get() = shopViewModelLazy.value as SpaceDecorState

    /**
     * 解析装扮数据并写入 ViewModel
     */
    private fun applyEffect(effectJson: String?, type: Int) {
        // A null string returns before any state changes and before the preview is refreshed.
        if (effectJson == null) return
        // A Gson parse error is caught by runCatching, so onSuccess and the preview refresh never
        // run and the view model keeps its old values.
        runCatching {
            Gson().fromJson(effectJson, ShopDecoEffect::class.java)
        }.onSuccess { effect ->
            when (type) {
                // One type-1 effect sets both the main color and the background image.
                1 -> {
                    shopViewModel.mainColorValue = effect?.mainColor
                    shopViewModel.bgImageUrl = effect?.url
                }
                2 -> shopViewModel.fontUrl = effect?.url
                3 -> shopViewModel.bgFrameUrl = effect?.url
                4 -> {
                    val bean = ClickEffectSettingBean()
                    // Gson yields null for empty input. Types 4, 5 and 9 then store an empty bean
                    // instead of keeping the old one, and the other types clear their value.
                    if (effect != null) {
                        bean.image = effect.image
                        bean.clickAnimation = effect.clickAnimation
                    }
                    shopViewModel.clickEffect = bean
                }
                5 -> {
                    val bean = SzoneDetailBean.JalmeRioSettingBean()
                    if (effect != null) {
                        bean.likeImage = effect.likeImage
                        bean.unlikeImage = effect.unlikeImage
                        bean.likeAnimation = effect.likeAnimation
                        bean.unlikeAnimation = effect.unlikeAnimation
                    }
                    shopViewModel.jalmeRio = bean
                }
                7 -> shopViewModel.avatarFrameUrl = effect?.image
                8 -> shopViewModel.textFrameUrl = effect?.url
                9 -> {
                    val bean = SzoneDetailBean.ScreenEffectSettingBean()
                    if (effect != null) {
                        bean.count = effect.count
                        bean.image = effect.image
                        bean.maxWidth = effect.maxWidth
                        bean.minWidth = effect.minWidth
                    }
                    shopViewModel.screenEffect = bean
                }
                11 -> {
                    // The widget is cleared whenever the image is missing, even if text, audio or
                    // count are present.
                    if (effect?.image == null) {
                        shopViewModel.widget = null
                    } else {
                        val widget = Widget()
                        widget.image = effect.image
                        widget.text = effect.text
                        widget.audio = effect.audio
                        widget.count = effect.count
                        shopViewModel.widget = widget
                    }
                }
            }
            // Runs after the value is stored, so the preview can read the new state for this type.
            topFragment.refreshPreview(type)
        }
    }

    /**
     * 注册事件
     */
    private fun observeRefreshEvents() {
        // The payload is expected as an array of [preview type Int, effect JSON String].
        LiveEventBus.get().with("KEY_REFRESH_BY_DRESS").observe(this) { event ->
            val arr = event?.let { it as? Array<*> }
            // A payload that is not an array, or whose first element is not an Int, is ignored.
            val type = arr?.get(0) as? Int ?: return@observe
            // A missing or non-string effect gives null; the page is still queued below, but
            // applyEffect then returns at once.
            val effect = arr?.get(1) as? String

            // With the page order built in onContentReady, the page given KEY_PREVIEW_TYPE 4 sits
            // at index 6. indexOfFirst gives -1 when no page has the type, and that entry matches
            // no page index in onPageSelected.
            val index = fragments.indexOfFirst {
                it is SpaceBottomFragment && it.previewType == type
            }
            TrendLog.i("TAG", "KEY_REFRESH_BY_DRESS type=$type,effect =$effect")
            // Each index is stored at most once, however many events arrive before the page is
            // selected.
            if (!pendingRefreshPositions.contains(index)) {
                pendingRefreshPositions.add(index)
            }

            applyEffect(effect, type)
        }

        // A buy event carries only the preview type; it queues the page for reload without
        // touching the view model.
        LiveEventBus.get().with("KEY_REFRESH_BY_BUY").observe(this) { type ->
            val pos = type as? Int ?: return@observe
            val index = fragments.indexOfFirst {
                it is SpaceBottomFragment && it.previewType == pos
            }
            TrendLog.i("TAG", "KEY_REFRESH_BY_BUY type=$pos,index =$index")

            if (!pendingRefreshPositions.contains(index)) {
                pendingRefreshPositions.add(index)
            }
        }
    }

    /**
     * 隐藏底部按钮
     */
    private fun hideBottomButton() {
        (requireView().findViewById<TextView>(R.id.btn_bottom)).visibility = View.GONE
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Reads the space id and mode before super.onViewReady runs.
        spaceId = arguments?.getLong("key_space_id") ?: 0L
        spaceMode = arguments?.getInt(IntentKeys.spaceType) ?: 0
        // 未传入模式时使用当前空间的模式
        if(spaceMode==0){
            // Example: no mode argument and a current space with mode 2 gives 2; with no current
            // space the mode becomes 1.
            spaceMode=AccountManager.getCurrentSpaceData()?.mode ?: 1
        }
        super.onViewReady(savedInstanceState)
        hideBottomButton()
        observeRefreshEvents()
    }

    /**
     * 初始化页面内容（tab、viewpager）
     */
    override fun onContentReady() {
        super.onContentReady()
        // Clearing first keeps a repeated call from appending a second set of pages.
        fragments.clear()

        /* 0 编辑空间 --------------------------------------------------------------*/
        fragments.add(EditSpaceInfoFragment().apply {
            // Only this page receives the space mode; the decoration pages get the space id and
            // their preview type.
            arguments = Bundle()
            arguments?.putLong("key_space_id", this@DressMineFragment.spaceId)
            arguments?.putInt(IntentKeys.spaceType, this@DressMineFragment.spaceMode)
        })


        /* 1 空间背景 --------------------------------------------------------------*/
        fragments.add(SpaceBottomFragment().apply {
            // KEY_PREVIEW_TYPE matches the type codes used by applyEffect and the event handlers;
            // KEY_LOCATION_TYPE is 2 on every page.
            arguments = Bundle().apply {
                putInt("KEY_PREVIEW_TYPE", 1)
                putInt("KEY_LOCATION_TYPE", 2)
                putLong("key_space_id", this@DressMineFragment.spaceId)
            }
        })

        /* 7 空间头像框 --------------------------------------------------------------*/
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle().apply {
                putInt("KEY_PREVIEW_TYPE", 7)
                putInt("KEY_LOCATION_TYPE", 2)
                putLong("key_space_id", this@DressMineFragment.spaceId)
            }
        })

        /* 8 背景卡片 --------------------------------------------------------------*/
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle().apply {
                putInt("KEY_PREVIEW_TYPE", 8)
                putInt("KEY_LOCATION_TYPE", 2)
                putLong("key_space_id", this@DressMineFragment.spaceId)
            }
        })
        /* 3 空间边框 --------------------------------------------------------------*/
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle().apply {
                putInt("KEY_PREVIEW_TYPE", 3)
                putInt("KEY_LOCATION_TYPE", 2)
                putLong("key_space_id", this@DressMineFragment.spaceId)
            }
        })

        /* 9 屏幕边框 --------------------------------------------------------------*/
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle().apply {
                putInt("KEY_PREVIEW_TYPE", 9)
                putInt("KEY_LOCATION_TYPE", 2)
                putLong("key_space_id", this@DressMineFragment.spaceId)
            }
        })
        /* 4 点击特效 --------------------------------------------------------------*/
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle().apply {
                putInt("KEY_PREVIEW_TYPE", 4)
                putInt("KEY_LOCATION_TYPE", 2)
                putLong("key_space_id", this@DressMineFragment.spaceId)
            }
        })
        /* 5 点赞特效 --------------------------------------------------------------*/
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle().apply {
                putInt("KEY_PREVIEW_TYPE", 5)
                putInt("KEY_LOCATION_TYPE", 2)
                putLong("key_space_id", this@DressMineFragment.spaceId)
            }
        })

        /* 2 字体样式 --------------------------------------------------------------*/
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle().apply {
                putInt("KEY_PREVIEW_TYPE", 2)
                putInt("KEY_LOCATION_TYPE", 2)
                putLong("key_space_id", this@DressMineFragment.spaceId)
            }
        })

        /* 11 空间挂件 --------------------------------------------------------------*/
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle().apply {
                putInt("KEY_PREVIEW_TYPE", 11)
                putInt("KEY_LOCATION_TYPE", 2)
                putLong("key_space_id", this@DressMineFragment.spaceId)
            }
        })


        // Without the pager view the method returns here, leaving the page list filled but no
        // adapter or tabs set.
        val vp = view?.findViewById<ViewPager>(R.id.vp_shop) ?: return
        vp.adapter = EditPagerAdapter(fragments)

        /* tab --------------------------------------------------------------*/
        val bean = HomeCategoryListBean()
        // 构建分类
        val tabs = mutableListOf<CategoryBean>()

        // Tabs must follow the page order exactly, since tab position i selects page i. Each tab
        // id equals that page's preview type, with 0 for the info page.
        tabs.add(CategoryBean().apply {
            id = 0L; name = StringManifest.toXmlString(com.pelroza.space.R.string.space_info)
        })

        tabs.add(CategoryBean().apply {
            id = 1L; name = StringManifest.toXmlString(com.pelroza.space.R.string.space_cover)
        })

        tabs.add(CategoryBean().apply {
            id = 7L; name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_avatar_frame)
        })
        tabs.add(CategoryBean().apply {
            id = 8L; name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_background_card)
        })
        tabs.add(CategoryBean().apply {
            id = 3L; name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_space_frame)
        })
        tabs.add(CategoryBean().apply {
            id = 9L; name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_screen_frame)
        })
        tabs.add(CategoryBean().apply {
            id = 4L; name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_click_type)
        })
        tabs.add(CategoryBean().apply {
            id = 5L; name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_like_style)
        })
        tabs.add(CategoryBean().apply {
            id = 2L; name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_font_type)
        })

        tabs.add(CategoryBean().apply {
            id = 11L; name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_space_widget)
        })
        bean.tabs = tabs
        val indicator =
            requireView().findViewById<MagicIndicator>(R.id.shop_indicator)

        // The navigator is built from the same pager, so tapping a tab switches the page.
        indicator.navigator =
            HomeTabFactory.createBeanPagerNavigator(requireContext(), vp, bean)
        // ★ 让 tabs 永不销毁
        vp.offscreenPageLimit = 10
        // Removes listeners left from an earlier call before the indicator and this fragment are
        // bound again, so they are not registered twice.
        vp.clearOnPageChangeListeners()
        ViewPagerHelper.bind(indicator, vp)

        // Added after the clear above; added before it, the clear would remove it.
        vp.addOnPageChangeListener(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("dressShop", "onActivityResult: 5")
        runCatching {
            // Forwards the result only to the page at index 1, the space background page;
            // runCatching swallows any exception that forwarding throws.
            fragments[1].onActivityResult(requestCode, resultCode, data)
        }
    }



    override fun getPageName(): String = "DressMineFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /* -------------------------------------------------------------------------- */
    /* PageChange                                                                 */
    /* -------------------------------------------------------------------------- */

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * The preview type is sent to topFragment first, then visibility and queued reloads are
     * applied to each page.
     */
    override fun onPageSelected(position: Int) {
        val currentFragment = fragments[position]
        // Only pages that are CategoryPageFragment change the selected preview type.
        if(currentFragment is CategoryPageFragment){
            topFragment.selectPreviewType(currentFragment.previewType)
        }
        fragments.forEachIndexed { index, fragment ->
            if (fragment is PageVisibleAware) {
                if (index == position) {
                    fragment.setPageVisible(true)
                    // A queued page reloads only once it is the visible page; the others keep
                    // their queued entry.
                    if (pendingRefreshPositions.contains(index)) {
                        (fragment as? SpaceBottomFragment)?.run {
                            // applyWearing is set before refreshData so that this reload uses it.
                            applyWearing = true
                            refreshData()
                        }
                        // On this Int list, remove deletes the value equal to the index, not the
                        // element at that position.
                        pendingRefreshPositions.remove(index)
                    }
                } else {
                    fragment.setPageVisible(false)
                }
            }
        }
    }

    /**
     * Re-runs onPageSelected for the page already showing, so a reload queued for it happens
     * without a swipe; false does nothing.
     */
    fun refreshCurrentPage(refreshNow: Boolean) {
        if (refreshNow) {
            val vp = requireView().findViewById<ViewPager>(R.id.vp_shop)
            val currentIndex = vp.currentItem

            onPageSelected(currentIndex)
            Log.i("TAG", "onPageSelected: "+currentIndex)
        }
    }
}
