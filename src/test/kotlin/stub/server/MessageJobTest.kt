package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.comment.input.MeSpaceAiFragment
import app.notification.NotificationMessageHelper
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.im.em.EmHelper
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.api.restapi.requestbody.TopicBody
import com.valtemex.melody.api.restapi.requestbody.UserIdBody
import com.valtemex.melody.ui.user.fans.FansActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the server pushes to a user over the IM (CmdMsgProcessor), seen on the app's screens. */
@RunWith(RobolectricTestRunner::class)
class MessageJobTest {

    private val server = JobEnv.server

    @Before
    fun online() = JobEnv.online()

    /** A user, their token, another user's token (who does something to the first), and the first user's home. */
    private data class Home(val user: ApiServer.User, val token: String, val otherToken: String, val home: MainActivity)

    /**
     * Home of a logged-in user with a space, signed in to the IM as at the app's start, on the page [page] of its
     * pager (0 the me page, 1 the own space); and another user, who does something to the first.
     */
    private fun homeOn(page: Int): Home {
        val (user, token) = JobEnv.registeredUser("我的小屋")
        val (_, otherToken) = JobEnv.registeredUser(null).apply { first.profile.addProperty("nickname", "晚风听雨") }
        JobEnv.logIn(user, token)
        // A fresh start: no IM session, no sign-in in progress and no top message queued from an earlier test.
        EmHelper.getInstance().logout()
        EmHelper::class.java.getDeclaredField("mStatus").apply { isAccessible = true }.set(EmHelper.getInstance(), null)
        NotificationMessageHelper.clearAll()
        MainApplication.requireInstance().initSdk()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        JobEnv.waitFor("the own space", stepMs = 50) { "我的小屋" in JobEnv.visibleTexts(home) }
        home.findViewById<ViewPager>(R.id.vp_main).setCurrentItem(page, false)
        return Home(user, token, otherToken, home)
    }

    /** The pop-up windows shown over the activities (added to the window manager beside their own windows). */
    private fun popUps(): List<View> = WindowManagerGlobal.getInstance().windowViews.filter {
        it.isShown && (it.layoutParams as WindowManager.LayoutParams).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
    }

    private fun popUpTexts(): List<String> = popUps().flatMap { JobEnv.visibleTexts(it) }

    /** The unread count on the me page's notification row, if shown. */
    private fun notificationBadge(home: MainActivity): String? {
        var row: View? = home.window.decorView.findViewWithText("通知")
        while (row != null && row.id != R.id.cl_item) row = row.parent as? View
        return row?.findViewById<TextView>(R.id.tv_num)?.takeIf { it.isShown }?.text?.toString()
    }

    /** The view shown under this one with [text]. */
    private fun View.findViewWithText(text: String): View? = when {
        !isShown -> null
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewWithText(text) }
        else -> null
    }

    /**
     * With the top-message style chosen, another user's follow shows its notification over the me page, and its row
     * counts it; a tap on the message opens its scheme, my fans.
     */
    @Test
    fun notificationPushShowsTheTopMessage() {
        val (user, _, otherToken, home) = homeOn(0)
        // The style "顶部弹窗" chosen in the notification settings (NotificationSettingFragment).
        KVPrefs.putInt("KEY_NOTIFICATION_STYLE", 2)
        JobEnv.waitFor("the finder rows", stepMs = 100) { home.window.decorView.findViewWithText("通知") != null }
        asUser(otherToken) { follow(UserIdBody(user.id)) }
        JobEnv.waitFor("the top message", stepMs = 50) { popUpTexts().containsAll(listOf("晚风听雨", "关注了你")) }
        while (shadowOf(home).nextStartedActivity != null) Unit
        (popUps().firstNotNullOf { it.findViewWithText("关注了你") }.parent as View).tap()
        assertEquals(FansActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
        JobEnv.waitFor("the notification row counting it", stepMs = 100) { notificationBadge(home) == "1" }
    }

    /** Another user's like while the own space shows: no top message there, a red dot on the me button. */
    @Test
    fun notificationOverTheOwnSpaceLightsTheRedDot() {
        val on = homeOn(1)
        KVPrefs.putInt("KEY_NOTIFICATION_STYLE", 2)
        val dot = on.home.findViewById<View>(R.id.home_user_red_dot)
        JobEnv.waitFor("the start's notification check", stepMs = 100) { !dot.isShown }
        val spaceId = synchronized(server) { on.user.profile["spaceId"].asLong }
        val content = SendPostMessageBody().apply { text = "第一天"; type = 1 }.toString()
        val postId = asUser(on.token) { sendTopicMsg(SendTopicBody(spaceId, content, 0L)) }.data!!.postId!!
        asUser(on.otherToken) { likeTopic(TopicBody(spaceId, postId)) }
        JobEnv.waitFor("the red dot", stepMs = 100) { dot.isShown }
        assertTrue("喜欢了你的内容" !in popUpTexts())
    }

    /**
     * In the own AI space on home, a question to the space's assistant is answered on the server: its space_refresh
     * reloads the page, which shows the answer under the question.
     */
    @Test
    fun spaceRefreshReloadsTheAiSpaceWithTheAnswer() {
        val (user, _, _, home) = homeOn(1)
        val spaceId = user.profile["spaceId"].asLong
        synchronized(server) {
            // The operators made the user's space an AI space (mode 3); it already holds a post.
            server.spaces.getValue(spaceId).addProperty("mode", 3)
            server.posts[spaceId] = mutableListOf(server.newPost(user, "{\"text\":\"第一天\"}", System.currentTimeMillis()))
            user.profile.addProperty("aiPoint", 1)
        }
        // What choosing the AI space in the user centre does (SpaceChooseFragment, run in ComposerJobTest).
        home.changeSpaceMode(3, spaceId)
        val list = { (home.getSpaceFragment() as? MeSpaceAiFragment)?.getPostListFragment()?.listAdapter?.getData() }
        JobEnv.waitFor("the AI space's post", stepMs = 50) { list()?.size == 1 }
        // The question asked on the space's AI page (its script, which does not run here, posts it), then answered.
        synchronized(server) {
            val question = JsonObject().apply {
                addProperty("text", "@小智 明天会下雨吗")
                add("atUsers", JsonArray().apply { add(JsonObject().apply { addProperty("id", 1L); addProperty("nickname", "小智") }) })
            }
            server.posts.getValue(spaceId) += server.newPost(user, question.toString(), System.currentTimeMillis() + 1)
            server.answerAiMentions()
        }
        JobEnv.waitFor("the answer in the space", stepMs = 50) {
            list()?.any { post -> post.comments?.any { it.user?.nickname == "小智" && "明天会下雨吗" in it.content } == true } == true
        }
    }
}
