package stub.server

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ui.dialog.paysuccess.IndependentPaySuccessDialog
import app.ui.privilege.PrivilegeChooseView
import app.vip.payment.BonusFragment
import com.google.gson.JsonObject
import com.valtemex.melody.ui.bonus.BonusActivity
import com.valtemex.melody.ui.user.vip_center.VipMemberCenterActivity
import com.valtemex.melody.weiget.ui.vip.SeparatePrivilegeView
import app.member.pay.MemberPayFragment
import app.pay.cash.CashFragment
import app.pay.cash.CashBottomDialog
import app.space.bottom.SpaceBottomFragment
import app.ui.dialog2.ConfirmCenterDialog
import com.valtemex.melody.ui.edit_space.MatureEditSpaceActivity
import com.valtemex.melody.ui.home.MainActivity
import app.scheme.SchemeRouter
import app.api.IntentKeys
import com.valtemex.melody.ui.web.CommonWebActivity
import com.valtemex.melody.ui.web.CommonWebParams
import app.ui.dialog.VipNewCommerDialog
import com.pelroza.space.wxapi.WXPayEntryActivity
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.ui.pay.cash.CashActivity
import com.valtemex.melody.ui.user.member.VipMemberActivity
import com.valtemex.melody.ui.user.UserSettingActivity
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.tracking.TrackingSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Money: buying VIP and coins through the app's WeChat Pay path; the stand-in WeChat pays nothing, a test may. */
@RunWith(RobolectricTestRunner::class)
class MoneyJobTest {
    private val server = JobEnv.server

    @Before
    fun online() = JobEnv.online()

    @Test
    fun vipOrderNobodyPaidGrantsNoVip() {
        val (user, pay) = vipPayPage()
        // The 3-month plan shows its discount; the 1-month plan, which has none, hides it again.
        val plans = pay.requireView().findViewById<RecyclerView>(R.id.rv_pay_info)
        val discount = pay.requireView().findViewById<TextView>(R.id.tv_money_discount_num)
        plans.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cl_payment_info).scrolledTo().tap()
        until("the 3-month plan's discount") { discount.isShown && discount.text.toString() == "\u00A59.00" }
        plans.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cl_payment_info).scrolledTo().tap()
        until("the 1-month plan's price") { pay.requireView().findViewById<TextView>(R.id.tv_money).text.toString() == "18.00" }
        assertFalse("a discount shown for the 1-month plan", discount.isShown || pay.requireView().findViewById<View>(R.id.tv_money_discount).isShown)
        pay.requireView().findViewById<TextView>(R.id.tv_pay_vip).tap()
        weChatAnswers(user, paid = false)
        until("the app's message") { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertFalse(server.lastOrderOf(user)!!.paid)
        assertEquals(0, AccountManager.getCurrentUserInfo().vipLevelInfo)
        assertFalse(user.profile.has("vip"))
    }

    @Test
    fun vipOrderPaidMakesTheUserVip() {
        val (user, pay) = vipPayPage()
        // The third plan (6 months) chosen on its card.
        val plans = pay.requireView().findViewById<RecyclerView>(R.id.rv_pay_info)
        plans.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.cl_payment_info).scrolledTo().tap()
        until("the third plan's price") { pay.requireView().findViewById<TextView>(R.id.tv_money).text.toString() == "84.00" }
        pay.requireView().findViewById<TextView>(R.id.tv_pay_vip).tap()
        weChatAnswers(user, paid = true)
        var welcome: VipNewCommerDialog? = null
        until("the new member's dialog") {
            welcome = pay.childFragmentManager.fragments.filterIsInstance<VipNewCommerDialog>().firstOrNull { it.dialog?.isShowing == true }
            welcome != null
        }
        assertTrue(AccountManager.getCurrentUserInfo().isActiveVip)
        assertEquals(180, AccountManager.getCurrentUserInfo().vip.remainedDays)
        assertEquals(8400, server.lastOrderOf(user)!!.amount)
        // Its close button closes it, and the app goes on to the member centre.
        welcome!!.requireView().findViewById<View>(R.id.iv_close).tap()
        until("the dialog closed") { welcome!!.dialog?.isShowing != true }
        assertTrue(generateSequence { shadowOf(pay.requireActivity()).nextStartedActivity }
            .any { it.component?.className == VipMemberCenterActivity::class.java.name })
    }

    @Test
    fun paidCoinPackShowsTheNewBalance() {
        val (user, wallet) = walletPage()
        val left = wallet.requireView().findViewById<TextView>(R.id.tv_left)
        // A new user's balance, who never bought coins.
        until("no coins yet") { left.text.toString() == "0" }
        // The second pack chosen on its card, which is marked.
        val packs = wallet.requireView().findViewById<RecyclerView>(R.id.rv_coins)
        packs.findViewHolderForAdapterPosition(1)!!.itemView.tap()
        until("the second pack marked") { packs.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(R.id.ll_coin_info)?.isSelected == true }
        assertFalse(packs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_coin_info).isSelected)
        wallet.requireView().findViewById<TextView>(R.id.tv_pay).tap()
        weChatAnswers(user, paid = true)
        until("the balance") { left.text.toString() == "300" }
        until("the refreshed profile") { AccountManager.getCurrentUserInfo().account?.coin == 300L }
        // The top-up records open in the app's web page.
        wallet.requireView().findViewById<TextView>(R.id.tv_pay_order_check).tap()
        val web = generateSequence { shadowOf(wallet.requireActivity()).nextStartedActivity }
            .first { it.component?.className == CommonWebActivity::class.java.name }
        assertEquals("https://site.example/recharge", web.getParcelableExtra<CommonWebParams>(IntentKeys.data)!!.url)
        // The back arrow leaves the wallet.
        wallet.requireView().findViewById<View>(R.id.iv_back).tap()
        assertTrue(wallet.requireActivity().isFinishing)
    }

    /** The wallet recreated, as the app's dark/light switch recreates its screens: its container holds one coin page. */
    @Test
    fun recreatedWalletHoldsOneCoinPage() {
        val (_, wallet) = walletPage()
        val before = wallet.requireActivity()
        before.recreate()
        var after: CashActivity? = null
        until("the wallet recreated") {
            after = ActivityStackManager.getActivityStack()?.filterIsInstance<CashActivity>()?.lastOrNull { it !== before }
            after?.lifecycle?.currentState == Lifecycle.State.RESUMED
        }
        assertEquals(1, after!!.supportFragmentManager.fragments.count { it is CashFragment && it.id == R.id.fl_content })
        assertEquals(1, after!!.findViewById<ViewGroup>(R.id.fl_content).childCount)
    }

    /** CashManager's rule: while one payment runs, another tap is refused (-102) and applies for no order. */
    @Test
    fun secondPaymentWhileOneRunsIsRefused() {
        val (user, wallet) = walletPage()
        val payButton = wallet.requireView().findViewById<TextView>(R.id.tv_pay)
        payButton.tap()
        waitForAnswer()
        val first = server.lastOrderOf(user)!!
        shadowOf(wallet.requireActivity().mainLooper).idleFor(Duration.ofSeconds(1))
        assertTrue(payButton.isEnabled)
        payButton.tap()
        until("the refusal") { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertEquals(first, server.lastOrderOf(user))
    }

    @Test
    fun singlePrivilegeBoughtByAVipIsHeld() {
        val (user, center) = memberCenter()
        val items = choosePrivilege(center)
        // The third group's first privilege too, down the page.
        val third = items.requireView().findViewById<LinearLayout>(R.id.ll_root).children.filterIsInstance<PrivilegeChooseView>().elementAt(2)
        third.scrolledTo().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.tap()
        center.findViewById<TextView>(R.id.tv_buy).tap()
        weChatAnswers(user, paid = true)
        until("the success dialog and the privilege held") {
            center.supportFragmentManager.fragments.any { it is IndependentPaySuccessDialog } &&
                items.view?.findViewById<LinearLayout>(R.id.ll_root)?.getChildAt(0) is SeparatePrivilegeView
        }
        assertTrue(user.profile.getAsJsonObject("privileges").get("reedit").asBoolean)
        assertTrue(user.profile.getAsJsonObject("privileges").get("multiTag").asBoolean)
        // The paid card closes by 知道了; a second privilege paid, its card closes by its X.
        closePaidCard(center, R.id.tv)
        choosePrivilege(center)
        center.findViewById<TextView>(R.id.tv_buy).tap()
        weChatAnswers(user, paid = true)
        until("the second success dialog") { center.supportFragmentManager.fragments.any { it is IndependentPaySuccessDialog } }
        closePaidCard(center, R.id.iv_close)
    }

    /** The paid card over the centre, closed by the view [close] (知道了 or its X). */
    private fun closePaidCard(center: VipMemberCenterActivity, close: Int) {
        center.supportFragmentManager.fragments.first { it is IndependentPaySuccessDialog }.requireView().findViewById<View>(close).tap()
        until("the card closed") { center.supportFragmentManager.fragments.none { it is IndependentPaySuccessDialog } }
    }

    /** A privilege (重新编辑, 3.0 a month) for 3 months: the total and the order (unpaid) are three months' price. */
    @Test
    fun threeMonthsOfAPrivilegeCostThreeTimesOneMonth() {
        val (user, center) = memberCenter()
        choosePrivilege(center)
        val total = center.findViewById<TextView>(R.id.tv_total_price)
        until("one month's price") { total.text.toString() == "3.0" }
        val months = center.findViewById<RecyclerView>(R.id.rv_month)
        // The row of months swiped to the second, 3 个月 (a month's item may be as wide as the row).
        months.scrollToPosition(1)
        until("3 months shown") { months.findViewHolderForAdapterPosition(1) != null }
        months.findViewHolderForAdapterPosition(1)!!.itemView.tap()
        assertEquals("9.0", total.text.toString())
        center.findViewById<TextView>(R.id.tv_buy).tap()
        weChatAnswers(user, paid = false)
        until("the app's message") { ShadowToast.getTextOfLatestToast() == center.getString(R.string.text_error_code) }
        assertEquals(900, server.lastOrderOf(user)!!.amount)
        assertFalse(server.lastOrderOf(user)!!.paid)
    }

    /** The member centre's first privilege for sale, tapped once listed; the list of privileges. */
    private fun choosePrivilege(center: VipMemberCenterActivity): Fragment {
        val items = center.paymentHelper.privilegeFragment.privilegeFragment
        var choose: PrivilegeChooseView? = null
        until("the privileges for sale") {
            choose = items.view?.findViewById<LinearLayout>(R.id.ll_root)?.children?.filterIsInstance<PrivilegeChooseView>()?.firstOrNull()
            choose?.findViewById<RecyclerView>(R.id.rv)?.findViewHolderForAdapterPosition(0) != null
        }
        choose!!.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.tap()
        return items
    }

    /** Buying single privileges with none chosen is refused before any order. */
    @Test
    fun buyingNoPrivilegeIsRefused() {
        val (user, center) = memberCenter()
        center.findViewById<TextView>(R.id.tv_buy).tap()
        assertEquals(center.getString(R.string.no_fun_selected), ShadowToast.getTextOfLatestToast())
        assertEquals(null, server.lastOrderOf(user))
    }

    @Test
    fun aiPointsBoughtAreShownAndTheAdLoadsNothing() {
        val (user, bonus) = bonusPage()
        bonus.requireView().findViewById<TextView>(R.id.tv_watch_ad).tap()
        until("the ad's failure") { ShadowToast.getTextOfLatestToast() == "广告加载失败" }
        bonus.requireView().findViewById<View>(R.id.ll_pay).tap()
        weChatAnswers(user, paid = true)
        val points = bonus.requireView().findViewById<TextView>(R.id.tv_bonus)
        until("the new points") { points.text.toString() == "100" }
    }

    /** The rewarded-ad task has a daily cap: once today's ads reach it, the task says so and loads no ad. */
    @Test
    fun adTaskDoneForTodayIsRefused() {
        val (_, bonus) = bonusPage { user -> server.rewardedAds[user.id] = MutableList(5) { System.currentTimeMillis() } }
        bonus.requireView().findViewById<TextView>(R.id.tv_watch_ad).tap()
        assertEquals("次数已经用完", ShadowToast.getTextOfLatestToast())
    }

    /** A logged-in user with the SDKs set up as the login leaves them, opening the scheme from a screen of the app. */
    private fun open(scheme: String, prepare: (ApiServer.User) -> Unit = {}) = signedInOpens(prepare) {
        Robolectric.buildActivity(Activity::class.java).setup().get().also { from ->
            SchemeRouter.handleScheme(from, Uri.parse("sloth://com.pelroza.space$scheme"), TrackingSource.OTHER_PAGE)
        }
    }

    /** Such a user on settings (the me page's "设置" row), tapping its VIP card once the card is bound with the profile. */
    private fun settingsVipCard(prepare: (ApiServer.User) -> Unit = {}) = signedInOpens(prepare) {
        Robolectric.buildActivity(UserSettingActivity::class.java).setup().get().also { settings ->
            val card = settings.findViewById<View>(R.id.cl_vip)
            until("the VIP card") { card.hasOnClickListeners() && card.findViewById<TextView>(R.id.tv_vip_state).text.isNotEmpty() }
            card.scrolledTo().tap()
        }
    }

    /** A logged-in user, [prepare]d on the server: the page that the screen [from] gives opens. */
    private fun signedInOpens(prepare: (ApiServer.User) -> Unit, from: () -> Activity): Pair<ApiServer.User, Activity> {
        val (user, token) = JobEnv.registeredUser("钱包小屋")
        synchronized(server) { prepare(user) }
        JobEnv.logIn(user, token)
        MainApplication.requireInstance().initSdk()
        val screen = from()
        var page: Activity? = null
        until("the page it opens") { page = JobEnv.next(screen); page != null }
        return user to page!!
    }

    /** A user who is not VIP: settings' VIP card opens the pay page, whose first VIP term is chosen. */
    private fun vipPayPage(): Pair<ApiServer.User, MemberPayFragment> {
        val (user, page) = settingsVipCard()
        assertTrue(page is VipMemberActivity)
        var pay: MemberPayFragment? = null
        until("the VIP terms") {
            pay = (page as VipMemberActivity).supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<MemberPayFragment>().firstOrNull()
            pay?.view?.findViewById<TextView>(R.id.tv_money)?.text?.isNotEmpty() == true
        }
        return user to pay!!
    }

    /** A VIP user: settings' VIP card opens the member centre, on its page of single privileges. */
    private fun memberCenter(): Pair<ApiServer.User, VipMemberCenterActivity> {
        val (user, page) = settingsVipCard { user ->
            user.profile.add("vip", JsonObject().apply {
                addProperty("level", 1)
                addProperty("expired", false)
                addProperty("expireTime", System.currentTimeMillis() + 30 * 86_400_000L)
            })
        }
        val center = page as VipMemberCenterActivity
        until("the centre's pages") { center.findViewById<ViewPager>(R.id.vp_member)?.adapter != null }
        center.findViewById<ViewPager>(R.id.vp_member).setCurrentItem(1, false)
        return user to center
    }

    private fun bonusPage(prepare: (ApiServer.User) -> Unit = {}): Pair<ApiServer.User, BonusFragment> {
        val (user, page) = open("/app/bonus", prepare)
        val bonus = (page as BonusActivity).supportFragmentManager.fragments.filterIsInstance<BonusFragment>().single()
        until("the points and the tasks") {
            bonus.view?.findViewById<TextView>(R.id.tv_bonus)?.text.toString() == "0" &&
                bonus.view?.findViewById<TextView>(R.id.tv_watch_ad)?.text?.isNotEmpty() == true
        }
        return user to bonus
    }

    private fun walletPage(): Pair<ApiServer.User, CashFragment> {
        val (user, page) = open("/app/wallet")
        val wallet = (page as CashActivity).supportFragmentManager.fragments.filterIsInstance<CashFragment>().single()
        until("the coin packs") { wallet.view?.findViewById<TextView>(R.id.tv_pay)?.text?.contains("6.0") == true }
        return user to wallet
    }

    /** Waits for the app, its clock moving on as a user's would; the first page of a run loads slowly on a busy machine. */
    private fun until(what: String, condition: () -> Boolean) = JobEnv.waitFor(what, 30000, 100, condition)

    /** WeChat's answer to the pay request reaches the app's WXPayEntryActivity; first the test pays the order if [paid]. */
    private fun weChatAnswers(user: ApiServer.User, paid: Boolean) {
        val answer = waitForAnswer()
        if (paid) server.markPaid(server.lastOrderOf(user)!!.id)
        Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup()
    }

    /** The stand-in WeChat's answer to the pay request: the app's own WXPayEntryActivity, started as WeChat starts it. */
    private fun waitForAnswer(): Intent {
        var answer: Intent? = null
        until("WeChat's answer") {
            answer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?.takeIf { it.component?.className == WXPayEntryActivity::class.java.name }
            answer != null
        }
        return answer!!
    }

    /**
     * The space editor: a paid decoration dearer than the balance offers the cashier (CashBottomDialog) with the
     * coins missing; once the test pays the top-up, the editor's save goes on and the server sells the decoration.
     */
    @Test
    fun editorOffersATopUpForADecorationTooDear() {
        val (user, token) = JobEnv.registeredUser("果实小屋")
        val spaceId = user.profile["spaceId"].asLong
        synchronized(server) {
            server.spaces[spaceId]!!.addProperty("description", "缺果实")
            user.profile.add("account", JsonObject().apply { addProperty("coin", 10) })
        }
        JobEnv.logIn(user, token)
        MainApplication.requireInstance().initSdk()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            until("the own space") { "果实小屋" in JobEnv.visibleTexts(home.get()) }
            // What earlier tests' screens started and nobody opened is not this tap's.
            while (shadowOf(home.get()).nextStartedActivity != null) Unit
            home.get().getSpaceFragment()!!.header!!.findViewById<View>(R.id.tv_pzone_title).tap()
            var editor: MatureEditSpaceActivity? = null
            until("the editor") { editor = editor ?: JobEnv.next(home.get()) as MatureEditSpaceActivity?; editor != null }
            val dear = dressItems.first { it.type == 1 && it.coin > 10 }
            until("the editor's pages") { editor!!.findViewById<ViewPager>(R.id.vp_shop)?.adapter != null }
            val backgrounds = editor!!.contentFragment!!.fragments[1] as SpaceBottomFragment
            editor!!.findViewById<ViewPager>(R.id.vp_shop).setCurrentItem(1, false)
            var row: View? = null
            until("the space's title and the dear background listed") {
                val at = backgrounds.adapter.data.indexOfFirst { it.id == dear.id }
                row = backgrounds.view?.findViewById<RecyclerView>(R.id.rv)?.findViewHolderForAdapterPosition(at)?.itemView
                row != null && editor!!.findViewById<TextView>(R.id.et_topic).text.toString() == "果实小屋"
            }
            row!!.findViewById<View>(R.id.cl_top).tap()
            editor!!.findViewById<View>(R.id.tv_save).tap()
            var notEnough: ConfirmCenterDialog? = null
            until("the editor's 果实不足") {
                notEnough = editor!!.supportFragmentManager.fragments.filterIsInstance<ConfirmCenterDialog>().firstOrNull { it.title == "果实不足" }
                notEnough?.dialog?.isShowing == true
            }
            notEnough!!.requireView().findViewById<View>(R.id.tv_confirm).tap()
            var cashier: CashBottomDialog? = null
            until("the cashier with the coins missing and a pack that covers them") {
                cashier = editor!!.supportFragmentManager.fragments.filterIsInstance<CashBottomDialog>().firstOrNull()
                cashier?.view?.findViewById<TextView>(R.id.tv_balance_count)?.text?.contains((dear.coin - 10).toString()) == true &&
                    cashier?.view?.findViewById<TextView>(R.id.tv_pay)?.text?.contains("6.0") == true
            }
            assertEquals(editor!!.getString(R.string.not_enough_money), cashier!!.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
            cashier!!.requireView().findViewById<TextView>(R.id.tv_pay).tap()
            weChatAnswers(user, paid = true)
            until("the decoration bought and worn") { synchronized(server) { server.dress.worn[spaceId]?.get(1) == dear.id } }
            assertEquals(10L + 60 - dear.coin, synchronized(server) { user.profile["account"].asJsonObject["coin"].asLong })
        } finally {
            home.pause().stop()
        }
    }
}
