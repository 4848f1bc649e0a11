package stub.server

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.valtemex.melody.R
import com.google.gson.JsonObject
import app.discovery.HomeAdDialog
import com.valtemex.melody.ui.discover.DiscoverActivity
import com.valtemex.melody.ui.home.MainActivity
import app.lock.screen.UserFindingFragment
import com.valtemex.melody.ui.bonus.BonusActivity
import com.valtemex.melody.ui.pay.cash.CashActivity
import com.valtemex.melody.ui.home.spaces.SpaceChooseActivity
import com.valtemex.melody.ui.search.SearchActivity
import com.valtemex.melody.ui.user.member.VipMemberActivity
import com.valtemex.melody.ui.user.vip_center.VipMemberCenterActivity
import com.valtemex.melody.ui.search.SearchRecommendUserActivity
import com.valtemex.melody.ui.dorsaren.DorsaRenActivity
import app.discovery.DiscoveryTabFragment
import app.comment.input.BelvaNiaFragment
import app.szone.SzoneAdapter
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.melody.ui.scheme.UMengPushActivity
import android.content.Intent
import com.valtemex.melody.ui.home.notification.NotificationActivity
import com.valtemex.melody.ui.home.notification.NotificationDetailActivity
import com.valtemex.melody.ui.splash.SplashActivity
import com.valtemex.melody.ui.user.UserSettingActivity
import com.valtemex.melody.ui.user.UserSettingsMoreActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.valtemex.melody.utils.push.PushHelper
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.api.restapi.ApiService
import com.valtemex.melody.api.restapi.requestbody.LikeTopicCommentBody
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.api.restapi.requestbody.SzoneId
import com.valtemex.melody.api.restapi.requestbody.TopicBody
import com.valtemex.melody.api.restapi.requestbody.TopicCommentBody
import com.valtemex.melody.api.restapi.requestbody.UserIdBody
import com.valtemex.melody.ui.user.fans.FansActivity
import com.valtemex.melody.ui.user.fans.FollowsActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** The me page, settings, notifications, discover and search, through the app's screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class DiscoverJobTest {

    private val server = JobEnv.server

    @Before
    fun online() = JobEnv.online()

    /** A user with a space holding a post of theirs, and another user; [me] is logged in once [acted] is done. */
    private inner class TwoUsers {
        val me: ApiServer.User
        val myToken: String
        val other: ApiServer.User
        val otherToken: String
        val spaceId: Long
        val postId: Long

        init {
            JobEnv.registeredUser("我的小屋").let { (user, token) -> me = user; myToken = token }
            JobEnv.registeredUser("别人的小屋").let { (user, token) -> other = user; otherToken = token }
            spaceId = synchronized(server) { me.profile["spaceId"].asLong }
            postId = asUser(myToken) { sendTopicMsg(SendTopicBody(spaceId, text("今天的晚霞"), 0L)) }.data!!.postId!!
        }

        /** The other user's actions through the routes the app calls, then [me] logged in. */
        fun acted(actions: suspend ApiService.(TwoUsers) -> Unit): TwoUsers {
            asUser(otherToken) { actions(this@TwoUsers) }
            JobEnv.logIn(me, myToken)
            return this
        }
    }

    /** A text post's or comment's content as the composer and the comment box send it. */
    private fun text(text: String) = SendPostMessageBody().apply { this.text = text; type = 1 }.toString()

    private suspend fun ApiService.follows(users: TwoUsers) = follow(UserIdBody(users.me.id))
    private suspend fun ApiService.likesThePost(users: TwoUsers) = likeTopic(TopicBody(users.spaceId, users.postId))
    private suspend fun ApiService.comments(users: TwoUsers, content: String) =
        createTopicComment(TopicCommentBody(users.spaceId, users.postId, text(content)))

    /** The views under [root] (on the screen) that show [text]. */
    private fun viewsWithText(root: View, text: String): List<View> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is TextView && root.text.toString() == text -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { viewsWithText(root.getChildAt(it), text) }
        else -> emptyList()
    }

    /** The windows a user sees: the dialogs shown over the activity first, then the activity's own. */
    private fun windows(activity: Activity): List<View> {
        fun dialogs(fragments: List<Fragment>): List<View> = fragments.flatMap {
            dialogs(it.childFragmentManager.fragments) + listOfNotNull((it as? DialogFragment)?.dialog?.takeIf { d -> d.isShowing }?.window?.decorView)
        }
        return dialogs((activity as FragmentActivity).supportFragmentManager.fragments) + activity.window.decorView
    }

    /** Taps the row showing [text] (in [within], else anywhere) as a user would: the nearest clickable view holding it. */
    private fun tap(activity: Activity, text: String, long: Boolean = false, within: View? = null) {
        // Found anew (three times at most) if the row was bound again since, another view now in its place.
        for (attempt in 1..3) {
            var view: View? = (within?.let { listOf(it) } ?: windows(activity)).flatMap { viewsWithText(it, text) }.first()
            while (view != null && !(if (long) view.isLongClickable else view.isClickable)) view = view.parent as? View
            // Scrolled to as the user does.
            val tapped = runCatching { if (long) view!!.scrolledTo().longTap() else view!!.scrolledTo().tap() }
            if (tapped.isSuccess || attempt == 3) return tapped.getOrThrow()
        }
    }

    /** Home from the launcher, as a logged-in user starts the app. */
    private fun startHome(): MainActivity {
        // What earlier tests' screens started and nobody opened is not this start's.
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var home: Activity? = null
        JobEnv.waitFor("home") { home = JobEnv.next(splash); home != null }
        return home as MainActivity
    }

    /** The unread count that the me page's notification row shows, if shown. */
    private fun notificationCount(home: Activity): String? {
        var row: View? = viewsWithText(home.window.decorView, "通知").firstOrNull()
        while (row != null && row.id != R.id.cl_item) row = row.parent as? View
        return row?.findViewById<TextView>(R.id.tv_num)?.takeIf { it.isShown }?.text?.toString()
    }

    private fun started(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun mePageRowsOpenTheirSchemes() {
        val users = TwoUsers().acted { follows(it) }
        val home = startHome()
        JobEnv.waitFor("home's pages") { home.findViewById<ViewPager>(R.id.vp_main).adapter != null }
        // The swipe to the left page (the pager's smooth scroll runs only when drawn, so it lands at once here).
        home.findViewById<ViewPager>(R.id.vp_main).setCurrentItem(0, false)
        JobEnv.waitFor("the finder rows, the notification row counting one unread", stepMs = 100) {
            JobEnv.visibleTexts(home).containsAll(listOf("设置", "数据统计", "勋章")) && notificationCount(home) == "1"
        }
        tap(home, "设置")
        assertEquals(UserSettingActivity::class.java.name, started(home))
        tap(home, "通知")
        assertEquals(NotificationActivity::class.java.name, started(home))
        // My fans (the one who followed me) and whom I follow, below the other rows.
        val rows = home.findViewById<RecyclerView>(R.id.rv_items)
        JobEnv.waitFor("the fans and follows rows", stepMs = 100) {
            // Down a third of the list at a time (a whole one passed over a group that it cut), from the top at its end.
            if (rows.canScrollVertically(1)) rows.scrollBy(0, rows.height / 3) else rows.scrollToPosition(0)
            JobEnv.visibleTexts(home).containsAll(listOf("被关注", "我的关注"))
        }
        tap(home, "被关注")
        val fans = JobEnv.next(home)!!
        assertTrue(fans is FansActivity)
        JobEnv.waitFor("my fan") { "用户${users.other.id}" in JobEnv.visibleTexts(fans) }
        tap(home, "我的关注")
        assertEquals(FollowsActivity::class.java.name, started(home))
    }

    /**
     * Another user comments on my post, likes it and my comment, follows me and subscribes to my space: the me page's
     * notification row counts them, the notification page shows each group's newest with its count, and the row of the
     * new follower opens my fans.
     */
    @Test
    fun othersActionsShowOnTheNotificationPage() {
        val users = TwoUsers()
        val myComment = asUser(users.myToken) { createTopicComment(TopicCommentBody(users.spaceId, users.postId, text("谢谢来看"))) }.data!!.commentId!!
        users.acted {
            comments(it, "写得真好")
            likesThePost(it)
            likeTopicComment(LikeTopicCommentBody(it.spaceId, myComment))
            follows(it)
            subscribeSzone(SzoneId(it.spaceId))
        }
        val home = startHome()
        JobEnv.waitFor("home's pages") { home.findViewById<ViewPager>(R.id.vp_main).adapter != null }
        home.findViewById<ViewPager>(R.id.vp_main).setCurrentItem(0, false)
        JobEnv.waitFor("the notification row counting five", stepMs = 100) { "通知" in JobEnv.visibleTexts(home) && notificationCount(home) == "5" }
        tap(home, "通知")
        val page = JobEnv.next(home)!!
        fun unread(group: String): String? {
            var row: View? = viewsWithText(page.window.decorView, group).firstOrNull()
            while (row != null && row.findViewById<View>(R.id.tv_unread) == null) row = row.parent as? View
            return row?.findViewById<TextView>(R.id.tv_unread)?.takeIf { it.isShown }?.text?.toString()
        }
        JobEnv.waitFor("each group's newest and count") {
            JobEnv.visibleTexts(page).containsAll(listOf("写得真好", "喜欢了你的评论", "订阅了你的空间")) &&
                listOf(unread("评论"), unread("喜欢"), unread("新关注")) == listOf("1", "2", "2")
        }
        tap(page, "新关注")
        val follows = JobEnv.next(page)!!
        JobEnv.waitFor("the follow and the subscription") {
            JobEnv.visibleTexts(follows).containsAll(listOf("关注了你", "订阅了你的空间"))
        }
        tap(follows, "关注了你")
        val fans = JobEnv.next(follows)!!
        assertTrue(fans is FansActivity)
        JobEnv.waitFor("the new follower among my fans") { "用户${users.other.id}" in JobEnv.visibleTexts(fans) }
    }

    @Test
    fun settingsHubShowsProfileAndOpensMore() {
        val user = TwoUsers().acted { likesThePost(it) }.me
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        val messages = settings.findViewById<View>(R.id.v_message_center).findViewById<TextView>(R.id.tv_num)
        JobEnv.waitFor("the profile card and the unread count") {
            "树懒ID：${user.profile.get("slothId").asString}" in JobEnv.visibleTexts(settings) && messages.isShown && messages.text == "1"
        }
        settings.findViewById<View>(R.id.v_check_more).scrolledTo().tap()
        val more = JobEnv.next(settings)
        assertTrue(more is UserSettingsMoreActivity)
    }

    @Test
    fun notificationsGroupedOpenedDeletedAndReadAll() {
        val user = TwoUsers().acted { comments(it, "写得真好"); likesThePost(it) }.me
        val page = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        JobEnv.waitFor("the groups with their newest notification") {
            JobEnv.visibleTexts(page).containsAll(listOf("评论", "写得真好", "喜欢", "喜欢了你的内容"))
        }
        tap(page, "评论")
        val detail = JobEnv.next(page)!!
        assertTrue(detail is NotificationDetailActivity)
        JobEnv.waitFor("the comment notification") { "写得真好" in JobEnv.visibleTexts(detail) }
        tap(detail, "写得真好", long = true)
        JobEnv.waitFor("the delete menu") { "删除" in JobEnv.visibleTexts(detail) }
        tap(detail, "删除")
        JobEnv.waitFor("the deletion on the server") { synchronized(server) { server.notices.none { it.to == user.id && it.groupId == GROUP_COMMENT } } }
        tap(page, "全部已读")
        JobEnv.waitFor("everything read, the badges gone") {
            synchronized(server) { server.notices.filter { it.to == user.id }.all { it.read } } &&
                page.findViewById<View>(R.id.content).let { list -> viewsWithText(list, "1").isEmpty() }
        }
    }

    @Test
    fun notificationSettingsSwitchAGroupOffAndChooseTheStyle() {
        val users = TwoUsers().acted { likesThePost(it) }
        val user = users.me
        val page = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        page.findViewById<View>(R.id.iv_setting).tap()
        val settings = JobEnv.next(page)!!
        settings.findViewById<View>(R.id.cl_like).tap()
        JobEnv.waitFor("the like switch off on the server") { synchronized(server) { userSetting(user).get("likeNoti")?.asBoolean == false } }
        // A third user likes the post too.
        asUser(JobEnv.registeredUser(null).second) { likeTopic(TopicBody(users.spaceId, users.postId)) }
        assertEquals(1, synchronized(server) { server.notices.count { it.to == user.id } })
        settings.findViewById<View>(R.id.cl_style).scrolledTo().tap()
        JobEnv.waitFor("the style menu") { "顶部弹窗" in JobEnv.visibleTexts(settings) }
        tap(settings, "顶部弹窗")
        assertEquals(2, KVPrefs.getInt("KEY_NOTIFICATION_STYLE", 1))
        assertEquals("顶部弹窗", settings.findViewById<TextView>(R.id.tv_style_desc).text.toString())
    }

    /** Home's right page lists the public spaces by category; a tap opens the space. */
    @Test
    fun discoverListsPublicSpacesByCategory() {
        val (user, token) = JobEnv.registeredUser("我的小屋")
        val older = publicSpace("湖边小筑")
        val newer = publicSpace("山间书屋")
        // Visited more than the spaces earlier tests left, so both lead the first page.
        synchronized(server) { server.people.visits[older.get("id").asLong] = 5; server.people.visits[newer.get("id").asLong] = 4 }
        JobEnv.logIn(user, token)
        val home = startHome()
        JobEnv.waitFor("home's pages") { home.findViewById<ViewPager>(R.id.vp_main).adapter != null }
        home.findViewById<ViewPager>(R.id.vp_main).setCurrentItem(2, false)
        val tab = home.supportFragmentManager.fragments.first { it is DiscoveryTabFragment } as DiscoveryTabFragment
        JobEnv.waitFor("the tabs", stepMs = 100) { tab.getFragments().size == 2 }
        // The rows of each tab's list (a row is taller than half the screen: the second is below it).
        fun titles(page: Int) = (tab.getFragments()[page].requireView().findViewById<RecyclerView>(R.id.rv).adapter as SzoneAdapter)
            .data.map { it.title }.filter { it == "湖边小筑" || it == "山间书屋" }
        // The main tab "推荐" puts the most visited first; "最新" the newest.
        JobEnv.waitFor("the recommended public spaces", stepMs = 100) { titles(0) == listOf("湖边小筑", "山间书屋") }
        tap(home, "最新", within = tab.requireView())
        // The tab strip scrolls its pager smoothly, which moves only as it is drawn.
        val tabs = tab.requireView().findViewById<ViewPager>(R.id.vp)
        JobEnv.waitFor("the newest public spaces", stepMs = 100) { tabs.computeScroll(); titles(1) == listOf("山间书屋", "湖边小筑") }
        // A row of the page shown (the first page holds one too, beside it).
        tap(home, "山间书屋", within = tab.getFragments()[1].requireView())
        // The visitor's page of a public space (PublicSpaceJobTest looks at it, opened by its scheme).
        val opened = JobEnv.next(home) as DorsaRenActivity
        assertEquals(newer.get("id").asLong, opened.intent.getLongExtra(app.api.IntentKeys.roomIdAlt, 0))
        JobEnv.waitFor("the space's page") { opened.supportFragmentManager.fragments.any { it is BelvaNiaFragment } && "山间书屋" in JobEnv.visibleTexts(opened) }
    }

    /** The "more" page of the recommended users ("查看更多" on the search page) follows one from its row. */
    @Test
    fun recommendedUsersFollowedFromTheList() {
        val (user, token) = JobEnv.registeredUser("我的小屋")
        val other = JobEnv.registeredUser(null).first.apply { profile.addProperty("nickname", "晚风听雨") }
        // Someone follows them: the most followed are recommended first (before the users earlier tests gave fans).
        asUser(JobEnv.registeredUser(null).second) { follow(UserIdBody(other.id)) }
        JobEnv.logIn(user, token)
        val page = Robolectric.buildActivity(SearchRecommendUserActivity::class.java).setup().get()
        JobEnv.waitFor("the recommended user", stepMs = 100) { "晚风听雨" in JobEnv.visibleTexts(page) }
        var row: View = viewsWithText(page.window.decorView, "晚风听雨").first()
        while (row.findViewById<View>(R.id.tv_follow) == null) row = row.parent as View
        row.findViewById<TextView>(R.id.tv_follow).tap()
        JobEnv.waitFor("the follow on the server") { synchronized(server) { (user.id to other.id) in server.people.follows } }
        JobEnv.waitFor("the row showing the follow", stepMs = 100) { "已关注" in JobEnv.visibleTexts(page) }
    }

    /** Another user's space, made public (mode 2), titled [title]. */
    private fun publicSpace(title: String): JsonObject {
        val owner = JobEnv.registeredUser(title).first
        return synchronized(server) { server.spaces.getValue(owner.profile.get("spaceId").asLong).apply { addProperty("mode", 2) } }
    }

    @Test
    fun discoverRightButtonOpensItsScheme() {
        val (user, token) = JobEnv.registeredUser("我的小屋")
        synchronized(server) {
            server.banners.add(JsonObject().apply {
                addProperty("id", server.ids.incrementAndGet())
                addProperty("location", 22)
                addProperty("cover", "")
                addProperty("scheme", "sloth://com.pelroza.space/app/notification")
            })
        }
        JobEnv.logIn(user, token)
        val discover = Robolectric.buildActivity(DiscoverActivity::class.java).setup().get()
        val button = discover.findViewById<View>(R.id.iv_right_button)
        JobEnv.waitFor("the right-hand button") { button.isShown }
        button.tap()
        assertEquals(NotificationActivity::class.java.name, started(discover))
    }

    @Test
    fun searchFindsUsersByNameAndFollowsOne() {
        val (user, token) = JobEnv.registeredUser("我的小屋")
        // A name of their own (earlier tests' users may be called 晚风 too).
        val found = JobEnv.registeredUser(null).first.apply { profile.addProperty("nickname", "晚风${id}听雨") }
        JobEnv.registeredUser(null).first.profile.addProperty("nickname", "清晨")
        JobEnv.logIn(user, token)
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // A name that nobody has searched first, and the right one typed while that search still runs: the last input is
        // searched next.
        search.findViewById<EditText>(R.id.et_input).setText("没有这个人")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        search.findViewById<EditText>(R.id.et_input).setText("晚风${found.id}")
        JobEnv.waitFor("the user found", stepMs = 100) { "晚风${found.id}听雨" in JobEnv.visibleTexts(search) }
        assertTrue("清晨" !in JobEnv.visibleTexts(search))
        // The row's follow button follows them.
        var row: View = viewsWithText(search.window.decorView, "晚风${found.id}听雨").first()
        while (row.findViewById<View>(R.id.tv_btn) == null) row = row.parent as View
        row.findViewById<View>(R.id.tv_btn).tap()
        JobEnv.waitFor("the follow on the server") { synchronized(server) { (user.id to found.id) in server.people.follows } }
        JobEnv.waitFor("the row showing the follow", stepMs = 100) { "已关注" in JobEnv.visibleTexts(search) }
    }

    /** The campaign pop-up shows on the first home start of the day, not on the next one. */
    @Test
    fun homePopUpShowsOnceADay() {
        val (user, token) = JobEnv.registeredUser("我的小屋")
        JobEnv.logIn(user, token)
        // The campaign's picture, on the server as an upload left it.
        val picture = "example-bucket/popup/${server.ids.incrementAndGet()}.png"
        synchronized(server) { server.uploads[picture] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray() }
        val popup = JsonObject().apply {
            addProperty("id", server.ids.incrementAndGet())
            addProperty("scheme", "sloth://com.pelroza.space/app/space/world")
            addProperty("dailyTimes", 1)
            add("image", JsonObject().apply { addProperty("url", System.getProperty("oss.endpoint") + "/" + picture); addProperty("width", 600); addProperty("height", 900) })
        }
        synchronized(server) { server.popups.add(popup) }
        try { popUpOnceADay(popup) } finally { synchronized(server) { server.popups.remove(popup) } }
    }

    private fun popUpOnceADay(popup: JsonObject) {
        val first = startHome()
        JobEnv.waitFor("the pop-up, its display counted", stepMs = 100) {
            first.supportFragmentManager.fragments.any { it is HomeAdDialog } && synchronized(server) { popup.get("shows")?.asInt == 1 }
        }
        // A tap on the picture opens its scheme and counts the click.
        val dialog = first.supportFragmentManager.fragments.first { it is HomeAdDialog }
        dialog.requireView().findViewById<View>(R.id.iv_pic).tap()
        assertEquals(DiscoverActivity::class.java.name, started(first))
        JobEnv.waitFor("the click counted") { synchronized(server) { popup.get("clicks")?.asInt == 1 } }
        first.finish()
        val second = startHome()
        JobEnv.waitFor("the second home's space", stepMs = 100) { "我的小屋" in JobEnv.visibleTexts(second) }
        val settled = System.currentTimeMillis() + 3000
        JobEnv.waitFor("the second start's requests", stepMs = 100) { System.currentTimeMillis() > settled }
        assertTrue(second.supportFragmentManager.fragments.none { it is HomeAdDialog })
        assertEquals(1, synchronized(server) { popup.get("shows").asInt })
    }

    /** A push notification's click opens home, then the scheme it carries. */
    @Test
    fun pushClickOpensHomeThenItsScheme() {
        val (user, token) = JobEnv.registeredUser("我的小屋")
        JobEnv.logIn(user, token)
        val body = """{"extra":{"scheme":"sloth://com.pelroza.space/app/notification"}}"""
        val push = Robolectric.buildActivity(UMengPushActivity::class.java, Intent().putExtra("body", body)).setup().get()
        assertEquals(MainActivity::class.java.name, started(push))
        var next: String? = null
        JobEnv.waitFor("the scheme opened", stepMs = 100) { next = started(push); next != null }
        assertEquals(NotificationActivity::class.java.name, next)
    }

    /** Home binds the install's push token, which the push stand-in gave it. */
    @Test
    fun homeBindsThePushDeviceToken() {
        val (user, token) = JobEnv.registeredUser("我的小屋")
        JobEnv.logIn(user, token)
        // What MainApplication does at the start of a logged-in user (Robolectric made it before the login was set).
        PushHelper.init(RuntimeEnvironment.getApplication())
        JobEnv.waitFor("the push device token") { KVPrefs.getString("umeng_device_token", "").isNotEmpty() }
        startHome()
        JobEnv.waitFor("the token bound", stepMs = 100) {
            synchronized(server) { server.pushTokens[user.id] } == KVPrefs.getString("umeng_device_token", "")
        }
    }

    /** The me page's user card, coin view and AI-point view: the balances the server keeps, each opening its page. */
    @Test
    fun mePageAvatarCoinsAndPointsOpenTheirPages() {
        val (user, token) = JobEnv.registeredUser("我的小屋")
        synchronized(server) {
            user.profile.add("account", JsonObject().apply { addProperty("coin", 120) })
            user.profile.addProperty("aiPoint", 7)
        }
        JobEnv.logIn(user, token)
        val home = startHome()
        JobEnv.waitFor("home's pages") { home.findViewById<ViewPager>(R.id.vp_main).adapter != null }
        home.findViewById<ViewPager>(R.id.vp_main).setCurrentItem(0, false)
        val me = home.supportFragmentManager.fragments.first { it is UserFindingFragment }.requireView()
        val coins = me.findViewById<View>(R.id.ucv)
        val points = me.findViewById<View>(R.id.upv)
        // The user card is bound (its avatar answers a tap) once the profile is in; the balances may show before that.
        JobEnv.waitFor("the balances and the user card", stepMs = 100) {
            coins.findViewById<TextView>(R.id.tv_coin).text == "120" && points.findViewById<TextView>(R.id.tv_coin).text == "7" &&
                me.findViewById<View>(R.id.iv_avatar).hasOnClickListeners()
        }
        coins.tap()
        assertEquals(CashActivity::class.java.name, started(home))
        points.tap()
        assertEquals(BonusActivity::class.java.name, started(home))
        me.findViewById<View>(R.id.iv_avatar).tap()
        assertEquals(SpaceChooseActivity::class.java.name, started(home))
    }

    /**
     * The me page of a user whose membership record on the server is [vip] (none: not a member), with its VIP card bound.
     * The card heads the list, added when the profile comes in, above the rows already shown: the user scrolls up to it,
     * and it is bound once it is on the screen.
     */
    private fun vipCard(vip: JsonObject?): Pair<MainActivity, View> {
        val (user, token) = JobEnv.registeredUser("我的小屋")
        if (vip != null) synchronized(server) { user.profile.add("vip", vip) }
        JobEnv.logIn(user, token)
        val home = startHome()
        JobEnv.waitFor("home's pages") { home.findViewById<ViewPager>(R.id.vp_main).adapter != null }
        home.findViewById<ViewPager>(R.id.vp_main).setCurrentItem(0, false)
        val me = home.supportFragmentManager.fragments.first { it is UserFindingFragment }.requireView()
        JobEnv.waitFor("the user card", stepMs = 100) { me.findViewById<View>(R.id.iv_avatar).hasOnClickListeners() }
        me.findViewById<RecyclerView>(R.id.rv_items).scrollToPosition(0)
        JobEnv.waitFor("the VIP card", stepMs = 100) { me.findViewById<View>(R.id.cl_vip)?.hasOnClickListeners() == true }
        return home to me
    }

    private fun vipTexts(me: View) = listOf(R.id.tv_vip_state, R.id.tv_vip_btn).map { me.findViewById<TextView>(it).text.toString() }

    /** A user who is not a member: the card offers the membership and opens the pay page. */
    @Test
    fun mePageVipCardOpensThePayPage() {
        val (home, me) = vipCard(null)
        assertEquals(listOf("开通空间会员", "立即开通会员"), vipTexts(me))
        me.findViewById<View>(R.id.cl_vip).tap()
        assertEquals(VipMemberActivity::class.java.name, started(home))
    }

    /** A member (a running membership on the server): the card shows the membership and opens the member centre. */
    @Test
    fun mePageVipCardOfAMemberOpensTheMemberCentre() {
        val (home, me) = vipCard(JsonObject().apply {
            addProperty("level", 1)
            addProperty("expired", false)
            addProperty("expireTime", System.currentTimeMillis() + 30 * 86_400_000L)
            addProperty("remainedDays", 30)
        })
        assertEquals(listOf("空间会员", "续费有礼"), vipTexts(me))
        me.findViewById<View>(R.id.cl_vip).tap()
        assertEquals(VipMemberCenterActivity::class.java.name, started(home))
    }
}
