package stub.server

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.GlobalViewModel
import app.scheme.SchemeRouter
import app.share.space.DrawLotsDialog
import app.ui.avatarpick.RoleChooseDialog
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.ui.dorsaren.DorsaRenActivity
import com.valtemex.melody.utils.web_url.DataWebViewActivity
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.ui.detail.widget.WoodenFishView
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Issue 13's public-space jobs (alias, widget and floating icon, rank page, from_public, punishment) against the stub server. */
@RunWith(RobolectricTestRunner::class)
class PublicSpaceJobTest {

    private val server = JobEnv.server

    @Before
    fun online() = JobEnv.online()

    /** The screen a scheme opens, routed from a screen as SchemeActivity does. */
    private fun open(path: String): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SchemeRouter.handleScheme(host, Uri.parse("sloth://com.pelroza.space$path"), "test")
        var opened: Activity? = null
        JobEnv.waitFor(path) { JobEnv.next(host).also { opened = it } != null }
        return opened!!
    }

    /** Job 1's scheme from a public space: a user who lets public spaces in opens on their space. */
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

    /** Job 14: an admin punishes a user (disabled for 3 days); the server keeps it and the screen closes. */
    @Test
    fun adminPunishesAUser() {
        val target = JobEnv.registeredUser("被处罚的空间").first
        val page = punishmentOf(target)
        page.findViewById<RadioButton>(R.id.rb_disable).performClick()
        page.findViewById<RadioButton>(R.id.rb_3_day).performClick()
        page.findViewById<View>(R.id.sb_confirm).performClick()
        JobEnv.waitFor("the punishment set") { synchronized(server) { server.people.punishments[1 to target.id] } != null }
        val set = synchronized(server) { server.people.punishments[1 to target.id]!! }
        assertEquals(listOf(1, 2), listOf(set["dealType"].asInt, set["periodType"].asInt))
        JobEnv.waitFor("the screen closed") { page.isFinishing }
    }

    /** Job 14's check: no punishment is sent before a deal type is chosen. */
    @Test
    fun punishmentWithoutDealTypeIsNotSent() {
        val target = JobEnv.registeredUser("没选处罚的空间").first
        val page = punishmentOf(target)
        page.findViewById<View>(R.id.sb_confirm).performClick()
        assertEquals(page.getString(R.string.please_select_deal_type), ShadowToast.getTextOfLatestToast())
        JobEnv.waitFor("the request it would send", stepMs = 100) { true }
        assertNull(synchronized(server) { server.people.punishments[1 to target.id] })
        assertFalse(page.isFinishing)
    }
}
