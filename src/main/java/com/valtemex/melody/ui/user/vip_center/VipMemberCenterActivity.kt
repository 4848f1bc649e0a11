/*
 * Runs the VIP member center screen. It hosts a VipMemberCenterFragment in fl_content, offers a
 * horizontal 1/3/6/12 month picker, and adds up the checked independent privileges into a price
 * shown in the bottom bar. The picked month becomes discoutRate, a multiplier applied to prices
 * and sent with each purchased item. recalculatePrice must receive the privilege groups before
 * month clicks can reprice anything, because it is what stores them in privilegeGroups. Tapping
 * tv_buy pays totalPrice through CashManager; on success it shows a dialog, posts LiveEventBus
 * events, clears the selection and sets purchase flags in KVPrefs.
 */
package com.valtemex.melody.ui.user.vip_center

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.vip.IndependentPrivilegeGroupBean
import com.valtemex.melody.api.restapi.model.vip_member.VipMemberPrivilegeListBean
import com.valtemex.melody.api.restapi.requestbody.MdseBody
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import app.calendar.month.MonthAdapter
import app.calendar.month.MonthItem
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import app.ui.dialog.paysuccess.IndependentPaySuccessDialog
import app.ui.dialog.paysuccess.PaySuccessDialog
import app.vip.membercenter.VipMemberCenterFragment
import f.b0.a.a.payment.CashManager
import kotlinx.android.synthetic.main.activity_vip_member_center.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VipMemberCenterActivity : BaseActivity2() {

    /**
     * Filled only by recalculatePrice, with every checked privilege. Their mdseIds become the
     * items sent to CashManager, and an empty list blocks the purchase.
     */
    private val selectedPrivileges = ArrayList<IndependentPrivilegeGroupBean.PrivilegeChooseItemBean>()
    /**
     * Reuses the fragment already attached to fl_content, for example after the activity is
     * recreated. A new one is created only when none is found, or when the attached fragment is of
     * another type and the safe cast yields null.
     */
    val paymentHelper by lazy { supportFragmentManager.findFragmentById(com.pelroza.space.R.id.fl_content) as? VipMemberCenterFragment ?: VipMemberCenterFragment() }

    /**
     * Price in hundredths, since it is divided by 100f for display. After recalculatePrice it
     * already includes the discoutRate multiplier.
     */
    var totalPrice = 0
    var monthAdapter: MonthAdapter? = null
    /**
     * Holds the last list passed to recalculatePrice. While it is null, month clicks change
     * discoutRate without repricing.
     */
    var privilegeGroups: List<IndependentPrivilegeGroupBean>? = null
    /**
     * Number of months chosen in the month picker, 1 by default. It is used as a plain multiplier,
     * not as a percentage.
     */
    var discoutRate: Int = 1

    /**
     * Shown from doInit when the launching intent carries a non-zero KEY_DIALOG_TYPE.
     */
    private fun showDialogFragment() {
        val dialog: BaseBottomDialog = PaySuccessDialog()
        dialog.showNow(supportFragmentManager, "")
    }

    private fun addContentFragment() {
        supportFragmentManager.beginTransaction().run {
            // Passes the launching intent's extras to the fragment as its arguments. The fragment
            // is added only when it is not already attached, so a reused fragment is not added
            // twice.
            paymentHelper.arguments = intent.extras
            if (!paymentHelper.isAdded) add(com.pelroza.space.R.id.fl_content, paymentHelper)
            commit()
        }
    }

    private fun setupMonthAdapter() {
        monthAdapter = MonthAdapter(this).apply {
            // Keeps a single selection: the tapped item is marked first, then every other selected
            // item is cleared. Each changed row is refreshed on its own.
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val monthItem = monthAdapter?.data?.get(position)
                // A null item falls back to a one-month rate.
                discoutRate = monthItem?.month ?: 1
                monthItem?.selected = true
                monthAdapter?.notifyItemChanged(position)
                monthAdapter?.data?.forEachIndexed { index, item ->
                    if (item.selected && index != position) {
                        item.selected = false
                        monthAdapter?.notifyItemChanged(index)
                    }
                }
                // Nothing is recalculated until PrivilegeGroupsListener has handed recalculatePrice the groups.
                privilegeGroups?.let {
                    recalculatePrice(it)
                }
            }
        }
        rv_month.layoutManager = LinearLayoutManager(this@VipMemberCenterActivity, LinearLayoutManager.HORIZONTAL, false)
        rv_month.adapter = monthAdapter
        // One month starts selected, which matches the default discoutRate of 1.
        monthAdapter?.setNewData(mutableListOf(
                MonthItem(1).apply {
                    selected = true
                },
                MonthItem(3),
                MonthItem(6),
                MonthItem(12),
        ))
    }

    /**
     * When hidden, the click handler is replaced with an empty one, so a scheme from an earlier
     * call can no longer be opened. With an empty scheme, the visible button does nothing.
     */
    fun updatePayFreeButton(show: Boolean, text: String, scheme: String) {
        if (!show) {
            tv_pay_free.visibility = View.GONE
            tv_pay_free.text = ""
            tv_pay_free.setOnSingleClickListener {

            }
        } else {
            tv_pay_free.visibility = View.VISIBLE
            tv_pay_free.text = text
            tv_pay_free.setOnSingleClickListener {
                if (scheme.isNotEmpty()) {
                    SchemeRouter.handleScheme(this@VipMemberCenterActivity, Uri.parse(scheme), TrackingSource.OTHER)
                }
            }
        }
    }

    /**
     * Works like updatePayFreeButton but uses TrackingSource.OTHER_PAGE. When hidden, the previous
     * handler stays attached to the gone view.
     */
    fun updateBuyFreeButton(show: Boolean, text: String, scheme: String) {
        if (!show) {
            tv_buy_free.visibility = View.GONE
            tv_buy_free.text = ""
        } else {
            tv_buy_free.visibility = View.VISIBLE
            tv_buy_free.text = text
            tv_buy_free.setOnSingleClickListener {
                if (scheme.isNotEmpty()) {
                    SchemeRouter.handleScheme(this@VipMemberCenterActivity, Uri.parse(scheme), TrackingSource.OTHER_PAGE)
                }
            }
        }
    }

    /**
     * Shows exactly one of the two bottom panels: cl_bottom here, rl_independent_pay in
     * showIndependentPay.
     */
    fun showBottomBar() {
        cl_bottom.visibility = View.VISIBLE
        rl_independent_pay.visibility = View.GONE
    }

    fun showIndependentPay() {
        cl_bottom.visibility = View.GONE
        rl_independent_pay.visibility = View.VISIBLE
    }

    /**
     * Each checked privilege adds its group's originalPrice and price, so a group with two checked
     * privileges counts twice. Example: one checked privilege in a group priced 500 with
     * originalPrice 800, and discoutRate 3, gives a saving of (800 - 500) / 100 * 3 = 9.0, a
     * displayed total of 15.0, and a totalPrice of 1500.
     */
    fun recalculatePrice(src: List<IndependentPrivilegeGroupBean>) {
        privilegeGroups = src
        selectedPrivileges.clear()
        var toatalOriginPrice = 0
        totalPrice = 0
        src.forEach { privilegeGroup ->
            privilegeGroup.privileges?.forEach { privilege ->
                if (privilege.checked) {
                    toatalOriginPrice += privilegeGroup.originalPrice
                    totalPrice += privilegeGroup.price
                    selectedPrivileges.add(privilege)
                }
            }
        }

        // Divides by 100 before multiplying, so the result is a float in whole units. It is
        // compared to 0f only to pick a visibility, and the check further down sets that
        // visibility again.
        val saveOriginPrice = (toatalOriginPrice - totalPrice) / 100f * discoutRate

        if (saveOriginPrice == 0f) {
            tv_save_price.visibility = View.GONE
        } else {
            tv_save_price.visibility = View.VISIBLE
            tv_save_price.text = saveOriginPrice.toString()
        }

        if (totalPrice == 0) {
            tv_total_price.text = "0"
        } else {
            tv_total_price.text = (totalPrice / 100f * discoutRate).toString()
        }

        // From here on, totalPrice holds the multiplied amount that tv_buy charges and tracks.
        totalPrice *= discoutRate

        // Has the final say on both saving views. They show only when the multiplied original
        // total differs from the multiplied price, which overrides the earlier visibility of
        // tv_save_price.
        if (toatalOriginPrice * discoutRate != totalPrice) {
            tv_save.visibility = View.VISIBLE
            tv_save_price.visibility = View.VISIBLE
        } else {
            tv_save.visibility = View.GONE
            tv_save_price.visibility = View.GONE
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_vip_member_center

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        setupMonthAdapter()
        addContentFragment()
        cl_bottom.setOnSingleClickListener {

        }
        tv_go_on_pay.setOnSingleClickListener {
            Routers.toMemberPage(this, 0)
        }
        tv_buy.setOnSingleClickListenerWithAnim {
            // The click is tracked before the empty-selection check, so a tap with nothing
            // selected is still logged with its price.
            trackClickBuy(totalPrice, "independent")
            if (selectedPrivileges.isEmpty()) {
                showToast(this@VipMemberCenterActivity.getString(R.string.no_fun_selected))
                return@setOnSingleClickListenerWithAnim
            }

            // Charges the multiplied totalPrice and sends one MdseBody per selected privilege,
            // each carrying the same discoutRate.
            CashManager.startPayForPackage(
                    this,
                    totalPrice,
                    selectedPrivileges.map { MdseBody(it.mdseId, discoutRate) },
                    onFirstApiFinished = {
                    },
                    observer = {
                        onSuccess {
                            // The dialog waits 300 ms and appears only once the activity is at
                            // least started, since whenStarted suspends until then.
                            CoroutineScope(Dispatchers.Main).launch {
                                whenStarted {
                                    delay(300)
                                    val dialog: BaseBottomDialog = IndependentPaySuccessDialog()
                                    dialog.showNow(this@VipMemberCenterActivity.supportFragmentManager, "")
                                }
                            }
                            paymentHelper.privilegeFragment.refreshPrivileges()
                            // Tracked before totalPrice is reset below, so the event carries the
                            // paid amount.
                            trackBuySuccess(totalPrice, "independent")
                            LiveEventBus.get().with("refresh_user_profile").post()
                            LiveEventBus.get().with("KEY_INDIPENDEDT_PAY_SUCCESS").post()
                            totalPrice = 0
                            // Clears selectedPrivileges and the saving and total views. It also
                            // stores the empty list as privilegeGroups, so month clicks reprice
                            // nothing until new groups arrive.
                            recalculatePrice(emptyList())
                            KVPrefs.putInt("KEY_IS_PURCHASE", 1)
                            KVPrefs.putInt("KEY_IS_PURCHASE_365", 1)
                        }
                        onError {
                            this@VipMemberCenterActivity.showToast(it?.message ?: getString(R.string.pay_error))
                            // Logs the totalPrice in effect when the error arrives.
                            trackBuyFail(totalPrice, "independent")
                        }
                    },
            )
        }

        // A vipLevelInfo above 1 gets the SVIP button style; any lower level gets the VIP style.
        if (AccountManager.getCurrentUserInfo().vipLevelInfo > 1) {
            tv_go_on_pay.background = resources.getDrawable(R.drawable.shape_btn_svip)
        } else {
            tv_go_on_pay.background = resources.getDrawable(R.drawable.shape_btn_vip)
        }
        val dialogType = intent.getIntExtra("KEY_DIALOG_TYPE", 0)
        // Resets the extra on the intent, so later reads of this same intent no longer trigger the
        // dialog.
        intent.putExtra("KEY_DIALOG_TYPE", 0)
        if (dialogType != 0) {
            // Waits until the activity is started, then 300 ms more, before showing
            // PaySuccessDialog.
            lifecycleScope.launchWhenStarted {
                delay(300)
                showDialogFragment()
            }
        }
    }

    /**
     * A null or empty offerHint hides and clears tv_time_limit; otherwise the hint is shown as
     * given.
     */
    fun bindOfferHint(itemData: VipMemberPrivilegeListBean) {
        if (itemData.offerHint.isNullOrEmpty()) {
            tv_time_limit.visibility = View.GONE
            tv_time_limit.text = ""
        } else {
            tv_time_limit.visibility = View.VISIBLE
            tv_time_limit.text = itemData.offerHint
        }
    }

    /**
     * All three tracking calls send SOURCE 0, the given price and the features label. tv_buy
     * passes totalPrice, which already includes discoutRate.
     */
    fun trackClickBuy(price: Int, features: String) {
        TrackingHelper.event("click_buy_button")
                .addParams(TrackingKey.SOURCE, 0)
                .addParams(TrackingKey.PRICE, price)
                .addParams(TrackingKey.FEATURES, features)
                .track()
    }

    fun trackBuySuccess(price: Int, features: String) {
        TrackingHelper.event("buy_success")
                .addParams(TrackingKey.SOURCE, 0)
                .addParams(TrackingKey.PRICE, price)
                .addParams(TrackingKey.FEATURES, features)
                .track()
    }

    fun trackBuyFail(price: Int, features: String) {
        TrackingHelper.event("buy_fail")
                .addParams(TrackingKey.SOURCE, 0)
                .addParams(TrackingKey.PRICE, price)
                .addParams(TrackingKey.FEATURES, features)
                .track()
    }

    override fun fullScreen(): Boolean = true

}
