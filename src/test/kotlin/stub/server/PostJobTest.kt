package stub.server

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.os.Environment
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comment.input.BelvaNiaFragment
import app.comment.input.SzoneMeFragment
import app.comment.input.SzonePostCommentDialog
import app.comment.voice.VoiceRecorderFragment
import com.valtemex.melody.utils.media.voice.VoiceRecorder
import com.valtemex.melody.ui.dorsaren.SzonePostListFragment
import app.share.space.PrivacyScopeDialog
import app.share.space.TypeFilterDialog
import app.scheme.SchemeRouter
import app.space.tagdel.BasicTagChooseFragment
import app.space.tagdel.RenameTagDialog
import app.space.tagdel.TagChipView
import app.space.tagdel.TagDelDialogFragment
import app.space.tagdel.TagDelDialogListFragment
import app.space.tagdel.TagSearchDialogFragment
import app.space.tagdel.TagSearchListFragment
import app.space.tagdel.TagSearchTopFragment
import app.space.tagdel.TagTopicListFragment
import java.time.Duration
import app.ui.dialog.VipBaseTipsDialog
import app.ui.dialog2.CenterConfirmDialog
import app.ui.dialog2.ConfirmDialog
import app.ui.dialog2.DownloadDialog
import app.ui.dialog2.PostOperationDialog
import app.ui.dialog2.TopMakerDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.splash.SplashActivity
import com.valtemex.melody.ui.web.video.VideoWatcherActivity
import com.google.android.exoplayer2.ui.PlayerView
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.weiget.loadingbutton.LoadingTextButton
import com.valtemex.melody.weiget.ui.detail.MentionEditText
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pictureview.PictureWatcherFragment
import java.io.ByteArrayOutputStream
import java.io.File

/** Reading a space's posts and acting on them, on the own space of home, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class PostJobTest {

    private val server = JobEnv.server

    @Before
    fun online() = JobEnv.online()

    @org.junit.After
    fun endDownloader() = JobEnv.endDownloader()

    /** The logged-in user, home, and its own space page showing the posts. */
    private class Space(val user: ApiServer.User, val spaceId: Long, val home: MainActivity, val page: SzoneMeFragment, val postIds: Map<String, Long>) {
        val list get() = page.postListFragment!!
    }

    /** A post stored as the composer's create route stores it (PostListBean.PostsBean). */
    private fun addPost(spaceId: Long, author: ApiServer.User, text: String, tags: List<String>, picture: String? = null, video: JsonObject? = null): Long = synchronized(server) {
        val id = server.ids.incrementAndGet()
        server.posts.getOrPut(spaceId) { mutableListOf() }.add(JsonObject().apply {
            addProperty("postId", id)
            add("user", userJson(author))
            addProperty("content", JsonObject().apply {
                addProperty("type", if (picture != null) 3 else if (video != null) 9 else 1)
                addProperty("text", text)
                add("tags", JsonArray().apply { tags.forEach { add(it) } })
                picture?.let { url -> add("images", JsonArray().apply { add(JsonObject().apply { addProperty("url", url); addProperty("width", 64); addProperty("height", 48) }) }) }
                video?.let { add("videos", JsonArray().apply { add(it) }) }
            }.toString())
            addProperty("createTime", System.currentTimeMillis())
        })
        Thread.sleep(2)
        id
    }

    /** A comment stored as the server's create route stores it (CommentsBean). */
    private fun addComment(postId: Long, author: ApiServer.User, text: String): Long = synchronized(server) {
        val id = server.ids.incrementAndGet()
        server.comments.getOrPut(postId) { mutableListOf() }.add(JsonObject().apply {
            addProperty("commentId", id)
            addProperty("postId", postId)
            addProperty("content", JsonObject().apply { addProperty("type", 1); addProperty("text", text) }.toString())
            addProperty("createTime", System.currentTimeMillis())
            add("user", userJson(author))
        })
        id
    }

    /** The stored post that showed this text first. */
    private fun storedPost(space: Space, text: String): JsonObject? = synchronized(server) {
        server.posts[space.spaceId]!!.find { it["postId"].asLong == space.postIds[text] }
    }

    private fun storedContent(post: JsonObject?): JsonObject = JsonParser.parseString(post!!["content"].asString).asJsonObject

    /**
     * A user with a space holding these posts (guestTexts: written there by another user; tags: a post's tags), started from the launcher
     * to home, where the posts show. profile: what the server keeps on the user beyond a new account (a member's
     * privileges, an administrator's role), which the app has read once ready holds. mode: the space's (2: public);
     * pictures: a post's picture (its URL); videos: a post's video (its MediaBean).
     */
    private fun ownSpace(
        vararg texts: String,
        guestTexts: List<String> = emptyList(),
        tags: Map<String, List<String>> = emptyMap(),
        profile: JsonObject.() -> Unit = {},
        ready: (UserInfo) -> Boolean = { true },
        mode: Int = 1,
        pictures: Map<String, String> = emptyMap(),
        videos: Map<String, JsonObject> = emptyMap(),
        mainColor: Int? = null,
    ): Space {
        val (user, token) = JobEnv.registeredUser("帖子小屋")
        val guest = JobEnv.registeredUser(null).first
        val spaceId = user.profile["spaceId"].asLong
        synchronized(server) { server.spaces[spaceId]!!.addProperty("mode", mode) }
        // The colour of the cover chosen when the space was made in the app (the pages of its posts are painted with it).
        if (mainColor != null) synchronized(server) { server.spaces[spaceId]!!.addProperty("ext", "{\"mainColor\":$mainColor}") }
        val postIds = texts.associateWith { addPost(spaceId, user, it, tags[it].orEmpty(), pictures[it], videos[it]) } +
            guestTexts.associateWith { addPost(spaceId, guest, it, tags[it].orEmpty()) }
        synchronized(server) { user.profile.profile() }
        JobEnv.logIn(user, token)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var home: Activity? = null
        waitFor("home") { home = JobEnv.next(splash); home != null }
        val main = home as MainActivity
        waitFor("the posts listed") { listed(main.getSpaceFragment()?.postListFragment).containsAll(postIds.keys) }
        waitFor("the user's profile read") { ready(AccountManager.getCurrentUserInfo()) }
        return Space(user, spaceId, main, main.getSpaceFragment()!!, postIds)
    }

    /** The texts of the posts the list holds, in its order. */
    private fun listed(list: SzonePostListFragment?): List<String?> =
        list?.listAdapter?.getData()?.map { SendPostMessageBody.handleContent(it.content)?.text }.orEmpty()

    /** Scrolls the list to the post showing this text, as a user does (the space's header fills the screen first). */
    private fun row(space: Space, text: String): View {
        val index = listed(space.list).indexOf(text)
        check(index >= 0) { "no post $text listed" }
        val position = index + space.list.listAdapter!!.headerLayoutCount
        val rv = space.list.requireView().findViewById<RecyclerView>(R.id.rv)
        (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        var row: View? = null
        waitFor("the post $text on the screen") {
            row = rv.findViewHolderForAdapterPosition(position)?.itemView
            row?.let { JobEnv.visibleTexts(it).contains(text) } == true
        }
        return row!!
    }

    /** Taps the post's text: the post opens over the list with its comments. */
    private fun openPost(space: Space, text: String): SzonePostCommentDialog {
        row(space, text).findViewById<View>(R.id.tv_title).tap()
        var detail: SzonePostCommentDialog? = null
        waitFor("the post opened") {
            detail = space.page.childFragmentManager.fragments.filterIsInstance<SzonePostCommentDialog>().firstOrNull()
            detail?.adapter?.getData()?.firstOrNull()?.postId != null
        }
        return detail!!
    }

    /** The row at this position of the open post (0: the post itself), scrolled into view. */
    private fun detailRow(detail: SzonePostCommentDialog, position: Int): View {
        val rv = detail.requireView().findViewById<RecyclerView>(R.id.rv)
        (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        var row: View? = null
        waitFor("row $position of the post on the screen") {
            row = rv.findViewHolderForAdapterPosition(position)?.itemView
            row?.let { JobEnv.visibleTexts(it).isNotEmpty() } == true
        }
        return row!!
    }

    /** Writes in the page's input and sends. */
    private fun send(space: Space, text: String) {
        // A user takes a moment to write: the send button takes no second tap within its guard time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        space.page.requireView().findViewById<MentionEditText>(R.id.eet_comment).setText(text)
        space.page.requireView().findViewById<View>(R.id.tv_send).tap()
    }

    /** Long-presses the post's row: the post menu opens. */
    private fun postMenu(space: Space, text: String): View {
        row(space, text).longTap()
        return shown<PostOperationDialog>(space.list).requireView()
    }

    private inline fun <reified T : DialogFragment> shown(host: Fragment): T = shown(host.childFragmentManager)

    private inline fun <reified T : DialogFragment> shown(host: FragmentManager): T {
        var dialog: T? = null
        waitFor("${T::class.java.simpleName} shown") {
            dialog = host.fragments.filterIsInstance<T>().lastOrNull { it.dialog?.isShowing == true }
            dialog != null
        }
        return dialog!!
    }

    /** Waits as a user does: the app's clock runs on (delays, animations, the click guard). */
    private fun waitFor(what: String, condition: () -> Boolean) = JobEnv.waitFor(what, stepMs = 50, condition = condition)

    /** This view of the space's header, the list scrolled back to its top as a user does (the bar over the list shows only below it). */
    private fun header(space: Space, id: Int): View {
        space.list.requireView().findViewById<RecyclerView>(R.id.rv).scrollToPosition(0)
        val view = space.page.header!!.findViewById<View>(id)
        waitFor("the header's ${view.resources.getResourceEntryName(id)}") { view.isShown }
        return view
    }

    /** Taps the header's sort button: its menu shows, with this item. */
    private fun sortMenu(space: Space, item: Int): View {
        header(space, R.id.tv_sort).tap()
        waitFor("the sort menu") { ShadowDialog.getLatestDialog()?.findViewById<View>(item)?.isShown == true }
        return ShadowDialog.getLatestDialog().findViewById(item)
    }

    /** The page of this kind that the tag dialog shows now. */
    private inline fun <reified T : Fragment> page(tags: TagSearchDialogFragment): T {
        var page: T? = null
        waitFor("${T::class.java.simpleName} shown") {
            page = tags.childFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.isResumed }
            page != null
        }
        return page!!
    }

    /** A member with these privileges, as the server keeps one. */
    private fun JsonObject.member(vararg privileges: String) {
        addProperty("vipLevel", 1)
        add("privileges", JsonObject().apply { privileges.forEach { addProperty(it, true) } })
    }

    private fun storedComments(postId: Long) = synchronized(server) { server.comments[postId].orEmpty().toList() }

    @Test
    fun postShowsAndOpensWithItsComments() {
        val space = ownSpace("今天看到了晚霞")
        val postId = space.postIds.values.single()
        addComment(postId, JobEnv.registeredUser(null).first, "真美啊")

        val detail = openPost(space, "今天看到了晚霞")
        waitFor("the comment in the post") { detail.adapter.getData().size == 2 }
        val comment = JobEnv.visibleTexts(detailRow(detail, 1))
        assertTrue(comment.toString(), comment.any { "真美啊" in it })
        assertEquals(listOf(postId, storedComments(postId).single()["commentId"].asLong), detail.adapter.getData().map { it.commentId })
    }

    @Test
    fun likeAndUnlikeAPost() {
        val space = ownSpace("一起去爬山")
        val postId = space.postIds.values.single()
        row(space, "一起去爬山").findViewById<View>(R.id.ll_good_content).tap()
        waitFor("the like stored") { synchronized(server) { server.postLikes[postId]?.containsKey(space.user.id) == true } }
        waitFor("the count shown") {
            row(space, "一起去爬山").findViewById<TextView>(R.id.tv_good_count).let { it.visibility == View.VISIBLE && it.text == "1" }
        }
        row(space, "一起去爬山").findViewById<View>(R.id.ll_good_content).tap()
        waitFor("the like removed") { synchronized(server) { server.postLikes[postId].isNullOrEmpty() } }
        waitFor("the count hidden") {
            row(space, "一起去爬山").findViewById<TextView>(R.id.tv_good_count).visibility == View.INVISIBLE
        }
    }

    @Test
    fun likeAPostWithAChosenEffect() {
        val space = ownSpace("看日出")
        val postId = space.postIds.values.single()
        synchronized(server) { server.postLikes.getOrPut(postId) { mutableMapOf() }[JobEnv.registeredUser(null).first.id] = 3 }
        row(space, "看日出").findViewById<View>(R.id.ll_good_content).longTap()
        var effects: View? = null
        waitFor("the effects with their counts") {
            effects = space.list.listAdapter!!.getLikePopup()?.findViewById(R.id.gi_3)
            effects?.findViewById<TextView>(R.id.tv_emoji_good_count)?.text == "1"
        }
        effects!!.tap()
        waitFor("the like stored in that effect") { synchronized(server) { server.postLikes[postId]?.get(space.user.id) == 3 } }
        waitFor("the effect's count shown") { row(space, "看日出").findViewById<TextView>(R.id.tv_good_count).text == "2" }
    }

    /** A space with one post, opened, and the input turned to a comment on it (a tap on the post). */
    private fun commentingOn(text: String): Triple<Space, Long, SzonePostCommentDialog> {
        val space = ownSpace(text)
        val detail = openPost(space, text)
        // The user reads the post until its comments are all loaded (the list's end shows) before writing: a post
        // without comments asks for a second page, and that page, if it came after the reload that a sent comment
        // starts, would be taken for the reload's first page (the comment gone, or the post's row with it).
        val rv = detail.requireView().findViewById<RecyclerView>(R.id.rv)
        waitFor("the post's comments loaded") { JobEnv.lastRow(rv)?.let { "没有更多了" in JobEnv.visibleTexts(it) } == true }
        detailRow(detail, 0).tap()
        return Triple(space, space.postIds.values.single(), detail)
    }

    @Test
    fun commentOnAPostThenReplyToTheComment() {
        val (space, postId, detail) = commentingOn("新书到了")
        send(space, "是哪一本？")
        waitFor("the comment stored") { storedComments(postId).size == 1 }
        waitFor("the comment sent") { !space.page.requireView().findViewById<LoadingTextButton>(R.id.tv_send).loading }
        val first = storedComments(postId).single()
        waitFor("the comment in the post") { detail.adapter.getData().any { it.commentId == first["commentId"].asLong } }
        val title = detail.requireView().findViewById<TextView>(R.id.tv_title)
        waitFor("the post's title counting it") { title.text.toString() == "评论 1" }

        detailRow(detail, 1).tap()
        send(space, "小王子")
        waitFor("the reply stored") { storedComments(postId).size == 2 }
        assertEquals(first["commentId"].asLong, storedComments(postId)[1]["replyTo"].asLong)
        assertTrue(storedComments(postId)[1]["content"].asString.contains("小王子"))
        waitFor("the reply sent") { !space.page.requireView().findViewById<LoadingTextButton>(R.id.tv_send).loading }
        waitFor("the post's title counting two") { title.text.toString() == "评论 2" }

        // The post tapped again: the comment bar shows again for a second comment on the post.
        detailRow(detail, 0).tap()
        send(space, "我也想读")
        waitFor("the second comment stored") { storedComments(postId).size == 3 }
        assertEquals(0L, storedComments(postId)[2]["replyTo"].asLong)
    }

    /**
     * A comment tapped, then 语音: the recorder shows the comment the clip answers, and its 取消 leaves the reply; tapped
     * again, the clip recorded goes out as the reply to it, with its audio.
     */
    @Test
    fun aVoiceReplyShowsWhomItAnswersUntilCancelled() {
        val space = ownSpace("周末去哪")
        val guest = JobEnv.registeredUser(null).first
        val postId = space.postIds.values.single()
        val commentId = addComment(postId, guest, "去海边吧")
        val detail = openPost(space, "周末去哪")
        waitFor("the comment in the post") { detail.adapter.getData().size == 2 }
        detailRow(detail, 1).tap()
        space.page.requireView().findViewById<View>(R.id.iv_btn_voice).tap()
        val recorder = space.page.childFragmentManager.fragments.filterIsInstance<VoiceRecorderFragment>().single()
        val answered = recorder.requireView().findViewById<View>(R.id.fl_item_topic_fake_content)
        val press = recorder.requireView().findViewById<TextView>(R.id.tv_press)
        waitFor("the comment answered") { "去海边吧" in JobEnv.visibleTexts(answered) }
        assertTrue(press.text.toString(), press.text.contains("回复 " + guest.profile["nickname"].asString.take(4)))
        answered.findViewById<View>(R.id.tv_cancel_reply).tap()
        assertFalse(answered.isShown)
        assertFalse(space.page.isReplying())
        assertEquals(space.page.getString(R.string.press_to_talk), press.text.toString())

        detailRow(detail, 1).tap()
        space.page.requireView().findViewById<View>(R.id.iv_btn_voice).tap()
        JobEnv.recordClip(recorder).requireView().findViewById<View>(R.id.ll_send).tap()
        waitFor("the voice reply stored") { storedComments(postId).size == 2 }
        val reply = storedComments(postId)[1]
        assertEquals(commentId, reply["replyTo"].asLong)
        val audio = SendPostMessageBody.handleContent(reply["content"].asString).audios.single()
        assertTrue(java.net.URL(audio.url).readBytes().contentEquals(VoiceRecorder.recordFile.readBytes()))
        assertEquals(1, synchronized(server) { server.posts[space.spaceId]!!.size })
        // The post shows the reply's clip (its length) under the comment.
        waitFor("the voice reply in the post") { detail.adapter.getData().any { it.commentId == reply["commentId"].asLong } }
        val row = detailRow(detail, detail.adapter.getData().indexOfFirst { it.commentId == reply["commentId"].asLong })
        assertTrue(row.findViewById<View>(R.id.fl_voice_container).isShown)
    }

    @Test
    fun anEmptyCommentIsNotSent() {
        val (space, postId) = commentingOn("周末做饭")
        space.page.requireView().findViewById<MentionEditText>(R.id.eet_comment).setText("   ")
        // Without text the app keeps the send button disabled: a user can't send the blank comment.
        waitFor("the send button disabled") { !space.page.requireView().findViewById<View>(R.id.tv_send).isEnabled }
        assertTrue(storedComments(postId).isEmpty())
    }

    @Test
    fun likeThenDeleteAComment() {
        val space = ownSpace("雨后的彩虹")
        val postId = space.postIds.getValue("雨后的彩虹")
        val commentId = addComment(postId, JobEnv.registeredUser(null).first, "好幸运")
        val detail = openPost(space, "雨后的彩虹")
        waitFor("the comment shown") { detail.adapter.getData().any { it.commentId == commentId } }
        detailRow(detail, 1).findViewById<View>(R.id.good_content).tap()
        waitFor("the comment's like stored") { synchronized(server) { server.commentLikes[commentId]?.contains(space.user.id) == true } }

        detailRow(detail, 1).longTap()
        shown<PostOperationDialog>(detail).requireView().findViewById<View>(R.id.tv_delete_topic).tap()
        shown<ConfirmDialog>(detail).requireView().findViewById<View>(R.id.tv_confirm).tap()
        waitFor("the comment deleted") { storedComments(postId).isEmpty() }
        waitFor("the comment gone from the post") { detail.adapter.getData().none { it.commentId == commentId } }
    }

    @Test
    fun reeditWithoutThePrivilegeShowsTheMemberTip() {
        val space = ownSpace("初稿")
        val menu = postMenu(space, "初稿")
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.iv_reedit_vip).visibility)
        menu.findViewById<View>(R.id.ll_reedit).tap()
        val tip = shown<VipBaseTipsDialog>(space.list)
        assertEquals("初稿", storedContent(storedPost(space, "初稿"))["text"].asString)
        // The tip closes by its X.
        tip.requireView().findViewById<View>(R.id.iv_close).tap()
        waitFor("the tip closed") { tip.dialog?.isShowing != true }
    }

    @Test
    fun reeditAPostAsAMember() {
        val space = ownSpace("初稿", profile = { member("reedit") }, ready = { it.privileges?.reedit == true })
        postMenu(space, "初稿").findViewById<View>(R.id.ll_reedit).tap()
        val input = space.page.requireView().findViewById<MentionEditText>(R.id.eet_comment)
        waitFor("the post's text in the input") { input.text.toString() == "初稿" }
        send(space, "定稿")
        waitFor("the new text stored") { storedContent(storedPost(space, "初稿"))["text"].asString == "定稿" }
        assertTrue(storedContent(storedPost(space, "初稿"))["reedited"].asBoolean)
        waitFor("the new text listed") { "定稿" in listed(space.list) }
        assertEquals(View.VISIBLE, row(space, "定稿").findViewById<View>(R.id.tv_reedit).visibility)
    }

    @Test
    fun deleteAPost() {
        val space = ownSpace("要删掉的", "留下的")
        postMenu(space, "要删掉的").findViewById<View>(R.id.tv_delete_topic).tap()
        shown<CenterConfirmDialog>(space.list).requireView().findViewById<View>(R.id.tv_confirm).tap()
        waitFor("the post deleted") { storedPost(space, "要删掉的") == null }
        waitFor("the row gone") { listed(space.list) == listOf("留下的") }
    }

    /** The own space header's two post counts: "N 条想法" and the post bar's "想法 N". */
    private fun headerCounts(space: Space) = space.page.header!!.let { header ->
        listOf(header.findViewById<TextView>(R.id.tv_posts).text.toString(),
            header.findViewById<View>(R.id.real_post_action_bar).findViewById<TextView>(R.id.pab_title).text.toString())
    }

    /** Two posts sent raise the own space header's counts by two, a deleted one lowers them. */
    @Test
    fun theHeaderCountsPostsSentAndDeleted() {
        val space = ownSpace("早先的")
        fun counts() = headerCounts(space)
        waitFor("the header counting one") { counts() == listOf("1 条想法", "想法 1") }
        space.page.requireView().findViewById<View>(R.id.iv_add).tap()
        send(space, "第二条")
        waitFor("the second listed") { "第二条" in listed(space.list) }
        space.page.requireView().findViewById<View>(R.id.iv_add).tap()
        send(space, "第三条")
        waitFor("the third listed") { "第三条" in listed(space.list) }
        assertEquals(listOf("3 条想法", "想法 3"), counts())
        postMenu(space, "早先的").findViewById<View>(R.id.tv_delete_topic).tap()
        shown<CenterConfirmDialog>(space.list).requireView().findViewById<View>(R.id.tv_confirm).tap()
        waitFor("the header counting two") { counts() == listOf("2 条想法", "想法 2") }
    }

    /**
     * Post menu -> pin to top: with one pin left the post is pinned at once, else at the place chosen in the dialog (place:
     * its button). The server keeps the post on top, and the page then reads how many pins are left (left).
     */
    private fun pinToTop(space: Space, text: String, place: Int? = null, left: Int) {
        postMenu(space, text).findViewById<View>(R.id.fl_make_top).tap()
        place?.let { shown<TopMakerDialog>(space.list).requireView().findViewById<View>(it).tap() }
        waitFor("$text pinned") { storedPost(space, text)!!["positionType"]?.asInt == 1 }
        if (place == null) assertTrue(space.list.childFragmentManager.fragments.none { it is TopMakerDialog })
        waitFor("$text listed first") {
            space.list.listAdapter!!.getData().firstOrNull()?.let { it.postId == space.postIds[text] && it.positionType == 1 } == true
        }
        waitFor("$left pins left") { space.page.getCurrent() == left }
    }

    @Test
    fun pinAPostToTheTop() {
        val space = ownSpace("早先的", "后来的")
        pinToTop(space, "早先的", left = 0)
        assertEquals(View.VISIBLE, row(space, "早先的").findViewById<View>(R.id.tv_top_sign).visibility)

        postMenu(space, "早先的").findViewById<View>(R.id.fl_make_top).tap()
        shown<CenterConfirmDialog>(space.list).requireView().findViewById<View>(R.id.tv_confirm).tap()
        waitFor("the pin cancelled") { storedPost(space, "早先的")!!["positionType"]?.asInt == 0 }
        waitFor("the list without a pinned post") { space.list.listAdapter!!.getData().none { it.positionType == 1 } }
        assertTrue(row(space, "早先的").findViewById<View>(R.id.tv_top_sign).visibility != View.VISIBLE)
        waitFor("a pin left again") { space.page.getCurrent() == 1 }
    }

    @Test
    fun withoutMultiTopASecondPinTakesTheFirstOnesPlace() {
        val space = ownSpace("第一条", "第二条")
        pinToTop(space, "第一条", left = 0)
        pinToTop(space, "第二条", R.id.tv_make_first_top, left = 0)
        assertEquals(0, storedPost(space, "第一条")!!["positionType"].asInt)
        assertEquals(listOf(space.postIds["第二条"]), space.list.listAdapter!!.getData().filter { it.positionType == 1 }.map { it.postId })
    }

    @Test
    fun aMemberWithMultiTopPinsTwoPosts() {
        val space = ownSpace("第一条", "第二条", profile = { member("multiTop") }, ready = { it.privileges?.multiTop == true })
        pinToTop(space, "第一条", R.id.tv_make_second_top, left = 1)
        pinToTop(space, "第二条", left = 0)
        assertEquals(listOf("第二条", "第一条"), listed(space.list))
        assertEquals(1, storedPost(space, "第一条")!!["positionType"].asInt)
    }

    @Test
    fun pinningToTheBottomIsForMembers() {
        val space = ownSpace("沉底的")
        postMenu(space, "沉底的").findViewById<View>(R.id.fl_make_bottom).tap()
        shown<VipBaseTipsDialog>(space.list)
        assertEquals(null, storedPost(space, "沉底的")!!["positionType"])
    }

    @Test
    fun pinAPostToTheBottomAsAMember() {
        val space = ownSpace("早先的", "沉底的", profile = { member("bottom") }, ready = { it.privileges?.bottom == true })
        postMenu(space, "沉底的").findViewById<View>(R.id.fl_make_bottom).tap()
        waitFor("the post pinned to the bottom") { storedPost(space, "沉底的")!!["positionType"]?.asInt == 2 }
        waitFor("the post last") { listed(space.list) == listOf("早先的", "沉底的") }
        assertEquals(View.VISIBLE, row(space, "沉底的").findViewById<View>(R.id.tv_top_sign).visibility)

        postMenu(space, "沉底的").findViewById<View>(R.id.fl_make_bottom).tap()
        shown<CenterConfirmDialog>(space.list).requireView().findViewById<View>(R.id.tv_confirm).tap()
        waitFor("the bottom pin cancelled") { storedPost(space, "沉底的")!!["positionType"]?.asInt == 0 }
        waitFor("the post back in its place") { listed(space.list) == listOf("沉底的", "早先的") }
    }

    @Test
    fun markAPostAsDigestInAPublicSpace() {
        val space = ownSpace("精华帖", mode = 2)
        postMenu(space, "精华帖").findViewById<View>(R.id.tv_add_digest).tap()
        waitFor("the digest stored") { storedPost(space, "精华帖")!!["premium"]?.asInt == 1 }
        waitFor("the digest mark shown") { row(space, "精华帖").findViewById<View>(R.id.tv_essence).visibility == View.VISIBLE }

        postMenu(space, "精华帖").findViewById<View>(R.id.tv_add_digest).tap()
        waitFor("the digest cancelled") { storedPost(space, "精华帖")!!["premium"]?.asInt == 0 }
        waitFor("the digest mark gone") { row(space, "精华帖").findViewById<View>(R.id.tv_essence).visibility != View.VISIBLE }
    }

    @Test
    fun setAPostsVisibleScope() {
        val space = ownSpace("只给自己看")
        postMenu(space, "只给自己看").findViewById<View>(R.id.tv_visible_scope).tap()
        shown<PrivacyScopeDialog>(space.list).requireView().findViewById<View>(R.id.pci_privacy).tap()
        waitFor("the scope stored") { storedContent(storedPost(space, "只给自己看"))["visibleScope"]?.asInt == 3 }
        waitFor("the lock shown") { row(space, "只给自己看").findViewById<View>(R.id.iv_lock).visibility == View.VISIBLE }
    }

    @Test
    fun copyAPostsText() {
        val space = ownSpace("床前明月光")
        postMenu(space, "床前明月光").findViewById<View>(R.id.tv_copy_topic).tap()
        val clipboard = space.home.getSystemService(ClipboardManager::class.java)
        waitFor("the text copied") { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "床前明月光" }
    }

    @Test
    fun anAdministratorDisablesAPost() {
        val space = ownSpace("我的日常", guestTexts = listOf("广告内容"), profile = { addProperty("role", 2) }, ready = { it.role == 2 })
        postMenu(space, "广告内容").findViewById<View>(R.id.tv_disable_topic).tap()
        waitFor("the post disabled") { storedPost(space, "广告内容") == null }
        waitFor("the row gone") { listed(space.list) == listOf("我的日常") }
    }

    @Test
    fun anAdministratorDisablesAComment() {
        val space = ownSpace("我的日常", profile = { addProperty("role", 2) }, ready = { it.role == 2 })
        val postId = space.postIds.values.single()
        val commentId = addComment(postId, JobEnv.registeredUser(null).first, "广告评论")
        val detail = openPost(space, "我的日常")
        waitFor("the comment shown") { detail.adapter.getData().any { it.commentId == commentId } }
        detailRow(detail, 1).longTap()
        shown<PostOperationDialog>(detail).requireView().findViewById<View>(R.id.tv_disable_topic).tap()
        waitFor("the comment disabled") { storedComments(postId).isEmpty() }
        waitFor("the comment gone from the post") { detail.adapter.getData().none { it.commentId == commentId } }
    }

    @Test
    fun searchThePostsOfTheSpace() {
        val space = ownSpace("晚饭吃了面条", "明天去爬山", "面条要加醋", tags = mapOf("面条要加醋" to listOf("慢生活手记")), mainColor = 0xFF2C7DA0.toInt())
        sortMenu(space, R.id.tv_space_search).tap()
        var search: Activity? = null
        waitFor("the search page") { search = JobEnv.next(space.home); search != null }
        val box = search!!.findViewById<EditText>(R.id.et_search)
        box.setText("面条")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the posts found") { JobEnv.visibleTexts(search!!).let { "晚饭吃了面条" in it && "面条要加醋" in it } }
        assertTrue(JobEnv.visibleTexts(search!!).none { "爬山" in it })
        // The posts found stand on the page painted in the space's colour, their tags reading on it.
        assertTrue("晚饭吃了面条" in JobEnv.visibleTexts(search!!.findViewById<View>(R.id.cl_all)))
        assertChipsRead(search!!.findViewById(R.id.cl_all))
    }

    @Test
    fun sortThenFilterTheSpacesPosts() {
        val space = ownSpace("最早的", "中间的", guestTexts = listOf("客人的留言"))
        assertEquals(listOf("客人的留言", "中间的", "最早的"), listed(space.list))
        header(space, R.id.sv_time_sort).tap()
        waitFor("the earliest first") { listed(space.list) == listOf("最早的", "中间的", "客人的留言") }
        sortMenu(space, R.id.tv_filter_other).tap()
        waitFor("only the others' posts") { listed(space.list) == listOf("客人的留言") }
        // The header counts the posts listed: one of the others, then all three again once 全部 is chosen.
        val count = space.page.header!!.findViewById<TextView>(R.id.tv_post_count)
        waitFor("the others' post counted") { count.text.toString() == "1" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        sortMenu(space, R.id.tv_all).tap()
        waitFor("all the posts listed and counted") { listed(space.list).size == 3 && count.text.toString() == "3" }
    }

    /**
     * In a public space: a visitor opens another user's public space by its scheme (listed by the latest reply
     * first), and the header's sort menu (PublicSortPopup) asks for the newest posts first.
     */
    @Test
    fun sortAPublicSpacesPostsFromItsHeader() {
        val (owner, _) = JobEnv.registeredUser("排序广场")
        val spaceId = owner.profile["spaceId"].asLong
        synchronized(server) { server.spaces[spaceId]!!.addProperty("mode", 2) }
        val first = addPost(spaceId, owner, "先写的", emptyList())
        addPost(spaceId, owner, "后写的", emptyList())
        addComment(first, owner, "刚回复")
        val (visitor, token) = JobEnv.registeredUser("访客的空间")
        JobEnv.logIn(visitor, token)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SchemeRouter.handleScheme(host, Uri.parse("sloth://com.pelroza.space/app/space?spaceId=$spaceId"), "test")
        var page: Activity? = null
        waitFor("the public space") { page = JobEnv.next(host); page != null }
        val space = (page as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<BelvaNiaFragment>().single()
        waitFor("the latest replied to first") { listed(space.postListFragment) == listOf("先写的", "后写的") }
        val sort = space.header!!.findViewById<View>(R.id.layout_bottom).findViewById<View>(R.id.tv_sort_util)
        waitFor("the header's sort button") { sort.isShown }
        sort.scrolledTo().tap()
        waitFor("the sort menu") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_time_desc)?.isShown == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_time_desc).tap()
        waitFor("the newest first") { listed(space.postListFragment) == listOf("后写的", "先写的") }
    }

    /** Opens the post's tags from its menu and offers a new tag typed in the tag search; answers the tag input page. */
    private fun offerNewTag(space: Space, text: String, tag: String): Pair<TagSearchDialogFragment, TagSearchTopFragment> {
        postMenu(space, text).findViewById<View>(R.id.tv_add_tag).tap()
        val tags = shown<TagSearchDialogFragment>(space.list)
        return tags to offerNewTag(tags, tag)
    }

    /** Offers a new tag typed in the tag dialog's search; answers the tag input page. */
    private fun offerNewTag(tags: TagSearchDialogFragment, tag: String): TagSearchTopFragment {
        page<BasicTagChooseFragment>(tags).requireView().findViewById<View>(R.id.cl_search_fake).tap()
        val input = page<TagSearchTopFragment>(tags)
        input.requireView().findViewById<EditText>(R.id.et_search).setText(tag)
        var offered: View? = null
        waitFor("the new tag offered") {
            val found = input.childFragmentManager.fragments.filterIsInstance<TagSearchListFragment>().firstOrNull()?.view
            offered = found?.findViewById<RecyclerView>(R.id.rv)?.findViewHolderForAdapterPosition(0)?.itemView
            offered?.let { row -> JobEnv.visibleTexts(row).any { tag in it } } == true
        }
        offered!!.findViewById<View>(R.id.cl_content).tap()
        return input
    }

    private fun storedTags(space: Space, text: String) = storedContent(storedPost(space, text))["tags"]?.asJsonArray?.map { it.asString }

    @Test
    fun tagAPostWithANewTag() {
        val space = ownSpace("去海边")
        val (tags) = offerNewTag(space, "去海边", "旅行")
        page<BasicTagChooseFragment>(tags)
        tags.requireView().findViewById<View>(R.id.tv_finish).tap()
        waitFor("the tag stored") { storedTags(space, "去海边") == listOf("旅行") }
        waitFor("the tag on the post") { "#旅行" in JobEnv.visibleTexts(row(space, "去海边")) }
    }

    @Test
    fun aSecondTagIsForMembers() {
        val space = ownSpace("去海边", tags = mapOf("去海边" to listOf("旅行")))
        val (_, input) = offerNewTag(space, "去海边", "大海")
        shown<VipBaseTipsDialog>(input)
        assertEquals(listOf("旅行"), storedTags(space, "去海边"))
    }

    @Test
    fun browseThePostsOfATag() {
        val space = ownSpace("看海", "爬山", "吃海鲜", tags = mapOf("看海" to listOf("海"), "吃海鲜" to listOf("海")), mainColor = 0xFF2C7DA0.toInt())
        assertChipsRead(row(space, "看海"))
        row(space, "看海").findViewById<ViewGroup>(R.id.small_fbl).getChildAt(0).tap()
        var page: Activity? = null
        waitFor("the tag's page") { page = JobEnv.next(space.home); page != null }
        waitFor("the tag's posts") {
            val list = (page as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                .filterIsInstance<TagTopicListFragment>().firstOrNull()
            list?.adapter2?.data?.map { SendPostMessageBody.handleContent(it.content)?.text } == listOf("吃海鲜", "看海")
        }
        // The tag's posts stand on the page painted in the space's colour, their tags reading on it.
        assertTrue("吃海鲜" in JobEnv.visibleTexts(page!!.findViewById<View>(R.id.cl_all)))
        assertChipsRead(page!!.findViewById(R.id.cl_all))
    }

    /** The post tags (TagChipView) shown under [root], once there, each reading on what is behind it. */
    private fun assertChipsRead(root: View) {
        fun chips(view: View): List<TextView> =
            if (view is TagChipView && view.isShown) listOf(view) else (view as? ViewGroup)?.children?.flatMap { chips(it) }?.toList().orEmpty()
        waitFor("the posts' tags") { chips(root).isNotEmpty() }
        chips(root).forEach { assertTrue("${it.text} reads at ${JobEnv.contrast(it)}:1", JobEnv.contrast(it) >= 4.5) }
    }

    /** A file as the composer's upload left it on the server; its URL. */
    private fun upload(type: String, bytes: ByteArray): String {
        val key = "example-bucket/upload/${System.nanoTime()}.$type"
        synchronized(server) { server.uploads[key] = bytes }
        return System.getProperty("oss.endpoint") + "/" + key
    }

    private fun png(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /**
     * A post's picture opened full screen from its row, then saved to the gallery with the download button, and once more
     * from the long-press menu (DownloadDialog): each time the gallery gets the picture as uploaded. Both in one test: the
     * downloader keeps, in static state, the service bound in the first test that saved, and a later test's save never ends.
     */
    @Test
    fun viewAPostsPictureFullScreenThenSaveIt() {
        val picture = png(64, 48)
        val url = upload("png", picture)
        val space = ownSpace("海边的照片", pictures = mapOf("海边的照片" to url))
        row(space, "海边的照片").findViewById<View>(R.id.iv_1).tap()
        var watcher: Activity? = null
        waitFor("the picture full screen") { watcher = JobEnv.next(space.home); watcher != null }
        var page: PictureWatcherFragment? = null
        waitFor("the picture's page") {
            page = (watcher as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PictureWatcherFragment>().firstOrNull { it.isResumed }
            page != null
        }
        assertEquals(url, page!!.mediaBean?.url)
        JobEnv.downloaderService()
        shadowOf(watcher!!.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val saved = File(watcher!!.getExternalFilesDir(Environment.DIRECTORY_DCIM), FileUtil.findNameFromUrl(url))
        val save = { how: String ->
            waitFor("the picture saved $how") { ShadowToast.getTextOfLatestToast() == watcher!!.getString(R.string.save_pic_success) }
            assertArrayEquals(picture, saved.readBytes())
            assertTrue(shadowOf(watcher!!.contentResolver).insertStatements.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
        }
        page!!.requireView().findViewById<View>(R.id.iv_icon_download).tap()
        save("with the button")
        saved.delete()
        ShadowToast.reset()
        page!!.requireView().findViewById<View>(R.id.photo_view).longTap()
        shown<DownloadDialog>(page!!).requireView().findViewById<View>(R.id.tv_download).tap()
        save("from the menu")
    }

    /** The sort menu's type filter, then its tag manager. */
    private fun tagManager(space: Space): TagDelDialogFragment {
        sortMenu(space, R.id.tv_type_filter).tap()
        val filter = shown<TypeFilterDialog>(space.home.supportFragmentManager)
        filter.requireView().findViewById<View>(R.id.tv_edit_tag).tap()
        return shown(filter)
    }

    @Test
    fun renameThenDeleteATag() {
        val space = ownSpace("看海", "吃海鲜", tags = mapOf("看海" to listOf("海"), "吃海鲜" to listOf("海鲜")))
        val manage = tagManager(space)
        tagRow(manage, "海").findViewById<View>(R.id.iv_rename).tap()
        val rename = shown<RenameTagDialog>(manage.childFragmentManager.fragments.single { it is TagDelDialogListFragment })
        rename.requireView().findViewById<EditText>(R.id.ed_rename).setText("大海")
        rename.requireView().findViewById<View>(R.id.tv_confirm).tap()
        waitFor("the tag renamed") { storedContent(storedPost(space, "看海"))["tags"].asJsonArray.map { it.asString } == listOf("大海") }
        // The user sees the new name: the list reloaded after the rename (a reload answering after the delete brought
        // the deleted tag back).
        tagRow(manage, "大海")

        tagRow(manage, "海鲜").findViewById<View>(R.id.iv_del).tap()
        val list = manage.childFragmentManager.fragments.single { it is TagDelDialogListFragment } as TagDelDialogListFragment
        shown<ConfirmDialog>(list).requireView().findViewById<View>(R.id.tv_confirm).tap()
        waitFor("the tag deleted") { storedContent(storedPost(space, "吃海鲜"))["tags"].asJsonArray.size() == 0 }
        waitFor("the tag gone from the list") { list.adapter.getData().none { it.name == "海鲜" } }
    }

    @Test
    fun reorderTheTagsByDragging() {
        val space = ownSpace("看海", "爬山", "赏花", tags = mapOf("看海" to listOf("海"), "爬山" to listOf("山"), "赏花" to listOf("花")))
        val manage = tagManager(space)
        val names = { manage.childFragmentManager.fragments.filterIsInstance<TagDelDialogListFragment>().single().adapter.getData().map { it.name } }
        waitFor("the tags listed") { names().size == 3 }
        val (first, second) = names()
        drag(manage.requireView().findViewById(R.id.rv), tagRow(manage, first), tagRow(manage, second))
        waitFor("the new order kept") { ShadowToast.getTextOfLatestToast() == "顺序调整成功" }
        assertEquals(listOf(second, first), names().take(2))
        assertEquals(names(), synchronized(server) { server.tagOrder[space.spaceId]!!.toList() })
    }

    /**
     * A finger on the row: held until the list takes it up, moved a quarter row past the target row (within the list, where
     * it does not scroll), then let go.
     */
    private fun drag(rv: RecyclerView, row: View, target: View) {
        val down = SystemClock.uptimeMillis()
        val x = row.left + row.width / 2f
        val from = row.top + row.height / 2f
        val to = from + target.top - row.top + Math.signum((target.top - row.top).toFloat()) * row.height / 4f
        fun touch(action: Int, y: Float) = rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, from)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        for (step in 1..10) {
            touch(MotionEvent.ACTION_MOVE, from + (to - from) * step / 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        touch(MotionEvent.ACTION_UP, to)
    }

    /** The row of this tag in the tag manager. */
    private fun tagRow(manage: TagDelDialogFragment, name: String): View {
        var row: View? = null
        waitFor("the tag $name listed") {
            val rv = manage.childFragmentManager.fragments.firstOrNull { it is TagDelDialogListFragment }?.view?.findViewById<RecyclerView>(R.id.rv)
            row = rv?.let { list -> (0 until list.childCount).map { list.getChildAt(it) }.find { name in JobEnv.visibleTexts(it) } }
            row != null
        }
        return row!!
    }

    /** A video post's cover (with its play mark) tapped on the row: the video watcher opens and its player takes the stored video. */
    @Test
    fun watchAPostsVideo() = playVideo(upload("png", png(64, 36)))

    /** A video whose cover the server doesn't serve (its upload is gone): the watcher makes the player all the same. */
    @Test
    fun aVideoWhoseCoverIsNotServedStillPlays() = playVideo(System.getProperty("oss.endpoint") + "/example-bucket/upload/gone.png")

    /** A post of a video with the cover [thumb] on the own space; its cover tapped: the watcher plays the video. */
    private fun playVideo(thumb: String) {
        val url = upload("mp4", ByteArray(8192) { (it % 199).toByte() })
        val video = JsonObject().apply {
            addProperty("url", url)
            addProperty("thumb", thumb)
            addProperty("width", 64)
            addProperty("height", 36)
            addProperty("duration", 3000)
        }
        val space = ownSpace("海边的一段", videos = mapOf("海边的一段" to video))
        val cover = row(space, "海边的一段").findViewById<View>(R.id.iv_1)
        waitFor("the play mark on the cover") { cover.findViewById<View>(R.id.iv_icon_video).isShown }
        cover.tap()
        var watcher: VideoWatcherActivity? = null
        waitFor("the video watcher") { watcher = JobEnv.next(space.home) as VideoWatcherActivity?; watcher != null }
        // The player is made once the cover has come from the server, or failed to.
        waitFor("the video in the player") { watcher!!.player?.currentMediaItem?.playbackProperties?.uri?.toString() == url }
        assertEquals(watcher!!.player, watcher!!.findViewById<PlayerView>(R.id.fvv).player)
        watcher!!.onBackPressed()
    }

    /** The first post's menu chooses "multi choose", then the other posts' rows are tapped: all are checked, the board shows. */
    private fun choosePosts(space: Space, vararg texts: String): View {
        postMenu(space, texts.first()).findViewById<View>(R.id.tv_multi_choose).tap()
        val board = space.page.requireView().findViewById<View>(R.id.fl_multi_edit)
        waitFor("the board shown") { board.isShown && board.findViewById<View>(R.id.v_delete) != null }
        texts.drop(1).forEach { row(space, it).findViewById<View>(R.id.multi_cover).tap() }
        waitFor("the posts checked") { texts.all { row(space, it).findViewById<CheckBox>(R.id.cb_more).isChecked } }
        return board
    }

    @Test
    fun deleteSeveralPostsAtOnce() {
        val space = ownSpace("第一条", "第二条", "留下的")
        val board = choosePosts(space, "第一条", "第二条")
        board.findViewById<View>(R.id.v_delete).tap()
        waitFor("the posts deleted") { storedPost(space, "第一条") == null && storedPost(space, "第二条") == null }
        waitFor("the rows gone, then the board") { listed(space.list) == listOf("留下的") && !board.isShown }
        assertEquals(listOf("1 条想法", "想法 1"), headerCounts(space))
    }

    @Test
    fun tagSeveralPostsThenClearTheirTags() {
        val space = ownSpace("看海", "爬山", "留下的")
        choosePosts(space, "看海", "爬山").findViewById<View>(R.id.v_add_tag).tap()
        val tags = shown<TagSearchDialogFragment>(space.list)
        offerNewTag(tags, "旅行")
        page<BasicTagChooseFragment>(tags)
        tags.requireView().findViewById<View>(R.id.tv_finish).tap()
        waitFor("the tag stored on both") { listOf("看海", "爬山").all { storedTags(space, it) == listOf("旅行") } }
        waitFor("the tag on the rows") { "#旅行" in JobEnv.visibleTexts(row(space, "爬山")) }
        assertEquals(emptyList<String>(), storedTags(space, "留下的"))
        choosePosts(space, "看海", "爬山").findViewById<View>(R.id.v_clear_tag).tap()
        waitFor("the tags cleared") { listOf("看海", "爬山").all { storedTags(space, it).isNullOrEmpty() } }
        waitFor("no tag on the rows") { "#旅行" !in JobEnv.visibleTexts(row(space, "看海")) }
    }

    @Test
    fun aSecondTagForSeveralPostsIsForMembers() {
        val space = ownSpace("看海", "爬山", "日记", "游记", tags = mapOf("日记" to listOf("日常"), "游记" to listOf("旅行")))
        choosePosts(space, "看海", "爬山").findViewById<View>(R.id.v_add_tag).tap()
        val choose = page<BasicTagChooseFragment>(shown<TagSearchDialogFragment>(space.list))
        val rv = choose.requireView().findViewById<RecyclerView>(R.id.rv_history_tags)
        listOf("日常", "旅行").forEach { tag ->
            var row: View? = null
            // Down the list as a user scrolls it, if the row is below the dialog's edge.
            waitFor("the tag $tag listed") {
                row = rv.children.firstOrNull { tag in JobEnv.visibleTexts(it) }
                if (row == null) rv.scrollBy(0, rv.height / 2)
                row != null
            }
            row!!.findViewById<View>(R.id.cl_content).scrolledTo().tap()
        }
        shown<VipBaseTipsDialog>(choose)
        assertEquals(emptyList<String>(), storedTags(space, "看海"))
    }
}
