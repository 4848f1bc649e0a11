/*
 * Drives the app's login screens under Robolectric against the stub server shared through JobEnv,
 * and checks where each path lands. Every test reaches the SMS page through toLoginPage, which
 * goes from the splash through the privacy dialog and gender choice. loginBySms then asks for a
 * code, reads it back from the server's smsCodes and taps login. Results come from the activity
 * the login screen starts next, from KVPrefs and from the server's records. freshPhone and
 * knownUser draw from the same ids counter, so phones and ids differ between tests in a run.
 */
package stub.server

import android.view.View
import android.widget.EditText
import app.api.IntentKeys
import app.avatar.LoginVideoFragment
import app.login.privacy.PrivacyDialog
import com.google.gson.JsonObject
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.login.LoginActivity
import com.valtemex.melody.ui.login.RegisterActivity
import com.valtemex.melody.ui.splash.SplashActivity
import com.valtemex.melody.utils.KVPrefs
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

/** The login job: splash, privacy, gender, then SMS code or password against the stub server. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {

    /**
     * Reads of smsCodes and changes to users and spaces are done while holding this object's lock.
     */
    private val server = JobEnv.server

    /** Robolectric's default network lacks the internet capability that the app's NetworkManager asks for. */
    @Before
    fun online() = JobEnv.online()

    @Test
    fun smsLoginOfNewPhoneGoesOnToSignUp() {
        val phone = freshPhone()
        // The identity lambda types the code exactly as the server issued it.
        val login = loginBySms(phone) { it }
        JobEnv.waitFor("sign-up") { started(login) == RegisterActivity::class.java.name }
        // peekNextStartedActivity leaves the intent queued, so started() still sees it; 0 is
        // returned only if the extra is absent.
        assertEquals(130, shadowOf(login).peekNextStartedActivity().getIntExtra(IntentKeys.loginStatus, 0))
        // The !! turns a missing record for the phone into a test failure.
        assertFalse(server.userByPhone("+86", phone)!!.registered)
    }

    @Test
    fun smsLoginOfKnownUserGoesHome() {
        val user = knownUser(freshPhone())
        val login = loginBySms(user.phone) { it }
        JobEnv.waitFor("home", stepMs = 100) { started(login) == MainActivity::class.java.name }
        assertTrue(KVPrefs.getBoolean("isLogin", false))
        assertEquals(user.profile.get("spaceId").asLong, AccountManager.getCurrentUserInfo().spaceId)
    }

    @Test
    fun passwordLoginOfKnownUserGoesHome() {
        // The server record's password must match the text typed into the password page below.
        val user = knownUser(freshPhone()).apply { password = "abc12345" }
        val login = toLoginPage()
        // This link moves from the SMS page to the password fragment, whose view is awaited next.
        view<View>(login.oneKeyFragment.requireView(), R.id.tv_has_password_here).tap()
        JobEnv.waitFor("password page") { login.passwordFragment.view != null }
        val page = login.passwordFragment.requireView()
        view<View>(page, R.id.ll_privacy).tap()
        view<EditText>(page, R.id.et_phone).setText(user.phone)
        view<EditText>(page, R.id.et_access_token).setText("abc12345")
        view<View>(page, R.id.tv_login).tap()
        JobEnv.waitFor("home", stepMs = 100) { started(login) == MainActivity::class.java.name }
        assertTrue(KVPrefs.getBoolean("isLogin", false))
    }

    /** A mistyped code is refused; the right one typed after the install's activation went out still signs up. */
    @Test
    fun wrongSmsCodeIsRefusedThenTheRightOneGoesOnToSignUp() {
        val phone = freshPhone()
        // The activation count is taken before the flow so the later wait can tell when a new
        // activation arrives.
        val activated = server.activations.size
        // The code typed is always wrong: "1234" becomes "4321", and any other code becomes
        // "1234".
        val login = loginBySms(phone) { if (it == "1234") "4321" else "1234" }
        JobEnv.waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // After the refusal, no activity has been started.
        assertNull(started(login))
        assertFalse(KVPrefs.getBoolean("isLogin", false))
        // The app's clock passes the two seconds after which MainApplication sends the activation.
        JobEnv.waitFor("activation", stepMs = 500) { server.activations.size > activated }
        val page = login.oneKeyFragment.requireView()
        // Types the code the server holds for this phone, the same key that loginBySms reads.
        view<EditText>(page, R.id.et_access_token).setText(synchronized(server) { server.smsCodes["+86$phone"]!! })
        view<View>(page, R.id.tv_login).tap()
        JobEnv.waitFor("sign-up") { started(login) == RegisterActivity::class.java.name }
        assertFalse(login.isFinishing)
    }

    /** Splash -> login, agree to the privacy dialog, choose a gender: the SMS login page. */
    private fun toLoginPage(): LoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val login = JobEnv.next(splash) as LoginActivity
        var privacy: PrivacyDialog? = null
        JobEnv.waitFor("privacy dialog", stepMs = 100) {
            // The dialog can appear after the activity starts, so the fragment list is polled and
            // the last match is kept.
            privacy = login.supportFragmentManager.fragments.filterIsInstance<PrivacyDialog>().firstOrNull()
            privacy?.view != null
        }
        view<View>(privacy!!.requireView(), R.id.tv_confirm).tap()
        // single() fails unless exactly one intro fragment is present once the dialog is
        // confirmed.
        val intro = login.supportFragmentManager.fragments.filterIsInstance<LoginVideoFragment>().single()
        view<View>(intro.requireView(), R.id.tv_next_male).tap()
        JobEnv.waitFor("SMS login page") { login.oneKeyFragment.view != null }
        return login
    }

    /** Asks for a code, reads it from the server as from the SMS, types what [typed] makes of it, logs in. */
    private fun loginBySms(phone: String, typed: (String) -> String): LoginActivity {
        val login = toLoginPage()
        val page = login.oneKeyFragment.requireView()
        view<View>(page, R.id.ll_privacy).tap()
        view<EditText>(page, R.id.et_phone).setText(phone)
        view<View>(page, R.id.tv_get_access_token).tap()
        // A hidden get-code button is taken as the sign that the code was sent.
        JobEnv.waitFor("SMS code") { view<View>(page, R.id.tv_get_access_token).visibility == View.GONE }
        // The smsCodes key is the country code "+86" followed by the phone number.
        view<EditText>(page, R.id.et_access_token).setText(typed(synchronized(server) { server.smsCodes["+86$phone"]!! }))
        view<View>(page, R.id.tv_login).tap()
        return login
    }

    private fun knownUser(phone: String): ApiServer.User = synchronized(server) {
        // Two ids are drawn, space first and then user: with the counter at 5, the space gets 6
        // and the user 7.
        val spaceId = server.ids.incrementAndGet()
        server.spaces[spaceId] = JsonObject().apply { addProperty("id", spaceId) }
        ApiServer.User(server.ids.incrementAndGet(), "+86", phone).apply {
            registered = true
            profile.addProperty("spaceId", spaceId)
            server.users += this
        }
    }

    /**
     * Gives 11 digits: id 7 yields "13" + 100000007 = "13100000007".
     */
    private fun freshPhone() = "13" + (100000000 + server.ids.incrementAndGet())

    /**
     * Null when nothing has been started; the started intent is only peeked, not consumed.
     */
    private fun started(activity: LoginActivity) = shadowOf(activity).peekNextStartedActivity()?.component?.className

    private fun <T : View> view(root: View, id: Int): T = root.findViewById(id)
}
