package stub.server

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.content.ClipboardManager
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.ui.medal.MedalShareCardDialog
import app.ui.medal.TrueMedalShareDialog
import androidx.viewpager2.widget.ViewPager2
import com.valtemex.melody.ui.statistics.picture.PicStaticsActivity
import com.valtemex.melody.weiget.ui.statistics.StatisticsImageView
import androidx.fragment.app.FragmentActivity
import app.lock.screen.InvitationCodeDialog
import app.lock.screen.InviteCodeDialog
import com.valtemex.melody.ui.user.invite.MatureInviteActivity
import com.valtemex.melody.ui.wear.GarraTixActivity
import com.valtemex.melody.MainApplication
import com.valtemex.melody.im.em.EmHelper
import com.valtemex.melody.ui.home.MainActivity
import org.robolectric.shadows.ShadowToast
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.ui.scheme.SchemeActivity
import com.valtemex.melody.ui.statistics.StatisticsActivity
import com.valtemex.melody.ui.statistics.list.StatisticsListActivity
import app.statistics.StatisticsCalendarFragment
import app.statistics.StatisticsFragment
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

    /** A post stored as the composer stores it (PostsBean JSON). */
    private fun post(spaceId: Long, tags: List<String>, images: Int = 0, stateId: Long = 0) {
        val body = JsonObject().apply {
            addProperty("text", "今天")
            add("tags", JsonArray().apply { tags.forEach { add(it) } })
            add("images", JsonArray().apply {
                repeat(images) { i -> add(JsonObject().apply { addProperty("url", "http://127.0.0.1/p$i.png"); addProperty("width", 10); addProperty("height", 10) }) }
            })
            if (stateId > 0) add("state", JsonObject().apply { addProperty("id", stateId) })
        }
        synchronized(server) {
            server.posts.getOrPut(spaceId) { mutableListOf() }.add(JsonObject().apply {
                addProperty("postId", server.ids.incrementAndGet())
                addProperty("content", "今天")
                addProperty("createTime", System.currentTimeMillis())
                add("richContentBody", body)
            })
        }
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

    private inline fun <reified T : DialogFragment> shown(activity: FragmentActivity): T {
        var dialog: T? = null
        JobEnv.waitFor("the ${T::class.java.simpleName}") {
            dialog = activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.dialog?.isShowing == true }
            dialog != null
        }
        return dialog!!
    }

    /** Settings' anonymous-code row (/app/anonymous-code): the code typed, then confirmed. */
    private fun bind(code: String): SchemeActivity {
        val page = scheme("/app/anonymous-code")
        val input = shown<InviteCodeDialog>(page)
        input.requireView().findViewById<EditText>(R.id.vcv).setText(code)
        input.requireView().findViewById<View>(R.id.tv_confirm).tap()
        shown<InvitationCodeDialog>(page).requireView().findViewById<View>(R.id.tv_confirm).tap()
        return page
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

    @Test
    fun statisticsCountStoredPosts() {
        val (_, spaceId) = user(vip = true)
        post(spaceId, listOf("晚霞"), images = 2, stateId = 3)
        post(spaceId, listOf("晚霞", "散步"))
        val page = openScheme("/app/statistics")
        assertTrue(page is StatisticsActivity)
        val fragment = (page as StatisticsActivity).statisticsFragment
        val tags = fragment.requireView().findViewById<View>(R.id.stv)
        JobEnv.waitFor("the month's tags") { texts(tags).containsAll(listOf("晚霞", "x2", "散步", "x1")) }
        val calendar = fragment.childFragmentManager.fragments.filterIsInstance<StatisticsCalendarFragment>().single()
        JobEnv.waitFor("today marked") { calendar.getCalendarData()?.single { it.isToday }?.hasWrite == true }
        assertTrue(texts(calendar.requireView()).any { it.endsWith("共记录 1 天") })
        assertEquals(View.GONE, tags.findViewById<View>(R.id.v_blur).visibility)
        // The month's pictures: a tap opens them in the picture viewer, at the one tapped.
        val pictures = fragment.requireView().findViewById<StatisticsImageView>(R.id.siv).recyclerView
        JobEnv.waitFor("the month's pictures") { pictures.childCount == 2 }
        scrolledTo(pictures.getChildAt(1)).tap()
        val viewer = JobEnv.next(page)
        assertTrue(viewer is PicStaticsActivity)
        val pager = viewer!!.findViewById<ViewPager2>(R.id.vp_multi_pic)
        assertEquals(2 to 1, pager.adapter!!.itemCount to pager.currentItem)
        // The tag card's "all" opens the list of tags by month.
        scrolledTo(tags.findViewById(R.id.tv_check_all)).tap()
        val list = JobEnv.next(page)
        assertTrue(list is StatisticsListActivity)
        JobEnv.waitFor("the tag list") { texts(list!!.window.decorView).containsAll(listOf("晚霞", "散步")) }
        // The share card: the month's run, and the QR image of the user's invitation code.
        scrolledTo(fragment.requireView().findViewById(R.id.tv_btn_share)).tap()
        JobEnv.waitFor("the share card") { fragment.shareFragment?.view?.let { texts(it).any { text -> text.startsWith("超过") } } == true }
        val qr = fragment.shareFragment!!.requireView().findViewById<ImageView>(R.id.iv_qr).drawable as BitmapDrawable
        assertEquals(QR_SIZE, qr.bitmap.width)
    }

    @Test
    fun calendarCardsAskNonVipToJoin() {
        user(vip = false)
        val page = openScheme("/app/statistics") as StatisticsActivity
        val blur = page.statisticsFragment.requireView().findViewById<View>(R.id.stv).findViewById<View>(R.id.v_blur)
        assertEquals(View.VISIBLE, blur.visibility)
        scrolledTo(blur).tap()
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
        post(spaceId, listOf("晚霞"))
        // What the login screens do on success; an IM session left by an earlier test in this run is closed first.
        EmHelper.getInstance().logout()
        MainApplication.requireInstance().initSdk()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JobEnv.waitFor("the medal's IM command", stepMs = 50) { "初次落笔" in JobEnv.visibleTexts(home) }
        assertEquals(setOf(1L), server.medals[user.id]?.keys)
        val page = openScheme("/app/medal/center")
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

    /** The page scrolled, as a user scrolls it, to bring [view] to its top (or the page's end into sight). */
    private fun scrolledTo(view: View): View {
        var scroll = view.parent
        while (scroll !is NestedScrollView) scroll = scroll.parent
        val at = Rect().also { view.getDrawingRect(it); scroll.offsetDescendantRectToMyCoords(view, it) }
        scroll.scrollTo(0, at.top)
        return view
    }

    private fun find(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
