package stub.server

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.content.ClipboardManager
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.valtemex.melody.ui.splash.SplashActivity
import com.valtemex.melody.ui.user.UserSettingActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.ui.medal.MatureMedalDialog
import app.ui.medal.MedalShareCardDialog
import app.ui.medal.TrueMedalShareDialog
import androidx.viewpager2.widget.ViewPager2
import com.valtemex.melody.ui.statistics.picture.PicStaticsActivity
import app.api.IntentKeys
import com.valtemex.melody.weiget.ui.statistics.StatisticsImageView
import androidx.fragment.app.FragmentActivity
import app.lock.screen.InvitationCodeDialog
import app.lock.screen.InviteCodeDialog
import com.valtemex.melody.ui.user.invite.MatureInviteActivity
import com.valtemex.melody.ui.wear.GarraTixActivity
import com.valtemex.melody.MainApplication
import com.valtemex.melody.im.em.EmHelper
import com.valtemex.melody.ui.home.MainActivity
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.ui.scheme.SchemeActivity
import com.valtemex.melody.ui.statistics.StatisticsActivity
import com.valtemex.melody.ui.statistics.list.StatisticsListActivity
import app.statistics.StatisticsCalendarFragment
import app.statistics.StatisticsFragment
import android.graphics.Bitmap
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import app.comment.input.SzoneMeFragment
import app.picker.grid.MoodGridFragment
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.MultiAddTagBody
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.weiget.ui.statistics.StatisticsStateView
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Statistics, medals and invites, against the stub API server. */
@RunWith(RobolectricTestRunner::class)
class StatsJobTest {

    private val server = JobEnv.server

    @Before
    fun online() = JobEnv.online()

    /** A logged-in user with a space; a VIP as the profile that home refreshes says. */
    private fun user(vip: Boolean): Pair<ApiServer.User, Long> {
        val (user, token) = JobEnv.registeredUser("记录小屋")
        if (vip) user.profile.add("vip", JsonObject().apply { addProperty("level", 1); addProperty("expired", false) })
        JobEnv.logIn(user, token)
        AccountManager.setCurrentUserInfo(Gson().fromJson(user.profile, UserInfo::class.java))
        return user to user.profile.get("spaceId").asLong
    }

    /** Home of the logged-in user, on the own space's page, whose input bar writes posts. */
    private fun ownSpace(user: ApiServer.User): SzoneMeFragment {
        // The user as home's profile request leaves it, with the space (without one, home opens the first space's guide).
        val profile = synchronized(server) { user.profile.deepCopy().apply { add("space", server.spaces[get("spaceId").asLong]) } }
        AccountManager.setCurrentUserInfo(Gson().fromJson(profile, UserInfo::class.java))
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val title = synchronized(server) { server.spaces.getValue(user.profile["spaceId"].asLong)["title"].asString }
        JobEnv.waitFor("the own space", stepMs = 50) { title in JobEnv.visibleTexts(home) }
        return home.getSpaceFragment()!!
    }

    /**
     * A post written in the input bar and sent: its text, [pictures] picked from the gallery (Robolectric has none:
     * the picker's result is handed back as the picker does) and the mood [mood] chosen. Answers the post's id.
     */
    private fun compose(page: SzoneMeFragment, spaceId: Long, text: String, pictures: Int = 0, mood: String? = null): Long {
        val before = synchronized(server) { server.posts[spaceId].orEmpty().size }
        page.requireView().findViewById<View>(R.id.iv_add).tap()
        // A user takes a moment to write: the send button takes no second tap within its guard time (0.5 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        page.requireView().findViewById<EditText>(R.id.eet_comment).setText(text)
        if (pictures > 0) {
            val files = (1..pictures).map { i ->
                File(page.requireActivity().cacheDir, "sky$i.png").also { file ->
                    file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
            }
            JobEnv.pick(page, *files.toTypedArray())
        }
        if (mood != null) {
            page.requireView().findViewById<View>(R.id.fl_btn_mood).tap()
            val grid = page.childFragmentManager.fragments.filterIsInstance<MoodGridFragment>().single()
            var name: View? = null
            JobEnv.waitFor("the moods", stepMs = 50) { name = find(grid.requireView(), mood); name?.isShown == true }
            generateSequence(name) { it.parent as? View }.first { it.parent is RecyclerView }.tap()
        }
        page.requireView().findViewById<View>(R.id.tv_send).tap()
        JobEnv.waitFor("the post sent", 30000, 50) { synchronized(server) { server.posts[spaceId].orEmpty().size } > before }
        val postId = synchronized(server) { server.posts.getValue(spaceId).last()["postId"].asLong }
        JobEnv.waitFor("the post listed", stepMs = 50) { page.getPostListFragment()?.listAdapter?.getData()?.any { it.postId == postId } == true }
        return postId
    }

    /** Opens a scheme the way a server's row or push does: SchemeActivity routes it. */
    private fun scheme(path: String): SchemeActivity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("sloth://com.pelroza.space$path"))
        return Robolectric.buildActivity(SchemeActivity::class.java, intent).setup().get()
    }

    private fun openScheme(path: String): Activity {
        val scheme = scheme(path)
        var started: Activity? = null
        JobEnv.waitFor("the screen of $path") { started = JobEnv.next(scheme); started != null }
        return started!!
    }

    /** Settings (the me page's "设置" row) -> its entry [id], once [ready] holds (the entry bound with the profile): the screen it opens. */
    private fun fromSettings(id: Int, ready: (View) -> Boolean): Activity {
        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        val entry = settings.findViewById<View>(id).scrolledTo()
        JobEnv.waitFor("the settings entry") { ready(entry) }
        entry.scrolledTo().tap()
        var started: Activity? = null
        JobEnv.waitFor("the screen it opens") { started = JobEnv.next(settings); started != null }
        return started!!
    }

    private inline fun <reified T : DialogFragment> shown(activity: FragmentActivity): T {
        var dialog: T? = null
        JobEnv.waitFor("the ${T::class.java.simpleName}") {
            dialog = allFragments(activity.supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull { it.dialog?.isShowing == true }
            dialog != null
        }
        return dialog!!
    }

    /** Settings' anonymous-code link (/app/anonymous-code): the code typed, then confirmed. */
    private fun bind(code: String): SchemeActivity = scheme("/app/anonymous-code").also { type(it, code) }

    /** The invite-code input shown on the page: the code typed (a user takes a moment), then confirmed twice. */
    private fun type(page: FragmentActivity, code: String) {
        val input = shown<InviteCodeDialog>(page)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        input.requireView().findViewById<EditText>(R.id.vcv).setText(code)
        input.requireView().findViewById<View>(R.id.tv_confirm).tap()
        shown<InvitationCodeDialog>(page).requireView().findViewById<View>(R.id.tv_confirm).tap()
    }

    private inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T? =
        allFragments(activity.supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull()

    private fun allFragments(fragments: List<Fragment>): List<Fragment> =
        fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager.fragments) }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Statistics of posts sent from the composer (pictures, a mood) and tagged from the own space's board of chosen
     * posts: the month's tags, pictures and moods, the calendar, the picture viewer, the tag list and the share card.
     */
    @Test
    fun statisticsCountPostsSentFromTheComposer() {
        val (user, spaceId) = user(vip = true)
        val space = ownSpace(user)
        val first = compose(space, spaceId, "今天", pictures = 2, mood = "疲惫")
        val second = compose(space, spaceId, "散步")
        // The tag given to both, through the route the board's add-tag button calls (PostJobTest taps it).
        runBlocking { RequestManager.getInstance().apiService.multiAddTag(MultiAddTagBody(spaceId, listOf(first, second), listOf("晚霞"))) }
        val page = fromSettings(R.id.ll_month_total) {
            "数据统计" in JobEnv.visibleTexts(it) && it.findViewById<TextView>(R.id.tv_total_statistics).text.isNotEmpty()
        }
        assertTrue(page is StatisticsActivity)
        val fragment = (page as StatisticsActivity).statisticsFragment
        val tags = fragment.requireView().findViewById<View>(R.id.stv)
        JobEnv.waitFor("the month's tags") { texts(tags).containsAll(listOf("晚霞", "x2")) }
        val moods = fragment.requireView().findViewById<StatisticsStateView>(R.id.ssv)
        JobEnv.waitFor("the month's moods") { texts(moods.recyclerView).containsAll(listOf("疲惫", "x1")) }
        val calendar = fragment.childFragmentManager.fragments.filterIsInstance<StatisticsCalendarFragment>().single()
        JobEnv.waitFor("today marked") { calendar.getCalendarData()?.single { it.isToday }?.hasWrite == true }
        assertTrue(texts(calendar.requireView()).any { it.endsWith("共记录 1 天") })
        assertEquals(View.GONE, tags.findViewById<View>(R.id.v_blur).visibility)
        // The month's pictures: a tap opens them in the picture viewer, at the one tapped.
        val pictures = fragment.requireView().findViewById<StatisticsImageView>(R.id.siv).recyclerView
        JobEnv.waitFor("the month's pictures") { pictures.childCount == 2 }
        // A later layout pass lays out the same two tiles again.
        pictures.requestLayout()
        JobEnv.waitFor("the pictures laid out again", stepMs = 20) { !pictures.isLayoutRequested }
        assertEquals(2, pictures.childCount)
        pictures.getChildAt(1).scrolledTo().tap()
        val viewer = JobEnv.next(page)
        assertTrue(viewer is PicStaticsActivity)
        val pager = viewer!!.findViewById<ViewPager2>(R.id.vp_multi_pic)
        assertEquals(2 to 1, pager.adapter!!.itemCount to pager.currentItem)
        // The tag card's "all" opens the list of tags by month.
        tags.findViewById<View>(R.id.tv_check_all).scrolledTo().tap()
        val list = JobEnv.next(page)
        assertTrue(list is StatisticsListActivity)
        JobEnv.waitFor("the tag list") { "晚霞" in texts(list!!.window.decorView) }
        // It asks for the page after its one tag (empty) and stops there: the answers landing while it stays open start
        // no more requests (the app's request interceptor logs the URL of each).
        repeat(5) { JobEnv.requestsEnded(idle = true); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(2, ShadowLog.getLogsForTag("last-url").count { "/space/stats/post/tag/list?" in it.msg })
        // The share card: the month's run, and the QR image of the user's invitation code.
        fragment.requireView().findViewById<View>(R.id.tv_btn_share).scrolledTo().tap()
        JobEnv.waitFor("the share card") { fragment.shareFragment?.view?.let { texts(it).any { text -> text.startsWith("超过") } } == true }
        val qr = fragment.shareFragment!!.requireView().findViewById<ImageView>(R.id.iv_qr).drawable as BitmapDrawable
        assertEquals(QR_SIZE, qr.bitmap.width)
    }

    /**
     * The picture viewer paged one picture at a time to the last of the month's pictures and back to the first (its page
     * made anew from the state kept when the pager let it go): its 查看原帖 opens the picture's post, home at the post.
     */
    @Test
    fun pictureViewerPagedBackOpensThePicturesPost() {
        val (user, spaceId) = user(vip = true)
        val post = compose(ownSpace(user), spaceId, "一组照片", pictures = 5)
        val page = fromSettings(R.id.ll_month_total) { it.findViewById<TextView>(R.id.tv_total_statistics).text.isNotEmpty() } as StatisticsActivity
        val pictures = page.statisticsFragment.requireView().findViewById<StatisticsImageView>(R.id.siv).recyclerView
        JobEnv.waitFor("the month's pictures") { pictures.childCount == 5 }
        pictures.getChildAt(0).scrolledTo().tap()
        val viewer = JobEnv.next(page) as PicStaticsActivity
        val pager = viewer.findViewById<ViewPager2>(R.id.vp_multi_pic)
        val pages = viewer.supportFragmentManager.findFragmentById(R.id.fl_content)!!.childFragmentManager
        fun shown(i: Int) = pages.findFragmentByTag("f$i")?.takeIf { it.isResumed }
        listOf(1, 2, 3, 4, 3, 2, 1, 0).forEach { i ->
            pager.setCurrentItem(i, false)
            JobEnv.waitFor("picture ${i + 1} shown") { shown(i) != null }
        }
        shown(0)!!.requireView().findViewById<View>(R.id.tv_origin_page).tap()
        val opened = shadowOf(viewer).nextStartedActivity
        assertEquals(MainActivity::class.java.name to post, opened?.component?.className to opened?.getLongExtra(IntentKeys.roomPostId, 0L))
    }

    @Test
    fun calendarCardsAskNonVipToJoin() {
        user(vip = false)
        val page = openScheme("/app/statistics") as StatisticsActivity
        val blur = page.statisticsFragment.requireView().findViewById<View>(R.id.stv).findViewById<View>(R.id.v_blur)
        assertEquals(View.VISIBLE, blur.visibility)
        blur.scrolledTo().tap()
        JobEnv.waitFor("the member tips") { JobEnv.visibleTexts(page).any { "需开通会员" in it } }
    }

    @Test
    fun inviteShowsOwnCodeAndItsQrCode() {
        val (user, _) = user(vip = false)
        val page = openScheme("/app/invite")
        assertTrue(page is MatureInviteActivity)
        JobEnv.waitFor("the own code") { JobEnv.visibleTexts(page).any { it.startsWith("我的邀请码：") } }
        val code = user.profile.get("invitationCode").asString
        assertTrue("我的邀请码：$code" in JobEnv.visibleTexts(page))
        assertEquals(QR_SIZE, (page.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap.width)
        page.findViewById<View>(R.id.ll_copy_link).tap()
        JobEnv.waitFor("the share reported") { server.inviteShares[user.id]?.any { it.get("platform").asInt == 6 } == true }
        val clipboard = page.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        assertTrue(code in clipboard)
    }

    @Test
    fun bindFriendsInviteCode() {
        val friend = JobEnv.registeredUser("朋友的空间").first
        val code = synchronized(server) { server.invitationCodeOf(friend) }
        val (me, _) = user(vip = false)
        bind(code.lowercase())
        JobEnv.waitFor("bound") { ShadowToast.getTextOfLatestToast() == "邀请码绑定成功" }
        assertEquals(code, me.profile.get("registryInvitationCode").asString)
    }

    /** Home's me page -> settings -> the invite-code row: a code nobody holds refused, a friend's bound, then the row says so. */
    @Test
    fun bindAFriendsInviteCodeFromSettings() {
        val code = synchronized(server) { server.invitationCodeOf(JobEnv.registeredUser("朋友的空间").first) }
        val (me, _) = user(vip = false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var started: Activity? = null
        JobEnv.waitFor("home") { started = JobEnv.next(splash); started != null }
        val home = started as MainActivity
        JobEnv.waitFor("home's pages") { home.findViewById<ViewPager>(R.id.vp_main).adapter != null }
        home.findViewById<ViewPager>(R.id.vp_main).setCurrentItem(0, false)
        JobEnv.waitFor("the settings row", stepMs = 100) { find(home.window.decorView, "设置")?.isShown == true }
        // Found anew (three times at most) if the me page bound its rows again since.
        for (attempt in 1..3) {
            val tapped = runCatching {
                var row: View = find(home.window.decorView, "设置")!!
                while (!row.isClickable) row = row.parent as View
                row.tap()
            }
            if (tapped.isSuccess || attempt == 3) { tapped.getOrThrow(); break }
        }
        val settings = JobEnv.next(home) as UserSettingActivity
        val codeRow = settings.findViewById<View>(R.id.v_anonymous_code)
        JobEnv.waitFor("the invite-code row") { codeRow.isShown && codeRow.hasOnClickListeners() }
        codeRow.scrolledTo().tap()
        type(settings, "NOBODY")
        JobEnv.waitFor("refused") { ShadowToast.getTextOfLatestToast() == "邀请码不存在" }
        type(settings, code.lowercase())
        JobEnv.waitFor("bound") { ShadowToast.getTextOfLatestToast() == "邀请码绑定成功" }
        assertEquals(code, me.profile.get("registryInvitationCode").asString)
        JobEnv.waitFor("the code on the row") { code in JobEnv.visibleTexts(codeRow.scrolledTo()) }
        codeRow.tap()
        assertEquals("你已经绑定过邀请码了", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun codeNobodyHoldsIsRefused() {
        val (me, _) = user(vip = false)
        bind("NOBODY")
        JobEnv.waitFor("refused") { ShadowToast.getTextOfLatestToast() == "邀请码不存在" }
        assertEquals(null, me.profile.get("registryInvitationCode"))
    }

    @Test
    fun firstPostGrantsAMedalShownOverHomeAndInTheMedalCentre() {
        val (user, spaceId) = user(vip = false)
        // The first post, through the composer's route.
        val content = SendPostMessageBody().apply { text = "今天"; type = 1 }.toString()
        runBlocking { RequestManager.getInstance().apiService.sendTopicMsg(SendTopicBody(spaceId, content, 0L)) }
        // What the login screens do on success; an IM session left by an earlier test in this run is closed first.
        EmHelper.getInstance().logout()
        MainApplication.requireInstance().initSdk()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JobEnv.waitFor("the medal's IM command", stepMs = 50) { "初次落笔" in JobEnv.visibleTexts(home) }
        // The pop-up's close X closes it.
        val popUp = shown<MatureMedalDialog>(home)
        popUp.requireView().findViewById<View>(R.id.iv_bottom_close).tap()
        JobEnv.waitFor("the pop-up closed") { popUp.dialog?.isShowing != true }
        assertEquals(setOf(1L), server.medals[user.id]?.keys)
        // Settings' medal entry shows the medal got, and opens the medal centre.
        val page = fromSettings(R.id.v_wear_center) { "我的勋章" in JobEnv.visibleTexts(it) && it.findViewById<View>(R.id.iv_medal_one).isShown }
        assertTrue(page is GarraTixActivity)
        JobEnv.waitFor("the medals") { texts(page.window.decorView).containsAll(listOf("初次落笔", "坚持记录")) }
        val first = find(page.window.decorView, "初次落笔")!!.parent as View
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tv_get_time).visibility)
        // A medal not yet granted shows how far the user is.
        (find(page.window.decorView, "坚持记录")!!.parent as View).tap()
        JobEnv.waitFor("the progress") { "还差6" in JobEnv.visibleTexts(page) }
        // A medal got opens its share card, with the QR image of the user's invitation code.
        first.tap()
        JobEnv.waitFor("the medal's card") {
            fragment<MedalShareCardDialog>(page as FragmentActivity)?.view?.findViewById<View>(R.id.qr_code_share)?.visibility == View.VISIBLE
        }
        // Its button opens the share sheet, which saves the card to the gallery.
        fragment<MedalShareCardDialog>(page as FragmentActivity)!!.requireView().findViewById<View>(R.id.tv_btn).tap()
        JobEnv.waitFor("the share sheet") { fragment<TrueMedalShareDialog>(page)?.view != null }
        fragment<TrueMedalShareDialog>(page)!!.requireView().findViewById<View>(R.id.ll_dl).tap()
        JobEnv.waitFor("the card saved") { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
    }


    private fun find(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
