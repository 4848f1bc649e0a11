package stub.server

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import android.widget.EditText
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.GlobalViewModel
import app.scheme.SchemeRouter
import app.share.space.DrawLotsDialog
import app.share.space.ShareSpaceDialog
import app.share.card.ShareCardDialog
import app.comment.input.BelvaNiaFragment
import app.ui.dialog2.ShareImageDialog
import app.ui.avatarpick.RoleChooseDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.R
import com.valtemex.melody.ui.dorsaren.DorsaRenActivity
import com.valtemex.melody.utils.web_url.DataWebViewActivity
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.ui.detail.widget.WoodenFishView
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The public-space jobs (alias, widget and floating icon, rank page, from_public, punishment) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class PublicSpaceJobTest {

    private val server = JobEnv.server

    @Before
    fun online() = JobEnv.online()

    /**
     * Another user's public space (mode 2), set up as [more] says, with a post of its owner (the header shows above the
     * posts), and a visitor logged in; answers both.
     */
    private fun publicSpace(title: String, more: (JsonObject) -> Unit = {}): Pair<Long, ApiServer.User> {
        val (owner, ownerToken) = JobEnv.registeredUser(title)
        val spaceId = synchronized(server) { owner.profile["spaceId"].asLong.also { server.spaces[it]!!.apply { addProperty("mode", 2); more(this) } } }
        AccountManager.setToken(ownerToken)
        val content = SendPostMessageBody().apply { text = "广场上的第一句话"; type = 1 }.toString()
        runBlocking { RequestManager.getInstance().apiService.sendTopicMsg(SendTopicBody(spaceId, content, 0L)) }
        val (visitor, token) = JobEnv.registeredUser("访客的空间")
        JobEnv.logIn(visitor, token)
        return spaceId to visitor
    }

    /** The screen a scheme opens, routed from a screen as SchemeActivity does. */
    private fun open(path: String): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SchemeRouter.handleScheme(host, Uri.parse("sloth://com.pelroza.space$path"), "test")
        var opened: Activity? = null
        JobEnv.waitFor(path) { JobEnv.next(host).also { opened = it } != null }
        return opened!!
    }

    /** The view with this id once it shows on the screen (the space's header comes with its detail). */
    private fun shown(page: Activity, id: Int): View {
        JobEnv.waitFor("view $id shown", stepMs = 50) { page.findViewById<View>(id)?.isShown == true }
        return page.findViewById(id)
    }

    /** The dialog of this type once it shows, wherever among the screen's fragments it was shown. */
    private fun <T : DialogFragment> dialog(page: Activity, type: Class<T>): T {
        fun find(fragments: List<Fragment>): T? =
            fragments.firstNotNullOfOrNull { type.cast(it.takeIf(type::isInstance)) ?: find(it.childFragmentManager.fragments) }
        JobEnv.waitFor(type.simpleName, stepMs = 50) { find((page as FragmentActivity).supportFragmentManager.fragments)?.dialog?.isShowing == true }
        return find((page as FragmentActivity).supportFragmentManager.fragments)!!
    }

    /** The alias dialog of the public space, opened from the role button once the space has come, once it offers a name. */
    private fun aliasDialog(spaceId: Long, title: String): RoleChooseDialog {
        val page = open("/app/space?spaceId=$spaceId")
        assertTrue(page is DorsaRenActivity)
        JobEnv.waitFor("the space's title") { title in JobEnv.visibleTexts(page) }
        shown(page, R.id.dcb_role).tap()
        return dialog(page, RoleChooseDialog::class.java).also { role ->
            JobEnv.waitFor("an offered name") { role.requireView().findViewById<EditText>(R.id.et_name).text.isNotEmpty() }
        }
    }

    /** The role button offers an alias; confirmed, the server keeps it for this space. */
    @Test
    fun aliasTakenInAPublicSpace() {
        val (spaceId, visitor) = publicSpace("树洞广场")
        val role = aliasDialog(spaceId, "树洞广场")
        val offered = role.requireView().findViewById<EditText>(R.id.et_name).text.toString()
        role.requireView().findViewById<View>(R.id.tv_btn_sure).tap()
        JobEnv.waitFor("the alias kept") { synchronized(server) { server.publicSpace.aliases[visitor.id to spaceId] }?.get("name")?.asString == offered }
        JobEnv.waitFor("the dialog closed") { role.dialog?.isShowing != true }
    }

    /** The alias's check: an alias without a name is not sent. */
    @Test
    fun aliasWithoutNameIsNotSent() {
        val (spaceId, visitor) = publicSpace("无名广场")
        val role = aliasDialog(spaceId, "无名广场")
        role.requireView().findViewById<EditText>(R.id.et_name).setText("")
        role.requireView().findViewById<View>(R.id.tv_btn_sure).tap()
        assertEquals(role.getString(R.string.please_input_nickname), ShadowToast.getTextOfLatestToast())
        JobEnv.waitFor("the request it would send", stepMs = 100) { true }
        assertNull(synchronized(server) { server.publicSpace.aliases[visitor.id to spaceId] })
        assertTrue(role.dialog!!.isShowing)
    }

    /** Taps on the space's wooden fish are counted on the server (sent together, 10 s after the first). */
    @Test
    fun woodenFishTapsAreCounted() {
        val widget = JsonObject().apply { addProperty("id", 7); addProperty("text", "功德"); addProperty("image", ""); addProperty("count", 1) }
        val (spaceId, _) = publicSpace("敲木鱼的广场") { it.add("setting", JsonObject().apply { add("widget", widget) }) }
        val page = open("/app/space?spaceId=$spaceId")
        // The fish is low in the list's header: the user scrolls to it (again if the list was bound anew since).
        repeat(3) { (shown(page, R.id.wfv) as WoodenFishView).scrolledTo().tap() }
        JobEnv.waitFor("the taps counted", timeoutMs = 30000) { synchronized(server) { widget["clickNum"]?.asLong } == 3L }
        val count = page.findViewById<TextView>(R.id.tv_wooden_fish_total_count)
        assertTrue("${count.text} reads at ${JobEnv.contrast(count)}:1", JobEnv.contrast(count) >= 4.5)
    }

    /**
     * The space refreshed (its title bar tapped twice) while a tap on the fish waits to be sent: that tap and the
     * two after the refresh are all counted on the server.
     */
    @Test
    fun woodenFishTapsAcrossARefreshAreCounted() {
        val widget = JsonObject().apply { addProperty("id", 7); addProperty("text", "功德"); addProperty("image", ""); addProperty("count", 1) }
        val (spaceId, _) = publicSpace("刷新木鱼的广场") { it.add("setting", JsonObject().apply { add("widget", widget) }) }
        val page = open("/app/space?spaceId=$spaceId")
        val fish = { (shown(page, R.id.wfv) as WoodenFishView).scrolledTo() }
        val count = { fish().findViewById<TextView>(R.id.tv_wooden_fish_total_count).text.toString() }
        // The space as it loaded, before the first tap.
        JobEnv.requestsEnded(idle = true)
        fish().tap()
        assertEquals("功德 +1", count())
        repeat(2) { shown(page, R.id.ll_status_bar).tap() }
        // The space again from the server, which has not yet been sent the tap.
        JobEnv.waitFor("the space refreshed", stepMs = 50) { count() == "功德 +0" }
        JobEnv.requestsEnded(idle = true)
        repeat(2) { fish().tap() }
        JobEnv.waitFor("the taps counted", timeoutMs = 30000) { synchronized(server) { widget["clickNum"]?.asLong } == 3L }
    }

    /** The floating icon draws a lot (the picture shows on the card), its tap is counted; the lot is saved and shared. */
    @Test
    fun floatingIconDrawsALot() {
        val iconId = synchronized(server) { server.ids.incrementAndGet() }
        val picture = "example-bucket/lots/$iconId.png"
        synchronized(server) {
            server.uploads[picture] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
            server.publicSpace.lots[iconId] = listOf(System.getProperty("api.base.url") + picture)
        }
        val icon = JsonObject().apply {
            addProperty("icon", ""); addProperty("iconId", iconId); addProperty("loadingHint", "正在抽签…"); addProperty("loadingTime", 1000)
            addProperty("scheme", "sloth://com.pelroza.space/app/dialog/floating-image")
        }
        val (spaceId, visitor) = publicSpace("抽签广场") { it.add("floatingIcons", JsonArray().apply { add(icon) }) }
        val page = open("/app/space?spaceId=$spaceId")
        // The icon and its close stand above the comment bar.
        assertTrue(place(shown(page, R.id.iv_close)).bottom <= place(shown(page, R.id.cl_comment)).top)
        (shown(page, R.id.iv_cover).parent as View).tap()
        val lots = dialog(page, DrawLotsDialog::class.java)
        JobEnv.waitFor("the card", timeoutMs = 30000, stepMs = 20) { lots.view?.findViewById<View>(R.id.cl_card)?.isShown == true }
        // The card alone, with its two buttons (the progress gone).
        assertEquals(listOf("保存并分享", page.getString(R.string.send)), JobEnv.visibleTexts(lots.requireView()))
        val drawn = synchronized(server) { server.publicSpace.draws.single { it.first == visitor.id } }
        assertEquals(iconId, drawn.second)
        JobEnv.waitFor("the tap counted") { synchronized(server) { server.publicSpace.iconClicks[iconId] } == 1 }
        // Saved to the gallery, the picture is offered for sharing; a share to WeChat is reported for the space.
        val save = lots.requireView().findViewById<View>(R.id.tv_save_and_share)
        JobEnv.waitFor("the card's buttons", stepMs = 100) { save.hasOnClickListeners() }
        save.tap()
        assertEquals(page.getString(R.string.save_to_album_success), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(page.contentResolver).insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
        val share = dialog(page, ShareImageDialog::class.java)
        share.requireView().findViewById<View>(R.id.ll_wx).tap()
        JobEnv.waitFor("the share reported") { synchronized(server) { Triple(visitor.id, spaceId, 1) in server.ownSpace.shares } }
        // The share sheet closed (back), 发布 closes the card and puts its picture in the space's input; a second lot's
        // card closes by its X.
        share.requireDialog().onBackPressed()
        lots.requireView().findViewById<View>(R.id.tv_send_post).tap()
        shown(page, R.id.fl_edit_media)
        assertFalse(lots.isAdded)
        (shown(page, R.id.iv_cover).parent as View).tap()
        val again = dialog(page, DrawLotsDialog::class.java)
        JobEnv.waitFor("the second card", timeoutMs = 30000, stepMs = 20) { again.view?.findViewById<View>(R.id.cl_card)?.isShown == true }
        again.requireView().findViewById<View>(R.id.iv_close).tap()
        JobEnv.waitFor("the card closed") { !again.isAdded }
        // A slow network: a third lot closed by its X before the server answers it; the late answer and the app's clock
        // then run on without a crash.
        assertEquals(emptyList<Throwable>(), JobEnv.crashesDuring {
            synchronized(server) {
                (shown(page, R.id.iv_cover).parent as View).tap()
                val closed = dialog(page, DrawLotsDialog::class.java)
                closed.requireView().findViewById<View>(R.id.iv_close).tap()
                JobEnv.waitFor("the card closed") { !closed.isAdded }
            }
            JobEnv.requestsEnded(idle = true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        })
        // A new picture behind the icon, which the server sends only after the progress stopped at 90%: the card shows it.
        val slow = "example-bucket/lots/$iconId-slow.png"
        synchronized(server) {
            server.uploads[slow] = server.uploads[picture]!!
            server.publicSpace.lots[iconId] = listOf(System.getProperty("api.base.url") + slow)
        }
        val late = synchronized(server) {
            (shown(page, R.id.iv_cover).parent as View).tap()
            dialog(page, DrawLotsDialog::class.java)
        }
        JobEnv.requestsEnded(idle = false)
        synchronized(server) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertTrue("the lot closed before its picture came", late.dialog?.isShowing == true)
            assertEquals("90%", late.view?.findViewById<TextView>(R.id.tv_progress)?.text?.toString())
        }
        JobEnv.waitFor("the late card", timeoutMs = 30000, stepMs = 20) { late.view?.findViewById<View>(R.id.cl_card)?.isShown == true }
    }

    /** The header's rank button opens the public spaces' rank page. */
    @Test
    fun rankPageOpensFromThePublicSpaceHeader() {
        val (spaceId, _) = publicSpace("排行广场")
        // The configuration home asks for at the start, which offers the rank once public spaces exist.
        GlobalViewModel().fetchGlobalConfig()
        JobEnv.waitFor("the configuration") { MainApplication.getInstance().getGlobalSettingConfig()?.belvaNiaRankEnabled == true }
        val page = open("/app/space?spaceId=$spaceId")
        shown(page, R.id.iv_statics).tap()
        val web = JobEnv.next(page)
        assertTrue(web is DataWebViewActivity)
        assertTrue(web!!.intent.getStringExtra("key_web_url")!!.contains("belvaNia/rank.html"))
    }

    /** Where the view stands on the screen. */
    private fun place(view: View): Rect = IntArray(2).let { view.getLocationOnScreen(it); Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    /**
     * A visitor's public space (the page a tap in discover opens): the title bar at the top, the header's parts each in
     * its row under it, the comment bar at the bottom, their texts reading on what is behind them; the title bar's share
     * opens the screenshot share, the header's 订阅 subscribes (and cancels) and its 排序 opens the menu of the other sorts
     * and filters.
     */
    @Test
    fun aVisitorsPublicSpaceReadsAndItsButtonsAct() {
        val (spaceId, visitor) = publicSpace("看得清的广场")
        val page = open("/app/space?spaceId=$spaceId") as FragmentActivity
        JobEnv.waitFor("the space's title") { "看得清的广场" in JobEnv.visibleTexts(page) }
        val space = page.supportFragmentManager.fragments.filterIsInstance<BelvaNiaFragment>().single()
        val header = space.header!!
        assertEquals(0, place(shown(page, R.id.ll_status_bar)).top)
        assertEquals(page.window.decorView.height, place(shown(page, R.id.cl_comment)).bottom)
        val rows = listOf(R.id.tv_pzone_title, R.id.tv_host_name, R.id.btn_follow, R.id.iv_share_inner, R.id.pab_title, R.id.tv_sort_util)
            .map { place(header.findViewById(it)) }
        rows.zipWithNext().forEach { (above, below) -> assertTrue("$above over $below", above.bottom <= below.top) }
        val role = page.findViewById<ViewGroup>(R.id.ll_status_bar).children.first { it is TextView && it.text == page.getString(R.string.space_role) }
        val texts = listOf(role, shown(page, R.id.tv_reedit_mark)) +
            listOf(R.id.tv_pzone_title, R.id.tv_host_name, R.id.pab_title, R.id.tv_sort_util).map { header.findViewById(it) }
        texts.map { it as TextView }.forEach { assertTrue("${it.text} reads at ${JobEnv.contrast(it)}:1", JobEnv.contrast(it) >= 4.5) }
        // The counts line reads on each cover the server offers (a picture of the cover's colour).
        val counts = listOf(R.id.tv_sloth_id, R.id.tv_subscribe_count, R.id.tv_coming, R.id.tv_posts).map { header.findViewById<TextView>(it) }
        spaceCovers.forEach { cover -> counts.forEach { assertTrue("${it.text} on ${cover.name}", JobEnv.contrast(it, cover.mainColor) >= 4.5) } }

        // 订阅 subscribes once (the header counts 1); tapped again, it cancels (0).
        fun held() = synchronized(server) { (visitor.id to spaceId) in server.people.subscriptions }
        for ((subscribed, count) in listOf(true to 1, false to 0)) {
            header.findViewById<View>(R.id.btn_follow).scrolledTo().tap()
            JobEnv.waitFor("subscribed: $subscribed", stepMs = 50) { held() == subscribed }
            JobEnv.requestsEnded(idle = true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(subscribed, held())
            assertEquals(page.getString(R.string.num_of_subscribe, "$count"), header.findViewById<TextView>(R.id.tv_subscribe).text.toString())
        }
        header.findViewById<View>(R.id.tv_sort).scrolledTo().tap()
        JobEnv.waitFor("the menu of sorts and filters", stepMs = 50) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_space_search)?.isShown == true }
        ShadowDialog.getLatestDialog().dismiss()
        space.requireView().findViewById<View>(R.id.iv_btn_share).tap()
        dialog(page, ShareSpaceDialog::class.java).dismiss()
        header.findViewById<View>(R.id.iv_share_inner).scrolledTo().tap()
        dialog(page, ShareCardDialog::class.java)
    }

    /** The space's scheme from a public space: a user who lets public spaces in opens on their space. */
    @Test
    fun fromPublicOpensTheUsersSpace() {
        val (owner, _) = JobEnv.registeredUser("广场外的小屋")
        val (visitor, token) = JobEnv.registeredUser("访客的空间")
        JobEnv.logIn(visitor, token)
        val page = open("/app/jump/from_public?userId=${owner.id}")
        assertTrue(page is DorsaRenActivity)
        JobEnv.waitFor("the space's title") { "广场外的小屋" in JobEnv.visibleTexts(page) }
    }

    /** The punishment screen of the admin's report sheet row, for the user given, once it shows the current state. */
    private fun punishmentOf(target: ApiServer.User): FragmentActivity {
        val (admin, token) = JobEnv.registeredUser("管理员的空间")
        synchronized(server) { admin.profile.addProperty("role", ADMIN_ROLE) }
        JobEnv.logIn(admin, token)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Routers.toPunishment(host, target.id)
        val page = JobEnv.next(host) as FragmentActivity
        JobEnv.waitFor("the current state") { "该用户当前没有处罚" in JobEnv.visibleTexts(page) }
        return page
    }

    /** An admin punishes a user (disabled for 3 days); the server keeps it and the screen closes. */
    @Test
    fun adminPunishesAUser() {
        val target = JobEnv.registeredUser("被处罚的空间").first
        val page = punishmentOf(target)
        page.findViewById<RadioButton>(R.id.rb_disable).tap()
        page.findViewById<RadioButton>(R.id.rb_3_day).scrolledTo().tap()
        page.findViewById<View>(R.id.sb_confirm).scrolledTo().tap()
        JobEnv.waitFor("the punishment set") { synchronized(server) { server.people.punishments[1 to target.id] } != null }
        val set = synchronized(server) { server.people.punishments[1 to target.id]!! }
        assertEquals(listOf(1, 2), listOf(set["dealType"].asInt, set["periodType"].asInt))
        JobEnv.waitFor("the screen closed") { page.isFinishing }
    }

    /** The punishment's check: no punishment is sent before a deal type is chosen. */
    @Test
    fun punishmentWithoutDealTypeIsNotSent() {
        val target = JobEnv.registeredUser("没选处罚的空间").first
        val page = punishmentOf(target)
        page.findViewById<View>(R.id.sb_confirm).scrolledTo().tap()
        assertEquals(page.getString(R.string.please_select_deal_type), ShadowToast.getTextOfLatestToast())
        JobEnv.waitFor("the request it would send", stepMs = 100) { true }
        assertNull(synchronized(server) { server.people.punishments[1 to target.id] })
        assertFalse(page.isFinishing)
    }

    /** The alias dialog's avatar: a gallery picture, cropped and uploaded; confirmed, the server keeps it as the alias's avatar. */
    @Test
    fun aliasAvatarIsPickedCroppedAndUploaded() {
        val (spaceId, visitor) = publicSpace("换头像的广场")
        val role = aliasDialog(spaceId, "换头像的广场")
        val page = role.requireActivity()
        shadowOf(page.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The picker's fast-tap guard keeps its last tap in a static field, from an earlier test's clock: cleared, as on a
        // fresh start, and the clock (which starts again each test) past its 600 ms, as a user takes a moment to tap.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        while (shadowOf(page).nextStartedActivity != null) Unit
        role.requireView().findViewById<View>(R.id.iv_avatar).tap()
        JobEnv.waitFor("the picture picker") { shadowOf(page).nextStartedActivity?.component?.className == PictureSelectorSupporterActivity::class.java.name }
        // Robolectric has no gallery: the user's choice is a picture file, handed back as the picker does.
        val picked = File(page.cacheDir, "role.png").also { ImageIO.write(BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB), "png", it) }
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(LocalMedia.generateLocalMedia(page, picked.absolutePath)))
        // The crop screen (uCrop's stand-in) cuts the picture and answers the dialog.
        var crop: Activity? = null
        JobEnv.waitFor("the crop screen", stepMs = 100) { crop = JobEnv.next(page); crop != null }
        JobEnv.waitFor("the crop", stepMs = 100) { crop!!.isFinishing }
        val before = synchronized(server) { server.uploads.keys.toSet() }
        shadowOf(page).receiveResult(crop!!.intent, shadowOf(crop!!).resultCode, shadowOf(crop!!).resultIntent)
        var uploaded: String? = null
        JobEnv.waitFor("the upload", stepMs = 100) { uploaded = synchronized(server) { server.uploads.keys.firstOrNull { it !in before } }; uploaded != null }
        val settled = System.currentTimeMillis() + 2000
        JobEnv.waitFor("the upload's answer", stepMs = 100) { System.currentTimeMillis() > settled }
        role.requireView().findViewById<View>(R.id.tv_btn_sure).tap()
        JobEnv.waitFor("the alias kept with the upload") {
            synchronized(server) { server.publicSpace.aliases[visitor.id to spaceId] }?.get("avatar")?.asString
                ?.let { uploaded!!.endsWith(it.substringAfterLast('/')) } == true
        }
    }
}
