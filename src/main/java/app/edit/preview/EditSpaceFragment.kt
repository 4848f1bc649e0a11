/*
 * Hosts the space-editing screen: a ViewPager of one space-info page followed by eight preview
 * pages, each keyed by a preview type, with a tab indicator labelled in the same order. Two
 * event-bus channels mark pages as stale. A dress event also parses an effect JSON into the
 * activity-scoped SpaceDecorState and notifies topFragment, while a buy event only marks the page.
 * Stale page indices wait in pendingPositions and are refreshed when that page is next selected
 * or, after the first resume, when the screen resumes on it. The pages copy spaceId and spaceType
 * when onContentReady builds them, so both must be read from the arguments first.
 */
package app.edit.preview

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.api.IntentKeys
import app.dress.mine.EditBaseFragment
import app.discovery.PageVisibleAware
import app.home.tab.HomeTabFactory
import app.space.bottom.CategoryPageFragment
import app.space.bottom.EditSpaceInfoFragment
import app.space.bottom.SpaceBottomFragment
import app.space.decor.SpaceDecorState
import com.google.gson.Gson
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.CategoryBean
import com.valtemex.melody.api.restapi.model.ClickEffectSettingBean
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.Widget
import com.valtemex.melody.api.restapi.model.shop.ShopDecoEffect
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * Listens to its own ViewPager to toggle page visibility and run deferred refreshes.
 */
class EditSpaceFragment : EditBaseFragment(), ViewPager.OnPageChangeListener {

    var spaceId: Long = 0
    /**
     * True until the first onResume, which is skipped because the pages were just built; later
     * resumes may refresh a pending page.
     */
    var firstResume = true

    /**
     * Defaults to 1 when the argument is absent, and is passed on only to the info page.
     */
    var spaceType: Int = 1

    // Falls back to a plain instance when the activity-scoped lazy cannot be created
    val viewModel: SpaceDecorState by runCatching {
        lazy { ViewModelProvider(requireActivity()).get(SpaceDecorState::class.java) }
    }.getOrElse { e ->
        e.printStackTrace()
        lazy { SpaceDecorState::class.java.newInstance() }
    }

    // Pages whose content must be refreshed the next time they become visible
    val pendingPositions = arrayListOf<Int>()

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Read before super.onViewReady so the values are in place before the base setup runs;
        // missing arguments or a missing key give 0.
        spaceId = arguments?.getLong(IntentKeys.id, 0L) ?: 0L
        spaceType = arguments?.getInt(IntentKeys.spaceType, 1) ?: 1
        Log.e("keke", "onInit: 装扮商城1：spaceId=$spaceId", )
        super.onViewReady(savedInstanceState)

        observeRefreshEvents()
        requireView().findViewById<TextView>(R.id.btn_bottom).visibility = View.GONE
    }

    private fun observeRefreshEvents() {
        // The payload is an array whose first item is the preview type as an Int and whose second
        // is the effect JSON string; a payload without an Int type is ignored.
        LiveEventBus.get().with("KEY_REFRESH_BY_DRESS")
            .observe(this) {
                val array = it as? Array<Any?>
                val type = array?.get(0) as? Int ?: return@observe

                val effectStr = array?.get(1) as? String

                // indexOfFirst gives -1 when no preview page has this type, such as type 3.
                val indexType = fragments.indexOfFirst { fragment ->
                    (fragment is SpaceBottomFragment && fragment.previewType == type)
                }
                TrendLog.i("TAG","KEY_REFRESH_BY_DRESS edit dress-> type=${type}")

                // Marks the page stale without reloading it now, and the check keeps each index at
                // most once. Example: type 4 maps to index 3, so 3 is queued and that page reloads
                // when its tab is next selected.
                if (!pendingPositions.contains(indexType)) pendingPositions.add(
                    indexType
                )
                // Updates the shared state at once, while the page itself only reloads later.
                applyEffect(effectStr, type)
            }

        LiveEventBus.get().with("KEY_REFRESH_BY_BUY")
            .observe(this) {
                // A purchase event carries just the type, so it queues the page for refresh but
                // changes no shared state.
                val type = it as? Int ?: return@observe

                var indexType = -1
                for ((index, fragment) in fragments.withIndex()) {
                    if (fragment is SpaceBottomFragment && fragment.previewType == type) {
                        indexType = index
                        break
                    }
                }

                TrendLog.i(
                    "TAG",
                    "KEY_REFRESH_BY_BUY type=$type,index =${indexType}"
                )
                if (!pendingPositions.contains(indexType)) pendingPositions.add(
                    indexType
                )
            }
    }

    override fun onContentReady() {
        super.onContentReady()

        // Cleared first so a repeated call does not append a second set of pages.
        fragments.clear()

        // Position 0 is the info page, and positions 1 to 8 are preview pages of types 1, 5, 4, 8,
        // 9, 7, 2 and 11. This order must match the tab list below and the index lookups in the
        // event observers.
        fragments.add(EditSpaceInfoFragment().apply {
            arguments = Bundle()
            arguments?.putLong("key_space_id", this@EditSpaceFragment.spaceId)
            Log.e("keke", "initViewPager: 这里传入的spaceType=${this@EditSpaceFragment.spaceType}", )
            arguments?.putInt(IntentKeys.spaceType, this@EditSpaceFragment.spaceType)
        })
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle()
            arguments?.putInt("KEY_PREVIEW_TYPE", 1)
            arguments?.putInt("KEY_LOCATION_TYPE", 1)
            arguments?.putLong("key_space_id", this@EditSpaceFragment.spaceId)
        })

        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle()
            arguments?.putInt("KEY_PREVIEW_TYPE", 5)
            arguments?.putInt("KEY_LOCATION_TYPE", 1)
            arguments?.putLong("key_space_id", this@EditSpaceFragment.spaceId)
        })
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle()
            arguments?.putInt("KEY_PREVIEW_TYPE", 4)
            arguments?.putInt("KEY_LOCATION_TYPE", 1)
            arguments?.putLong("key_space_id", this@EditSpaceFragment.spaceId)
        })
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle()
            arguments?.putInt("KEY_PREVIEW_TYPE", 8)
            arguments?.putInt("KEY_LOCATION_TYPE", 1)
            arguments?.putLong("key_space_id", this@EditSpaceFragment.spaceId)
        })

        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle()
            arguments?.putInt("KEY_PREVIEW_TYPE", 9)
            arguments?.putInt("KEY_LOCATION_TYPE", 1)
            arguments?.putLong("key_space_id", this@EditSpaceFragment.spaceId)
        })
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle()
            arguments?.putInt("KEY_PREVIEW_TYPE", 7)
            arguments?.putInt("KEY_LOCATION_TYPE", 1)
            arguments?.putLong("key_space_id", this@EditSpaceFragment.spaceId)
        })
        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle()
            arguments?.putInt("KEY_PREVIEW_TYPE", 2)
            arguments?.putInt("KEY_LOCATION_TYPE", 1)
            arguments?.putLong("key_space_id", this@EditSpaceFragment.spaceId)
        })

        fragments.add(SpaceBottomFragment().apply {
            arguments = Bundle()
            arguments?.putInt("KEY_PREVIEW_TYPE", 11)
            arguments?.putInt("KEY_LOCATION_TYPE", 1)
            arguments?.putLong("key_space_id", this@EditSpaceFragment.spaceId)
        })

        // Stops here if the view is gone, leaving the page list built but without an adapter or
        // tabs.
        val vpShop = view?.findViewById<ViewPager>(R.id.vp_shop) ?: return
        vpShop.adapter = EditPagerAdapter(fragments)

        val bean = HomeCategoryListBean().apply {

            // Tab i labels page i, so ids 0, 1, 5, 4, 8, 9, 7, 2, 11 mirror the page order, with
            // id 0 for the info page.
            tabs = ArrayList<CategoryBean>().apply {

                add(CategoryBean().apply {
                    id = 0
                    name = StringManifest.toXmlString(com.pelroza.space.R.string.space_info)
                })
                add(CategoryBean().apply {
                    id = 1
                    name = StringManifest.toXmlString(com.pelroza.space.R.string.space_cover)
                })
                add(CategoryBean().apply {
                    id = 5
                    name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_like_style)
                })
                add(CategoryBean().apply {
                    id = 4
                    name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_click_type)
                })
                add(CategoryBean().apply {
                    id = 8
                    name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_background_card)
                })
                add(CategoryBean().apply {
                    id = 9
                    name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_screen_frame)
                })
                add(CategoryBean().apply {
                    id = 7
                    name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_avatar_frame)
                })
                add(CategoryBean().apply {
                    id = 2
                    name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_font_type)
                })
                add(CategoryBean().apply {
                    id = 11
                    name = StringManifest.toXmlString(com.pelroza.space.R.string.shop_space_widget)
                })
            }
        }

        val indicator = requireView().findViewById<MagicIndicator>(R.id.shop_indicator)
        indicator.navigator = HomeTabFactory.createBeanPagerNavigator(requireContext(), vpShop, bean)

        // A limit of 10 exceeds the nine pages, so every page stays alive and keeps its state
        // while off-screen.
        vpShop.offscreenPageLimit = 10
        // Removes earlier listeners, including this fragment from a previous call, before the
        // indicator and this fragment are attached again.
        vpShop.clearOnPageChangeListeners()
        ViewPagerHelper.bind(indicator, vpShop)
        vpShop.addOnPageChangeListener(this)
    }

    override fun getPageName(): String = "EditSpaceFragment"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go only to position 1, the preview page of type 1.
        fragments[1].onActivityResult(requestCode, resultCode, data)
    }
    override fun onPageScrolled(
        position: Int, positionOffset: Float, positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        val fragment = fragments[position]

        if (fragment is EditSpaceInfoFragment) {
            // Both branches hide the button, so it stays hidden on every page.
            view?.findViewById<TextView>(R.id.btn_bottom)?.visibility = View.GONE
        }else{
            view?.findViewById<TextView>(R.id.btn_bottom)?.visibility = View.GONE
        }

        // Passes the selected category page's tab index to topFragment.onTabDeselected.
        if (fragment is CategoryPageFragment) {
            Log.e("keke", "onPageSelected: 这里选中的数据是：${fragment.getTabIndex()}", )
            topFragment.onTabDeselected(fragment.getTabIndex())
        }

        // Only the selected page is marked visible; the rest are marked hidden.
        fragments.forEachIndexed { index, fragment ->
            if (fragment is PageVisibleAware) {
                if (index == position) {
                    fragment.setPageVisible(true)
                    // A stale selected page reloads with applyWearing set. Its index is removed by
                    // value, since remove on a list of Int takes the element, and it is removed
                    // even if the page is not a SpaceBottomFragment.
                    if (pendingPositions.contains(index)) {
                        (fragment as? SpaceBottomFragment)?.let {
                            it.applyWearing = true
                            it.refreshData()
                        }
                        pendingPositions.remove(index)
                    }
                } else {
                    fragment.setPageVisible(false)
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onResume() {
        super.onResume()
        // The first resume follows creation, when the pages load fresh, so nothing is refreshed.
        if (firstResume) {
            firstResume = false
            return
        }

        // Errors in the refresh are swallowed; the return inside the inline block leaves onResume
        // when the pager is missing.
        runCatching {
            val index = view?.findViewById<ViewPager>(R.id.vp_shop)?.currentItem ?: return
            // Only the current page is refreshed here, and other queued indices wait for
            // onPageSelected. The index stays queued if the page is not a SpaceBottomFragment.
            if (pendingPositions.contains(index)) {
                val fragment = fragments[index]
                if (fragment is SpaceBottomFragment) {
                    fragment.applyWearing = true
                    fragment.refreshData()
                    pendingPositions.remove(index)
                }
            }
        }
    }

    /**
     * Parses the effect JSON and copies the fields for this type into the shared state. A null
     * string does nothing. A parse failure skips both the copy and the tab callback. An empty
     * string parses to no effect, which clears this type's value.
     */
    private fun applyEffect(effectStr: String?, type: Int) {
        if (effectStr == null) return
        kotlin.runCatching {
            // Each branch below treats a null effect as clearing that type's value.
            Gson().fromJson(
                effectStr,
                ShopDecoEffect::class.java
            )

        }.onSuccess { effect ->

            when (type) {
                // Type 1 sets both the main color and the background image from the one effect.
                1 -> {   // 空间背景
                    viewModel.mainColorValue = effect?.mainColor
                    viewModel.bgImageUrl = effect?.url
                }
                2 -> {
                    viewModel.fontUrl = effect?.url
                }
                3 -> {
                    viewModel.bgFrameUrl = effect?.url
                }
                4 -> {
                    // A new bean replaces the old one every time; with a null effect its fields
                    // keep their defaults.
                    val styleSettingBean = ClickEffectSettingBean()

                    if (effect != null) {
                        styleSettingBean.image = effect.image
                        styleSettingBean.clickAnimation = effect.clickAnimation
                    }
                    viewModel.clickEffect = styleSettingBean

                }

                5 -> {
                    val styleSettingBean = SzoneDetailBean.JalmeRioSettingBean()
                    if (effect != null) {
                        styleSettingBean.likeImage = effect.likeImage
                        styleSettingBean.unlikeImage = effect.unlikeImage
                        styleSettingBean.likeAnimation = effect.likeAnimation
                        styleSettingBean.unlikeAnimation = effect.unlikeAnimation
                    }

                    viewModel.jalmeRio = styleSettingBean
                }
                7 -> {
                    viewModel.avatarFrameUrl = effect?.image
                }
                8 -> {
                    viewModel.textFrameUrl = effect?.url
                }
                9 -> {
                    val settingBean = SzoneDetailBean.ScreenEffectSettingBean()
                    if (effect != null) {
                        settingBean.count = effect.count
                        settingBean.image = effect.image
                        settingBean.maxWidth = effect.maxWidth
                        settingBean.minWidth = effect.minWidth
                    }

                    viewModel.screenEffect = settingBean
                }
                11 -> {   //空间小组件

                    // A widget needs an image: with none the widget is cleared, otherwise a new
                    // one copies image, text, audio and count.
                    if (effect?.image == null) {
                        viewModel.widget = null

                    } else {
                        val widget = Widget()
                        widget.image = effect.image
                        widget.text = effect.text
                        widget.audio = effect.audio
                        widget.count = effect.count
                        viewModel.widget = widget
                    }

                }

            }

            // Called for every parsed type, including types with no branch above.
            topFragment.onTabSelected(type)
        }

    }
}
