/*
 * Builds the VIP privilege list in two steps: a banner request, then a privilege request that is
 * issued only after the banners succeed. Both results are appended to one shared privilegeItems
 * list. loadData creates the ViewModel and registers both observers, and refreshData clears the
 * list and starts the chain, so loadData must run first or the request is skipped. The privilege
 * result is also handed to the hosting VipMemberCenterActivity to update its offer hint and
 * pay-free button.
 */
package app.vip.membercenter

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.ui.base.BaseListFragment
import app.member.pay.VipMemberViewModel
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.vip_member.VipMemberPrivilegeListBean
import com.valtemex.melody.ui.user.vip_center.VipMemberCenterActivity
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class VipPrivilegeFragment : BaseListFragment<MultiItemEntity>() {
    private var viewModel: VipMemberViewModel? = null
    /**
     * Reused across refreshes; refreshData empties it before each new chain so that items are not
     * duplicated.
     */
    private val privilegeItems = mutableListOf<MultiItemEntity>()

    override fun getPageName(): String {
        return "VipPrivilegeFragment"
    }

    override fun createAdapter(): BaseQuickAdapter<MultiItemEntity, BaseQuickViewHolder> {
        return VipMeBannerPrivilegeAdapter(requireContext())
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun loadData() {
        // The ViewModel is created and both observers are registered here. They use the view
        // as lifecycle owner, so updates stop once it is destroyed.
        viewModel = ViewModelProvider(this)[VipMemberViewModel::class.java]
        viewModel?.bannerList?.observe(viewLifecycleOwner) {
            it.run {
                if (isSuccess && result != null) {
                    result?.run {
                        // A banner bean with a null or empty list is left out, and the list then
                        // starts directly with the privileges.
                        if (!this.list.isNullOrEmpty()) {
                            this.type = VipMeBannerPrivilegeAdapter.ITEM_BANNER
                            privilegeItems.add(this)
                        }
                    }
                    // Requesting privileges only from here keeps the banner ahead of them in
                    // privilegeItems. A failed banner request ends the load without asking for
                    // privileges.
                    viewModel?.requestVipPrivilege()
                } else {
                    handleFail()
                }
            }

        }
        viewModel?.vipPrivilegeList?.observe(viewLifecycleOwner) {
            it.run {
                if (isSuccess && result != null) {
                    result?.run {
                        // For example, three privileges are appended after any banner, and only
                        // the one at index 0 gets notShowGap.
                        this.list.forEachIndexed { index, bean ->
                            // the first item has no gap above it
                            if (index == 0) {
                                bean.notShowGap = true
                            }
                            bean.type = VipMeBannerPrivilegeAdapter.ITEM_PRIVILEGE_INFO
                            privilegeItems.add(bean)
                        }
                        handleSuccess(privilegeItems, false)
                        bindRewardActivity(this)
                    }
                } else {
                    showErrorToast(exception)
                    handleFail()
                }
            }

        }
    }

    override fun loadMoreData() {
        super.loadMoreData()
    }

    override fun isHeaderEnabled(): Boolean {
        return false
    }

    override fun isFooterEnabled(): Boolean {
        return false
    }

    override fun refreshData() {
        super.refreshData()
        privilegeItems.clear()
        // Starts the banner step; the privilege step then follows from the banner observer.
        viewModel?.requestBanners(11)
    }


    private fun bindRewardActivity(result: VipMemberPrivilegeListBean) {
        val activity = requireContext() as? VipMemberCenterActivity
        activity?.bindOfferHint(result)

        // A null or empty jumpText hides the pay-free button and clears its text and scheme.
        // Otherwise the button shows jumpText, with the scheme or an empty string if there is
        // none.
        if (result.rewardActivity?.jumpText.isNullOrEmpty()) {
            (requireContext() as VipMemberCenterActivity).updatePayFreeButton(
                false,
                "",
                ""
            )

        } else {
            (requireContext() as VipMemberCenterActivity).updatePayFreeButton(
                true,
                result.rewardActivity?.jumpText ?: StringManifest.toXmlString(R.string.pay_for_free),
                result.rewardActivity?.scheme ?: ""
            )

        }


    }

}
