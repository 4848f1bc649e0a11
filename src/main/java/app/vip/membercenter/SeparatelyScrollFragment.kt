/*
 * Shows an optional banner carousel above a privilege list. When the view is ready, observeBanners
 * gets the fragment-scoped VipMemberViewModel, observes its banner LiveData and then requests
 * banners. The observer sizes, fills and wires the carousel, and each tap routes the banner's
 * scheme and posts a click report. The privilege list is a separate IndependentItemFragment placed
 * in fl_content. Its group list is passed on to whatever listCallback holds, and refreshPrivileges
 * passes refreshes down to it.
 */
package app.vip.membercenter

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.member.pay.IndependentItemFragment
import app.member.pay.VipMemberViewModel
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import com.bumptech.glide.Glide
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.BannerBean
import com.valtemex.melody.api.restapi.model.BannerIdBody
import com.valtemex.melody.api.restapi.model.BannerListBean
import com.valtemex.melody.api.restapi.model.vip.IndependentPrivilegeGroupBean
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.tracking.TrackingSource
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SeparatelyScrollFragment : BaseFragment() {

    private var viewModel: VipMemberViewModel? = null

    private class IndependentBannerImageAdapter(list: List<BannerBean>) : BannerImageAdapter<BannerBean>(list) {
        /**
         * A null cover becomes an empty path, and any exception thrown while starting the Glide
         * load is caught and ignored.
         */
        override fun onBindView(holder: BannerImageHolder, data: BannerBean?, position: Int, size: Int) {
            try {
                val path = data?.cover ?: ""
                Glide.with(holder.imageView).load(path).into(holder.imageView)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Nothing is sent for a null banner. The request runs in a new CoroutineScope on Main that is
     * not bound to this fragment, so leaving the page does not cancel it, and any failure is
     * discarded.
     */
    private fun reportBannerClick(bannerData: BannerBean?) {
        bannerData?.let { banner ->
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    RequestManager.getInstance().getApiService().postBannerClick(BannerIdBody(banner.id))
                } catch (e: Throwable) {
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_separately_scroll
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        observeBanners()
        childFragmentManager.beginTransaction().replace(R.id.fl_content, privilegeFragment).commit()
    }

    override fun getPageName(): String {
        return "SeparatelyScrollFragment"
    }
    /**
     * Created with the fragment, so the same instance is placed again whenever the view is
     * rebuilt. The lambda reads listCallback each time it fires, so a callback assigned after
     * construction still receives the groups.
     */
    val privilegeFragment = IndependentItemFragment().apply {
        setGroupsCallback {
            listCallback.invoke(it)
        }
    }

    var listCallback: (List<IndependentPrivilegeGroupBean>) -> Unit = {}

    private fun observeBanners() {
        viewModel = ViewModelProvider(this).get(VipMemberViewModel::class.java)
        viewModel?.bannerList?.observe(viewLifecycleOwner, Observer { result ->
            val wrapResult = result as WrapResult<*>
            // A failed or null result hides the banner area, while a success with an empty list
            // leaves its visibility unchanged.
            if (wrapResult.isSuccess && wrapResult.result != null) {
                val bannerList = wrapResult.result as BannerListBean?
                val list = bannerList?.list?.toList()
                if (!list.isNullOrEmpty()) {
                    requireView().findViewById<ConstraintLayout>(ViewIds.cl_banner).visibility = View.VISIBLE
                    // Banner height follows a 4.2:1 ratio of the usable width
                    val screenWidth = DisplayUtil.getScreenWidth(requireContext()) - DimenUtil.dpToPx(32)
                    val defaultHeight = DimenUtil.dpToPx(80)
                    // Example: if the screen is 1080 px and 32 dp converts to 96 px, the usable
                    // width is 984 px and 984 / 4.2 = 234.28, which truncates to 234 px. A
                    // non-positive width falls back to 80 dp.
                    val bannerHeight = if (screenWidth > 0) (screenWidth / (840.0 / 200.0)).toInt() else defaultHeight
                    requireView().findViewById<Banner<*, *>>(ViewIds.sep_banner).layoutParams.height = bannerHeight
                    // Unchecked generic cast. If the view is not a Banner, the result is null and
                    // setup is skipped, leaving the area visible at its new height.
                    val bannerView = requireView().findViewById<View>(ViewIds.sep_banner) as? Banner<BannerBean, BannerImageAdapter<BannerBean>>

                    bannerView?.let { banner ->
                        val adapter = IndependentBannerImageAdapter(list!!)
                        // The carousel follows the host activity's lifecycle, not the fragment's.
                        // If the context is not an AppCompatActivity, the banner stays visible and
                        // sized but gets no adapter or click handling.
                        requireContext().let { ctx ->
                            val lifecycleOwner = ctx as? AppCompatActivity
                                ?: return@let
                            banner.setAdapter(adapter)
                                .addBannerLifecycleObserver(lifecycleOwner)
                                .setBannerRound(DimenUtil.dpToPx(16).toFloat())
                                .setIndicatorRadius(DimenUtil.dpToPx(26))
                                .setIndicator(CircleIndicator(ctx))
                                .setIndicatorWidth(DimenUtil.dpToPx(10), DimenUtil.dpToPx(10))
                                .setIndicatorNormalColor(resources.getColor(R.color.black_40alpha))
                                .setIndicatorSelectedColor(resources.getColor(R.color.white))
                                .setOnBannerListener { _, position ->
                                    val scheme = list[position].scheme
                                    // The tapped banner's scheme string is parsed and routed
                                    // through the host activity first, and the click report
                                    // follows asynchronously.
                                    SchemeRouter.handleScheme(
                                        requireContext() as BaseActivity2,
                                        Uri.parse(scheme),
                                        TrackingSource.OTHER_PAGE
                                    )
                                    reportBannerClick(list[position])
                                }
                        }
                    }
                }
            } else {
                requireView().findViewById<ConstraintLayout>(ViewIds.cl_banner).visibility = View.GONE
            }
        })
        viewModel?.requestBanners(12)
    }

    fun refreshPrivileges() {
        privilegeFragment.refresh()
    }
}
