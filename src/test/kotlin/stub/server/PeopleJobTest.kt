package stub.server

import android.Manifest
import android.app.Activity
import android.os.Looper
import app.api.IntentKeys
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.valtemex.melody.api.restapi.requestbody.TopicCommentBody
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import app.ui.dialog2.CenterConfirmDialog
import android.widget.EditText
import app.ui.dialog2.ConfirmDialog
import belvania.blockletter.BelvaNiaBlockLetterFragment
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockBody
import com.valtemex.melody.weiget.TitleBar
import belvania.blockletter.BelvaNiaManageFragment
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.dialog2.BlockConfirmDialog
import app.ui.dialog2.ReportDialog2
import app.comment.input.BelvaNiaMeFragment
import app.ui.dialog2.UserProfileDialog
import app.ui.dialog2.PostOperationDialog
import com.github.chrisbanes.photoview.PhotoView
import com.valtemex.melody.ui.web.pictureview.UserAvatarWatcherActivity
import app.ui.dialog2.SpaceOwnerBlockDialog
import app.comment.input.SzonePostCommentDialog
import app.share.space.ShareOptionDialog
import app.share.space.ShareSpaceDialog
import com.google.gson.JsonObject
import com.valtemex.melody.api.restapi.requestbody.SzoneCreateBody
import app.comment.input.BelvaNiaFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.scheme.SchemeRouter
import com.valtemex.melody.R
import com.google.gson.Gson
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.BlockBody
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.api.restapi.requestbody.SzoneId
import com.valtemex.melody.api.restapi.requestbody.UserIdBody
import com.valtemex.melody.ui.dorsaren.DorsaRenActivity
import com.valtemex.melody.ui.report_ui.ReportActivity
import com.valtemex.melody.ui.user.fans.FansActivity
import com.valtemex.melody.ui.user.UserSettingActivity
import com.valtemex.melody.ui.user.fans.FollowsActivity
import com.valtemex.melody.ui.user.fans.SubscribeSzoneActivity
import com.valtemex.melody.ui.user.fans.SubscribeUsersActivity
import com.valtemex.melody.utils.extension.SINGLE_CLICK_INTERVAL
import com.valtemex.melody.utils.router.Routers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

private const val OWNERS_POST = "今天的风很温柔"
/** SzoneDetailBean.mode of a public space. */
private const val PUBLIC_MODE = 2

/** Jobs with other people (their spaces, subscribing, following, fans) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class PeopleJobTest : HomesTest() {

    private val server = JobEnv.server

    /** A user with a space and a token, and the visitor logged in (with a space of their own). */
    private fun ownerAndVisitor(title: String, visitorRole: Int = 0): Triple<ApiServer.User, String, ApiServer.User> {
        val (owner, ownerToken) = JobEnv.registeredUser(title)
        // The space's header shows above its posts (an empty list shows only the empty text): the owner writes one.
        asUser(ownerToken) {
            val content = SendPostMessageBody().apply { text = OWNERS_POST; type = 1 }.toString()
            sendTopicMsg(SendTopicBody(owner.profile["spaceId"].asLong, content, 0L))
        }
        val (visitor, token) = JobEnv.registeredUser("访客的空间")
        synchronized(server) { visitor.profile.addProperty("role", visitorRole) }
        JobEnv.logIn(visitor, token)
        // The user as the app keeps it once home has asked for the profile (the login's answer carries no role).
        AccountManager.setCurrentUserInfo(Gson().fromJson(synchronized(server) { visitor.profile.deepCopy() }, UserInfo::class.java))
        return Triple(owner, ownerToken, visitor)
    }

    /** Routes the scheme from a screen, as SchemeActivity does, and answers the screen it opens. */
    private fun openScheme(path: String): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SchemeRouter.handleScheme(host, Uri.parse("sloth://com.pelroza.space$path"), "test")
        var opened: Activity? = null
        JobEnv.waitFor("the screen of $path") { opened = JobEnv.next(host); opened != null }
        return opened!!
    }

    /** Lets the app's clock pass the half second its buttons ignore a second tap in. */
    private fun later() = JobEnv.waitFor("a moment", stepMs = SINGLE_CLICK_INTERVAL + 100) { true }

    /** The dialog of this type once it shows, wherever among the screen's fragments it was shown. */
    private fun <T : DialogFragment> dialogOf(activity: Activity, type: Class<T>): T {
        fun find(fragments: List<Fragment>): T? =
            fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager.fragments) }
        var found: T? = null
        JobEnv.waitFor(type.simpleName, stepMs = 50) {
            found = find((activity as FragmentActivity).supportFragmentManager.fragments); found?.dialog?.isShowing == true
        }
        return found!!
    }

    /** Someone's space opened by the visitor, and the profile card of its owner opened from the header's avatar. */
    private fun ownersProfileCard(owner: ApiServer.User): Pair<Activity, UserProfileDialog> {
        val title = synchronized(server) { server.spaces[spaceId(owner)]!!["title"].asString }
        val page = openScheme("/app/user?userId=${owner.id}")
        JobEnv.waitFor("the space's header") { title in JobEnv.visibleTexts(page) && page.findViewById<View>(R.id.iv_user_avatar)?.isShown == true }
        page.findViewById<View>(R.id.iv_user_avatar).tap()
        return page to dialogOf(page, UserProfileDialog::class.java)
    }

    /** The report sheet of the profile card's "...", once it has the user's relation to the card's owner. */
    private fun reportSheet(page: Activity, card: UserProfileDialog): ReportDialog2 {
        // The card's "..." acts once the user's profile has come (setUserInfo sets its listener).
        val more = card.requireView().findViewById<View>(R.id.iv_right_btn_3)
        JobEnv.waitFor("the card's profile") { more.hasOnClickListeners() }
        more.tap()
        val sheet = dialogOf(page, ReportDialog2::class.java)
        // Its rows act once the relation has come (bindRelationShip sets their listeners).
        JobEnv.waitFor("the relation") { sheet.requireView().findViewById<View>(R.id.ll_block_one).hasOnClickListeners() }
        return sheet
    }

    private fun spaceId(user: ApiServer.User) = synchronized(server) { user.profile["spaceId"].asLong }

    /** Someone's space opens from /app/user with its title and posts, and the visit is counted; a later home does not open it again. */
    @Test
    fun someonesSpaceOpensFromTheUserScheme() {
        val (owner, _, _) = ownerAndVisitor("山间小筑")
        val page = openScheme("/app/user?userId=${owner.id}")
        assertTrue(page is DorsaRenActivity)
        JobEnv.waitFor("the space's title") { "山间小筑" in JobEnv.visibleTexts(page) }
        JobEnv.waitFor("the owner's post") { JobEnv.visibleTexts(page).any { OWNERS_POST in it } }
        JobEnv.waitFor("the visit counted") { synchronized(server) { server.people.visits[spaceId(owner)] } == 1L }
        laterHomeStartsNo(DorsaRenActivity::class.java)
    }

    /** The link opened is no longer pending: the next home (home's discovery tab opens a pending one) starts no [screen]. */
    private fun laterHomeStartsNo(screen: Class<out Activity>) {
        assertFalse(JobEnv.started(publicSpaceHome("后来的空间").second, screen))
    }

    /** A space whose owner hid it from the visitor opens closed: the owner's text, no posts asked for. */
    @Test
    fun spaceHiddenFromTheVisitorShowsClosed() {
        val (owner, ownerToken, visitor) = ownerAndVisitor("不给看的空间")
        asUser(ownerToken) { block(BlockBody(visitor.id, BLOCK_HIDE_MY_SPACE, null)) }
        val page = openScheme("/app/space?spaceId=${spaceId(owner)}")
        JobEnv.waitFor("the closed text") {
            // It stands below the space's header, where the posts would be: the user scrolls down to it.
            page.findViewById<RecyclerView>(R.id.rv)?.let { JobEnv.lastRow(it) }
            "对方已设置不让你看TA的空间" in JobEnv.visibleTexts(page)
        }
        assertFalse(JobEnv.visibleTexts(page).any { OWNERS_POST in it })
    }

    /** The header's subscribe button subscribes to the space, and a second tap cancels it. */
    @Test
    fun subscribeAndUnsubscribeFromTheSpaceHeader() {
        val (owner, _, visitor) = ownerAndVisitor("订阅我吧")
        val page = openScheme("/app/user?userId=${owner.id}")
        // The layout's own 订阅 shows before the space is bound: a user taps once the page shows the space.
        JobEnv.waitFor("the space and its subscribe button") { JobEnv.visibleTexts(page).containsAll(listOf("订阅我吧", page.getString(R.string.subscribe))) }
        val subscription = visitor.id to spaceId(owner)
        page.findViewById<View>(R.id.btn_follow).tap()
        JobEnv.waitFor("subscribed") { synchronized(server) { subscription in server.people.subscriptions } }
        JobEnv.waitFor("the subscribed button") { page.getString(R.string.subscribed) in JobEnv.visibleTexts(page) }
        later()
        page.findViewById<View>(R.id.btn_follow).tap()
        JobEnv.waitFor("unsubscribed") { synchronized(server) { subscription !in server.people.subscriptions } }
    }

    /** Settings' "我订阅的" counts the space I subscribed to from its header. */
    @Test
    fun settingsCountTheSpacesISubscribeTo() {
        val (owner, _, _) = ownerAndVisitor("数得着的空间")
        val page = openScheme("/app/user?userId=${owner.id}")
        // The layout's own 订阅 shows before the space is bound: a user taps once the page shows the space.
        JobEnv.waitFor("the space and its subscribe button") { JobEnv.visibleTexts(page).containsAll(listOf("数得着的空间", page.getString(R.string.subscribe))) }
        page.findViewById<View>(R.id.btn_follow).tap()
        JobEnv.waitFor("the subscribed button") { page.getString(R.string.subscribed) in JobEnv.visibleTexts(page) }
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        val count = settings.findViewById<TextView>(R.id.tv_num_sub)
        JobEnv.waitFor("the count of my subscriptions") { count.text.toString() == "1" }
    }

    /** My fans list shows who follows me; following back makes us mutual, a second tap unfollows; a later home does not open the list again. */
    @Test
    fun fansListFollowBackAndUnfollow() {
        val (fan, fanToken, me) = ownerAndVisitor("粉丝的空间")
        asUser(fanToken) { follow(UserIdBody(me.id)) }
        val page = openScheme("/app/fans?userId=${me.id}")
        assertTrue(page is FansActivity)
        JobEnv.waitFor("the fan") { "用户${fan.id}" in JobEnv.visibleTexts(page) }
        val button = page.findViewById<com.valtemex.melody.ui.user.fans.FollowButton>(R.id.tv_follow)
        assertEquals(page.getString(R.string.button_follow_back), button.text)
        button.tap()
        JobEnv.waitFor("followed back") { synchronized(server) { (me.id to fan.id) in server.people.follows } }
        JobEnv.waitFor("mutual") { button.text == page.getString(R.string.button_followed_each_other) }
        later()
        button.tap()
        JobEnv.waitFor("unfollowed") { synchronized(server) { (me.id to fan.id) !in server.people.follows } }
        JobEnv.waitFor("follow back again") { button.text == page.getString(R.string.button_follow_back) }
        laterHomeStartsNo(FansActivity::class.java)
    }

    /** /app/follows opens whom I follow; a later home does not open it again. */
    @Test
    fun followsListShowsWhomIFollow() {
        val (followed, _, me) = ownerAndVisitor("被关注的空间")
        runBlocking { RequestManager.getInstance().apiService.follow(UserIdBody(followed.id)) }
        val page = openScheme("/app/follows?userId=${me.id}")
        assertTrue(page is FollowsActivity)
        JobEnv.waitFor("the followed user") { "用户${followed.id}" in JobEnv.visibleTexts(page) }
        assertTrue(page.getString(R.string.button_unfollow) in JobEnv.visibleTexts(page))
        laterHomeStartsNo(FollowsActivity::class.java)
    }

    /**
     * Settings' "我订阅的" (its count) opens the list of the spaces I subscribe to; a tap on its row opens one,
     * its button (取消订阅) cancels the subscription once confirmed.
     */
    @Test
    fun subscribedSpacesListShowsMySubscription() {
        val (owner, _, visitor) = ownerAndVisitor("常去的空间")
        runBlocking { RequestManager.getInstance().apiService.subscribeSzone(SzoneId(spaceId(owner))) }
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        val entry = settings.findViewById<View>(R.id.ll_sub)
        JobEnv.waitFor("the count of my subscriptions") { JobEnv.visibleTexts(entry).containsAll(listOf("1", "我订阅的")) }
        val page = tapOpens(entry)
        assertTrue(page is SubscribeSzoneActivity)
        JobEnv.waitFor("the subscribed space") { "常去的空间" in JobEnv.visibleTexts(page) }
        page.findViewById<View>(R.id.cl_content).tap()
        var space: Activity? = null
        JobEnv.waitFor("the space opened") { space = JobEnv.next(page); space != null }
        assertTrue(space is DorsaRenActivity)
        JobEnv.waitFor("the space's title in it") { "常去的空间" in JobEnv.visibleTexts(space!!) }
        val cancel = page.findViewById<TextView>(R.id.tv_go_space)
        assertEquals(page.getString(R.string.cancel_sub_space), cancel.text.toString())
        cancel.tap()
        dialogOf(page, ConfirmDialog::class.java).requireView().findViewById<View>(R.id.tv_confirm).tap()
        JobEnv.waitFor("unsubscribed") { synchronized(server) { (visitor.id to spaceId(owner)) !in server.people.subscriptions } }
    }

    /** Settings' "订阅我的人" (its count) lists who subscribed to my space. */
    @Test
    fun mySpaceSubscribersListShowsTheSubscriber() {
        val (fan, fanToken, me) = ownerAndVisitor("订阅者的空间")
        asUser(fanToken) { subscribeSzone(SzoneId(spaceId(me))) }
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        val entry = settings.findViewById<View>(R.id.ll_subed)
        JobEnv.waitFor("the count of my subscribers") { JobEnv.visibleTexts(entry).containsAll(listOf("1", "订阅我的人")) }
        val page = tapOpens(entry)
        assertTrue(page is SubscribeUsersActivity)
        JobEnv.waitFor("the subscriber") { "用户${fan.id}" in JobEnv.visibleTexts(page) }
        assertTrue("订阅我的人" in JobEnv.visibleTexts(page))
    }

    /** The owner's avatar in their space opens their profile card, with their name, id and a subscribe button. */
    @Test
    fun profileCardOfTheSpaceOwner() {
        val (owner, _, _) = ownerAndVisitor("名片的空间")
        val (page, card) = ownersProfileCard(owner)
        // The space's header shows the owner's name too: the card's own texts once it has the owner's profile.
        JobEnv.waitFor("the owner's profile on the card") { "树懒ID：${100000 + owner.id}" in JobEnv.visibleTexts(card.requireView()) }
        val texts = JobEnv.visibleTexts(card.requireView())
        assertTrue("用户${owner.id}" in texts)
        assertTrue(card.getString(R.string.sub_this_szone) in texts)
    }

    /** The profile card's "..." reports the user with the reason chosen. */
    @Test
    fun reportAUserFromTheProfileCard() {
        val (owner, _, visitor) = ownerAndVisitor("被举报的空间")
        val (page, card) = ownersProfileCard(owner)
        reportSheet(page, card).requireView().findViewById<View>(R.id.ll_report).tap()
        val report = JobEnv.next(page) as ReportActivity
        val filed = fileReport(report, visitor)
        assertEquals(owner.id, filed["targetId"].asLong)
        assertEquals(1, filed["type"].asInt)
        assertEquals(report.reasons[0].code, filed["reasons"].asJsonArray[0].asInt)
    }

    /** On the report screen, the first reason chosen and sent; answers the report the server filed from [reporter]. */
    private fun fileReport(report: ReportActivity, reporter: ApiServer.User): JsonObject {
        val reasons = report.findViewById<RecyclerView>(R.id.rv_reason)
        JobEnv.waitFor("the reasons") { reasons.childCount > 0 }
        reasons.getChildAt(0).scrolledTo().tap()
        report.findViewById<View>(R.id.btn_send).tap()
        JobEnv.waitFor("the report filed") { synchronized(server) { server.people.reports.any { it.first == reporter.id } } }
        JobEnv.waitFor("the report screen closed") { report.isFinishing }
        return synchronized(server) { server.people.reports.single { it.first == reporter.id }.second }
    }

    /** The report's check: a report without a reason is not sent. */
    @Test
    fun reportWithoutReasonIsNotSent() {
        val (owner, _, visitor) = ownerAndVisitor("没有理由的举报")
        val report = openScheme("/app/report/page?type=2&targetId=${spaceId(owner)}&spaceId=${spaceId(owner)}")
        report.findViewById<View>(R.id.btn_send).tap()
        JobEnv.waitFor("the request it would send", stepMs = 100) { true }
        assertFalse(synchronized(server) { server.people.reports.any { it.first == visitor.id } })
        assertFalse(report.isFinishing)
    }

    /** The report sheet's block blacklists the user; my space then answers them closed; tapping again unblocks. */
    @Test
    fun blockAndUnblockAUserFromTheReportSheet() {
        val (owner, ownerToken, me) = ownerAndVisitor("要屏蔽的人")
        val (page, card) = ownersProfileCard(owner)
        reportSheet(page, card).requireView().findViewById<View>(R.id.ll_block_one).tap()
        dialogOf(page, BlockConfirmDialog::class.java).requireView().findViewById<View>(R.id.tv_confirm_to_block).tap()
        val block = Triple(me.id, owner.id, BLOCK_BLACKLIST)
        JobEnv.waitFor("blocked") { synchronized(server) { block in server.people.blocks } }
        val mySpace = asUser(ownerToken) { getSzoneDetail(spaceId(me)).data!! }
        assertTrue(mySpace.locked)

        later()
        page.findViewById<View>(R.id.iv_user_avatar).tap()
        val sheet = reportSheet(page, dialogOf(page, UserProfileDialog::class.java))
        assertEquals(page.getString(R.string.cancel_block), sheet.requireView().findViewById<TextView>(R.id.tv_block_one).text)
        sheet.requireView().findViewById<View>(R.id.ll_block_one).tap()
        JobEnv.waitFor("unblocked") { synchronized(server) { block !in server.people.blocks } }
    }

    /** An admin's report sheet has the throttle row; the throttle chosen there is set on the user. */
    @Test
    fun adminThrottlesAUserFromTheReportSheet() {
        val (owner, _, _) = ownerAndVisitor("被限流的空间", visitorRole = ADMIN_ROLE)
        val (page, card) = ownersProfileCard(owner)
        val row = reportSheet(page, card).requireView().findViewById<View>(R.id.cl_current_limiting)
        assertTrue(row.isShown)
        row.tap()
        val throttle = JobEnv.next(page) as FragmentActivity
        JobEnv.waitFor("the current state") { "该用户当前没有处罚" in JobEnv.visibleTexts(throttle) }
        throttle.findViewById<RadioButton>(R.id.rb_only_me).tap()
        throttle.findViewById<RadioButton>(R.id.rb_7_day).tap()
        throttle.findViewById<View>(R.id.sb_confirm).tap()
        JobEnv.waitFor("the throttle set") { synchronized(server) { server.people.punishments[1 to owner.id] } != null }
        val set = synchronized(server) { server.people.punishments[1 to owner.id]!! }
        assertEquals(listOf(3, 1, 3), listOf(set["dealType"].asInt, set["exposureType"].asInt, set["periodType"].asInt))
        JobEnv.waitFor("the throttle screen closed") { throttle.isFinishing }
    }

    /** The throttle's check: a user whose role is not 2 gets no throttle or punish rows. */
    @Test
    fun nonAdminGetsNoAdminRows() {
        val (owner, _, _) = ownerAndVisitor("普通人的举报")
        val (page, card) = ownersProfileCard(owner)
        val sheet = reportSheet(page, card).requireView()
        assertFalse(sheet.findViewById<View>(R.id.cl_current_limiting).isShown)
        assertFalse(sheet.findViewById<View>(R.id.cl_handle_user).isShown)
    }

    /** The owner of a public space, logged in, on home showing it, as home opens once a public space is made, after [before] (given its id). */
    private fun publicSpaceHome(title: String, before: (Long) -> Unit = {}): Pair<ApiServer.User, MainActivity> {
        val (owner, token) = JobEnv.registeredUser(title)
        synchronized(server) { server.spaces[spaceId(owner)]!!.addProperty("mode", PUBLIC_MODE) }
        // The space's header (with its settings icon) shows above its posts: the owner writes one.
        postAs(token, spaceId(owner), OWNERS_POST)
        before(spaceId(owner))
        JobEnv.logIn(owner, token)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Routers.toHome(host, spaceId = spaceId(owner), isPublic = true)
        val intent = shadowOf(host).nextStartedActivity
        val home = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { homes += it }.get()
        JobEnv.waitFor("the public space", 20000, 50) { (home.getSpaceFragment() as? BelvaNiaMeFragment)?.mDetailData?.id == spaceId(owner) }
        return owner to home
    }

    /** The screen a tap on this view opens (from whichever screen the app starts it). */
    private fun tapOpens(view: View): FragmentActivity {
        val from = view.context as Activity
        while (shadowOf(from).nextStartedActivity != null) Unit
        view.tap()
        var opened: Activity? = null
        JobEnv.waitFor("the screen it opens", stepMs = 50) { opened = JobEnv.next(from); opened != null }
        return opened as FragmentActivity
    }

    /** The public space's manage screen, from the settings icon of its header on home. */
    private fun manageScreen(home: MainActivity): FragmentActivity {
        var settings: View? = null
        JobEnv.waitFor("the settings icon", stepMs = 50) { settings = home.findViewById(R.id.iv_settings); settings?.isShown == true }
        // The screen's page is attached after the screen opens: the user waits for it (a time-out names the screen opened).
        return tapOpens(settings!!).also {
            val opened = "${it.javaClass.simpleName} ${it.intent.getStringExtra(IntentKeys.fragmentClass).orEmpty()}"
            JobEnv.waitFor("the manage page (opened: $opened)", stepMs = 50) { it.supportFragmentManager.fragments.any { f -> f is BelvaNiaManageFragment && f.isResumed } }
        }
    }

    /** The manage screen turns copying off (after its confirm); the server then bans visitors' copies. */
    @Test
    fun publicSpaceSettingTurnsCopyingOff() {
        val (owner, home) = publicSpaceHome("大家的树洞")
        val manage = manageScreen(home)
        val box = manage.findViewById<SmoothClickCheckBox>(R.id.cb_public_sapce_dl)
        JobEnv.waitFor("the setting shown", stepMs = 50) { box.isChecked }
        box.findViewById<View>(R.id.fl_frame).tap()
        dialogOf(manage, CenterConfirmDialog::class.java).requireView().findViewById<View>(R.id.tv_confirm).tap()
        JobEnv.waitFor("copying off") { synchronized(server) { server.spaceManage.settings[spaceId(owner)]?.get("copyable")?.asBoolean == false } }
        val visitorToken = JobEnv.registeredUser(null).second
        assertTrue(asUser(visitorToken) { getSzoneDetail(spaceId(owner)).data!! }.ban.copyBanned)
    }

    /** Blocked words typed on their screen are saved, kept by the server and shown again. */
    @Test
    fun blockedWordsAreSavedAndShownAgain() {
        val (owner, home) = publicSpaceHome("有屏蔽词的空间")
        val manage = manageScreen(home)
        val words = tapOpens(manage.findViewById<View>(R.id.v_block))
        // Its page is attached after the screen opens (as the manage screen's).
        JobEnv.waitFor("the words kept so far") {
            words.supportFragmentManager.fragments.filterIsInstance<BelvaNiaBlockLetterFragment>().firstOrNull()?.blockViewModel?.blockedWords?.value != null
        }
        words.findViewById<EditText>(R.id.et_input).setText("广告，加微信")
        words.findViewById<TitleBar>(R.id.title_bar).findCachedView(R.id.tv_invite_state)!!.tap()
        JobEnv.waitFor("the words saved") { synchronized(server) { server.spaceManage.blockedWords[spaceId(owner)] } == listOf("广告", "加微信") }
        JobEnv.waitFor("the words screen closed") { words.isFinishing }
        later()
        val again = tapOpens(manage.findViewById<View>(R.id.v_block))
        JobEnv.waitFor("the words shown") { again.findViewById<EditText>(R.id.et_input).text.toString() == "广告，加微信" }
    }

    /** The visitors banned from my public space are listed with the time left; unbanning one lifts the ban and takes its row off. */
    @Test
    fun bannedVisitorsAreListedAndUnbanned() {
        val (owner, home) = publicSpaceHome("有人被禁言的空间")
        val visitor = JobEnv.registeredUser(null).first
        runBlocking { RequestManager.getInstance().apiService.postSpaceBlockDo(SpaceBlockBody(spaceId(owner), visitor.id, 3, SPACE_BAN_POST)) }
        val list = tapOpens(manageScreen(home).findViewById<View>(R.id.v_disable))
        JobEnv.waitFor("the banned visitor") { "用户${visitor.id}" in JobEnv.visibleTexts(list) }
        assertTrue("剩余时间：6天23小时" in JobEnv.visibleTexts(list))
        list.findViewById<View>(R.id.tv_unblock).tap()
        dialogOf(list, ConfirmDialog::class.java).requireView().findViewById<View>(R.id.tv_confirm).tap()
        JobEnv.waitFor("unbanned") { synchronized(server) { server.spaceManage.bans.none { it.userId == visitor.id } } }
        JobEnv.waitFor("the row gone", stepMs = 50) { "用户${visitor.id}" !in JobEnv.visibleTexts(list) }
    }

    /** A text post in the space, sent through the app's API as the user whose token is given; answers the answer's code. */
    private fun postAs(token: String, spaceId: Long, text: String) =
        asUser(token) { sendTopicMsg(SendTopicBody(spaceId, SendPostMessageBody().apply { this.text = text; type = 1 }.toString(), 0L)) }.code

    /**
     * The owner of a private space and of a public one made through createSzone (their application approved on the
     * server), who opens the public space as from discover, after [before] (given its id); answers the space's id and its
     * page.
     */
    private fun ownPublicSpacePage(title: String, before: (Long) -> Unit): Pair<Long, FragmentActivity> {
        val (owner, token) = JobEnv.registeredUser("${title}的主人")
        val applyId = synchronized(server) {
            server.ids.incrementAndGet().also { server.ownSpace.applications[owner.id] = JsonObject().apply { addProperty("id", it); addProperty("status", 2) } }
        }
        val spaceId = asUser(token) { createSzone(SzoneCreateBody(title = title, bgPicId = spaceCovers[0].id, mode = PUBLIC_MODE, applyId = applyId)) }.data!!.value
        before(spaceId)
        JobEnv.logIn(owner, token)
        val page = openScheme("/app/space?spaceId=$spaceId") as FragmentActivity
        JobEnv.waitFor("the public space") { page.supportFragmentManager.fragments.any { it is BelvaNiaFragment && it.mDetailData?.id == spaceId } }
        return spaceId to page
    }

    /** The owner's ban sheet for the author of this post: the post opened from its row, its author's card, the card's "...". */
    private fun banSheet(activity: FragmentActivity, text: String): SpaceOwnerBlockDialog {
        val page = activity.supportFragmentManager.fragments.filterIsInstance<BelvaNiaFragment>().single()
        JobEnv.postRow(page, text).findViewById<View>(R.id.tv_title).tap()
        JobEnv.openedPostAvatar(page).tap()
        val card = dialogOf(activity, UserProfileDialog::class.java)
        val more = card.requireView().findViewById<View>(R.id.iv_right_btn_3)
        // The card's "..." acts once the author's profile has come; it offers the ban once the space's detail has.
        JobEnv.waitFor("the card's profile and space", stepMs = 50) { more.hasOnClickListeners() && card.detailData != null }
        more.tap()
        return dialogOf(activity, SpaceOwnerBlockDialog::class.java)
    }

    /** The owner bans a visitor who posted in the public space for 7 days; their next post is refused; the time left shows. */
    @Test
    fun ownerBansAVisitorFromPostingForAWeek() {
        val (visitor, visitorToken) = JobEnv.registeredUser(null)
        val (spaceId, page) = ownPublicSpacePage("限制发布的空间") { assertEquals(0, postAs(visitorToken, it, "访客的第一句话")) }
        val sheet = banSheet(page, "访客的第一句话")
        JobEnv.waitFor("the visitor's name") { "用户${visitor.id}" in JobEnv.visibleTexts(sheet.requireView()) }
        sheet.requireView().findViewById<View>(R.id.cl_check_seven).tap()
        JobEnv.waitFor("banned") { synchronized(server) { server.spaceManage.bans.any { it.userId == visitor.id && it.periodType == 3 } } }
        // The sheet answers the ban, then closes.
        JobEnv.waitFor("the ban confirmed") { ShadowToast.getTextOfLatestToast() == "限制成功" && sheet.dialog == null }
        assertEquals(FORBIDDEN, postAs(visitorToken, spaceId, "被限制后的一句话"))

        later()
        val again = banSheet(page, "访客的第一句话").requireView().findViewById<TextView>(R.id.tv_desc_seven)
        JobEnv.waitFor("the time left") { again.isShown }
        assertTrue(again.text.toString(), again.text.startsWith("剩余限制时间：6日23时"))
    }

    /** On home's public space the owner scrolls to a visitor's post below the header, sees it on screen and opens it. */
    @Test
    fun ownerSeesAVisitorsPostOnHomesPublicSpace() {
        val visitorToken = JobEnv.registeredUser(null).second
        val (_, home) = publicSpaceHome("访客来过的空间") { assertEquals(0, postAs(visitorToken, it, "访客留下的话")) }
        val page = home.getSpaceFragment()!!
        val row = JobEnv.postRow(page, "访客留下的话")
        assertTrue("the row is on screen", row.getGlobalVisibleRect(Rect()))
        row.findViewById<View>(R.id.tv_title).tap()
        JobEnv.waitFor("the post opened", stepMs = 50) {
            val detail = page.childFragmentManager.fragments.filterIsInstance<SzonePostCommentDialog>().firstOrNull()?.view
            detail?.isShown == true && JobEnv.visibleTexts(detail).any { "访客留下的话" in it }
        }
    }

    /** A visitor's post sent in someone else's public space shows, then the anonymous-or-not choice; a choice opens the screenshot share. */
    @Test
    fun afterPostingInSomeoneElsesSpaceTheAnonymousChoiceShows() {
        val (owner, ownerToken) = JobEnv.registeredUser("别人的广场")
        synchronized(server) { server.spaces[spaceId(owner)]!!.addProperty("mode", PUBLIC_MODE) }
        // The space's header shows above its posts: the owner writes one.
        postAs(ownerToken, spaceId(owner), OWNERS_POST)
        val (visitor, token) = JobEnv.registeredUser("访客的空间")
        JobEnv.logIn(visitor, token)
        val page = openScheme("/app/space?spaceId=${spaceId(owner)}")
        JobEnv.waitFor("the space") {
            (page as FragmentActivity).supportFragmentManager.fragments.any { it is BelvaNiaFragment && it.mDetailData?.id == spaceId(owner) }
        }
        later()
        page.findViewById<EditText>(R.id.eet_comment).setText("路过留一句")
        page.findViewById<View>(R.id.tv_send).tap()
        JobEnv.waitFor("the post kept") {
            synchronized(server) { server.posts[spaceId(owner)].orEmpty().any { it["user"].asJsonObject["userId"].asLong == visitor.id } }
        }
        val choice = dialogOf(page, ShareOptionDialog::class.java).requireView()
        val texts = JobEnv.visibleTexts(choice)
        assertTrue(texts.toString(), page.getString(R.string.share_option_anonymous) in texts && page.getString(R.string.share_option_unanonymous) in texts)
        later()
        choice.findViewById<View>(R.id.fl_anonymous).tap()
        dialogOf(page, ShareSpaceDialog::class.java)
    }

    /** In someone's space, their post's avatar opens their profile card, whose avatar opens full screen (the picture uploaded to the server) without the owner's change button. */
    @Test
    fun authorsAvatarOpensFullScreenFromTheirPost() {
        val (owner, _, _) = ownerAndVisitor("头像的空间")
        JobEnv.uploadedAvatar(owner)
        val page = openScheme("/app/user?userId=${owner.id}") as DorsaRenActivity
        JobEnv.waitFor("the space") { page.contentFragment?.view != null }
        JobEnv.postRow(page.contentFragment!!, OWNERS_POST).findViewById<View>(R.id.tv_title).tap()
        JobEnv.openedPostAvatar(page.contentFragment!!).tap()
        val card = dialogOf(page, UserProfileDialog::class.java)
        val avatar = card.requireView().findViewById<View>(R.id.iv_user_avatar)
        // The card's avatar opens the viewer once the owner's profile (with their space) has come.
        JobEnv.waitFor("the owner's profile on the card") { "树懒ID：${100000 + owner.id}" in JobEnv.visibleTexts(card.requireView()) }
        avatar.tap()
        var watcher: Activity? = null
        JobEnv.waitFor("the viewer") { watcher = JobEnv.next(page); watcher != null }
        assertTrue(watcher is UserAvatarWatcherActivity)
        JobEnv.waitFor("the avatar shown", stepMs = 100) { watcher!!.findViewById<PhotoView>(R.id.photo_view).drawable != null }
        assertFalse(watcher!!.findViewById<View>(R.id.btn_change_avatar).isShown)
    }

    /** In someone's space, a visitor's post menu reports the post (type 3) with the reason chosen. */
    @Test
    fun reportAPostFromItsMenu() {
        val (owner, _, visitor) = ownerAndVisitor("帖子被举报的空间")
        val page = openScheme("/app/user?userId=${owner.id}") as DorsaRenActivity
        JobEnv.waitFor("the space") { page.contentFragment?.view != null }
        JobEnv.postRow(page.contentFragment!!, OWNERS_POST).longTap()
        val report = dialogOf(page, PostOperationDialog::class.java).requireView().findViewById<View>(R.id.tv_report)
        assertTrue(report.isShown)
        report.tap()
        val filed = fileReport(JobEnv.next(page) as ReportActivity, visitor)
        val postId = synchronized(server) { server.posts[spaceId(owner)]!!.single()["postId"].asLong }
        assertEquals(listOf(3L, postId), listOf(filed["type"].asLong, filed["targetId"].asLong))
    }

    /** In someone's space, the opened post's comment menu reports the comment (type 4) with the reason chosen. */
    @Test
    fun reportACommentFromItsMenu() {
        val (owner, ownerToken, visitor) = ownerAndVisitor("评论被举报的空间")
        val postId = synchronized(server) { server.posts[spaceId(owner)]!!.single()["postId"].asLong }
        val content = SendPostMessageBody().apply { text = "楼主的评论"; type = 1 }.toString()
        val commentId = asUser(ownerToken) { createTopicComment(TopicCommentBody(spaceId(owner), postId, content)) }.data!!.commentId
        val page = openScheme("/app/user?userId=${owner.id}") as DorsaRenActivity
        JobEnv.waitFor("the space") { page.contentFragment?.view != null }
        JobEnv.postRow(page.contentFragment!!, OWNERS_POST).findViewById<View>(R.id.tv_title).tap()
        var row: View? = null
        JobEnv.waitFor("the comment in the opened post", stepMs = 50) {
            val detail = page.contentFragment!!.childFragmentManager.fragments.filterIsInstance<SzonePostCommentDialog>().firstOrNull()
            val index = detail?.adapter?.getData()?.indexOfFirst { it.commentId == commentId } ?: -1
            val rv = detail?.view?.findViewById<RecyclerView>(R.id.rv)
            if (index > 0) (rv!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
            row = if (index > 0) rv!!.findViewHolderForAdapterPosition(index)?.itemView else null
            row?.let { "楼主的评论" in JobEnv.visibleTexts(it) } == true
        }
        row!!.longTap()
        val report = dialogOf(page, PostOperationDialog::class.java).requireView().findViewById<View>(R.id.tv_report)
        assertTrue(report.isShown)
        report.tap()
        val filed = fileReport(JobEnv.next(page) as ReportActivity, visitor)
        assertEquals(listOf(4L, commentId), listOf(filed["type"].asLong, filed["targetId"].asLong))
    }

    /**
     * The profile card's "..." in a private space reports the space (type 2) with an evidence picture
     * picked from the gallery and uploaded; the server keeps the report with the upload's URL.
     */
    @Test
    fun reportASpaceWithAnEvidencePicture() {
        val (owner, _, visitor) = ownerAndVisitor("带证据举报的空间")
        val (page, card) = ownersProfileCard(owner)
        val reportSpace = reportSheet(page, card).requireView().findViewById<View>(R.id.ll_report_space)
        // The row shows once the space's detail has come (a private space).
        JobEnv.waitFor("the space's report row") { reportSpace.isShown }
        reportSpace.tap()
        val report = JobEnv.next(page) as ReportActivity
        shadowOf(report.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The picker's fast-tap guard keeps its last tap in a static field, from an earlier test's clock: cleared, as on
        // a fresh start, and the clock past its 600 ms, as a user takes a moment to tap.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        report.findViewById<View>(R.id.iv_selected).scrolledTo().tap()
        JobEnv.waitFor("the picture picker") { shadowOf(report).nextStartedActivity?.component?.className == PictureSelectorSupporterActivity::class.java.name }
        // Robolectric has no gallery: the user's choice is a picture file, handed back as the picker does.
        val picked = File(report.cacheDir, "evidence.png").also { ImageIO.write(BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB), "png", it) }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia.generateLocalMedia(report, picked.absolutePath)))
        JobEnv.waitFor("the picture uploaded and shown", stepMs = 50) { report.findViewById<View>(R.id.iv_close).isShown }
        val filed = fileReport(report, visitor)
        assertEquals(listOf(2L, spaceId(owner)), listOf(filed["type"].asLong, filed["targetId"].asLong))
        val url = filed["attachments"].asJsonArray.single().asJsonObject["url"].asString
        assertTrue(url, synchronized(server) { server.uploads.keys.any { url.endsWith(it) } })
        assertTrue(URL(url).readBytes().isNotEmpty())
    }
}
