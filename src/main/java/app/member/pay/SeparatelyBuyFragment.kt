/*
 * Lets the user pick individual privileges and a month count, prices that pick, and pays for it. A
 * child IndependentItemFragment reports its privilege groups through a callback, and
 * refreshSelection turns them into the checked list, the total and the savings labels, using the
 * month count stored in discountRate. onMonthSelected changes that count and reruns
 * refreshSelection on the stored groups. The buy button sends the checked items and the scaled
 * total to CashManager, and a successful payment clears the selection. A view model supplies
 * banners, which when present are shown above the user header.
 */
package app.member.pay

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.calendar.month.MonthAdapter
import app.calendar.month.MonthItem
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.ui.dialog.paysuccess.IndependentPaySuccessDialog
import app.scheme.SchemeRouter
import f.b0.a.a.payment.CashManager
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.BannerBean
import com.valtemex.melody.api.restapi.model.BannerIdBody
import com.valtemex.melody.api.restapi.model.BannerListBean
import com.valtemex.melody.api.restapi.model.vip.IndependentPrivilegeGroupBean
import com.valtemex.melody.api.restapi.requestbody.MdseBody
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.tracking.TrackingSource
import com.youth.banner.Banner
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.whenResumed
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerImageAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SeparatelyBuyFragment : BaseFragment() {

    /**
     * Created in initViewModel and used only there to observe and request banners.
     */
    private var viewModel: VipMemberViewModel? = null
    var monthAdapter: MonthAdapter? = null
    /**
     * Last groups reported by the child fragment, kept so a month change can recompute prices
     * without waiting for a new callback; null until the first callback.
     */
    var privilegeGroups: List<IndependentPrivilegeGroupBean>? = null

    // 选中的月数，价格按此倍数计算
    var discountRate = 1

    /**
     * Amount in hundredths of the displayed unit (labels divide it by 100). After refreshSelection
     * it already includes the month multiplier, and it is the value charged and tracked.
     */
    var totalPrice = 0
    /**
     * Rebuilt from scratch by every refreshSelection call, so it only ever holds the privileges
     * checked in the latest group list.
     */
    private val selectedPrivileges =
        ArrayList<IndependentPrivilegeGroupBean.PrivilegeChooseItemBean>()

    /**
     * The callback computes the selection before storing the groups. refreshSelection calls
     * requireView, so the child must only report groups while this fragment's view exists.
     */
    private val contentFragment: IndependentItemFragment = IndependentItemFragment().apply {
        setGroupsCallback {
            refreshSelection(it)
            privilegeGroups = it
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        initViewModel()

        childFragmentManager.beginTransaction()
            .replace(R.id.fl_fragment_content, contentFragment)
            .commit()

        // Avatar and nickname are read once here and are not refreshed after a purchase.
        requireView().findViewById<ImageView>(MelodyR.id.iv_avatar).loadAvatar(AccountManager.getCurrentUserInfo().avatar)
        requireView().findViewById<TextView>(MelodyR.id.tv_name).text = AccountManager.getCurrentUserInfo().nickname

        requireView().findViewById<TextView>(MelodyR.id.tv_buy).setOnSingleClickListenerWithAnim {
            (parentFragment as? VipMemberBaseFragment)?.trackClickBuyButton(totalPrice, "independent")
            // The click is tracked before this check, so a buy attempt with nothing selected is
            // still reported.
            if (selectedPrivileges.isEmpty()) {
                showToast(getString(R.string.no_fun_selected))
                return@setOnSingleClickListenerWithAnim
            }

            val context = context ?: return@setOnSingleClickListenerWithAnim

            // 构建购买结构
            val bodyList = selectedPrivileges
                .map { MdseBody(it.mdseId, discountRate) }

            // Every MdseBody carries the same month count as its quantity, while totalPrice is
            // already multiplied by it, so both describe the same period.
            CashManager.startPayForPackage(context, totalPrice, bodyList, {}) {
                onSuccess {
                    // The dialog waits until the fragment is resumed, then 300 ms more, before it
                    // is shown. The cast assumes the host activity is a BaseActivity2.
                    CoroutineScope(Dispatchers.Main).launch {
                        this@SeparatelyBuyFragment.whenResumed {
                            delay(300L)
                            IndependentPaySuccessDialog().showNow(
                                (this@SeparatelyBuyFragment.context as BaseActivity2).supportFragmentManager,
                                ""
                            )


                        }
                    }

                    // Tracking here reads totalPrice before it is zeroed below, so this order
                    // keeps the paid amount in the success event.
                    contentFragment.refresh()
                    (parentFragment as? VipMemberBaseFragment)?.trackBuySuccess(totalPrice, "independent")
                    LiveEventBus.get().with("refresh_user_profile").post()
                    LiveEventBus.get().with("refresh_home_data").post()
                    LiveEventBus.get().with("KEY_INDIPENDEDT_PAY_SUCCESS").post()

                    //刷新列表
                    totalPrice = 0
                    // Passing an empty list clears selectedPrivileges and resets both price labels
                    // to their empty state. The child's groups stay in privilegeGroups, and
                    // contentFragment.refresh above reloads the child.
                    refreshSelection(emptyList())


                    // 支付成功，重置为已购用户
                    KVPrefs.putInt("KEY_IS_PURCHASE", 1)
                    // Both purchase flags are set to 1 after any successful independent purchase,
                    // whatever month count was bought.
                    KVPrefs.putInt("KEY_IS_PURCHASE_365", 1)
                }
                onError {
                    // Falls back to the generic pay error text when the error or its message is
                    // null; the failure is tracked with the scaled total.
                    showToast(it?.message ?: getString(R.string.pay_error))
                    (parentFragment as? VipMemberBaseFragment)?.trackBuyFail(totalPrice, "independent")
                }
            }
        }
        // Runs after the click handler is set, so the month list starts with 1 month selected,
        // matching the initial discountRate of 1.
        initMonthList()
    }

    private fun initMonthList() {
        (context ?: return).also {
            monthAdapter = MonthAdapter(it)
            monthAdapter?.setOnItemClickListener { adapter, view, position ->
                onMonthSelected(position)
            }
            requireView().findViewById<RecyclerView>(MelodyR.id.rv_month).apply {
                layoutManager = LinearLayoutManager(this@SeparatelyBuyFragment.context, RecyclerView.HORIZONTAL, false)
                adapter = monthAdapter
            }
            // 添加数据 1,3,6,12
            val list = listOf(
                MonthItem(1).apply { selected = true },
                MonthItem(3),
                MonthItem(6),
                MonthItem(12)
            )
            // Only the first item starts selected; onMonthSelected keeps exactly one item selected
            // after that.
            monthAdapter?.setNewData(list)
        }
    }

    private fun onMonthSelected(position: Int) {
        // A missing item or month falls back to a multiplier of 1. An out-of-range position would
        // throw from get.
        monthAdapter?.data?.get(position).also {
            discountRate = it?.month ?: 1
            it?.selected = true
        }
        monthAdapter?.notifyItemChanged(position)
        // 找到已经选中项的位置
        monthAdapter?.data?.let { list ->
            list.forEachIndexed { index, item ->
                if (item.selected && index != position) {
                    item.selected = false
                    monthAdapter?.notifyItemChanged(index)
                }
            }
        }
        // Does nothing before the child has reported groups, so the new multiplier only shows once
        // groups exist.
        privilegeGroups?.let { refreshSelection(it) }
    }

    private fun refreshSelection(list: List<IndependentPrivilegeGroupBean>) {
        selectedPrivileges.clear()
        totalPrice = 0
        var originalTotalPrice = 0

        list.forEach { item ->
            item.privileges?.forEach { privielege ->
                if (privielege.checked) {
                    // Each checked privilege adds its group's price and originalPrice, so two
                    // checked privileges in one group count that group twice.
                    totalPrice += item.price
                    originalTotalPrice += item.originalPrice
                    selectedPrivileges.add(privielege)
                }
            }
        }
        // Example: one checked item with price 990 and original 1290, at 3 months, gives (1290 -
        // 990) / 100 * 3 = 9.0.
        var tvSavePrice = (originalTotalPrice - totalPrice) / 100f * discountRate
        if (tvSavePrice == 0f) {
            requireView().findViewById<TextView>(MelodyR.id.tv_save_price).isVisible = false
        } else {
            requireView().findViewById<TextView>(MelodyR.id.tv_save_price).isVisible = true
            requireView().findViewById<TextView>(MelodyR.id.tv_save_price).text = tvSavePrice.toString()
        }
        if (totalPrice == 0) {
            requireView().findViewById<TextView>(MelodyR.id.tv_total_price).text = "0"
        } else {
            // The same example shows 990 / 100 * 3 = 29.7. Float formatting can produce long
            // decimals for some amounts.
            requireView().findViewById<TextView>(MelodyR.id.tv_total_price).text =
                (totalPrice / 100f * discountRate).toString()
        }
        // From here on totalPrice is the scaled amount, 2970 in the example, and it is what gets
        // paid.
        totalPrice = totalPrice * discountRate
        // This compares the unscaled original sum with the scaled total and overrides the
        // save-price visibility set above. With nothing checked both are 0, so the labels hide.
        if (originalTotalPrice != totalPrice) {
            requireView().findViewById<TextView>(MelodyR.id.tv_save).isVisible = true
            requireView().findViewById<TextView>(MelodyR.id.tv_save_price).isVisible = true

        } else {
            requireView().findViewById<TextView>(MelodyR.id.tv_save).isVisible = false
            requireView().findViewById<TextView>(MelodyR.id.tv_save_price).isVisible = false
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(VipMemberViewModel::class.java)
        viewModel?.bannerList?.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess && result.result != null) {
                val list = result.result as BannerListBean
                if (!list.list.isNullOrEmpty()) {
                    requireView().findViewById<ConstraintLayout>(MelodyR.id.cl_banner).isVisible = true
                    val bannerList = list.list
                    // 高度为可用宽度的 1/4.2
                    val width = DisplayUtil.getScreenWidth(requireContext()) - com.valtemex.melody.utils.DimenUtil.dpToPx(32)
                    val defaultHeight = com.valtemex.melody.utils.DimenUtil.dpToPx(80)
                    // Example: a 1080 px wide screen at 3x density gives (1080 - 96) / 4.2 = 234
                    // px. The 80 dp fallback only applies when the width is not positive.
                    val height = if (width > 0) (width / 4.2).toInt() else defaultHeight
                    requireView().findViewById<Banner<*, *>>(MelodyR.id.sep_banner).layoutParams.height =
                        height
                    // The height above is applied before this lookup, so the layout is resized
                    // even if the view turns out not to be a Banner.
                    val banner = requireView().findViewById<View>(MelodyR.id.sep_banner) as? Banner<BannerBean, BannerImageAdapter<BannerBean>>
                        ?: return@observe
                    val adapter = object : BannerImageAdapter<BannerBean>(bannerList) {
                        override fun onBindView(
                            holder: com.youth.banner.holder.BannerImageHolder,
                            data: BannerBean?,
                            position: Int,
                            size: Int
                        ) {
                            // A null banner gives Glide an empty string to load.
                            Glide.with(holder.imageView).load(data?.cover ?: "").into(holder.imageView)
                        }

                    }
                    // The banner is left unconfigured if the context is not an AppCompatActivity.
                    val activity = requireContext() as? AppCompatActivity ?: return@observe
                    banner
                        .setAdapter(adapter)
                        .addBannerLifecycleObserver(activity)
                        .setBannerRound(com.valtemex.melody.utils.DimenUtil.dpToPx(16).toFloat())
                        .setIndicatorRadius(com.valtemex.melody.utils.DimenUtil.dpToPx(26))
                        .setIndicator(com.youth.banner.indicator.CircleIndicator(activity))
                        .setIndicatorWidth(com.valtemex.melody.utils.DimenUtil.dpToPx(10), com.valtemex.melody.utils.DimenUtil.dpToPx(10))
                        .setIndicatorNormalColor(resources.getColor(R.color.black))
                        .setIndicatorSelectedColor(resources.getColor(R.color.white))
                        .setOnBannerListener { data, position ->
                            val scheme = bannerList[position].scheme
                            // Clicks route through the scheme of the item at that position. A null
                            // scheme would reach Uri.parse as is.
                            SchemeRouter.handleScheme(
                                requireContext() as BaseActivity2,
                                Uri.parse(scheme), TrackingSource.OTHER_PAGE
                            )
                            // Reported after routing; reporting does not block the click.
                            reportBannerClick(bannerList[position])
                        }
                    // With a banner showing, the header gets a flat background. Without one (else
                    // branch) it gets the rounded-top drawable.
                    requireView().findViewById<ConstraintLayout>(MelodyR.id.cl_user_info)
                        .setBackgroundColor(
                            resources.getColor(R.color.white_daynight)
                        )
                } else {
                    requireView().findViewById<ConstraintLayout>(MelodyR.id.cl_banner).isVisible = false
                    requireView().findViewById<ConstraintLayout>(MelodyR.id.cl_user_info)
                        .background = resources.getDrawable(R.drawable.shape_white_corner16_top)
                }
            }
        }
        viewModel?.requestBanners(2)
    }

    override fun getPageName(): String = "SeparatelyBuyFragment"

    override fun getLayoutId(): Int = R.layout.fragment_separately_buy

    /**
     * Fire-and-forget: runs on an IO coroutine not tied to the fragment's lifecycle, and
     * runCatching discards any failure, so clicks are reported at most once with no retry. A null
     * banner does nothing.
     */
    private fun reportBannerClick(bannerBean: BannerBean?) {
        bannerBean?.also {
            CoroutineScope(Dispatchers.IO).launch {
                runCatching {
                    RequestManager.getInstance().apiService.postBannerClick(
                        BannerIdBody(bannerBean.id)
                    )
                }
            }
        }
    }

    /**
     * Requires the view to exist, since every branch calls requireView.
     */
    fun showFreePay(showFree: Boolean, text: String, scheme: String) {
        if (showFree) {
            requireView().findViewById<TextView>(MelodyR.id.tv_pay_free).visibility = View.VISIBLE
            requireView().findViewById<TextView>(MelodyR.id.tv_pay_free).text = text
            requireView().findViewById<TextView>(MelodyR.id.tv_pay_free)
                .setOnSingleClickListener {
                    // An empty scheme leaves the label visible but not clickable.
                    if (scheme.isNotEmpty()) {
                        SchemeRouter.handleScheme(
                            requireContext() as BaseActivity2,
                            Uri.parse(scheme), TrackingSource.OTHER_PAGE
                        )
                    }
                }

        } else {
            // Hiding also clears the text and replaces the listener with a no-op, so a scheme set
            // by an earlier call no longer fires.
            requireView().findViewById<TextView>(MelodyR.id.tv_pay_free).visibility = View.GONE
            requireView().findViewById<TextView>(MelodyR.id.tv_pay_free).text = ""
            requireView().findViewById<TextView>(MelodyR.id.tv_pay_free)
                .setOnSingleClickListener {
                }
        }
    }
}
