package stub.server

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.dress.mine.DressMineFragment
import app.dress.mine.DressShopDetailFragment
import app.dress.mine.DressShopFragment
import app.edit.preview.EditSpaceFragment
import app.jalmerio.NinePatchCache
import app.pay.cash.CashBottomDialog
import app.scheme.SchemeRouter
import app.space.bottom.EditSpaceInfoFragment
import app.space.bottom.SpaceBottomFragment
import app.space.choose.SpaceChooseFragment
import app.ui.dialog2.ConfirmCenterDialog
import com.google.gson.JsonObject
import com.pelroza.space.wxapi.WXPayEntryActivity
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.api.restapi.requestbody.UpdateItemBody
import com.valtemex.melody.api.restapi.requestbody.UpdateItemListBody
import com.valtemex.melody.ui.edit_space.MatureEditSpaceActivity
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.home.spaces.SpaceChooseActivity
import com.valtemex.melody.ui.shop.DressShopActivity
import com.valtemex.melody.ui.user.UserSettingActivity
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.ui.detail.FontDownloadManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Decorating the own space, in the dress shop and in the full editor, paid with the server's coins. */
@RunWith(RobolectricTestRunner::class)
class DressJobTest : HomesTest() {

    private val server = JobEnv.server

    /** A logged-in user with [coins] and a space (with a [post] if given), on home showing it. */
    private fun home(title: String, coins: Long, post: String? = null): Pair<ApiServer.User, MainActivity> {
        val (user, token) = JobEnv.registeredUser(title)
        post?.let { text ->
            val content = SendPostMessageBody().apply { this.text = text; type = 1 }.toString()
            asUser(token) { sendTopicMsg(SendTopicBody(user.profile["spaceId"].asLong, content, 0L)) }
        }
        synchronized(server) {
            server.spaces[user.profile["spaceId"].asLong]!!.addProperty("description", "我的小天地")
            user.profile.add("account", JsonObject().apply { addProperty("coin", coins) })
        }
        JobEnv.logIn(user, token)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().also { homes += it }.get()
        JobEnv.waitFor("the own space and the balance", 20000, 50) {
            title in JobEnv.visibleTexts(home) && AccountManager.getCurrentUserInfo().account?.coin == coins
        }
        return user to home
    }

    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        JobEnv.waitFor("${type.simpleName} started", 20000, 50) { shadowOf(from).peekNextStartedActivity() != null }
        return type.cast(JobEnv.next(from))!!
    }

    /** The shop of a new user's home, from settings' "装扮商店" entry, once my decorations' pages are there. */
    private fun shop(title: String, coins: Long, post: String? = null): Triple<ApiServer.User, DressShopActivity, DressShopFragment> {
        val (user, _) = home(title, coins, post)
        val (shop, outer) = shop()
        return Triple(user, shop, outer)
    }

    /** The shop, from settings' "装扮商店" entry (the finder's /app/shop opens the same), once my decorations' pages are there. */
    private fun shop(): Pair<DressShopActivity, DressShopFragment> {
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        // Scrolled to once the page has its answers (a late one moved the row out of sight).
        JobEnv.requestsEnded(idle = true)
        settings.findViewById<View>(R.id.ll_decoration_center).scrolledTo().tap()
        val shop = started(settings, DressShopActivity::class.java)
        val outer = shop.supportFragmentManager.findFragmentById(R.id.fl_content) as DressShopFragment
        JobEnv.waitFor("my decorations", 20000, 50) { mine(outer)?.view?.findViewById<ViewPager>(R.id.vp_shop)?.adapter != null }
        return shop to outer
    }

    private fun mine(outer: DressShopFragment) = outer.childFragmentManager.fragments.filterIsInstance<DressMineFragment>().firstOrNull()

    /** The shop, on my decorations' background page, with this item tapped. */
    private fun shopWithItemTapped(title: String, coins: Long, itemId: Long): Pair<ApiServer.User, DressShopActivity> {
        val (user, shop, outer) = shop(title, coins)
        tapItem(mine(outer)!!, 1, itemId)
        outer.requireView().findViewById<View>(R.id.tv_my_wear).tap()
        return user to shop
    }

    /** The shop's second tab shown: its web page, and the bridge the app gives the page's script (which Robolectric does not run). */
    private fun shopPage(outer: DressShopFragment): Pair<WebView, WebInterfaceUtil.CommonJsInterface> {
        outer.requireView().findViewById<ViewPager>(R.id.vp_all).currentItem = 1
        var web: WebView? = null
        JobEnv.waitFor("the shop's page", 20000, 50) {
            web = outer.childFragmentManager.fragments.filterIsInstance<DressShopDetailFragment>().firstOrNull()?.getWebView()
            web != null
        }
        return web!! to shadowOf(web).getJavascriptInterface("android") as WebInterfaceUtil.CommonJsInterface
    }

    /** On the editor's pages (my decorations, the full editor), shows page [at] and taps the item listed there. */
    /** The items tapped on their pages of my decorations (page to item) and worn: the space's id, once it wears them all. */
    private fun wear(user: ApiServer.User, outer: DressShopFragment, vararg items: Pair<Int, DressItem>): Long {
        items.forEach { (at, item) -> tapItem(mine(outer)!!, at, item.id) }
        outer.requireView().findViewById<View>(R.id.tv_my_wear).tap()
        val spaceId = user.profile["spaceId"].asLong
        JobEnv.waitFor("the space wearing them", 20000, 50) {
            synchronized(server) { server.dress.worn[spaceId]?.let { worn -> items.all { (_, item) -> worn[item.type] == item.id } } == true }
        }
        return spaceId
    }

    private fun tapItem(editor: app.dress.mine.EditBaseFragment, at: Int, itemId: Long) {
        editor.requireView().findViewById<ViewPager>(R.id.vp_shop).setCurrentItem(at, false)
        val page = editor.fragments[at] as SpaceBottomFragment
        JobEnv.waitFor("item $itemId listed", 20000, 50) {
            val row = page.adapter.data.indexOfFirst { it.id == itemId }
            row >= 0 && page.view?.findViewById<RecyclerView>(R.id.rv)?.findViewHolderForAdapterPosition(row) != null
        }
        page.requireView().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(page.adapter.data.indexOfFirst { it.id == itemId })!!
            .itemView.findViewById<View>(R.id.cl_top).tap()
    }

    /** The dialog the shop shows over itself, confirmed. */
    private fun confirm(shop: DressShopActivity, title: String) {
        var dialog: ConfirmCenterDialog? = null
        JobEnv.waitFor("the dialog $title", 5000, 50) {
            dialog = shop.supportFragmentManager.fragments.filterIsInstance<ConfirmCenterDialog>().lastOrNull()
            dialog?.title == title && dialog?.dialog?.isShowing == true
        }
        dialog!!.requireView().findViewById<View>(R.id.tv_confirm).tap()
    }

    @Test
    fun aBackgroundBoughtWithCoinsIsWornAndPaidFromTheBalance() {
        val paid = dressItems.first { it.type == 1 && it.coin > 0 }
        val (user, shop) = shopWithItemTapped("装扮小屋", 100, paid.id)
        confirm(shop, "有装扮需要购买")
        val spaceId = user.profile["spaceId"].asLong
        JobEnv.waitFor("the server's balance and the space wearing it", 20000, 50) {
            synchronized(server) { server.dress.worn[spaceId]?.get(1) == paid.id }
        }
        assertEquals(100L - paid.coin, synchronized(server) { user.profile["account"].asJsonObject["coin"].asLong })
        assertTrue(synchronized(server) { server.spaces[spaceId]!!["ext"].asString.contains(paid.mainColor.toString()) })
        // Home's header takes the background's picture as well as its colour.
        val header = homes.last().get().getSpaceFragment()!!.header!!
        val picture = synchronized(server) { server.baseUrl + paid.key }
        JobEnv.waitFor("the background's picture on home", 20000, 50) {
            header.mDetailData?.bgPic == picture && header.findViewById<ImageView>(R.id.iv_pic_bg).drawable != null
        }
    }

    /**
     * A card and a space frame worn from my decorations: home's posts load the card's picture (a nine-patch drawn behind
     * their text) and the user centre's row of the space shows its frame.
     */
    @Test
    fun aCardAndASpaceFrameWornInTheShopShowOnHome() {
        val card = dressItems.first { it.type == 8 && it.coin == 0 }
        val frame = dressItems.first { it.type == 3 && it.coin == 0 }
        val (user, _, outer) = shop("卡片小屋", 0, post = "写在卡片上")
        wear(user, outer, 3 to card, 4 to frame)
        val home = homes.last().get()
        val cardPicture = synchronized(server) { server.baseUrl + card.key }
        JobEnv.waitFor("the card's picture on home's posts", 20000, 50) { NinePatchCache.getBitmap(cardPicture) != null }
        SchemeRouter.handleScheme(home, Uri.parse("sloth://com.pelroza.space/app/user-center"), "test")
        val centre = started(home, SpaceChooseActivity::class.java)
        val spaces = (centre.supportFragmentManager.findFragmentById(R.id.content) as SpaceChooseFragment).requireView().findViewById<RecyclerView>(R.id.rv)
        JobEnv.waitFor("the space's row with its frame", 20000, 50) {
            spaces.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.iv_bg_frame)?.isShown == true
        }
        // My decorations opened again: the frame page marks the frame that the space wears.
        val again = shop().second
        JobEnv.waitFor("the frame marked worn", 20000, 50) {
            (mine(again)?.fragments?.getOrNull(4) as? SpaceBottomFragment)?.adapter?.data?.any { it.id == frame.id && it.wearing } == true
        }
    }

    /** Too few coins: the shop offers its top-up (the cashier) and buys nothing. */
    @Test
    fun tooFewCoinsOffersATopUpAndBuysNothing() {
        val paid = dressItems.first { it.type == 1 && it.coin > 0 }
        val (user, shop) = shopWithItemTapped("小小衣橱", 10, paid.id)
        confirm(shop, "果实不足")
        JobEnv.waitFor("the top-up offer", 5000, 50) {
            shop.supportFragmentManager.fragments.any { it is CashBottomDialog && it.dialog?.isShowing == true }
        }
        synchronized(server) {
            assertEquals(10L, user.profile["account"].asJsonObject["coin"].asLong)
            assertTrue(server.dress.owned[user.id].isNullOrEmpty())
        }
    }

    /**
     * My decorations' first page: the space's description changed and saved, then changed back to what it was and saved
     * again: the second save is sent too, and the server holds the first description again.
     */
    @Test
    fun aDescriptionChangedBackInTheShopIsSavedAgain() {
        val (user, _, outer) = shop("改回小屋", 0)
        val info = mine(outer)!!.fragments[0] as EditSpaceInfoFragment
        JobEnv.waitFor("the space's description", 20000, 50) { info.view?.findViewById<EditText>(R.id.et_desc)?.text?.toString() == "我的小天地" }
        val space = synchronized(server) { server.spaces[user.profile["spaceId"].asLong]!! }
        for (description in listOf("换了个说法", "我的小天地")) {
            info.requireView().findViewById<EditText>(R.id.et_desc).setText(description)
            outer.requireView().findViewById<View>(R.id.tv_my_wear).tap()
            JobEnv.waitFor("the save of $description", 20000, 50) {
                synchronized(server) { space["description"].asString == description } || ShadowToast.getTextOfLatestToast() == "需要修改之后才可以保存"
            }
            // The save's answer lands, and the user takes a moment before the next edit.
            JobEnv.requestsEnded(idle = true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(ShadowToast.getTextOfLatestToast(), description, synchronized(server) { space["description"].asString })
        }
    }

    /** Home's own space, its title tapped: the full editor, on its page of the space's title and description. */
    private fun editor(title: String, post: String? = null): Triple<ApiServer.User, MatureEditSpaceActivity, EditSpaceFragment> {
        val (user, home) = home(title, 0, post)
        home.getSpaceFragment()!!.header!!.findViewById<View>(R.id.tv_pzone_title).tap()
        val page = started(home, MatureEditSpaceActivity::class.java)
        val editor = page.contentFragment!!
        JobEnv.waitFor("the editor's pages", 20000, 50) { (editor.fragments.firstOrNull() as? EditSpaceInfoFragment)?.isResumed == true }
        return Triple(user, page, editor)
    }

    @Test
    fun theFullEditorKeepsTheNewTitleAndDescription() {
        val (user, page, editor) = editor("旧的小屋")
        page.findViewById<EditText>(R.id.et_topic).setText("新的小屋")
        page.findViewById<EditText>(R.id.et_desc).setText("装扮一新")
        page.findViewById<View>(R.id.tv_save).tap()
        val space = synchronized(server) { server.spaces[user.profile["spaceId"].asLong]!! }
        JobEnv.waitFor("the server's space", 20000, 50) { synchronized(server) { space["title"].asString == "新的小屋" } }
        assertEquals("装扮一新", synchronized(server) { space["description"].asString })
        // The shop page takes the background off with an empty effect (the bridge's event): the editor's preview drops its colour.
        LiveEventBus.get().with("KEY_REFRESH_BY_DRESS").postValue(arrayOf(1, ""))
        JobEnv.waitFor("the colour taken off") { editor.viewModel.mainColorValue == null }
    }

    /** The editor's check: a space needs a name; with none nothing is sent. */
    @Test
    fun anEmptyTitleIsRefusedInTheEditor() {
        val (user, page, _) = editor("有名字的屋")
        page.findViewById<EditText>(R.id.et_topic).setText("")
        page.findViewById<View>(R.id.tv_save).tap()
        assertEquals(page.getString(R.string.szone_topic_empty), ShadowToast.getTextOfLatestToast())
        synchronized(server) {
            assertEquals("有名字的屋", server.spaces[user.profile["spaceId"].asLong]!!["title"].asString)
            assertNull(server.dress.worn[user.profile["spaceId"].asLong])
        }
    }

    /** A like style and a widget chosen in the full editor are both sent with the save, and worn by the space: home's post shows the style's picture. */
    @Test
    fun theFullEditorSavesTheChosenLikeStyleAndWidget() {
        val (user, page, editor) = editor("点赞小屋", "给我点个赞")
        val like = dressItems.first { it.type == 5 && it.coin == 0 }
        val widget = dressItems.first { it.type == 11 && it.coin == 0 }
        tapItem(editor, 2, like.id)
        tapItem(editor, 8, widget.id)
        page.findViewById<View>(R.id.tv_save).tap()
        val spaceId = user.profile["spaceId"].asLong
        JobEnv.waitFor("the space wearing both", 20000, 50) {
            synchronized(server) { server.dress.worn[spaceId]?.let { it[5] == like.id && it[11] == widget.id } == true }
        }
        JobEnv.waitFor("the style's picture on home's post", 20000, 50) { JobEnv.likePicture(homes.last().get().getSpaceFragment()!!, "给我点个赞") }
    }

    /** A font and a like style worn from my decorations: home's post shows in the font (the file downloaded from the server) and with the style's picture. */
    @Test
    fun aFontAndALikeStyleWornFromTheShopShowOnHome() {
        val font = dressItems.first { it.type == 2 && it.coin == 0 }
        val like = dressItems.first { it.type == 5 && it.coin == 0 }
        JobEnv.downloaderService()
        try {
            val (user, _, outer) = shop("字体小铺", 0, "穿上新装扮")
            val spaceId = wear(user, outer, 8 to font, 7 to like)
            val file = FontDownloadManager.getDownloadedFile(synchronized(server) { server.spaces[spaceId]!!["setting"].asJsonObject["fontUrl"].asString })
            val space = homes.last().get().getSpaceFragment()!!
            JobEnv.waitFor("the font and the style's picture on home's post", 20000, 50) {
                JobEnv.postTypeface(space, "穿上新装扮")?.let { JobEnv.fontFile(it) } == file.name && JobEnv.likePicture(space, "穿上新装扮")
            }
        } finally {
            JobEnv.endDownloader()
        }
    }

    /**
     * The shop's page buys a background through its backend and wears it, then tells the app through the bridge: the
     * balance shown is the server's, and back on my decorations the background page shows it worn.
     */
    @Test
    fun whatTheShopPageBuysAndWearsShowsInTheApp() {
        val paid = dressItems.first { it.type == 1 && it.coin > 0 }
        val (user, _, outer) = shop("网页小铺", 100)
        val mine = mine(outer)!!
        mine.requireView().findViewById<ViewPager>(R.id.vp_shop).currentItem = 1
        val backgrounds = mine.fragments[1] as SpaceBottomFragment
        JobEnv.waitFor("the background listed, not worn", 20000, 50) { backgrounds.adapter.data.any { it.id == paid.id && !it.wearing } }
        val (web, bridge) = shopPage(outer)
        assertEquals("https://m.decor.example/pages/ornament/", shadowOf(web).lastLoadedUrl)
        val spaceId = user.profile["spaceId"].asLong
        runBlocking {
            RequestManager.getInstance().apiService.postUpdateDecorationV2(
                UpdateItemListBody(spaceId, null, null, null, null, paid.coin, listOf(UpdateItemBody(paid.id, 1, paid.coin, false))))
        }
        bridge.onDecorationBuy(1)
        JobEnv.waitFor("the balance left", 20000, 50) { outer.requireView().findViewById<TextView>(R.id.tv_coin).text.toString() == "${100 - paid.coin}" }
        bridge.onDecorationSet(1, "{\"mainColor\":${paid.mainColor}}")
        JobEnv.waitFor("the preview in its colour") { mine.shopViewModel.mainColorValue == paid.mainColor }
        outer.requireView().findViewById<ViewPager>(R.id.vp_all).currentItem = 0
        JobEnv.waitFor("the background worn", 20000, 50) { backgrounds.adapter.data.any { it.id == paid.id && it.wearing } }
        // The page takes the background off with an empty effect: the preview drops its colour.
        bridge.onDecorationSet(1, "")
        JobEnv.waitFor("the preview without its colour") { mine.shopViewModel.mainColorValue == null }
    }

    /** The shop's page asks for a top-up (payByDialog): once the test pays the coins, the app calls the page's function back. */
    @Test
    fun aTopUpTheShopPageAsksForCallsThePageBackOncePaid() {
        val (user, shop, outer) = shop("充值小铺", 10)
        val (web, bridge) = shopPage(outer)
        MainApplication.requireInstance().initSdk()
        bridge.payByDialog("{\"differCoin\":20,\"jsFunction\":\"onCoinReady\"}")
        var cashier: CashBottomDialog? = null
        JobEnv.waitFor("the cashier's pack", 30000, 100) {
            cashier = shop.supportFragmentManager.fragments.filterIsInstance<CashBottomDialog>().firstOrNull()
            cashier?.view?.findViewById<TextView>(R.id.tv_pay)?.text?.contains("6.0") == true
        }
        cashier!!.requireView().findViewById<View>(R.id.tv_pay).tap()
        var answer: Intent? = null
        JobEnv.waitFor("WeChat's answer", 30000, 100) {
            answer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == WXPayEntryActivity::class.java.name }
            answer != null
        }
        server.markPaid(server.lastOrderOf(user)!!.id)
        Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup()
        JobEnv.waitFor("the page called back", 30000, 100) { shadowOf(web).lastLoadedUrl == "javascript:onCoinReady()" }
        assertEquals(70L, synchronized(server) { user.profile["account"].asJsonObject["coin"].asLong })
    }
}
