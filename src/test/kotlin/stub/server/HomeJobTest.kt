package stub.server

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.LoginModel
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.ui.dorsaren.create.GuideCreateSpaceActivity
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.splash.SplashActivity
import com.valtemex.melody.utils.KVPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start of a logged-in user: splash, then home with the own space, against the stub API server. */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest {

    private val server = JobEnv.server

    /** Robolectric's default network lacks the internet capability, so the app's NetworkManager sees none. */
    @Before
    fun online() = JobEnv.online()

    /** A registered user on the server, with a space if a title is given, and its token. */
    private fun user(spaceTitle: String?): Pair<ApiServer.User, String> = synchronized(server) {
        val id = server.ids.incrementAndGet()
        val user = ApiServer.User(id, "86", "139" + (10000000 + id)).apply {
            registered = true
            profile.addProperty("nickname", "用户$id")
            profile.addProperty("newUser", false)
        }
        server.users.add(user)
        if (spaceTitle != null) {
            val spaceId = server.ids.incrementAndGet()
            server.spaces[spaceId] = JsonObject().apply {
                addProperty("id", spaceId)
                addProperty("title", spaceTitle)
                addProperty("description", "")
                addProperty("mode", 1)
                addProperty("status", 1)
                add("owner", JsonObject().apply {
                    addProperty("userId", id)
                    addProperty("nickname", "用户$id")
                    addProperty("avatar", "")
                })
            }
            user.profile.addProperty("spaceId", spaceId)
        }
        user to server.newToken(user)
    }

    /** The state the login code leaves (LoginManualFragment, LoginActivity on status 200). */
    private fun logIn(user: ApiServer.User, token: String) {
        AccountManager.logout()
        AccountManager.setCurrentUserInfo(Gson().fromJson(user.profile, LoginModel.ProfileBean::class.java).toUserInfo())
        AccountManager.setToken(token)
        KVPrefs.putBoolean("isLogin", true)
        KVPrefs.putBoolean("isReviewLogin", false)
    }

    private fun next(activity: Activity): Activity {
        var started: Activity? = null
        JobEnv.waitFor("the screen after ${activity.javaClass.simpleName}") {
            started = JobEnv.next(activity); started != null
        }
        return started!!
    }

    @Test
    fun loggedInStartLandsOnOwnSpace() {
        val (user, token) = user("晚风小屋")
        logIn(user, token)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val home = next(splash)
        assertTrue(home is MainActivity)
        JobEnv.waitFor("the own space's name") { "晚风小屋" in JobEnv.visibleTexts(home) }
        // The space page's own refresh of the profile must not leave home pointing at a page it never shows.
        val settled = System.currentTimeMillis() + 3000
        JobEnv.waitFor("the profile refresh") { System.currentTimeMillis() > settled }
        assertTrue((home as MainActivity).getSpaceFragment()?.isAdded == true)
    }

    /** Splash sends a logged-in user without a space to the guide, even after another user's space was shown. */
    @Test
    fun loggedInWithoutSpaceGoesToGuide() {
        // What the home screen keeps of the space it showed before this login (SzoneMeFragment.setDetailCallback).
        val other = user("别人的空间").first
        AccountManager.setCurrentSpaceData(Gson().fromJson(server.spaces[other.profile.get("spaceId").asLong], SzoneDetailBean::class.java))
        val (user, token) = user(null)
        logIn(user, token)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var started: Intent? = null
        JobEnv.waitFor("the screen after splash") { started = shadowOf(splash).nextStartedActivity; started != null }
        assertEquals(GuideCreateSpaceActivity::class.java.name, started!!.component!!.className)
    }
}
