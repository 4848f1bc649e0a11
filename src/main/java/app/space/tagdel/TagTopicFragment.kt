/*
 * Shows the page for one tag inside a space. It reads the tag, space id, like flag and space
 * settings from its arguments, asks a SilentZoneViewModel for the tag's details, and fills a
 * header and a one-page pager when they arrive. onViewReady sets the order: colors first, then the
 * view model is created, then observed, and only after that asked for data. A successful postTag
 * result binds the header and builds the pager, whose single TagTopicListFragment gets the same
 * arguments. Failures show an error toast instead.
 */
package app.space.tagdel

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.api.IntentKeys
import app.home.tab.HomeTabFactory
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseFragment
import app.ui.dialog2.UserProfileDialog
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.model.CategoryBean
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.api.restapi.model.PostTagBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.log.StringManifest
import net.lucode.hackware.magicindicator.MagicIndicator

class TagTopicFragment : BaseFragment() {
    private var viewModel: SilentZoneViewModel? = null
    var currentTag: String? = null
    var spaceId: Long? = null
    var tabIndex = 0
    var spaceSetting: SzoneDetailBean.SpaceSettingBean? = null
    var jalmeRio: SzoneDetailBean.JalmeRioSettingBean =
        SzoneDetailBean.JalmeRioSettingBean().apply { id = 0 }
    var enabled = true
    /**
     * Pages for the pager. A non-empty list also marks the tabs as already built.
     */
    var fragments = mutableListOf<BaseFragment>()

    override fun getLayoutId(): Int = R.layout.fragment_topic_tag

    override fun getPageName(): String = "TagTopicFragment"

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Missing arguments fall back to an empty tag, tab index 0, space 0, like flag true and a
        // null setting.
        currentTag = arguments?.getString("key_current_tag", "") ?: ""
        tabIndex = arguments?.getInt(IntentKeys.mainColor, 0) ?: 0
        spaceId = arguments?.getLong("key_space_id", 0L) ?: 0L
        enabled = arguments?.getBoolean(IntentKeys.canLike, true) ?: true
        spaceSetting = arguments?.getParcelable("key_detail_setting")

        updatePageState(tabIndex)

        // Must run before observeTag and setupListeners. Both reach the view model through safe
        // calls, so without it they would silently do nothing.
        initViewModel()
        observeTag()
        setupListeners()
    }

    private fun setupListeners() {
        requireView().findViewById<ImageView>(MelodyR.id.iv_page_back).setOnSingleClickListener {
            finishHostActivity()
        }

        // Sent after the observer is registered, so the reply reaches observeTag through postTag.
        // A null spaceId is sent as 0.
        viewModel?.requestPostTag(spaceId?:0L,currentTag?:return)

    }

    private fun observeTag() {
        // Tied to this fragment's lifecycle. Every emission rebinds the header, while setupTabs
        // guards against rebuilding the pager.
        viewModel?.postTag?.observe(this) { resource ->
            if (resource.isSuccess && resource.result != null) {
                resource.result?.let { result->
                    bindTag(result)
                    setupTabs()
                }
            } else {
                // Covers both a failed result and a success that carries no result.
                showErrorToast(resource.exception)
            }
        }
    }

    private fun bindTag(tag: PostTagBean) {
        requireView().findViewById<TextView>(MelodyR.id.tv_tag_title).text = tag.name
        // A null post count hides the description instead of showing zero. Otherwise the count is
        // shortened by NumberUtils.simplifyNumber and inserted into topic_desc.
        if(tag.postNum==null){
            requireView().findViewById<TextView>(MelodyR.id.tv_tag_desc).visibility= View.GONE
        }else{
            requireView().findViewById<TextView>(MelodyR.id.tv_tag_desc).text =
                StringManifest.toXmlString(R.string.topic_desc, NumberUtils.simplifyNumber(tag.postNum!!.toLong()))
        }
    }

    private fun setupTabs() {
        // Returns early if the view is gone or has no pager.
        if(view?.findViewById<ViewPager>(MelodyR.id.vp_topic)==null){
            return
        }
        // Later postTag emissions keep the pager that already exists.
        if(fragments.size>0){
            return
        }
        fragments.clear()
        // The list page gets the same tag, like flag and setting as this fragment, so it shows
        // posts for the tag named in the header. The space id is added only when non-null.
        fragments.add(TagTopicListFragment().apply {
            arguments = Bundle().apply {
                putString("key_current_tag", currentTag)
                spaceId?.let {
                    putLong("key_space_id", it)
                }
            }.apply { putBoolean(IntentKeys.canLike, enabled) }.apply { putParcelable("key_detail_setting", spaceSetting) }

        })

        requireView().findViewById<ViewPager>(MelodyR.id.vp_topic)?.run {
            adapter = TagPagerAdapter(fragments)
        }
        // The indicator is bound to the pager before its navigator is set below.
        HomeTabFactory.bindPager(
            requireView().findViewById<MagicIndicator>(MelodyR.id.mi_indicator),
            requireView().findViewById<ViewPager>(MelodyR.id.vp_topic)
        )
        val navigator = HomeTabFactory.createBeanTabNavigator(
            requireContext(),
            requireView().findViewById<ViewPager>(MelodyR.id.vp_topic),
            HomeCategoryListBean().apply {
                val list = ArrayList<CategoryBean>()
                tabs = arrayListOf(CategoryBean("", 1L, true))
                tabs = list
            })
        requireView().findViewById<MagicIndicator>(MelodyR.id.mi_indicator)?.setNavigator(navigator)
    }

    inner class TagPagerAdapter(
        val fragment: List<BaseFragment>
    ) : FragmentPagerAdapter(childFragmentManager) {
        /**
         * Reads the enclosing fragment's list, so the count is 1 once setupTabs has run.
         */
        override fun getCount(): Int = fragments.size
        override fun getItem(position: Int): Fragment = fragments[position]
    }

    override fun updatePageState(state: Int) {
        super.updatePageState(state)
        // The title bar and the root get the same color, computed from pageState after the base
        // call.
        requireView().findViewById<ConstraintLayout>(MelodyR.id.cl_title_out).setBackgroundColor(BitmapUtil.genAppointmentBtnColor(pageState))
        requireView().findViewById<CoordinatorLayout>(MelodyR.id.cl_all)
            .setBackgroundColor(BitmapUtil.genAppointmentBtnColor(pageState))
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
    }

    /**
     * 显示用户信息弹窗
     */
    fun showUserInfo(userId: Long) {
        // Only userId is set on the profile passed to the dialog.
        val userInfo = UserInfo().apply {
            this.userId = userId
        }
        // showNow adds the dialog to the child fragment manager at once, under an empty tag.
        UserProfileDialog(
            userInfo, null, 0).showNow(childFragmentManager, "")
    }
}
