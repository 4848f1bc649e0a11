package stub.server

import android.app.Activity
import android.content.Intent
import com.google.gson.Gson
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.ui.dorsaren.create.GuideCreateSpaceActivity
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.splash.SplashActivity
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

    private fun next(activity: Activity): Activity {
        var started: Activity? = null
        JobEnv.waitFor("the screen after ${activity.javaClass.simpleName}") {
            started = JobEnv.next(activity); started != null
        }
        return started!!
    }

    @Test
    fun loggedInStartLandsOnOwnSpace() {
        val (user, token) = JobEnv.registeredUser("晚风小屋")
        JobEnv.logIn(user, token)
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
        val other = JobEnv.registeredUser("别人的空间").first
        AccountManager.setCurrentSpaceData(Gson().fromJson(server.spaces[other.profile.get("spaceId").asLong], SzoneDetailBean::class.java))
        val (user, token) = JobEnv.registeredUser(null)
        JobEnv.logIn(user, token)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var started: Intent? = null
        JobEnv.waitFor("the screen after splash") { started = shadowOf(splash).nextStartedActivity; started != null }
        assertEquals(GuideCreateSpaceActivity::class.java.name, started!!.component!!.className)
        // Splash is done once the guide starts (Back from the guide does not return to it).
        assertTrue(splash.isFinishing)
    }

    /** Splash, with no network, for a user without a space: the profile cannot come, and splash goes on to home all the same. */
    @Test
    fun offlineSplashWithoutSpaceGoesHome() {
        val (user, token) = JobEnv.registeredUser(null)
        JobEnv.logIn(user, token)
        JobEnv.online(internet = false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var started: Intent? = null
        JobEnv.waitFor("the screen after splash") { started = shadowOf(splash).nextStartedActivity; started != null }
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)
    }
}
