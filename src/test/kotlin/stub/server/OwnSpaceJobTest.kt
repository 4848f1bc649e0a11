package stub.server

import android.app.Activity
import android.content.ClipboardManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import app.comment.input.BelvaNiaMeFragment
import app.common.GlobalViewModel
import com.valtemex.melody.MainApplication
import app.comment.input.EditPzoneFragment
import app.comment.input.CoverChooseDialog
import app.ui.dialog2.FontChooseDialog
import app.jalmerio.ChooseJalmeRioDialog
import app.jalmerio.JalmeRioDialog
import app.jalmerio.PostJalmeRioListFragment
import app.jalmerio.JalmeRioListFragment
import app.jalmerio.NinePatchCache
import app.scheme.SchemeRouter
import app.space.choose.SpaceChooseFragment
import app.space.create.CreateSpaceFragment
import app.lock.screen.PreferenceSettingFragment
import app.share.card.ShareCardBottomDialog
import app.share.card.ShareCardDialog
import com.valtemex.melody.ui.user.UserSettingActivity
import app.share.card.ShareDialogFragment
import app.share.space.MatureTipDialog
import app.share.space.ShareSpaceDialog
import app.ui.base.BaseBottomDialog
import app.ui.base.BaseListFragment
import app.ui.dialog.VipBaseTipsDialog
import app.ui.dialog2.CenterConfirmDialog
import app.ui.dialog2.ThemeChooseDialog
import app.user.privacy.PrivacyDetailFragment
import app.user.privacy.UserPrivacySettingFragment
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.AvatarFrameBean
import com.valtemex.melody.api.restapi.model.ClickEffectBean
import com.valtemex.melody.api.restapi.model.PostBgCardBean
import com.valtemex.melody.api.restapi.model.ScreenEffectBean
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.api.restapi.requestbody.BlockBody
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.api.restapi.requestbody.SzoneCreateBody
import com.valtemex.melody.api.restapi.requestbody.TopicBody
import com.valtemex.melody.utils.ui.detail.FontDownloadManager
import java.io.File
import org.junit.Assert.assertArrayEquals
import com.valtemex.melody.ui.dorsaren.create.FirstCreatePzoneActivity
import com.valtemex.melody.ui.home.spaces.SpaceChooseActivity
import com.valtemex.melody.ui.dorsaren.EditSzoneActivity
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.privacy_setting.PrivacyTypeDetailActivity
import com.valtemex.melody.ui.privacy_setting.UserPrivacySettingActivity
import com.valtemex.melody.ui.user.PreferenceSettingActivity
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.web_url.DataWebViewActivity
import com.valtemex.melody.weiget.GlobalClickFrameLayout
import com.valtemex.melody.weiget.ui.detail.snow.SnowView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Base64
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The own space's jobs (public space, switching spaces, notice, editing, preferences, privacy and its lists, sharing, guest visits) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class OwnSpaceJobTest : HomesTest() {

    private val server = JobEnv.server

    /** A logged-in user with a private space, on home showing it. */
    private fun home(title: String): Pair<ApiServer.User, MainActivity> {
        val (user, token) = JobEnv.registeredUser(title)
        return user to openHome(user, token, title)
    }

    private fun openHome(user: ApiServer.User, token: String, title: String): MainActivity {
        JobEnv.logIn(user, token)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().also { homes += it }.get()
        JobEnv.waitFor("the own space", 20000, 50) { title in JobEnv.visibleTexts(home) }
        return home
    }

    /** The user's public-space application, made on the web page and approved there: its id. */
    private fun approve(user: ApiServer.User, title: String): Long = synchronized(server) {
        server.ids.incrementAndGet().also { id ->
            server.ownSpace.applications[user.id] = JsonObject().apply {
                addProperty("id", id); addProperty("title", title); addProperty("status", 2)
            }
        }
    }

    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        JobEnv.waitFor("${type.simpleName} started", 20000, 50) { shadowOf(from).peekNextStartedActivity() != null }
        return type.cast(JobEnv.next(from))!!
    }

    @Test
    fun choosingTheOtherSpaceInTheUserCentreShowsItOnHome() {
        val (user, token) = JobEnv.registeredUser(null)
        AccountManager.setToken(token)
        val applyId = approve(user, "读书会")
        runBlocking {
            val api = RequestManager.getInstance().apiService
            api.createSzone(SzoneCreateBody(title = "日常碎碎念", bgPicId = spaceCovers[0].id))
            api.createSzone(SzoneCreateBody(title = "读书会", bgPicId = spaceCovers[1].id, mode = 2, applyId = applyId))
        }
        val publicId = synchronized(server) {
            server.spaces.values.single { it["mode"]?.asInt == 2 && it["owner"].asJsonObject["userId"].asLong == user.id }["id"].asLong
        }
        val home = openHome(user, token, "日常碎碎念")
        scheme(home, "/app/user-center")
        val centre = started(home, SpaceChooseActivity::class.java)
        val fragment = centre.supportFragmentManager.findFragmentById(R.id.content) as SpaceChooseFragment
        JobEnv.waitFor("both spaces listed", 20000, 50) { fragment.adapter?.data?.size == 2 }
        val row = fragment.adapter!!.data.indexOfFirst { it.id == publicId }
        // The rows are tall: the other space is scrolled to, as a user does.
        fragment.requireView().findViewById<RecyclerView>(R.id.rv).scrollToPosition(row)
        JobEnv.waitFor("the rows laid out", 20000, 50) {
            fragment.requireView().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(row) != null
        }
        fragment.requireView().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(row)!!.itemView.tap()
        JobEnv.waitFor("the user centre closed", 20000, 50) { centre.isFinishing }
        JobEnv.waitFor("home's public space page", 20000, 50) { home.getSpaceFragment()?.getSpaceId() == publicId }
        assertEquals(BelvaNiaMeFragment::class.java, home.getSpaceFragment()!!.javaClass)
    }

    @Test
    fun publicSpaceIsCreatedFromTheApprovedApplicationAndHomeShowsIt() {
        val (user, home) = home("我的树洞")
        approve(user, "深夜电台")
        scheme(home, "/app/create/public-space")
        val page = started(home, FirstCreatePzoneActivity::class.java)
        val button = nameStep(page)
        assertEquals("深夜电台", page.findViewById<TextView>(R.id.et).text.toString())
        button.tap()

        JobEnv.waitFor("home started", 20000, 50) { shadowOf(page).peekNextStartedActivity() != null }
        // The configuration home asks for at the start, which offers the rank now that a public space exists.
        GlobalViewModel().fetchGlobalConfig()
        JobEnv.waitFor("the configuration") { MainApplication.getInstance().getGlobalSettingConfig()?.belvaNiaRankEnabled == true }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(page).nextStartedActivity).setup().also { homes += it }.get()
        val space = synchronized(server) { server.spaces.values.single { it["mode"]?.asInt == 2 && it["owner"].asJsonObject["userId"].asLong == user.id } }
        assertEquals("深夜电台", space["title"].asString)
        JobEnv.waitFor("home's public space page", 20000, 50) { (main.getSpaceFragment() as? BelvaNiaMeFragment)?.getSpaceId() == space["id"].asLong }
        // The owner's header: its rank button opens the public spaces' rank page, its share icon the share card.
        val rank = main.getSpaceFragment()!!.requireView().findViewById<View>(R.id.iv_statics)
        JobEnv.waitFor("the header's rank button", 20000, 50) { rank.isShown }
        rank.tap()
        assertTrue(started(main, DataWebViewActivity::class.java).intent.getStringExtra("key_web_url")!!.contains("belvaNia/rank.html"))
        main.getSpaceFragment()!!.requireView().findViewById<View>(R.id.iv_share_inner).tap()
        assertTrue(main.getSpaceFragment()!!.childFragmentManager.fragments.any { it is ShareCardDialog && it.dialog?.isShowing == true })
    }

    /** The create page past its covers (the shown one chosen), at the name step: its Done button. */
    private fun nameStep(page: FirstCreatePzoneActivity): TextView {
        val fragment = page.supportFragmentManager.findFragmentById(R.id.fl) as CreateSpaceFragment
        JobEnv.waitFor("the covers and the approved title") { fragment.bannerList.isNotEmpty() && fragment.topicList.isNotEmpty() }
        JobEnv.waitFor("the covers shown", 20000, 50) { page.getString(R.string.choose_your_background) in JobEnv.visibleTexts(page) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val button = fragment.requireView().findViewById<TextView>(R.id.tv_banner_choose)
        button.tap()
        JobEnv.waitFor("the name step", 20000, 50) { button.text == page.getString(R.string.done) }
        return button
    }

    /** Back on the public space's create page while its progress runs: the page closes and the app goes on. */
    @Test
    fun leavingThePublicSpaceCreatePageDuringItsProgressCrashesNothing() {
        val (user, home) = home("我的小窝")
        approve(user, "午夜书店")
        scheme(home, "/app/create/public-space")
        JobEnv.waitFor("the create page started", 20000, 50) { shadowOf(home).peekNextStartedActivity() != null }
        val create = Robolectric.buildActivity(FirstCreatePzoneActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val done = nameStep(create.get())
        assertEquals(emptyList<Throwable>(), JobEnv.crashesDuring {
            // A slow network: the server answers only once the user has left, so the progress is still running.
            synchronized(server) {
                done.tap()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                assertTrue(create.get().findViewById<View>(R.id.tv_progress).isShown)
                create.get().onBackPressed()
                // The system destroys the page that Back finished.
                assertTrue(create.get().isFinishing)
                create.pause().stop().destroy()
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        })
    }

    /** Opens a scheme the way a finder row or a push does (SchemeRouter). */
    private fun scheme(from: Activity, path: String) =
        SchemeRouter.handleScheme(from, Uri.parse("sloth://com.pelroza.space$path"), "test")

    /** A logged-in user with a space, and a screen of the app to open schemes from. */
    private fun loggedIn(title: String): Pair<ApiServer.User, Activity> {
        val (user, token) = JobEnv.registeredUser(title)
        JobEnv.logIn(user, token)
        return user to Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Preferences from home: the sound switch (labelled) is kept; dark, then light, each applies to home, which goes on (no exit); its back arrow closes it. */
    @Test
    fun preferencesAreKeptAndTheChosenThemeIsApplied() {
        val main = home("听雨轩").second
        scheme(main, "/app/preference/setting")
        var page = started(main, PreferenceSettingActivity::class.java)
        assertTrue(page.getString(R.string.pref_sound_effect) in JobEnv.visibleTexts(page))
        page.findViewById<View>(R.id.cb_sound).findViewById<View>(R.id.fl_frame).tap()
        JobEnv.waitFor("the sound switched off", 5000, 50) { !KVPrefs.getBoolean("KEY_SOUND_EFFECT", true) }
        try {
            for ((choice, kept, night) in listOf(Triple(R.id.tv_dark, 2, Configuration.UI_MODE_NIGHT_YES), Triple(R.id.tv_light, 1, Configuration.UI_MODE_NIGHT_NO))) {
                val pages = main.getSpaceFragment()
                page.findViewById<View>(R.id.cl_theme).tap()
                val fragment = page.supportFragmentManager.findFragmentById(R.id.content) as PreferenceSettingFragment
                fragment.childFragmentManager.fragments.filterIsInstance<ThemeChooseDialog>().single().requireView().findViewById<View>(choice).tap()
                assertEquals(kept, KVPrefs.getInt("KEY_THEME", 0))
                // Home takes the change itself (its manifest entry): its pages are made anew for the theme, it is not recreated.
                JobEnv.waitFor("the theme on home's pages", 20000, 50) {
                    (main.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == night &&
                        main.getSpaceFragment() !== pages && "听雨轩" in JobEnv.visibleTexts(main)
                }
                assertFalse(main.isDestroyed)
                // The preferences page is recreated for the theme.
                page = ActivityStackManager.findActivity(PreferenceSettingActivity::class.java.name) as PreferenceSettingActivity
            }
            page.findViewById<View>(R.id.iv_back).tap()
            JobEnv.waitFor("the preferences closed", 5000, 50) { page.isFinishing }
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    @Test
    fun hidingTheVisitCountAsksFirstThenTheServerKeepsIt() {
        val (user, host) = loggedIn("小院")
        scheme(host, "/app/privacy/detail")
        val page = started(host, UserPrivacySettingActivity::class.java)
        val fragment = page.supportFragmentManager.findFragmentById(R.id.fl_content) as UserPrivacySettingFragment
        val box = page.findViewById<SmoothClickCheckBox>(R.id.cb_show_pv)
        JobEnv.waitFor("the settings shown") { box.isChecked }
        box.findViewById<View>(R.id.fl_frame).tap()
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<CenterConfirmDialog>().single()
        dialog.requireView().findViewById<View>(R.id.tv_confirm).tap()
        JobEnv.waitFor("the server keeps it", 5000, 50) { synchronized(server) { !userSetting(user)["showPv"].asBoolean } }
        assertFalse(box.isChecked)
    }

    @Test
    fun aBlacklistedUserIsListedAndUnblockedFromTheList() {
        val other = JobEnv.registeredUser("隔壁的空间").first
        val (user, host) = loggedIn("我的小窝")
        runBlocking { RequestManager.getInstance().apiService.block(BlockBody(other.id, BLOCK_BLACKLIST, null)) }
        scheme(host, "/app/privacy/detail")
        val settings = started(host, UserPrivacySettingActivity::class.java)
        val row = settings.findViewById<View>(R.id.v_black_list)
        JobEnv.waitFor("the list's count", 20000, 50) { row.findViewById<TextView>(R.id.tv_desc).text.toString() == "1" }
        // The row is down the privacy page: the user scrolls to it.
        row.scrolledTo().tap()
        val page = started(settings, PrivacyTypeDetailActivity::class.java)
        val list = page.supportFragmentManager.findFragmentById(R.id.fl_content) as PrivacyDetailFragment
        tapRow(list, R.id.tv_btn) { it.userId == other.id }
        JobEnv.waitFor("unblocked and gone from the list", 20000, 50) {
            synchronized(server) { !server.blocked(user.id, other.id, BLOCK_BLACKLIST) } && list.adapter.data.isEmpty()
        }
    }

    @Test
    fun aVisitIsCountedAndTheOwnersSpaceShowsTheCount() {
        val (owner, ownerToken) = JobEnv.registeredUser("来访小记")
        val spaceId = owner.profile["spaceId"].asLong
        // A post, so that the space's list shows its header (an empty list shows only its empty text).
        post(ownerToken, spaceId, "今天也来坐坐")
        val host = loggedIn("路过的人").second
        scheme(host, "/app/user?userId=${owner.id}")
        started(host, Activity::class.java)
        JobEnv.waitFor("the visit counted", 20000, 50) { synchronized(server) { server.people.visits[spaceId] } == 1L }
        val home = openHome(owner, ownerToken, "来访小记")
        JobEnv.waitFor("the count on the owner's space header", 20000, 50) {
            home.getSpaceFragment()!!.requireView().findViewById<TextView>(R.id.tv_coming)?.let { it.isShown && it.text.toString() == "1次到访" } == true
        }
    }

    /** A text post in the space, sent as the composer sends it, with the token of its owner. */
    private fun post(token: String, spaceId: Long, text: String) {
        AccountManager.setToken(token)
        runBlocking {
            val content = SendPostMessageBody().apply { this.text = text; type = 1 }.toString()
            RequestManager.getInstance().apiService.sendTopicMsg(SendTopicBody(spaceId, content, 0L))
        }
    }

    @Test
    fun aScreenshotOfMyPostsIsSavedFromTheTitleBarsShareAndTheShareIsCounted() {
        val (user, token) = JobEnv.registeredUser("拾光角落")
        val spaceId = user.profile["spaceId"].asLong
        post(token, spaceId, "今天的晚霞很好看")
        val space = openHome(user, token, "拾光角落").getSpaceFragment()!!
        JobEnv.waitFor("the post listed", 20000, 50) { space.postListFragment?.adapter2?.data?.isNotEmpty() == true }
        val share = space.requireView().findViewById<View>(R.id.iv_btn_share)
        JobEnv.waitFor("the share button", 20000, 50) { share.isShown }
        share.tap()
        // A private space: the tip first (invite, or go on sharing the picture).
        space.childFragmentManager.fragments.filterIsInstance<MatureTipDialog>().single()
            .requireView().findViewById<View>(R.id.tv_continue).tap()
        val dialog = space.childFragmentManager.fragments.filterIsInstance<ShareSpaceDialog>().single()
        JobEnv.waitFor("the space's QR code under the posts", 20000, 50) { dialog.adapter?.footerLayoutCount == 1 }
        assertEquals(listOf("今天的晚霞很好看"), dialog.adapter!!.data.map { SendPostMessageBody.handleContent(it.content)?.text })
        dialog.requireView().findViewById<View>(R.id.ll_pic).tap()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        JobEnv.waitFor("the share counted", 20000, 50) { synchronized(server) { Triple(user.id, spaceId, 5) in server.ownSpace.shares } }
    }

    /** The share icon on the own space's header opens the share card. */
    @Test
    fun theHeadersShareIconOpensTheShareCard() {
        val (user, token) = JobEnv.registeredUser("分享小站")
        post(token, user.profile["spaceId"].asLong, "想让朋友看看")
        val space = openHome(user, token, "分享小站").getSpaceFragment()!!
        val share = space.requireView().findViewById<View>(R.id.iv_share_inner)
        JobEnv.waitFor("the header's share icon", 20000, 50) { share.isShown && space.getSzoneDetail() != null }
        share.tap()
        JobEnv.waitFor("the share card", 20000, 50) {
            space.childFragmentManager.fragments.any { it is ShareCardDialog && it.dialog?.isShowing == true }
        }
    }

    @Test
    fun othersGetNoShareButtonOnceTheOwnerTurnedSharingOff() {
        val (open, _) = JobEnv.registeredUser("随便看看")
        val (closed, closedToken) = JobEnv.registeredUser("不许分享")
        AccountManager.setToken(closedToken)
        runBlocking { RequestManager.getInstance().apiService.updateSettingConfig(SettingConfig().apply { spaceSharable = false }) }
        val host = loggedIn("过客").second
        val shareShown = listOf(open to "随便看看", closed to "不许分享").map { (owner, title) ->
            while (shadowOf(host).nextStartedActivity != null) Unit // what the screens before this one started
            scheme(host, "/app/user?userId=${owner.id}")
            val page = started(host, Activity::class.java)
            JobEnv.waitFor("the space's title", 20000, 50) { title in JobEnv.visibleTexts(page) }
            page.findViewById<View>(R.id.iv_btn_share).isShown
        }
        assertEquals(listOf(true, false), shareShown)
    }

    /** Taps a row's view in a list page (BaseListFragment), the row being the first whose item matches. */
    private fun <T : Any> tapRow(list: BaseListFragment<T>, viewId: Int, match: (T) -> Boolean) {
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rv)
        JobEnv.waitFor("the row listed", 20000, 50) {
            list.adapter.data.indexOfFirst(match).let { it >= 0 && rv.findViewHolderForAdapterPosition(it) != null }
        }
        rv.findViewHolderForAdapterPosition(list.adapter.data.indexOfFirst(match))!!.itemView.findViewById<View>(viewId).tap()
    }

    /** Home's own space (with a post, if given) and its title bar's edit: the editor. */
    private fun editor(title: String, post: String? = null): Triple<ApiServer.User, EditSzoneActivity, EditPzoneFragment> {
        val (user, token) = JobEnv.registeredUser(title)
        post?.let { post(token, user.profile["spaceId"].asLong, it) }
        val (page, editor) = editor(openHome(user, token, title))
        return Triple(user, page, editor)
    }

    private fun editor(home: MainActivity): Pair<EditSzoneActivity, EditPzoneFragment> {
        home.getSpaceFragment()!!.requireView().findViewById<View>(R.id.fl_btn).tap()
        val page = started(home, EditSzoneActivity::class.java)
        val editor = page.fragment!!
        JobEnv.waitFor("the editor", 20000, 50) { editor.isResumed }
        return page to editor
    }

    /** The editor saved (it saves only with a description), and closed. */
    private fun save(page: EditSzoneActivity) {
        page.findViewById<EditText>(R.id.et_desc).setText("换个心情")
        page.findViewById<View>(R.id.tv_publish).tap()
        JobEnv.waitFor("the editor closed", 20000, 50) { page.isFinishing }
    }

    /**
     * The editor's font picker tells the server's fonts apart (each its own icon) and marks only the space's font; one chosen
     * and saved is downloaded from the server, and home's posts show in it, every row of a list longer than a screen as it is
     * dragged to its end; 默认 chosen and saved brings the default back, to the rows on screen and to those dragged to.
     */
    @Test
    fun aFontChosenInTheEditorShowsOnHomesPostsAndDefaultBringsItBack() {
        val (user, token) = JobEnv.registeredUser("字体小屋")
        // More posts than fit on a screen, the oldest first.
        val texts = listOf("换个字体写日记") + (2..13).map { "第${it}篇" } + "新的一篇"
        texts.forEach { post(token, user.profile["spaceId"].asLong, it) }
        var home = openHome(user, token, "字体小屋")
        // The oldest post scrolled to, so its row is laid out when a font comes.
        JobEnv.postRow(home.getSpaceFragment()!!, "换个字体写日记")
        val font = synchronized(server) { server.fontJson(0)["fileUrl"].asString }
        JobEnv.downloaderService()
        try {
            // The row chosen (1: the server's first font, 0: 默认), and the row marked before (the space's font).
            for ((row, marked) in listOf(1 to 0, 0 to 1)) {
                val (page, editor) = editor(home)
                page.findViewById<View>(R.id.ll_text_style).scrolledTo().tap()
                val picker = editor.childFragmentManager.fragments.filterIsInstance<FontChooseDialog>().single { it.dialog?.isShowing == true }
                val rows = picker.requireView().findViewById<RecyclerView>(R.id.rv)
                JobEnv.waitFor("the fonts listed", 20000, 50) { (0..spaceFonts.size).all { rows.findViewHolderForAdapterPosition(it) != null } }
                val fonts = (rows.adapter as FontChooseDialog.FontChooseAdapter).data
                assertEquals((0..spaceFonts.size).map { it == marked }, fonts.map { it.selected })
                assertEquals(spaceFonts.size, fonts.drop(1).map { it.icon }.filter { it.isNotEmpty() }.distinct().size)
                rows.findViewHolderForAdapterPosition(row)!!.itemView.tap()
                JobEnv.waitFor("the font picker closed", 5000, 50) { picker.dialog?.isShowing != true }
                save(page)
                assertEquals(if (row == 0) "" else font, synchronized(server) { server.spaces[user.profile["spaceId"].asLong]!!["setting"].asJsonObject["fontUrl"].asString })
                // The space wearing its font: home opened anew, its rows laid out as the font comes.
                if (row != 0) home = openHome(user, token, "字体小屋")
                fun worn(typeface: Typeface?) = typeface?.let {
                    if (row == 0) it == Typeface.DEFAULT else JobEnv.fontFile(it) == FontDownloadManager.getDownloadedFile(font).name
                } == true
                JobEnv.waitFor("the posts' typeface", 20000, 50) { worn(JobEnv.postTypeface(home.getSpaceFragment()!!, "新的一篇")) }
                // Every post, in the rows laid out as the list is dragged from its top to its end, has the typeface.
                assertEquals(texts.associateWith { true }, typefacesDragged(home, texts).mapValues { (_, seen) -> seen.all(::worn) })
                // Home's list back at its top: the oldest post is out of view when 默认 is saved.
                home.getSpaceFragment()!!.postListFragment!!.requireView().findViewById<RecyclerView>(R.id.rv).scrollToPosition(0)
            }
            assertArrayEquals(File("stubs/stub/server/fonts/DejaVuSansMono-Oblique.ttf").readBytes(), FontDownloadManager.getDownloadedFile(font).readBytes())
        } finally {
            JobEnv.endDownloader()
        }
    }

    /**
     * Home's post list from its top dragged up by a finger, a third of the list at a time, to its end: the typefaces that each
     * of [texts] showed in the rows laid out on the way.
     */
    private fun typefacesDragged(home: MainActivity, texts: List<String>): Map<String, List<Typeface?>> {
        val rv = home.getSpaceFragment()!!.postListFragment!!.requireView().findViewById<RecyclerView>(R.id.rv)
        rv.scrollToPosition(0)
        val seen = texts.associateWith { mutableListOf<Typeface?>() }
        fun look() = (0 until rv.childCount).map { rv.getChildAt(it) }.forEach { child ->
            texts.forEach { text -> (JobEnv.find(child, text) as? TextView)?.let { seen.getValue(text) += it.typeface } }
        }
        look()
        JobEnv.waitFor("the list dragged to its end", 20000, 50) {
            val down = SystemClock.uptimeMillis()
            fun touch(action: Int, step: Int) =
                rv.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100L, action, rv.width / 2f, rv.height * (2 - step / 5f) / 3f, 0))
            touch(MotionEvent.ACTION_DOWN, 0)
            (1..5).forEach { touch(MotionEvent.ACTION_MOVE, it) }
            touch(MotionEvent.ACTION_UP, 5)
            look()
            !rv.canScrollVertically(1) && seen.values.all { it.isNotEmpty() }
        }
        return seen
    }

    /**
     * The editor's like-style picker (its title over the list, the space's style marked): a server's style chosen and saved
     * comes with its pictures; home's posts show them (the liked post its like picture, the other its unlike one), and home
     * goes on: a like tapped there reaches the server.
     */
    @Test
    fun aLikeStyleChosenInTheEditorShowsItsPicturesOnHomesPosts() {
        val (user, token) = JobEnv.registeredUser("点赞小站")
        val spaceId = user.profile["spaceId"].asLong
        post(token, spaceId, "已经赞过")
        post(token, spaceId, "还没赞过")
        fun postId(text: String) = synchronized(server) { server.posts[spaceId]!!.single { text in it["content"].asString }["postId"].asLong }
        asUser(token) { likeTopic(TopicBody(spaceId, postId("已经赞过"))) }
        val home = openHome(user, token, "点赞小站")
        val (page, editor) = editor(home)
        page.findViewById<View>(R.id.ll_like_style).scrolledTo().tap()
        val picker = editor.childFragmentManager.fragments.filterIsInstance<ChooseJalmeRioDialog>().single()
        val title = picker.requireView().findViewById<TextView>(R.id.tv_title)
        assertEquals(page.getString(R.string.choose_my_like_style), title.text.toString())
        val list = picker.childFragmentManager.findFragmentById(R.id.fl_content) as PostJalmeRioListFragment
        JobEnv.waitFor("the styles listed", 20000, 50) { list.adapter.data.size == 2 + likeStyles.size }
        assertTrue(title.bottom <= picker.requireView().findViewById<View>(R.id.fl_content).top)
        assertEquals(listOf(true) + List(1 + likeStyles.size) { false }, list.adapter.data.map { it.isChoosed })
        val style = likeStyles.first { it.vipLevel == 0 }
        tapRow(list, R.id.cl_item) { it.id.toLong() == style.id }
        JobEnv.waitFor("the picker closed", 5000, 50) { picker.dialog?.isShowing != true }
        save(page)
        val setting = synchronized(server) { server.spaces[spaceId]!!["setting"].asJsonObject["jalmeRioSetting"].asJsonObject.deepCopy() }
        assertEquals(synchronized(server) { server.likeStyle(likeStyles.indexOf(style)) }, setting.apply { remove("id") })
        // The pictures loaded from the server, not the app's own (a resource's).
        JobEnv.waitFor("the style's pictures on the posts", 20000, 50) {
            val space = home.getSpaceFragment()!!
            space.getSzoneDetail()?.setting?.jalmeRio?.toLong() == style.id && JobEnv.likePicture(space, "已经赞过") && JobEnv.likePicture(space, "还没赞过")
        }
        JobEnv.postRow(home.getSpaceFragment()!!, "还没赞过").findViewById<View>(R.id.ll_good_content).tap()
        JobEnv.waitFor("the like on the server", 20000, 50) { synchronized(server) { server.postLikes[postId("还没赞过")]?.containsKey(user.id) == true } }
    }

    /**
     * The editor's font row opens the font picker (its first row 默认); closed, its cover row opens the cover picker, where the first cover
     * shown is tapped: the save stores it on the server (its picture and colour) and home shows it.
     */
    @Test
    fun theEditorsPickersOpenAndTheChosenCoverIsSavedAndShownOnHome() {
        val (user, page, editor) = editor("换个样子")
        val home = homes.last().get()
        page.findViewById<View>(R.id.ll_text_style).scrolledTo().tap()
        var font: FontChooseDialog? = null
        JobEnv.waitFor("the font picker", 5000, 50) {
            font = editor.childFragmentManager.fragments.filterIsInstance<FontChooseDialog>().firstOrNull { it.dialog?.isShowing == true }
            font != null
        }
        val rows = font!!.requireView().findViewById<RecyclerView>(R.id.rv)
        JobEnv.waitFor("the fonts listed", 20000, 50) { rows.findViewHolderForAdapterPosition(0) != null }
        assertTrue("默认" in JobEnv.visibleTexts(rows.findViewHolderForAdapterPosition(0)!!.itemView))
        font!!.dialog!!.onBackPressed()
        JobEnv.waitFor("the font picker closed", 5000, 50) { font!!.dialog?.isShowing != true }
        page.findViewById<View>(R.id.ll_pick_cover).scrolledTo().tap()
        val picker = editor.childFragmentManager.fragments.filterIsInstance<CoverChooseDialog>().single()
        assertTrue(picker.dialog!!.isShowing)
        val covers = picker.requireView().findViewById<RecyclerView>(R.id.rv_cover)
        JobEnv.waitFor("the covers shown", 20000, 50) { covers.findViewHolderForAdapterPosition(0)?.itemView?.isShown == true }
        val cover = spaceCovers.single { it.name == "星空" }
        val url = synchronized(server) { server.coverUrl(cover) }
        val spaceId = user.profile["spaceId"].asLong
        // A cover other than the space's own (which a save would not send).
        assertTrue(url != synchronized(server) { server.spaces[spaceId]!!["bgPic"].asString })
        covers.findViewHolderForAdapterPosition(0)!!.itemView.tap()
        JobEnv.waitFor("the cover picker closed", 5000, 50) { picker.dialog?.isShowing != true }
        // The editor saves only with a description.
        page.findViewById<EditText>(R.id.et_desc).setText("和星星说晚安")
        page.findViewById<View>(R.id.tv_publish).tap()
        JobEnv.waitFor("the editor closed", 20000, 50) { page.isFinishing }
        val space = synchronized(server) { server.spaces[spaceId]!!.deepCopy() }
        assertEquals(url, space["bgPic"].asString)
        assertEquals(cover.mainColor, JsonParser.parseString(space["ext"].asString).asJsonObject["mainColor"].asInt)
        // Home's header loads the cover's picture and takes its colour.
        val header = home.getSpaceFragment()!!.header!!
        JobEnv.waitFor("the cover on home", 20000, 50) {
            header.mDetailData?.bgPic == url && header.findViewById<ImageView>(R.id.iv_pic_bg).drawable != null &&
                (header.findViewById<View>(R.id.cl_bg).background as? ColorDrawable)?.color == BitmapUtil.genAppointmentListColor(cover.mainColor)
        }
    }

    /** In the editor, the row's picker (a bottom dialog listing its items in fl_content), and there the item matched tapped. */
    private fun <T : Any> pick(page: EditSzoneActivity, editor: EditPzoneFragment, row: Int, match: (T) -> Boolean): BaseBottomDialog {
        // The rows are down the editor's page: the user scrolls to each.
        page.findViewById<View>(row).scrolledTo().tap()
        val picker = editor.childFragmentManager.fragments.filterIsInstance<BaseBottomDialog>().last { it.dialog?.isShowing == true }
        JobEnv.waitFor("the picker's list", 20000, 50) { picker.childFragmentManager.findFragmentById(R.id.fl_content)?.isResumed == true }
        @Suppress("UNCHECKED_CAST")
        tapRow(picker.childFragmentManager.findFragmentById(R.id.fl_content) as BaseListFragment<T>, R.id.cl_item, match)
        return picker
    }

    /**
     * The editor's title, description, click effect, screen effect, avatar frame and card, each picked from the server's, are
     * kept by the server; home then holds the click effect's animation as the server serves it, shows its pictures falling,
     * the frame round the avatar of its post and the card behind it.
     */
    @Test
    fun theEditorsEffectsAndAvatarFrameAreSavedAndShownOnHome() {
        val (user, page, editor) = editor("旧的名字", post = "今天也要好好的")
        val click = clickEffects.first { it.vipLevel == 0 }
        pick<ClickEffectBean.EffectBean>(page, editor, R.id.ll_click_anim) { it.id.toLong() == click.id }
        pick<ScreenEffectBean.EffectBean>(page, editor, R.id.ll_screen_anim) { it.id.toLong() == screenEffects.first { it.vipLevel == 0 }.id }
        pick<AvatarFrameBean>(page, editor, R.id.ll_avatar_frame) { it.id == avatarFrames.first { it.vipLevel == 0 }.id }
        pick<PostBgCardBean>(page, editor, R.id.ll_pick_post_bg) { it.id == textFrames.first { it.vipLevel == 0 }.id }
        page.findViewById<EditText>(R.id.et_topic).setText("新的名字")
        page.findViewById<EditText>(R.id.et_desc).setText("写给自己的小角落")
        page.findViewById<View>(R.id.tv_publish).tap()
        JobEnv.waitFor("the editor closed", 20000, 50) { page.isFinishing }
        val space = synchronized(server) { server.spaces[user.profile["spaceId"].asLong]!!.deepCopy() }
        assertEquals("新的名字", space["title"].asString)
        assertEquals("写给自己的小角落", space["description"].asString)
        assertEquals(click.id, space["setting"].asJsonObject["clickEffect"].asLong)
        assertEquals(click.id.toInt(), KVPrefs.getInt("KEY_CLICK_ANIM", 0))
        val card = space["setting"].asJsonObject["textFrameUrl"].asString
        val home = homes.last().get()
        var animation: LottieComposition? = null
        LottieCompositionFactory.fromUrl(home, space["setting"].asJsonObject["clickEffectSetting"].asJsonObject["clickAnimation"].asString)
            .addListener { animation = it }
        val snow = home.getSpaceFragment()!!.requireView().findViewById<SnowView>(R.id.snow)
        val posts = home.getSpaceFragment()!!.postListFragment!!.requireView().findViewById<RecyclerView>(R.id.rv)
        JobEnv.waitFor("the effects, the frame and the card on home", 20000, 50) {
            animation != null && home.findViewById<GlobalClickFrameLayout>(R.id.global_root).mAnimationView.composition === animation &&
                snow.isShown && snow.snowNumber > 0 &&
                (0 until posts.childCount).any { posts.getChildAt(it).findViewById<ImageView>(R.id.iv_avatar_frame)?.drawable != null } &&
                home.getSpaceFragment()!!.getSzoneDetail()?.setting?.textFrameUrl == card && NinePatchCache.getBitmap(card) != null
        }
    }

    @Test
    fun aVipClickEffectOffersMembershipInsteadOfBeingPicked() {
        val (_, page, editor) = editor("小小世界")
        val picker = pick<ClickEffectBean.EffectBean>(page, editor, R.id.ll_click_anim) { it.id.toLong() == clickEffects.first { it.vipLevel > 0 }.id }
        JobEnv.waitFor("the membership offer", 5000, 50) {
            editor.childFragmentManager.fragments.any { it is VipBaseTipsDialog && it.dialog?.isShowing == true }
        }
        // Not picked: the chooser stays open.
        assertTrue(picker.dialog!!.isShowing)
    }

    /** Home -> the share scheme (/app/share/space): the share card, once its link has come. */
    private fun shareCard(home: MainActivity): ShareCardDialog {
        scheme(home, "/app/share/space")
        JobEnv.waitFor("the share card", 20000, 50) { home.supportFragmentManager.findFragmentByTag("shareNew")?.isResumed == true }
        val settled = System.currentTimeMillis() + 2000
        JobEnv.waitFor("the link asked for", 5000, 50) { System.currentTimeMillis() > settled }
        return home.supportFragmentManager.findFragmentByTag("shareNew") as ShareCardDialog
    }

    /**
     * Home -> settings' "分享我的空间" (the own space as home loaded it): the share card; its link copied is the server's
     * and counted; the row again -> the card's picture, with the space's title and QR code.
     */
    @Test
    fun copyingMySpaceLinkGivesTheServersLinkAndCountsTheShare() {
        val (user, home) = home("星河小筑")
        val spaceId = user.profile["spaceId"].asLong
        scheme(home, "/app/setting")
        val settings = started(home, UserSettingActivity::class.java)
        fun card(): ShareCardDialog {
            settings.findViewById<View>(R.id.v_share_space).scrolledTo().tap()
            JobEnv.waitFor("the share card", 20000, 50) { settings.supportFragmentManager.findFragmentByTag("shareNew")?.isResumed == true }
            val settled = System.currentTimeMillis() + 2000
            JobEnv.waitFor("the link asked for", 5000, 50) { System.currentTimeMillis() > settled }
            return settings.supportFragmentManager.findFragmentByTag("shareNew") as ShareCardDialog
        }
        card().requireView().findViewById<View>(R.id.ll_copy).tap()
        val copied = settings.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.endsWith("${SHARE_HOST}space/$spaceId?code=${user.profile["slothId"].asString}"))
        JobEnv.waitFor("the share counted", 5000, 50) { synchronized(server) { Triple(user.id, spaceId, 6) in server.ownSpace.shares } }
        card().requireView().findViewById<View>(R.id.ll_pic).tap()
        val picture = settings.supportFragmentManager.findFragmentByTag("shareOld") as ShareDialogFragment
        val qr = picture.requireView().findViewById<ImageView>(R.id.qr_code_share)
        JobEnv.waitFor("the QR code", 5000, 50) { qr.isShown && qr.drawable != null }
        assertTrue("星河小筑" in JobEnv.visibleTexts(picture.dialog!!.window!!.decorView))
    }

    @Test
    fun theApplicationNoticeOpensOnItsWebPageWithoutTheToken() {
        val host = loggedIn("树下小屋").second
        scheme(host, "/app/create/public/notice")
        val page = started(host, DataWebViewActivity::class.java)
        val web = generateSequence(listOf<View>(page.window.decorView)) { level ->
            level.flatMap { v -> if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.ifEmpty { null }
        }.flatten().filterIsInstance<WebView>().first()
        val url = page.intent.getStringExtra("key_web_url")!!
        assertEquals("m.webapp.example", Uri.parse(url).host)
        assertTrue(web.isAttachedToWindow)
        // Its host is not one of WebManager's token hosts: the login token is not handed to the page.
        assertNull(CookieManager.getInstance().getCookie(url))
    }

    /**
     * The share card -> Weibo: the share SDK answers the share done and its callback counts it; -> picture: the
     * card with the space's title and QR code from the server -> QQ: the card's image is shared and counted.
     */
    @Test
    fun sharingMySpaceCardThroughTheShareSdkIsCounted() {
        val (user, home) = home("云端小舍")
        val spaceId = user.profile["spaceId"].asLong
        fun counted(platform: Int) = synchronized(server) { Triple(user.id, spaceId, platform) in server.ownSpace.shares }
        val card = shareCard(home)
        card.requireView().findViewById<View>(R.id.ll_wb_share).tap()
        JobEnv.waitFor("the Weibo share counted", 5000, 50) { counted(3) }
        card.requireView().findViewById<View>(R.id.ll_pic).tap()
        val picture = home.supportFragmentManager.findFragmentByTag("shareOld") as ShareDialogFragment
        val qr = picture.requireView().findViewById<ImageView>(R.id.qr_code_share)
        JobEnv.waitFor("the QR code", 5000, 50) { qr.isShown && qr.drawable != null }
        assertTrue("云端小舍" in JobEnv.visibleTexts(picture.dialog!!.window!!.decorView))
        picture.requireView().findViewById<View>(R.id.ll_qq).tap()
        JobEnv.waitFor("the QQ share counted", 5000, 50) { counted(7) }
    }

    /**
     * The web pages' share: settings' question box page asks the app (its bridge) to share its text and picture:
     * the share card offers the picture (the copy choice first, for the page's pending state), QQ shares it through the
     * share SDK, and the page hears the share done.
     */
    @Test
    fun aWebPagesTextAndPictureAreSharedFromTheShareCard() {
        val page = questionBox()
        val picture = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val card = share(page, "匿名问我吧", Base64.getEncoder().encodeToString(picture), 11)
        JobEnv.waitFor("the picture's choice", 5000, 50) { card.requireView().findViewById<View>(R.id.ll_pic).isShown }
        // Its pending state (11) puts the copy choice first in the row.
        assertEquals(R.id.ll_copy, card.requireView().findViewById<ViewGroup>(R.id.h_content).getChildAt(0).id)
        card.requireView().findViewById<View>(R.id.ll_qq).tap()
        JobEnv.waitFor("the page told of the QQ share", 5000, 50) { shadowOf(page.webView).lastLoadedUrl == "javascript:onShareComplete(7)" }
    }

    /** The page shares a picture as a canvas exports it (a data URL): the share card opens all the same. */
    @Test
    fun aWebPagesPictureAsADataUrlOpensTheShareCard() {
        val page = questionBox()
        // Its base64 ends in padding, as two pictures in three do.
        val picture = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val card = share(page, "匿名问我吧", "data:image/png;base64," + Base64.getEncoder().encodeToString(picture), 0)
        JobEnv.waitFor("the card's QQ choice", 5000, 50) { card.requireView().findViewById<View>(R.id.ll_qq).isShown }
    }

    /** Settings' question box page, from home (which fetched the app's configuration at the start: the server's offers the box). */
    private fun questionBox(): DataWebViewActivity {
        val host = home("纸飞机").second
        scheme(host, "/app/setting")
        val settings = started(host, Activity::class.java)
        JobEnv.waitFor("the question box row") { settings.findViewById<View>(R.id.v_question_box)?.isShown == true }
        val box = settings.findViewById<View>(R.id.v_question_box)
        // The row is down the settings page: the user scrolls to it once the page has its answers (a late one moved it).
        JobEnv.requestsEnded(idle = true)
        box.scrolledTo().tap()
        return started(settings, DataWebViewActivity::class.java)
    }

    /** What the page's share button calls through the page's bridge (Robolectric runs no page script): the share card it opens. */
    private fun share(page: DataWebViewActivity, text: String, image: String, state: Int): ShareCardBottomDialog {
        (shadowOf(page.webView).getJavascriptInterface("android") as WebInterfaceUtil.CommonJsInterface).shareTextAndImage(text, image, state)
        JobEnv.waitFor("the share card", 5000, 50) {
            page.supportFragmentManager.fragments.filterIsInstance<ShareCardBottomDialog>().singleOrNull()?.isResumed == true
        }
        return page.supportFragmentManager.fragments.filterIsInstance<ShareCardBottomDialog>().single()
    }
}
