package stub.server

import app.home.viewmodel.HomeViewModel
import com.valtemex.melody.utils.ui.detail.AiInputDownloadManager
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.comment.voice.VoiceRecorderFragment
import app.picker.grid.EmojiPanelFragment
import app.picker.grid.MoodGridFragment
import app.picker.grid.GifGridFragment
import com.valtemex.melody.utils.KVPrefs
import app.scheme.SchemeRouter
import com.valtemex.melody.utils.media.voice.VoiceRecorder
import app.share.space.TimingReceiveDialog
import app.timing.ui.TimingFragment
import com.valtemex.melody.im.em.EmHelper
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.ui.user.timing.TimingActivity
import java.io.File
import java.net.URL
import java.net.URLEncoder
import app.share.space.ParseWebCardDialog
import app.comment.input.MeSpaceAiFragment
import app.comment.input.BelvaNiaAiFragment
import com.valtemex.melody.ui.dorsaren.DorsaRenActivity
import app.space.choose.SpaceChooseFragment
import app.ui.dialog.ai.AiSendPermissionDialog
import app.ui.dialog2.ConfirmDialog
import app.vip.payment.BonusFragment
import com.pelroza.space.wxapi.WXPayEntryActivity
import com.valtemex.melody.ui.bonus.BonusActivity
import org.robolectric.RuntimeEnvironment
import android.webkit.WebView
import com.valtemex.melody.ui.home.spaces.SpaceChooseActivity
import com.valtemex.melody.ui.web.CommonWebActivity
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.weiget.ui.detail.InputWebCardView
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Locale
import app.comment.input.SzoneMeFragment
import app.api.IntentKeys
import app.ui.dialog.VipBaseTipsDialog
import com.luck.picture.lib.basic.PictureCommonFragment
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.entity.LocalMedia
import com.valtemex.melody.ui.user.member.VipMemberActivity
import com.valtemex.melody.ui.web.pictureview.MultiPictureWatcherActivity
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.SpacePostBody
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.utils.extension.dataConvert
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import app.ui.dialog2.UserAtChooseDialog
import com.google.gson.JsonObject
import com.valtemex.melody.api.restapi.requestbody.UserIdBody
import com.valtemex.melody.api.restapi.model.FFBean
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.awt.Color
import java.awt.image.BufferedImage
import javax.imageio.IIOImage
import javax.imageio.ImageIO

/** Writing and sending posts from the own space (the composer) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ComposerJobTest {

    private val server = JobEnv.server

    @Before
    fun online() = JobEnv.online()

    /** A logged-in user on home with the own space shown; answers the space page and the space's id. */
    private fun ownSpace(title: String, prepare: (ApiServer.User) -> Unit = {}): Pair<SzoneMeFragment, Long> {
        val (user, token) = JobEnv.registeredUser(title)
        synchronized(server) { prepare(user) }
        JobEnv.logIn(user, token)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JobEnv.waitFor("the own space", stepMs = 50) { title in JobEnv.visibleTexts(home) }
        return home.getSpaceFragment()!! to user.profile.get("spaceId").asLong
    }

    /** The input bar's add button, then the text typed into the input. */
    private fun write(page: SzoneMeFragment, text: String) {
        page.requireView().findViewById<View>(R.id.iv_add).tap()
        page.requireView().findViewById<EditText>(R.id.eet_comment).setText(text)
    }

    private fun send(page: SzoneMeFragment) = page.requireView().findViewById<View>(R.id.tv_send).tap()

    /** The clock button's time picker, with its day wheel turned by days, then confirmed. */
    private fun pickTime(page: SzoneMeFragment, days: Int) {
        page.requireView().findViewById<View>(R.id.fl_btn_timing).tap()
        JobEnv.waitFor("the time picker") { page.getTimePicker()?.dialog?.isShowing == true }
        val root = page.getTimePicker()!!.dialog!!.window!!.decorView as ViewGroup
        val day = views(root).filterIsInstance<NumberPicker>()[2]
        // What the wheel does when it stops on a value it was turned to.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(day, day.value + days, true)
        views(root).filterIsInstance<TextView>().first { it.text.toString() == page.getString(R.string.confirm) }.tap()
        JobEnv.waitFor("the picker closed") { page.getTimePicker()?.dialog?.isShowing != true }
    }

    /** A small animated picture (two frames) in the app's cache, as a user's gallery holds it. */
    private fun gif(page: SzoneMeFragment): File {
        val file = File(page.requireActivity().cacheDir, "wave.gif")
        val writer = ImageIO.getImageWritersByFormatName("gif").next()
        ImageIO.createImageOutputStream(file).use { out ->
            writer.output = out
            writer.prepareWriteSequence(null)
            listOf(Color.RED, Color.BLUE).forEach { color ->
                val frame = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
                frame.createGraphics().apply { this.color = color; fillRect(0, 0, 40, 30); dispose() }
                writer.writeToSequence(IIOImage(frame, null, null), null)
            }
            writer.endWriteSequence()
        }
        return file
    }

    /** The first post stored in the space, as its composer's body. */
    private fun stored(spaceId: Long): SendPostMessageBody =
        SendPostMessageBody.handleContent(server.posts[spaceId]!!.single().get("content").asString)

    /** An input bar button's panel, then the item at position in the list of the fragment the panel holds. */
    private inline fun <reified T : androidx.fragment.app.Fragment> tapInPanel(page: SzoneMeFragment, button: Int, list: Int, position: Int) {
        page.requireView().findViewById<View>(button).tap()
        val items = page.childFragmentManager.fragments.filterIsInstance<T>().single().requireView().findViewById<RecyclerView>(list)
        // Until the items come, position 0 may hold the list's hidden empty view.
        JobEnv.waitFor("the panel's items", stepMs = 50) { items.findViewHolderForAdapterPosition(position)?.itemView?.isShown == true }
        items.findViewHolderForAdapterPosition(position)!!.itemView.tap()
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun api() = RequestManager.getInstance().apiService

    @Test
    fun textPostIsSentAndShowsAtTopOfOwnSpace() {
        val (page, spaceId) = ownSpace("写字的地方")
        write(page, "今天的第一条")
        assertTrue(page.requireView().findViewById<View>(R.id.eet_comment).isShown)
        send(page)
        JobEnv.waitFor("the post in the list", stepMs = 50) {
            page.getPostListFragment()?.listAdapter?.getData()?.firstOrNull()?.let {
                SendPostMessageBody.handleContent(it.content)?.text == "今天的第一条"
            } == true
        }
        val listed = runBlocking {
            api().getTopicList(SpacePostBody(spaceId, 1, 1, 0L, 0, 0L)).dataConvert()
        }.result!!.posts!!
        assertEquals(listOf("今天的第一条"), listed.map { SendPostMessageBody.handleContent(it.content).text })
        assertEquals("", page.requireView().findViewById<EditText>(R.id.eet_comment).text.toString())
    }

    @Test
    fun emptyInputIsNotSent() {
        val (page, spaceId) = ownSpace("空白的地方")
        write(page, "   ")
        // The app disables the send button while the input is blank: a user cannot send, and nothing is sent.
        assertFalse(page.requireView().findViewById<View>(R.id.tv_send).isEnabled)
        assertTrue(server.posts[spaceId].isNullOrEmpty())
    }

    /** A picture of this size in the app's cache, as a user's gallery holds it. */
    private fun picture(page: SzoneMeFragment, name: String, width: Int, height: Int): File =
        File(page.requireActivity().cacheDir, name).apply {
            outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }

    @Test
    fun picturesShowAsThumbnailsAndThoseLeftAreUploadedAndServedBack() {
        val (page, spaceId) = ownSpace("有图的地方")
        write(page, "看这片海")
        val (sea, sky, sand) = listOf(64 to 48, 48 to 64, 32 to 32).map { (w, h) -> picture(page, "sea-$w-$h.png", w, h) }
        assertEquals(4, JobEnv.pick(page, sea, sky).maxSelectNum) // without the picture9 privilege
        val list = views(page.requireView().findViewById(R.id.fl_edit_media)).filterIsInstance<RecyclerView>().single()
        fun cell(position: Int, id: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
        // Two thumbnails, each with its X, then the add cell.
        JobEnv.waitFor("the thumbnails", stepMs = 50) { list.adapter?.itemCount == 3 && list.findViewHolderForAdapterPosition(2) != null }
        assertEquals(listOf(true, true, false), (0..2).map { cell(it, R.id.iv_close).isShown })
        cell(1, R.id.iv_img_content).tap()
        val viewer = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(MultiPictureWatcherActivity::class.java.name to 1, viewer.component!!.className to viewer.getIntExtra(IntentKeys.picPos, -1))
        // X takes the second one out; the add cell picks the rest (three more at most).
        cell(1, R.id.iv_close).tap()
        JobEnv.waitFor("one thumbnail and the add cell", stepMs = 50) { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(3, JobEnv.pick(page, sand, opener = cell(1, R.id.iv_img_content)).maxSelectNum)
        JobEnv.waitFor("two thumbnails again", stepMs = 50) { list.adapter?.itemCount == 3 }
        send(page)
        JobEnv.waitFor("the post with its pictures", 30000, 50) { !server.posts[spaceId].isNullOrEmpty() }
        val body = stored(spaceId)
        assertEquals("看这片海" to listOf(64 to 48, 32 to 32), body.text to body.images.map { it.width to it.height })
        body.images.map { URL(it.url).readBytes() }.forEach { served ->
            assertTrue(served.isNotEmpty() && server.uploads.values.any { it.contentEquals(served) })
        }
    }

    /**
     * Without the 9-picture privilege a fifth picture ticked in the picker, or the picture button with four picked, shows
     * the member tip; its confirm opens the member page (leaving the picker first).
     */
    @Test
    fun pictureLimitOffersTheMemberPage() {
        val (page, _) = ownSpace("五张图的地方")
        write(page, "五张海")
        val pictures = (1..5).map { picture(page, "five-$it.png", 40, 30) }
        val picker = JobEnv.next(JobEnv.openPicker(page)) as PictureSelectorSupporterActivity
        val grid = picker.supportFragmentManager.fragments.filterIsInstance<PictureCommonFragment>().first()
        // Robolectric has no gallery: the pictures the user ticks are handed to the picker's grid as its taps do.
        pictures.forEach { grid.confirmSelect(LocalMedia.generateLocalMedia(picker, it.absolutePath), false) }
        confirmMemberTip(picker)
        assertTrue(picker.isFinishing)
        assertEquals(VipMemberActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        JobEnv.pick(page, *pictures.take(4).toTypedArray())
        page.requireView().findViewById<View>(R.id.iv_btn_pic).tap()
        confirmMemberTip(page.requireActivity())
        assertEquals(VipMemberActivity::class.java.name, shadowOf(page.requireActivity()).nextStartedActivity.component!!.className)
        // A picture taken out by its X, one tap on 图片 opens the picker.
        val list = views(page.requireView().findViewById(R.id.fl_edit_media)).filterIsInstance<RecyclerView>().single()
        JobEnv.waitFor("the thumbnails", stepMs = 50) { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_close).tap()
        JobEnv.openPicker(page)
    }

    /** The member tip shown over this screen, confirmed. */
    private fun confirmMemberTip(screen: androidx.fragment.app.FragmentActivity) {
        var tip: VipBaseTipsDialog? = null
        JobEnv.waitFor("the member tip", stepMs = 50) {
            tip = JobEnv.dialogs(screen.supportFragmentManager.fragments).filterIsInstance<VipBaseTipsDialog>().firstOrNull()
            tip?.view?.isShown == true
        }
        tip!!.requireView().findViewById<View>(R.id.tv_confirm).tap()
    }

    @Test
    fun voicePostIsRecordedUploadedAndListed() {
        val (page, spaceId) = ownSpace("有声音的地方")
        page.requireView().findViewById<View>(R.id.iv_add).tap()
        page.requireView().findViewById<View>(R.id.iv_btn_voice).tap()
        val recorder = page.childFragmentManager.fragments.filterIsInstance<VoiceRecorderFragment>().single()
        assertTrue(recorder.requireView().isShown)
        // Pressed and let go before the microphone is allowed: the app asks for it, and nothing was recorded (no 录音时间太短).
        val press = recorder.requireView().findViewById<View>(R.id.tv_press)
        JobEnv.tappable(press)
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        press.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1f, 1f, 0))
        var ask: ConfirmDialog? = null
        JobEnv.waitFor("the microphone asked for", stepMs = 50) {
            ask = recorder.childFragmentManager.fragments.filterIsInstance<ConfirmDialog>().firstOrNull()
            ask?.dialog?.isShowing == true
        }
        val tooShort = page.getString(R.string.record_time_too_short)
        assertFalse("$tooShort shown", tooShort in JobEnv.visibleTexts(page.requireActivity()))
        ask!!.requireView().findViewById<View>(R.id.tv_cancel).tap()
        val replay = JobEnv.recordClip(recorder)
        // Replayed before it is sent: a tap plays the clip (its label turns to 暂停), a second one pauses it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VoiceRecorder.recordFile.absolutePath), ShadowMediaPlayer.MediaInfo(3000, 0))
        val label = replay.requireView().findViewById<TextView>(R.id.tv_pause)
        assertEquals(page.getString(R.string.play), label.text.toString())
        for (shown in listOf(R.string.pause, R.string.play)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            replay.requireView().findViewById<View>(R.id.ll_pause).tap()
            assertEquals(page.getString(shown), label.text.toString())
        }
        replay.requireView().findViewById<View>(R.id.ll_send).tap()
        JobEnv.waitFor("the voice post", 30000, 50) { !server.posts[spaceId].isNullOrEmpty() }
        val audio = SendPostMessageBody.handleContent(server.posts[spaceId]!!.single().get("content").asString).audios.single()
        assertTrue(audio.duration >= 1000)
        assertTrue(URL(audio.url).readBytes().contentEquals(VoiceRecorder.recordFile.readBytes()))
        JobEnv.waitFor("the post in the list", stepMs = 50) {
            page.getPostListFragment()?.listAdapter?.getData()?.firstOrNull()?.content?.contains(audio.url) == true
        }
    }

    @Test
    fun followedUserIsMentionedInThePost() {
        val (friend, _) = JobEnv.registeredUser(null)
        val (other, _) = JobEnv.registeredUser(null)
        synchronized(server) { other.profile.addProperty("nickname", "另一位朋友") }
        val (page, spaceId) = ownSpace("提到朋友的地方")
        runBlocking { listOf(friend, other).forEach { assertTrue(api().follow(UserIdBody(it.id)).dataConvert().isSuccess) } }
        val name = friend.profile.get("nickname").asString
        write(page, "你好")
        val edit = page.requireView().findViewById<EditText>(R.id.eet_comment)
        shadowOf(Looper.getMainLooper()).idle()
        edit.text.append("@")
        val dialog = page.childFragmentManager.fragments.filterIsInstance<UserAtChooseDialog>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv)
        fun listed() = dialog.adapter.data.filterIsInstance<FFBean>().map { it.nickname }
        JobEnv.waitFor("both followed users", stepMs = 50) { listed().containsAll(listOf(name, "另一位朋友")) }
        // The search box narrows the list to the friend typed.
        dialog.requireView().findViewById<EditText>(R.id.et_input).setText(name)
        JobEnv.waitFor("the list narrowed to the friend", stepMs = 50) {
            listed() == listOf(name) && list.findViewHolderForAdapterPosition(0)?.let { name in JobEnv.texts(it.itemView) } == true
        }
        list.findViewHolderForAdapterPosition(0)!!.itemView.tap()
        assertEquals("你好@$name", edit.text.toString())
        send(page)
        JobEnv.waitFor("the post", stepMs = 50) { !server.posts[spaceId].isNullOrEmpty() }
        assertEquals(listOf(friend.id to name), stored(spaceId).atUsers.map { it.id to it.nickname })
    }

    /**
     * A post left half written with a mention (the friend's name also at its start): the input closed, the app's draft
     * keeps it; home opened anew (the user back later) shows the draft, and its mention goes out with the post.
     */
    @Test
    fun mentionKeptInTheDraftIsSentWithThePost() {
        val (friend, _) = JobEnv.registeredUser(null)
        val (page, spaceId) = ownSpace("草稿里的朋友")
        runBlocking { assertTrue(api().follow(UserIdBody(friend.id)).dataConvert().isSuccess) }
        val name = friend.profile.get("nickname").asString
        write(page, "${name}说得对")
        shadowOf(Looper.getMainLooper()).idle()
        page.requireView().findViewById<EditText>(R.id.eet_comment).text.append("@")
        val dialog = page.childFragmentManager.fragments.filterIsInstance<UserAtChooseDialog>().single()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv)
        JobEnv.waitFor("the friend listed", stepMs = 50) {
            dialog.adapter.data.filterIsInstance<FFBean>().map { it.nickname } == listOf(name) &&
                list.findViewHolderForAdapterPosition(0)?.let { name in JobEnv.texts(it.itemView) } == true
        }
        list.findViewHolderForAdapterPosition(0)!!.itemView.tap()
        // The user closes the input and leaves; a while later, back in the app, home is opened anew.
        page.requireActivity().onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JobEnv.waitFor("the own space", stepMs = 50) { "草稿里的朋友" in JobEnv.visibleTexts(home) }
        val again = home.getSpaceFragment()!!
        val input = again.requireView().findViewById<EditText>(R.id.eet_comment)
        JobEnv.waitFor("the draft", stepMs = 50) { input.text.toString() == "${name}说得对@$name" }
        again.requireView().findViewById<View>(R.id.iv_add).tap()
        send(again)
        JobEnv.waitFor("the post", stepMs = 50) { !server.posts[spaceId].isNullOrEmpty() }
        assertEquals(listOf(friend.id to name), stored(spaceId).atUsers.orEmpty().map { it.id to it.nickname })
    }

    @Test
    fun linkInTheInputBecomesThePostsCard() {
        val (page, spaceId) = ownSpace("贴链接的地方")
        // A link of its own each run: the same link is offered once (a rerun after a failure would not see the card).
        val link = System.getProperty("api.base.url") + "web/page?n=${System.nanoTime()}&title=" + URLEncoder.encode("海边的小站", "UTF-8")
        write(page, "推荐一个网页 $link")
        var card: ParseWebCardDialog? = null
        JobEnv.waitFor("the link card", stepMs = 50) {
            card = page.childFragmentManager.fragments.filterIsInstance<ParseWebCardDialog>().firstOrNull()
            card?.view?.isShown == true
        }
        assertEquals(link, card!!.requireView().findViewById<TextView>(R.id.tv_url).text.toString())
        card!!.requireView().findViewById<View>(R.id.sb_collect).tap()
        JobEnv.waitFor("the page read", stepMs = 50) { page.getWebData()?.title == "海边的小站" }
        send(page)
        JobEnv.waitFor("the post", stepMs = 50) { !server.posts[spaceId].isNullOrEmpty() }
        val stored = stored(spaceId).link
        assertEquals("海边的小站" to link, stored.title to stored.url)
        assertTrue(URL(stored.icon).readBytes().isNotEmpty())
        JobEnv.waitFor("the card in the list", stepMs = 50) {
            views(page.requireView()).filterIsInstance<InputWebCardView>().any { it.isShown && "海边的小站" in JobEnv.texts(it) }
        }
    }

    /** "@" typed in the input, then the AI assistant 小智 (1 AI point an answer) chosen on the picker's AI tab. */
    private fun mentionAssistant(page: SzoneMeFragment) {
        shadowOf(Looper.getMainLooper()).idle()
        page.requireView().findViewById<EditText>(R.id.eet_comment).text.append("@")
        val dialog = page.childFragmentManager.fragments.filterIsInstance<UserAtChooseDialog>().single()
        // The first tab's list lands before the tap: a later answer would replace the assistants' list.
        JobEnv.waitFor("the tabs and the first tab's list", stepMs = 50) {
            "AI助手" in JobEnv.texts(dialog.requireView()) &&
                (dialog.adapter.emptyViewLayout.visibility == View.VISIBLE || dialog.adapter.data.isNotEmpty())
        }
        views(dialog.requireView()).first { it is TextView && it.text.toString() == "AI助手" }.tap()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv)
        JobEnv.waitFor("the assistants", stepMs = 50) {
            list.findViewHolderForAdapterPosition(0)?.let { "消耗1AI点数" in JobEnv.texts(it.itemView) } == true
        }
        list.findViewHolderForAdapterPosition(0)!!.itemView.tap()
    }

    @Test
    fun aiAssistantMentionedInAPostAnswersWithTheWritersPoints() {
        val (page, spaceId) = ownSpace("问AI的地方") { it.profile.addProperty("aiPoint", 3) }
        val writer = server.users.single { it.profile["spaceId"]?.asLong == spaceId }
        write(page, "今天吃什么")
        mentionAssistant(page)
        send(page)
        JobEnv.waitFor("the post", stepMs = 50) { !server.posts[spaceId].isNullOrEmpty() }
        assertEquals(listOf("小智"), stored(spaceId).atUsers.map { it.nickname })
        assertEquals(2, synchronized(server) { writer.profile["aiPoint"].asInt })
        JobEnv.waitFor("the assistant's answer in the space", stepMs = 50) {
            page.getPostListFragment()?.listAdapter?.getData()?.firstOrNull()?.comments?.any {
                it.user?.nickname == "小智" && "今天吃什么" in it.content
            } == true
        }
    }

    /** The dialog that asks a user short of AI points first (看广告 / 直接购买 / 关闭), once the send button was tapped. */
    private fun askedForPoints(page: SzoneMeFragment): AiSendPermissionDialog {
        // A user takes a moment: the send button takes no second tap within its guard time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        send(page)
        var dialog: AiSendPermissionDialog? = null
        JobEnv.waitFor("the send permission dialog", stepMs = 50) {
            dialog = page.childFragmentManager.fragments.filterIsInstance<AiSendPermissionDialog>().firstOrNull { it.dialog?.isShowing == true }
            dialog != null
        }
        return dialog!!
    }

    /**
     * An AI @-ed by a user without the points its answer costs: the send asks first; 关闭 goes back to what is written,
     * and 直接购买 opens the AI point shop, where the points bought (the order paid) let the post go out and be answered.
     */
    @Test
    fun aiMentionedWithTooFewPointsAsksFirstAndGoesOutOnceBought() {
        val (page, spaceId) = ownSpace("点数不够的地方")
        val writer = server.users.single { it.profile["spaceId"]?.asLong == spaceId }
        MainApplication.requireInstance().initSdk()
        write(page, "明天穿什么")
        mentionAssistant(page)
        askedForPoints(page).requireView().findViewById<View>(R.id.iv_close).tap()
        JobEnv.waitFor("back in the input", stepMs = 50) { page.childFragmentManager.fragments.none { it is AiSendPermissionDialog } }
        assertEquals("明天穿什么@小智", page.requireView().findViewById<EditText>(R.id.eet_comment).text.toString())
        assertTrue(page.requireView().findViewById<View>(R.id.eet_comment).isShown)
        assertTrue(server.posts[spaceId].isNullOrEmpty())
        val ask = askedForPoints(page)
        // What the app started before and nobody opened is not this tap's.
        while (shadowOf(page.requireActivity()).nextStartedActivity != null) Unit
        ask.requireView().findViewById<View>(R.id.tv_buy_direct).tap()
        val shop = JobEnv.next(page.requireActivity()) as BonusActivity
        val bonus = shop.supportFragmentManager.fragments.filterIsInstance<BonusFragment>().single()
        JobEnv.waitFor("the points and the packs", stepMs = 100) {
            bonus.view?.findViewById<TextView>(R.id.tv_bonus)?.text.toString() == "0" &&
                (bonus.view?.findViewById<RecyclerView>(R.id.rv_bonus)?.adapter?.itemCount ?: 0) > 0
        }
        bonus.requireView().findViewById<View>(R.id.ll_pay).tap()
        var answer: android.content.Intent? = null
        JobEnv.waitFor("WeChat's answer", stepMs = 100) {
            answer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == WXPayEntryActivity::class.java.name }
            answer != null
        }
        server.markPaid(server.lastOrderOf(writer)!!.id)
        Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup()
        JobEnv.waitFor("the points bought", stepMs = 100) { bonus.requireView().findViewById<TextView>(R.id.tv_bonus).text.toString() == "100" }
        bonus.requireView().findViewById<View>(R.id.iv_back).tap()
        // Back from the shop, the composer (closed on the way there) opens again on what was written.
        page.requireView().findViewById<View>(R.id.iv_add).tap()
        assertEquals("明天穿什么@小智", page.requireView().findViewById<EditText>(R.id.eet_comment).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        send(page)
        JobEnv.waitFor("the post", stepMs = 50) { !server.posts[spaceId].isNullOrEmpty() }
        assertEquals(listOf("小智"), stored(spaceId).atUsers.map { it.nickname })
        assertEquals(99, synchronized(server) { writer.profile["aiPoint"].asInt })
    }

    @Test
    fun aiSpaceChosenInTheUserCentreShowsTheSpaceAiWhoseAdEndsInTheAdFailedMessage() {
        val (user, token) = JobEnv.registeredUser("平常的地方")
        // The operators made the user's second space an AI space (mode 3) with its entry.
        val aiId = synchronized(server) {
            server.ids.incrementAndGet().also { id ->
                server.spaces[id] = server.spaces.getValue(user.profile["spaceId"].asLong).deepCopy().apply {
                    addProperty("id", id)
                    addProperty("title", "AI小屋")
                    addProperty("mode", 3)
                    add("aiConfig", JsonObject().apply {
                        addProperty("hint", "问问小屋AI")
                        addProperty("scheme", "sloth://com.pelroza.space/app/h5?url=" +
                            URLEncoder.encode(System.getProperty("api.base.url") + "ai/page?spaceId=$id", "UTF-8"))
                    })
                }
            }
        }
        JobEnv.logIn(user, token)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JobEnv.waitFor("the own space", stepMs = 50) { "平常的地方" in JobEnv.visibleTexts(home) }
        SchemeRouter.handleScheme(home, Uri.parse("sloth://com.pelroza.space/app/user-center"), "test")
        JobEnv.waitFor("the user centre", 20000, 50) { shadowOf(home).peekNextStartedActivity() != null }
        val centre = JobEnv.next(home) as SpaceChooseActivity
        val choose = centre.supportFragmentManager.findFragmentById(R.id.content) as SpaceChooseFragment
        val rv = choose.requireView().findViewById<RecyclerView>(R.id.rv)
        JobEnv.waitFor("both spaces listed", 20000, 50) { choose.adapter?.data?.size == 2 }
        val row = choose.adapter!!.data.indexOfFirst { it.id == aiId }
        rv.scrollToPosition(row)
        JobEnv.waitFor("the AI space's row", 20000, 50) { rv.findViewHolderForAdapterPosition(row) != null }
        rv.findViewHolderForAdapterPosition(row)!!.itemView.tap()
        JobEnv.waitFor("the space AI on home", 20000, 50) {
            (home.getSpaceFragment() as? MeSpaceAiFragment)?.view?.findViewById<TextView>(R.id.tv_ai_play)?.text == "问问小屋AI"
        }
        home.getSpaceFragment()!!.requireView().findViewById<View>(R.id.tv_ai_play).tap()
        val web = JobEnv.next(home) as CommonWebActivity
        val webView = web.findViewById<WebView>(R.id.webView)
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("ai/page?spaceId=$aiId"))
        // What the AI page's script calls when the question needs points the user lacks (no scripts run here).
        val bridge = shadowOf(webView).getJavascriptInterface("android") as WebInterfaceUtil.CommonJsInterface
        permissionDialog(web, true).requireView().findViewById<View>(R.id.tv_watch_ad).tap()
        JobEnv.waitFor("the ad failed message") { ShadowToast.getTextOfLatestToast() == web.getString(R.string.ad_play_fail) }
        // An answer the page got lands in the space, and its script has the app show it (refreshSpace).
        synchronized(server) { server.posts[aiId] = mutableListOf(server.newPost(user, "{\"text\":\"小屋AI的回答\"}", System.currentTimeMillis())) }
        bridge.refreshSpace(aiId.toString())
        JobEnv.waitFor("the answer on home's AI page", stepMs = 50) {
            home.getSpaceFragment()?.getPostListFragment()?.listAdapter?.getData()?.any { it.content?.contains("小屋AI的回答") == true } == true
        }
    }

    /** The AI input page the operators published is checked for once at the program's start and downloaded. */
    @Test
    fun aiInputPageIsDownloadedAtTheStart() {
        val version = KVPrefs.getInt("KEY_AI_INPUT_DIALOG_VERSION", 0) + 1
        synchronized(server) {
            server.ai.inputVersion = version
            server.ai.inputHtml = "<html><body>想问AI什么？</body></html>"
        }
        HomeViewModel.aiInputChecked = false // a new start of the program
        JobEnv.downloaderService()
        try {
            ownSpace("AI输入页")
            JobEnv.waitFor("the page downloaded", stepMs = 50) { KVPrefs.getInt("KEY_AI_INPUT_DIALOG_VERSION", 0) == version }
            val file = AiInputDownloadManager().getDownloadedFile(KVPrefs.getString("KEY_AI_INPUT_DIALOG_URL", ""))
            assertEquals("<html><body>想问AI什么？</body></html>", file.readText())
        } finally {
            synchronized(server) { server.ai.inputVersion = 0 }
            JobEnv.endDownloader()
        }
    }

    /** The AI page's send permission dialog, as the page's script asks for it (no scripts run here): [ad] if ads are left today. */
    private fun permissionDialog(web: CommonWebActivity, ad: Boolean): AiSendPermissionDialog {
        (shadowOf(web.findViewById<WebView>(R.id.webView)).getJavascriptInterface("android") as WebInterfaceUtil.CommonJsInterface).rewardOrBuyDialog(ad)
        var dialog: AiSendPermissionDialog? = null
        JobEnv.waitFor("the send permission dialog", stepMs = 50) {
            dialog = web.supportFragmentManager.fragments.filterIsInstance<AiSendPermissionDialog>().firstOrNull()
            dialog?.view != null
        }
        return dialog!!
    }

    /** With no ads left today the dialog's ad button plays none and only says so. */
    @Test
    fun aiPagesAdButtonWithNoAdsLeftOnlySaysSo() {
        val (user, token) = JobEnv.registeredUser("看完广告的地方")
        JobEnv.logIn(user, token)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val spaceId = user.profile["spaceId"].asLong
        synchronized(server) { server.spaces.getValue(spaceId).addProperty("mode", 3) } // an AI space, as the operators made it
        val page = System.getProperty("api.base.url") + "ai/page?spaceId=$spaceId"
        SchemeRouter.handleScheme(host, Uri.parse("sloth://com.pelroza.space/app/h5?url=" + URLEncoder.encode(page, "UTF-8")), "test")
        val web = JobEnv.next(host) as CommonWebActivity
        permissionDialog(web, false).requireView().findViewById<View>(R.id.tv_watch_ad).tap()
        JobEnv.waitFor("the no ads message") { ShadowToast.getTextOfLatestToast() == web.getString(R.string.empty_ad_chance) }
    }

    /**
     * A visitor opens another user's AI space (a public space in AI mode) and asks its AI on the space's AI page, with the
     * AI points it costs: the answer comes back into the space's page.
     */
    @Test
    fun questionAskedOnAPublicAiSpacesPageIsPaidAndAnsweredInTheSpace() {
        val (owner, _) = JobEnv.registeredUser("树洞")
        val spaceId = owner.profile["spaceId"].asLong
        val (user, token) = JobEnv.registeredUser("提问的人")
        synchronized(server) {
            // The operators made the owner's space an AI space (mode 3) with its entry; the visitor has one AI point.
            server.spaces.getValue(spaceId).apply {
                addProperty("mode", 3)
                add("aiConfig", JsonObject().apply {
                    addProperty("hint", "问问树洞AI")
                    addProperty("scheme", "sloth://com.pelroza.space/app/h5?url=" +
                        URLEncoder.encode(System.getProperty("api.base.url") + "ai/page?spaceId=$spaceId", "UTF-8"))
                })
            }
            user.profile.addProperty("aiPoint", 1)
        }
        JobEnv.logIn(user, token)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SchemeRouter.handleScheme(host, Uri.parse("sloth://com.pelroza.space/app/space?spaceId=$spaceId"), "test")
        var space: Activity? = null
        JobEnv.waitFor("the space's page") { space = JobEnv.next(host); space != null }
        val page = (space as DorsaRenActivity).supportFragmentManager.fragments.filterIsInstance<BelvaNiaAiFragment>().single()
        val entry = page.requireView().findViewById<TextView>(R.id.tv_ai_play)
        JobEnv.waitFor("the AI entry", stepMs = 50) { entry.isShown && entry.text == "问问树洞AI" }
        entry.tap()
        val web = JobEnv.next(space!!) as CommonWebActivity
        val webView = web.findViewById<WebView>(R.id.webView)
        assertTrue(shadowOf(webView).lastLoadedUrl.endsWith("ai/page?spaceId=$spaceId"))
        // What the AI page's script does when the user asks (no scripts run here): it posts the question in the space to
        // the assistant with the user's token, as the composer sends a post (sendTopicMsg), then has the app refresh the space.
        val question = JsonObject().apply {
            addProperty("text", "@小智 今晚睡得着吗")
            add("atUsers", com.google.gson.JsonArray().apply { add(JsonObject().apply { addProperty("id", server.ai.assistants.first().user.id) }) })
        }
        val asked = URL(System.getProperty("api.base.url") + "space/post/create").openConnection() as java.net.HttpURLConnection
        asked.requestMethod = "POST"
        asked.doOutput = true
        asked.setRequestProperty("Authorization", token)
        asked.outputStream.use { out ->
            out.write(JsonObject().apply { addProperty("spaceId", spaceId); addProperty("content", question.toString()) }.toString().toByteArray())
        }
        assertEquals(0, com.google.gson.JsonParser.parseString(asked.inputStream.reader().readText()).asJsonObject["code"].asInt)
        (shadowOf(webView).getJavascriptInterface("android") as WebInterfaceUtil.CommonJsInterface).refreshSpace(spaceId.toString())
        JobEnv.waitFor("the answer in the space", stepMs = 50) {
            page.getPostListFragment()?.listAdapter?.getData()?.any { post ->
                post.comments?.any { it.user?.nickname == "小智" && "今晚睡得着吗" in it.content } == true
            } == true
        }
        assertEquals(0, synchronized(server) { user.profile["aiPoint"].asInt })
    }

    @Test
    fun gifIsRefusedBelowVip() {
        val (page, spaceId) = ownSpace("没有会员的动图")
        write(page, "会动的浪")
        JobEnv.pick(page, gif(page))
        send(page)
        JobEnv.waitFor("the member tip", 30000, 50) { ShadowToast.showedToast(page.getString(R.string.senior_vip_dynamic_gif)) }
        assertTrue(server.posts[spaceId].isNullOrEmpty())
    }

    @Test
    fun vipPostsAGif() {
        val (page, spaceId) = ownSpace("会员的动图") { user ->
            user.profile.add("vip", JsonObject().apply {
                addProperty("level", 1)
                addProperty("expired", false)
                addProperty("expireTime", System.currentTimeMillis() + 30 * 86_400_000L)
            })
        }
        write(page, "会动的浪")
        val file = gif(page)
        JobEnv.pick(page, file)
        send(page)
        JobEnv.waitFor("the post with its picture", 30000, 50) { !server.posts[spaceId].isNullOrEmpty() }
        val url = stored(spaceId).images.single().url
        assertTrue(url.endsWith(".gif"))
        assertTrue(URL(url).readBytes().contentEquals(file.readBytes()))
    }

    @Test
    fun videoPostIsUploadedAndListed() {
        val (page, spaceId) = ownSpace("有视频的地方")
        write(page, "海边的一段")
        val file = File(page.requireActivity().cacheDir, "sea.mp4")
        file.writeBytes(ByteArray(8192) { (it % 199).toByte() })
        // Robolectric decodes no video: the first frame its decoder would give is registered for the file.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(file.absolutePath), 0L, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        JobEnv.pick(page, file)
        send(page)
        JobEnv.waitFor("the video post", 30000, 50) { !server.posts[spaceId].isNullOrEmpty() }
        val video = stored(spaceId).videos.single()
        assertTrue(URL(video.url).readBytes().contentEquals(file.readBytes()))
        assertTrue(URL(video.thumb).readBytes().isNotEmpty())
        JobEnv.waitFor("the post in the list", stepMs = 50) {
            page.getPostListFragment()?.listAdapter?.getData()?.firstOrNull()?.content?.contains(video.url) == true
        }
    }

    @Test
    fun moodIsChosenAndSentWithThePost() {
        val (page, spaceId) = ownSpace("有心情的地方")
        write(page, "今天有点累")
        page.requireView().findViewById<View>(R.id.fl_btn_mood).tap()
        val grid = page.childFragmentManager.fragments.filterIsInstance<MoodGridFragment>().single()
        JobEnv.waitFor("the moods", stepMs = 50) { "疲惫" in JobEnv.visibleTexts(page.requireActivity()) }
        val mood = views(grid.requireView()).filterIsInstance<TextView>().first { it.text.toString() == "疲惫" }
        generateSequence(mood as View) { it.parent as? View }.first { it.parent is RecyclerView }.tap()
        // Before sending, the mood button reads the mood chosen, and the row above the input shows it.
        JobEnv.waitFor("the mood shown", stepMs = 50) {
            JobEnv.visibleTexts(page.requireView().findViewById<View>(R.id.fl_btn_mood)) == listOf("疲惫") &&
                JobEnv.visibleTexts(page.requireView().findViewById<View>(R.id.fl_mood)) == listOf("疲惫")
        }
        // The mood and 公开 read on the bar.
        listOf(R.id.iv_btn_mood, R.id.iv_btn_privacy).map { page.requireView().findViewById<View>(it).findViewById<TextView>(R.id.tv_mood_button) }
            .forEach { assertTrue("${it.text} reads at ${JobEnv.contrast(it)}:1", JobEnv.contrast(it) >= 4.5) }
        send(page)
        JobEnv.waitFor("the post with its mood", stepMs = 50) { !server.posts[spaceId].isNullOrEmpty() }
        val body = SendPostMessageBody.handleContent(server.posts[spaceId]!!.single().get("content").asString)
        assertEquals("今天有点累" to "疲惫", body.text to body.state.name)
    }

    /** A mood chosen in the opened input, then the keyboard closed as the user closes it (Back): its row goes too. */
    @Test
    fun closingTheKeyboardPutsAwayTheMoodRow() {
        val (page, _) = ownSpace("收起键盘的地方")
        write(page, "等会儿再写")
        tapInPanel<MoodGridFragment>(page, R.id.fl_btn_mood, R.id.rv, 0)
        val row = page.requireView().findViewById<View>(R.id.fl_mood)
        JobEnv.waitFor("the mood row", stepMs = 50) { JobEnv.visibleTexts(row) == listOf("开心") }
        page.requireActivity().onBackPressed()
        assertEquals(emptyList<String>(), JobEnv.visibleTexts(row))
    }

    @Test
    fun emojiIsWrittenIntoThePostAndKeptAsRecent() {
        val (page, spaceId) = ownSpace("有表情的地方")
        write(page, "早安")
        tapInPanel<EmojiPanelFragment>(page, R.id.iv_btn_emoji, R.id.rv_emoji, 1)
        val written = page.requireView().findViewById<EditText>(R.id.eet_comment).text.toString()
        assertTrue(written.length > "早安".length)
        assertTrue(KVPrefs.getString("KEY_RECENT_EMOJI", "[]") != "[]")
        send(page)
        JobEnv.waitFor("the post", stepMs = 50) { !server.posts[spaceId].isNullOrEmpty() }
        assertEquals(written, SendPostMessageBody.handleContent(server.posts[spaceId]!!.single().get("content").asString).text)
    }

    @Test
    fun timeLetterIsScheduledFromTheClockButton() {
        val (page, spaceId) = ownSpace("时光的地方")
        write(page, "写给后天的信")
        pickTime(page, 1)
        // The user takes a moment before tapping the add button again (taps on it less than 0.5 s apart count once).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        page.requireView().findViewById<View>(R.id.iv_add).tap()
        send(page)
        JobEnv.waitFor("the toast") { ShadowToast.getTextOfLatestToast() == page.getString(R.string.send_timing_post_success) }
        val letter = server.timingLetters.single { it.spaceId == spaceId }
        assertTrue(letter.effectiveTime >= System.currentTimeMillis() + 2 * SzoneMeFragment.ONE_DAY_MILLIS - 60_000)
        assertEquals("写给后天的信", SendPostMessageBody.handleContent(letter.content).text)
        assertTrue(server.posts[spaceId].isNullOrEmpty())
    }

    @Test
    fun timeLessThanADayAheadIsNotTaken() {
        val (page, _) = ownSpace("太早的信")
        write(page, "写给今天的信")
        pickTime(page, -1)
        assertTrue(page.getTimingValue() >= System.currentTimeMillis() + SzoneMeFragment.ONE_DAY_MILLIS - 60_000)
    }

    /** A letter the user wrote (through the app's API client), due the day after tomorrow; answers its space id. */
    private fun userWithLetter(title: String, text: String): Long {
        val (user, token) = JobEnv.registeredUser(title)
        JobEnv.logIn(user, token)
        val spaceId = user.profile.get("spaceId").asLong
        val content = SendPostMessageBody().apply { this.text = text; type = 1 }.toString()
        val sent = runBlocking {
            api().sendTimingTopicMsg(SendTopicBody(spaceId, content, System.currentTimeMillis() + 2 * SzoneMeFragment.ONE_DAY_MILLIS)).dataConvert()
        }
        assertTrue(sent.isSuccess)
        return spaceId
    }

    @Test
    fun timeLettersAreListedAndDeleted() {
        val spaceId = userWithLetter("信箱", "留给未来")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SchemeRouter.handleScheme(host, Uri.parse("sloth://com.pelroza.space/app/time/letter"), "finder")
        val timing = JobEnv.next(host) as TimingActivity
        val list = timing.findViewById<RecyclerView>(R.id.rv)
        JobEnv.waitFor("the letter listed", stepMs = 50) { timing.getString(R.string.waiting_for_open) in JobEnv.visibleTexts(timing) }
        list.findViewHolderForAdapterPosition(0)!!.itemView.longTap()
        JobEnv.waitFor("the confirm dialog") { JobEnv.visibleTexts(timing).contains("确认删除么") }
        val fragment = timing.supportFragmentManager.fragments.filterIsInstance<TimingFragment>().single()
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        dialog.requireView().findViewById<View>(R.id.tv_confirm).tap()
        JobEnv.waitFor("the letter deleted on the server") { server.timingLetters.none { it.spaceId == spaceId } }
        JobEnv.waitFor("the letter gone from the list", stepMs = 50) {
            timing.getString(R.string.waiting_for_open) !in JobEnv.visibleTexts(timing)
        }
    }

    @Test
    fun timeLetterArrivesWhenItsTimeComes() {
        val spaceId = userWithLetter("收信的地方", "终于到了")
        // What the login screens do on success. A fresh start has no IM session: one left by an earlier test in this
        // run is closed, and a sign-in whose answer that test's looper dropped no longer counts as in progress.
        EmHelper.getInstance().logout()
        EmHelper::class.java.getDeclaredField("mStatus").apply { isAccessible = true }.set(EmHelper.getInstance(), null)
        MainApplication.requireInstance().initSdk()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JobEnv.waitFor("the own space", stepMs = 50) { "收信的地方" in JobEnv.visibleTexts(home) }
        val letter = server.timingLetters.single { it.spaceId == spaceId }
        synchronized(server) { server.publishDueLetters(letter.effectiveTime) }
        JobEnv.waitFor("the letter's dialog", stepMs = 50) { TimingReceiveDialog.instance?.dialog?.isShowing == true }
        val written = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(letter.createTime)
        assertTrue(JobEnv.visibleTexts(home).any { it.endsWith(written) })
        assertEquals(listOf("终于到了"), server.posts[spaceId]!!.map { SendPostMessageBody.handleContent(it.get("content").asString).text })
    }

    @Test
    fun gifFromThePanelsGroupIsSentWithThePost() {
        val (page, spaceId) = ownSpace("有表情包的地方") {
            // The operators' GIF group: one GIF uploaded to the server (a run that finds one already there uses it).
            if (server.gifGroups.isEmpty()) {
                val key = "example-bucket/gif/wave.gif"
                server.uploads[key] = "GIF89a".toByteArray() + ByteArray(64) { it.toByte() }
                server.gifGroups[server.ids.incrementAndGet().toInt()] = mutableListOf(System.getProperty("api.base.url") + key)
            }
        }
        val gif = synchronized(server) { server.gifGroups.values.first().first() }
        write(page, "送你一个表情")
        tapInPanel<GifGridFragment>(page, R.id.iv_btn_gif, R.id.rv, 0)
        send(page)
        JobEnv.waitFor("the post", 30000, 50) { !server.posts[spaceId].isNullOrEmpty() }
        assertEquals("送你一个表情" to listOf(gif), stored(spaceId).let { it.text to it.images.map { image -> image.url } })
        assertTrue(URL(gif).readBytes().isNotEmpty())
    }

    @Test
    fun hdPicturesPrivilegeAlsoUploadsTheOriginal() {
        val (page, spaceId) = ownSpace("高清图的地方") { user ->
            user.profile.add("privileges", JsonObject().apply { addProperty("hiDefinition", true) })
        }
        write(page, "高清的海")
        val file = File(page.requireActivity().cacheDir, "hd-sea.png")
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        JobEnv.pick(page, file)
        send(page)
        JobEnv.waitFor("the post with its picture", 30000, 50) { !server.posts[spaceId].isNullOrEmpty() }
        val image = stored(spaceId).images.single()
        assertTrue(URL(image.origin).readBytes().contentEquals(file.readBytes()))
        assertTrue(image.origin != image.url && URL(image.url).readBytes().isNotEmpty())
    }
}
