/*
 * Runs two app flows end to end under Robolectric against JobEnv's stub server: creating a first
 * space through the guide, and unlocking the app with a stored lock code. Users are made directly
 * on the server with a token and logged in through JobEnv, and then the app's own screens are
 * driven by taps and waited on. Holding the server's lock around a step keeps the server's answers
 * back, so the tests can see the app's waiting states before they release it. Results are checked
 * both on screen and in the server's spaces and user profiles.
 */
package stub.server

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.api.IntentKeys
import com.airbnb.lottie.LottieAnimationView
import app.lock.dialog.UserLockManager
import app.space.create.CreateSpaceFragment
import app.ui.adapter.choose.CoverPagerAdapter
import com.google.gson.JsonParser
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.SzoneCreateBody
import com.valtemex.melody.ui.dorsaren.create.FirstCreatePzoneActivity
import com.valtemex.melody.ui.dorsaren.create.GuideCreateSpaceActivity
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.local_lock.AppLockActivity
import com.valtemex.melody.ui.splash.SplashActivity
import com.valtemex.melody.utils.router.Routers
import java.time.Duration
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
import org.robolectric.shadows.ShadowToast

/** Creating my first space and unlocking the app against the stub server. */
@RunWith(RobolectricTestRunner::class)
class SpaceJobTest {

    private val server = JobEnv.server

    /** Robolectric's network has no internet capability, and the app's CallImpl sends nothing without it. */
    @Before
    fun online() = JobEnv.online()

    /** A signed-up user on the server, with a fresh phone number and a token. */
    private fun newUser(nickname: String): Pair<ApiServer.User, String> = synchronized(server) {
        // Unlike the register test, the counter is stepped once, and the phone number is built
        // from the id: id 7 gives 13900000007.
        val id = server.ids.incrementAndGet()
        val user = ApiServer.User(id, "86", "139" + id.toString().padStart(8, '0'))
        user.registered = true
        user.profile.addProperty("nickname", nickname)
        server.users.add(user)
        user to server.newToken(user)
    }

    /** The app as LoginManualFragment's manualLoginResult observer and LoginActivity leave a login. */
    /** Like JobEnv.waitFor, but lets the app's clock run: its screens wait on delays and animations. */
    private fun runUntil(what: String, condition: () -> Boolean) = JobEnv.waitFor(what, 20000, 50, condition)

    @Test
    fun firstSpaceIsCreatedWithTheChosenCoverAndNameThenHomeOpens() {
        val (user, token) = newUser("小鹿")
        JobEnv.logIn(user, token)
        // A bare activity serves only as the context that the guide route is started from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Routers.toGuideSpace(host)
        val guide = JobEnv.next(host) as GuideCreateSpaceActivity

        guide.findViewById<View>(R.id.tv_fake_button).tap()
        // Peeking leaves the started intent in place, so JobEnv.next can still take it.
        runUntil("the create page") { shadowOf(guide).peekNextStartedActivity() != null }
        // A slow network: the server answers nothing during the create page's first second, so it asks to wait.
        val page = synchronized(server) {
            (JobEnv.next(guide) as FirstCreatePzoneActivity).also {
                // Advancing the main looper's clock by 1200 ms, with the lock still held, takes
                // the page past its first second with no answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
                assertTrue(it.getString(R.string.place_hold_on) in JobEnv.visibleTexts(it))
            }
        }
        val fragment = page.supportFragmentManager.findFragmentById(R.id.fl) as CreateSpaceFragment
        // This wait runs after the lock is released, so the held-back requests can now be
        // answered.
        JobEnv.waitFor("the covers and names") { fragment.bannerList.isNotEmpty() && fragment.topicList.isNotEmpty() }
        runUntil("the covers shown") { page.getString(R.string.choose_your_background) in JobEnv.visibleTexts(page) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        val pager = fragment.requireView().findViewById<ViewPager>(R.id.rv_banner)
        pager.currentItem = 1
        // The id of the second cover is kept so that the server's stored colour can be matched to
        // it.
        val chosen = (pager.adapter as CoverPagerAdapter).items[1].id
        val button = fragment.requireView().findViewById<TextView>(R.id.tv_banner_choose)
        button.tap()
        runUntil("the name step") { button.text == page.getString(R.string.done) }
        val name = fragment.requireView().findViewById<EditText>(R.id.et)
        // The name field starts with the first suggestion.
        assertEquals(fragment.topicList[0], name.text.toString())
        // 帮我想想: the next suggested name.
        fragment.requireView().findViewById<View>(R.id.ll_change).tap()
        // The modulo keeps the index in range: with one topic it stays 0, with two or more it
        // moves to 1.
        assertEquals(fragment.topicList[1 % fragment.topicList.size], name.text.toString())
        // A typed name replaces the suggestion; this is the title the server must store.
        name.setText("我的小天地")
        // The server answers only once the creating animation has stopped to wait for it (past 45%).
        synchronized(server) {
            button.tap()
            // The lock held through the tap keeps the create request unanswered, so a stopped
            // animation here means that it waits rather than that it finished.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(480))
            assertFalse(fragment.requireView().findViewById<LottieAnimationView>(R.id.lav).isAnimating)
        }

        // This wait needs the lock released just above, or the create call never returns.
        JobEnv.waitFor("the space created") { fragment.viewModel.szoneId.value != null }
        runUntil("home") { shadowOf(page).peekNextStartedActivity() != null }
        val space = synchronized(server) {
            // single() fails unless exactly one space is owned by this user.
            server.spaces.values.single { it["owner"]?.asJsonObject?.get("userId")?.asLong == user.id }
        }
        assertEquals("我的小天地", space["title"].asString)
        // The chosen cover's mainColor is stored inside ext, a JSON string that is parsed here.
        assertEquals(spaceCovers.single { it.id == chosen }.mainColor, JsonParser.parseString(space["ext"].asString).asJsonObject["mainColor"].asInt)
        assertEquals(space["id"].asLong, synchronized(server) { user.profile["spaceId"].asLong })
        val home = shadowOf(page).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The default of 0 makes a missing room-id extra fail the check.
        assertEquals(space["id"].asLong, home.getLongExtra(IntentKeys.roomIdAlt, 0))
    }

    @Test
    fun appLockLetsInOnlyWithTheRightCode() {
        val (user, token) = newUser("阿青")
        // The token is set before the direct API call so that the space is created for this user.
        AccountManager.setToken(token)
        // The space is made through the API here, not the guide, since this test is only about the
        // lock.
        runBlocking { RequestManager.getInstance().apiService.createSzone(SzoneCreateBody(title = "阿青的空间", bgPicId = spaceCovers[0].id)) }
        JobEnv.logIn(user, token)
        var stored = false
        UserLockManager.insertLock(true, "2580") { stored = it }
        // The lock is stored through a callback, so the test waits for it to report true before
        // the splash starts.
        JobEnv.waitFor("the lock stored") { stored }

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        JobEnv.waitFor("the lock screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val lock = JobEnv.next(splash) as AppLockActivity
        assertEquals(6, lock.intent.getIntExtra("code_page_type", 0))

        // 1-2-3-4 differs from the stored 2580, so it must be refused.
        listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four).forEach { lock.findViewById<View>(it).tap() }
        runUntil("the wrong code refused") { ShadowToast.getTextOfLatestToast() == lock.getString(R.string.unlock_error) }
        assertNull(shadowOf(lock).peekNextStartedActivity())
        assertFalse(lock.isFinishing)

        // 2-5-8-0 is the code stored above.
        listOf(R.id.tv_two, R.id.tv_five, R.id.tv_eight, R.id.tv_zero).forEach { lock.findViewById<View>(it).tap() }
        runUntil("home") { shadowOf(lock).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(lock).nextStartedActivity.component!!.className)
        assertTrue(lock.isFinishing)
    }
}
