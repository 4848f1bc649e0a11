/*
 * Drives the register flow that follows a new user's login, under Robolectric against the stub API
 * server that JobEnv holds. Each test makes a fresh user on the server, reports a login to
 * LoginActivity as its callback would, and takes the RegisterActivity it starts. The first test
 * answers the quiz in the login-problem list; the second confirms an avatar and a nickname.
 * Assertions read the server's own User record, so they check what the app sent and not only what
 * it shows.
 */
package stub.server

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.avatar.AvatarUploadFragment
import app.login.problem.LoginProblemAdapter
import app.login.problem.LoginProblemData
import app.login.problem.LoginProblemFragment
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.ui.dorsaren.create.GuideCreateSpaceActivity
import com.valtemex.melody.ui.login.LoginActivity
import com.valtemex.melody.ui.login.RegisterActivity
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.weiget.AvatarSelectView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-up after a new user's first login: the entry quiz, then avatar and nickname, then the first-space guide. */
@RunWith(RobolectricTestRunner::class)
class RegisterJobTest {
    private val server = JobEnv.server

    @Before
    fun online() = JobEnv.online()

    @Test
    fun quizAnsweredRightGoesOnToTheAvatarStep() {
        // With this status the register page is expected to open on the quiz; single() fails if it
        // holds no LoginProblemFragment or more than one.
        val (user, register) = registerAfterLogin(130)
        val rv = register.supportFragmentManager.fragments.filterIsInstance<LoginProblemFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.rv)
        val quiz = quizzes.getValue(1)
        JobEnv.tapInLastRow(rv, register.getString(R.string.ask_process_3s))
        // A wrong answer is told so and the next question follows; no pass yet.
        val first = quiz.questions[0]
        // (right + 1) % size is a wrong option whenever there are two or more: with 3 options and
        // right = 2 it picks index 0.
        JobEnv.tapInLastRow(rv, first.options[(first.right + 1) % first.options.size])
        assertTrue((rv.adapter as LoginProblemAdapter).data.any { (it as LoginProblemData).text == register.getString(R.string.answer_wrong) })
        // These are passNum more right answers after the wrong one, and the pass is still not
        // recorded until the finish row is tapped.
        quiz.questions.drop(1).take(quiz.passNum).forEach { JobEnv.tapInLastRow(rv, it.options[it.right]) }
        assertTrue(user.passedTests.isEmpty())
        // The finish is tapped on its lav_print view, not on the row's text.
        JobEnv.tapInLastRow(rv, quiz.finish, R.id.lav_print)
        // The parent check proves the avatar step took the page's content frame, not merely that
        // it was added somewhere.
        until("the avatar step, in the page's content frame") {
            register.supportFragmentManager.fragments.any { it is AvatarUploadFragment && it.view?.parent == register.findViewById(R.id.content) }
        }
        // Key 1 of quizzes is the quiz just answered, so the server holds exactly that one pass.
        assertEquals(setOf(1), user.passedTests)
    }

    @Test
    fun chosenAvatarAndNicknameAreStoredThenTheFirstSpaceGuideOpens() {
        // With this status the page is expected to hold an AvatarUploadFragment at once.
        val (user, register) = registerAfterLogin(140)
        val page = register.supportFragmentManager.fragments.filterIsInstance<AvatarUploadFragment>().single().requireView()
        val choice = page.findViewById<AvatarSelectView>(R.id.asv)
        // Index 1 is the middle candidate, whose view is cl_avatar_2, so the server is later
        // expected to store avatar/default_2.png.
        until("the candidates, the middle one chosen") { choice.mSelectedIndex == 1 }
        val nickname = choice.findViewById<View>(R.id.cl_avatar_2).findViewById<TextView>(R.id.tv_user_name).text.toString()
        page.findViewById<View>(R.id.iv_ok).tap()
        until("the first-space guide") { shadowOf(register).nextStartedActivity?.component?.className == GuideCreateSpaceActivity::class.java.name }
        assertEquals(nickname, user.profile.get("nickname").asString)
        assertEquals("avatar/default_2.png", user.profile.get("avatar").asString)
        // Registration is done only when the server flag, the isLogin preference and the closing
        // register page all hold.
        assertTrue(user.registered && KVPrefs.getBoolean("isLogin", false) && register.isFinishing)
    }

    /** A new user logged in on the server, the app left as LoginManualFragment leaves it, then LoginActivity's callback. */
    private fun registerAfterLogin(status: Int): Pair<ApiServer.User, RegisterActivity> {
        // The counter is stepped twice, once for the id and once for the phone number, so each
        // user gets a fresh number: ids 41 and 42 give 13800000042.
        val user = synchronized(server) {
            ApiServer.User(server.ids.incrementAndGet(), "86", "138%08d".format(server.ids.incrementAndGet())).also { server.users.add(it) }
        }
        val token = synchronized(server) { server.newToken(user) }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // logout comes first, so a session left by another test is cleared before this user's info
        // and token are set.
        AccountManager.logout()
        AccountManager.setCurrentUserInfo(server.gson.fromJson(user.profile, UserInfo::class.java))
        AccountManager.setToken(token)
        login.oneKeyFragment.onLoginResult(status, null)
        // The cast fails if the activity that the login page started is not RegisterActivity.
        return user to JobEnv.next(login) as RegisterActivity
    }

    /**
     * Waits up to 30000 ms, checking every 100 ms.
     */
    private fun until(what: String, condition: () -> Boolean) = JobEnv.waitFor(what, 30000, 100, condition)
}
