/*
 * Shows a paid-tier purchase screen: a vertical list of a header, an optional banner block, a top
 * item, the payment options and a description footer, above a total-price label, a savings label
 * and a buy button. onViewReady registers the ViewModel observers, then builds and attaches the
 * adapter, then adds the header, whose banner request starts a chain that ends by loading the
 * payment list. selectedItem is shared by the list's selection callback, the price labels and the
 * buy button.
 */
package app.member.pay

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.BannerListBean
import com.valtemex.melody.api.restapi.model.vip_member.SVipPaymentInfoBean
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentTopInfoBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest.toXmlString
import com.valtemex.melody.utils.log.TrendLog
import f.b0.a.a.payment.CashManager
import com.valtemex.melody.utils.DimenUtil

class SvipPayFragment: BaseFragment() {


    /**
     * Stays null until the payment list loads or the user picks an option; the buy button refuses
     * to pay while it is null.
     */
    var selectedItem: SVipPaymentInfoBean? = null
    private var viewModel: VipMemberViewModel ? = null

    private var adapter: VipPayAdapter? = null

    /**
     * Runs before the adapter is attached to the RecyclerView, so the footer is in place before
     * any data arrives.
     */
    private fun addDescFooter() {
        adapter?.apply {
            val tv = TextView(this@SvipPayFragment.context)
            tv.setBackgroundColor(Color.WHITE)
            tv.text = this@SvipPayFragment.getString(R.string.ai_svip__desc)
            tv.setTextColor(tv.resources.getColor(R.color.text_color_9699a1))
            tv.textSize  = 12f
            tv.setPadding(DimenUtil.dp2px(12), 0, DimenUtil.dp2px(12), DimenUtil.dp2px(12))
            addFooterView(tv)
        }
    }


    /**
     * Prices are in hundredths: currentPrice 1990 shows "19.9", and with originalPrice 2990 the
     * savings label shows the prefix plus 10.0. With nothing selected the labels keep their old
     * text.
     */
    private fun updatePrices() {
        val selectItem = this.selectedItem ?: return
        requireView().findViewById<TextView>(ViewIds.tv_total_price).text = ((selectItem.currentPrice / 100f).toString())
        if (selectItem.originalPrice != selectItem.currentPrice) {
            requireView().findViewById<TextView>(ViewIds.tv_save).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tv_save).text = "\u7701\uffe5" + (selectItem.originalPrice - selectItem.currentPrice) / 100f
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_save).visibility = View.GONE
        }
    }

    /**
     * Adds the header first so it sits above whatever the banner observer adds once the request
     * completes.
     */
    private fun addHeaderItems() {
        val headerTop = VipPaymentTopInfoBean(8)
        adapter?.addData(headerTop)

        viewModel?.requestBanners(3)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[VipMemberViewModel::class.java]
        // The payment list is requested only from here, after the banner result, so the options
        // always land below the banner section. A non-empty banner list adds the banners and a
        // plain top item; an empty list or a failed request adds a single top item with isTop set
        // instead.
        viewModel?.bannerList?.observe(viewLifecycleOwner, Observer {
            if (it.isSuccess && it.result != null && it.result is BannerListBean?) {
                if (it.result!!.list.isNullOrEmpty()) {
                    adapter?.addData(VipPaymentTopInfoBean(9).apply {
                        isTop = true
                    })
                } else {
                    adapter?.addData(it.result!!.apply {
                        type = 6
                    })
                    adapter?.addData(VipPaymentTopInfoBean(9))
                }
                viewModel?.requestSvipPaymentList()
            } else {
                adapter?.addData(VipPaymentTopInfoBean(9).apply { isTop = true })
                viewModel?.requestSvipPaymentList()
            }
        })

        // Preselects the first option. For an empty list getOrNull gives null, so updatePrices
        // leaves the labels unchanged.
        viewModel?.svipPaymentList?.observeState(viewLifecycleOwner) {
            onSuccess {
                selectedItem = it.list.getOrNull(0)
                updatePrices()
                adapter?.addData(it)
            }

            onError {
                showErrorToast(it)
            }
        }

        requireView().findViewById<RecyclerView>(ViewIds.rv_vip).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter = VipPayAdapter(requireContext()).apply {
            // Each pick in the list replaces the shared selection and refreshes both price labels.
            onSvipPaymentSelected = {
                selectedItem = it
                updatePrices()
            }
        }

        addDescFooter()
        requireView().findViewById<RecyclerView>(ViewIds.rv_vip).adapter = adapter
        // Must follow the adapter assignment: addData on a null adapter would drop the header
        // silently.
        addHeaderItems()

        requireView().findViewById<TextView>(ViewIds.tv_buy).setOnSingleClickListener {
            val item = selectedItem
            if (item == null) {
                showToast(toXmlString(R.string.please_choose_a_effective_pay_item))
                return@setOnSingleClickListener
            }

            CashManager.startPayForScore(requireContext(),  item.mdseId.toInt(), item.currentPrice, 1, 201) {
                // After a successful payment, an event with no payload is posted on the named
                // LiveEventBus channel.
                onSuccess {
                    showToast(toXmlString(R.string.pay_success))
                    LiveEventBus.get().with("ON_AI_POINT_CHANGED").post()
                }
                // Also reports the failed purchase to the parent fragment, but only when that
                // parent is a VipMemberBaseFragment.
                onError {
                    TrendLog.d("buy", "pay error for id:${item?.mdseId}-${item?.currentPrice}")
                    showToast(toXmlString(R.string.pay_error))
                    (this@SvipPayFragment.parentFragment as? VipMemberBaseFragment)?.trackBuyFail(item.currentPrice, "vip")
                }
            }
            (this.parentFragment as? VipMemberBaseFragment)?.trackClickBuyButton(item.currentPrice, "vip")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_member_pay_svip
    }

    override fun getPageName(): String {
        return "MemberSvipPayFragment"
    }


    /**
     * Adds nothing beyond the base class's teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
