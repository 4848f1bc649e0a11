package stub.server

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import app.api.DevConfig
import app.api.IntentKeys
import app.avatar.LoginVideoFragment
import app.common.GlobalViewModel
import app.exam.manquestion.ManQuestSuccessFragment
import app.exam.manquestion.ManQuestionFragment
import app.lock.dialog.AppLockSetDialog
import app.lock.dialog.UserLockManager
import app.login.viewmodel.TokenViewModel
import app.login.privacy.PrivacyDialog
import app.login.privacy.PrivacyUpdateDialog
import app.login.viewmodel.LoginViewModel
import app.scheme.SchemeRouter
import app.ui.avatar.AvatarChooseAdapter
import app.ui.dialog2.CenterConfirmDialog
import app.ui.dialog2.ConfirmCenterDialog
import app.ui.dialog2.ConfirmDialog
import app.ui.dialog2.UserProfileDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.github.chrisbanes.photoview.PhotoView
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.TokenStore
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.local_lock.AppLockActivity
import com.valtemex.melody.ui.login.ChooseCountryCodeActivity
import com.valtemex.melody.ui.login.LoginActivity
import com.valtemex.melody.ui.login.man_quest.ManQuestionActivity
import com.valtemex.melody.ui.phone_number.ChangePhoneNumberActivity
import com.valtemex.melody.ui.privacy_setting.UserPrivacySettingActivity
import com.valtemex.melody.ui.splash.SplashActivity
import com.valtemex.melody.ui.web.CommonWebActivity
import com.valtemex.melody.ui.web.CommonWebParams
import com.valtemex.melody.ui.web.pictureview.UserAvatarWatcherActivity
import com.valtemex.melody.ui.user.UserSettingActivity
import com.valtemex.melody.ui.user.UserSettingsMoreActivity
import com.valtemex.melody.ui.user.account_safe.AccountSafeActivity
import com.valtemex.melody.ui.user.edit.EditActivity
import com.valtemex.melody.ui.user.edit.AvatarEditActivity
import com.valtemex.melody.ui.user.edit.EditTextActivity
import com.valtemex.melody.ui.user.password_change.PasswordChangeActivity
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.WebInterfaceUtil
import com.valtemex.melody.utils.web_url.DataWebViewActivity
import java.awt.image.BufferedImage
import java.io.File
import java.io.ByteArrayOutputStream
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.luck.picture.lib.utils.DoubleUtils
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import com.valtemex.melody.utils.extension.SINGLE_CLICK_INTERVAL

/** Account, safety and profile jobs against the stub server, from the settings pages. */
@RunWith(RobolectricTestRunner::class)
class AccountJobTest : HomesTest() {

    private val server = JobEnv.server

    /** Home shows a newer privacy policy once; accepting it keeps it from showing again. */
    @Test
    fun updatedPrivacyPolicyIsAcceptedOnce() {
        signedIn()
        val published = server.privacyVersion
        server.privacyVersion = published + 1
        try {
            val home = screenAfter(Robolectric.buildActivity(SplashActivity::class.java).setup().get()) as MainActivity
            val dialog = dialog<PrivacyUpdateDialog>(home)
            // The title stands above the buttons; both buttons can be pressed (cancel ends the app: not pressed here).
            JobEnv.waitFor("the title") { "隐私政策更新" in JobEnv.visibleTexts(home) }
            val top = IntArray(2).also { dialog.requireView().findViewById<View>(R.id.tv_title).getLocationInWindow(it) }[1]
            assertTrue(top < IntArray(2).also { dialog.requireView().findViewById<View>(R.id.tv_confirm).getLocationInWindow(it) }[1])
            JobEnv.tappable(dialog.requireView().findViewById(R.id.tv_cancel))
            dialog.requireView().findViewById<View>(R.id.tv_confirm).tap()
            JobEnv.waitFor("the accepted version") { KVPrefs.getInt("KEY_HAS_READ_VERSION", 1) == published + 1 }
            assertFalse(dialog.isAdded)

            val again = screenAfter(Robolectric.buildActivity(SplashActivity::class.java).setup().get()) as MainActivity
            settle()
            assertNull(find(PrivacyUpdateDialog::class.java, again))
        } finally {
            server.privacyVersion = published
        }
    }

    /** Settings -> more -> account and safety shows the number and password state and opens both rows. */
    @Test
    fun accountAndSafetyHubOpensPhoneAndPasswordPages() {
        val user = signedIn(password = true)
        val settings = scheme("/app/setting") as UserSettingActivity
        val more = tap(settings, R.id.v_check_more) as UserSettingsMoreActivity
        val hub = tap(more, R.id.account_and_safe) as AccountSafeActivity
        waitForTexts(hub, user.profile.get("maskedPhone").asString, "已设置")
        assertTrue(tap(hub, R.id.phone_change) is ChangePhoneNumberActivity)
        assertTrue(tap(hub, R.id.password_change) is PasswordChangeActivity)
    }

    /** The forgotten password is reset after the phone's code; the server keeps the new one. */
    @Test
    fun passwordIsResetAfterThePhoneCheck() {
        val user = signedIn(password = true)
        val old = user.password
        val page = forgotPassword()
        checkPhone(page, user.phone) { it }
        JobEnv.waitFor("the new password page") { page.findViewById<View>(R.id.ed_old_pwd)?.visibility == View.GONE }
        page.findViewById<EditText>(R.id.ed_new_pwd).setText("abc12345")
        page.findViewById<EditText>(R.id.ed_pwd_sec).setText("abc12345")
        page.findViewById<View>(R.id.tv_confirm).tap()
        dialog<CenterConfirmDialog>(page).requireView().findViewById<View>(R.id.tv_confirm).tap()
        JobEnv.waitFor("the password stored") { page.isFinishing }
        assertEquals("新密码设置成功", ShadowToast.getTextOfLatestToast())
        assertNotEquals(old, synchronized(server) { user.password })
    }

    /** The password reset's checks: a too-short password and a wrong code are refused. */
    @Test
    fun shortPasswordAndWrongCodeAreRefused() {
        val user = signedIn(password = true)
        val old = user.password
        val page = tap(tap(more(), R.id.account_and_safe), R.id.password_change)
        JobEnv.waitFor("the password page") { page.findViewById<View>(R.id.ed_new_pwd) != null }
        page.findViewById<EditText>(R.id.ed_old_pwd).setText("abc12345")
        page.findViewById<EditText>(R.id.ed_new_pwd).setText("ab1")
        page.findViewById<EditText>(R.id.ed_pwd_sec).setText("ab1")
        page.findViewById<View>(R.id.tv_confirm).tap()
        val notice = dialog<ConfirmCenterDialog>(page)
        assertTrue(JobEnv.visibleTexts(page).contains(page.getString(com.pelroza.space.R.string.notice_current_code_is_not_formatted)))
        notice.requireView().findViewById<View>(R.id.tv_confirm).tap()

        page.findViewById<View>(R.id.tv_forget_pwd).tap()
        checkPhone(page, user.phone) { if (it == "1234") "4321" else "1234" }
        JobEnv.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "手机号验证失败" }
        assertEquals(old, synchronized(server) { user.password })
    }

    /**
     * The phone number is changed after both codes (the new number's mistyped once: refused, then typed right
     * on the same page, the old number's check still holding); the new number then logs in.
     */
    @Test
    fun phoneNumberIsChangedAndLogsIn() {
        val user = signedIn()
        val newPhone = "137" + (10000000 + server.ids.incrementAndGet())
        val page = tap(more(), R.id.v_change_my_phone) as ChangePhoneNumberActivity
        JobEnv.waitFor("the change page") { page.findViewById<View>(R.id.tv_confirm_change) != null }
        page.findViewById<View>(R.id.tv_confirm_change).tap()
        checkPhone(page, user.phone) { it }
        JobEnv.waitFor("the new number page") { page.findViewById<EditText>(R.id.et_phone)?.text?.isEmpty() == true }
        checkPhone(page, newPhone) { if (it == "1234") "4321" else "1234" }
        JobEnv.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        JobEnv.waitFor("a moment", stepMs = SINGLE_CLICK_INTERVAL + 100) { true }
        page.findViewById<EditText>(R.id.et_access_token).setText(synchronized(server) { server.smsCodes["+86$newPhone"]!! })
        page.findViewById<View>(R.id.tv_login).tap()
        JobEnv.waitFor("the number changed") { page.isFinishing }
        assertEquals(newPhone, synchronized(server) { user.phone })

        val login = LoginViewModel()
        login.getVerificationCode(1, "+86", newPhone)
        JobEnv.waitFor("the login code") { synchronized(server) { server.smsCodes["+86$newPhone"] } != null }
        login.manualLogin(newPhone, synchronized(server) { server.smsCodes["+86$newPhone"]!! }, 1, "+86")
        JobEnv.waitFor("the login") { login.manualLoginResult.value != null }
        assertEquals(200, login.manualLoginResult.value!!.result!!.status)
        assertEquals(user.id, login.manualLoginResult.value!!.result!!.profile.userId)
    }

    /** More -> log out -> confirm clears the login and opens the login page. */
    @Test
    fun logOutLandsOnLogin() {
        signedIn()
        val more = more()
        more.findViewById<View>(R.id.tv_logout).tap()
        dialog<ConfirmDialog>(more).requireView().findViewById<View>(R.id.tv_confirm).tap()
        assertTrue(screenAfter(more) is LoginActivity)
        assertFalse(KVPrefs.getBoolean("isLogin", false))
    }

    /** A token the server expired is refreshed on its refusal, and the next call is answered. */
    @Test
    fun expiredTokenIsRefreshed() {
        val (user, token) = signedInWithToken()
        synchronized(server) { server.expiredTokens += token }
        val settings = scheme("/app/setting")
        JobEnv.waitFor("the new token") { AccountManager.token != token && !AccountManager.token.isNullOrEmpty() }
        assertTrue(synchronized(server) { server.tokens[AccountManager.token] === user && AccountManager.token !in server.expiredTokens })
        assertTrue(KVPrefs.getBoolean("isLogin", false))
        // The refused calls, made again (the settings page opened again), are answered under the new token.
        waitForTexts(scheme("/app/setting"), user.profile.get("nickname").asString)
        // Each refused call started a refresh of its own (on the app-wide TokenStore): let them all end here, else
        // a late one stores this user's new token over the next test's login.
        val refreshes = ViewModelProvider(TokenStore.getStore())[TokenViewModel::class.java].viewModelScope.coroutineContext[Job]!!
        JobEnv.waitFor("the token refreshes to end") { refreshes.children.none() }
    }

    /**
     * The login's end: the operators disabled the login; the next call's refusal (403000) ends it on the login page, where
     * another number then logs in by SMS code (its requests no longer carry the disabled account's token).
     */
    @Test
    fun disabledLoginEndsOnTheNextCallThenAnotherNumberLogsIn() {
        val user = signedIn()
        synchronized(server) { server.disabledUsers += user }
        scheme("/app/setting")
        JobEnv.waitFor("the login page", stepMs = 100) { started() == LoginActivity::class.java.name }
        JobEnv.waitFor("the login ended") { !KVPrefs.getBoolean("isLogin", false) }
        JobEnv.requestsEnded(idle = true)
        val next = JobEnv.registeredUser("下一个小屋").first.apply { synchronized(server) { region = "+86" } }
        // Each refused call of the settings page opened the login page: the user is on the last.
        val opened = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .last { it.component?.className == LoginActivity::class.java.name }
        val login = Robolectric.buildActivity(LoginActivity::class.java, opened).setup().get()
        dialog<PrivacyDialog>(login).requireView().findViewById<View>(R.id.tv_confirm).tap()
        login.supportFragmentManager.fragments.filterIsInstance<LoginVideoFragment>().single().requireView().findViewById<View>(R.id.tv_next_male).tap()
        JobEnv.waitFor("the SMS login page") { login.oneKeyFragment.view != null }
        login.oneKeyFragment.requireView().findViewById<View>(R.id.ll_privacy).tap()
        checkPhone(login, next.phone) { it }
        assertTrue(screenAfter(login) is MainActivity)
        assertTrue(synchronized(server) { server.tokens[AccountManager.token] === next })
    }

    /** Settings -> edit -> name, ID and bio: the server keeps each and the edit page shows them, home the new name. */
    @Test
    fun profileIsEdited() {
        val user = signedIn()
        val edit = editPage(user) as EditActivity
        val typed = mapOf("nickname" to "新名字", "slothId" to "sloth_${user.id}", "resume" to "每天都要开心")
        for ((row, field) in listOf(R.id.eiv_name to "nickname", R.id.eiv_id to "slothId", R.id.eiv_desc to "resume")) {
            val text = tap(edit, row) as EditTextActivity
            text.findViewById<EditText>(R.id.et).setText(typed[field])
            text.findViewById<View>(R.id.tv_save).tap()
            JobEnv.waitFor("the $field saved") { text.isFinishing }
            assertEquals(typed[field], synchronized(server) { user.profile.get(field).asString })
            shadowOf(edit).receiveResult(text.intent, Activity.RESULT_OK, shadowOf(text).resultIntent)
        }
        waitForTexts(edit, *typed.values.toTypedArray())
        // Home's header and the user centre's space row name the owner as renamed.
        val header = home(user).getSpaceFragment()!!.header!!.findViewById<TextView>(R.id.tv_host_name)
        JobEnv.waitFor("home's header renamed", stepMs = 50) { header.text.toString() == "新名字" }
        val rows = scheme("/app/user-center").findViewById<RecyclerView>(R.id.rv)
        JobEnv.waitFor("the space's row renamed", stepMs = 50) {
            rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_nick_name)?.text?.toString() == "新名字"
        }
    }

    /** The profile edit's checks: an empty nickname and an ID under six characters can't be saved. */
    @Test
    fun emptyNicknameAndShortIdCannotBeSaved() {
        val edit = editPage(signedIn())
        for ((row, typed) in listOf(R.id.eiv_name to "", R.id.eiv_id to "ab_12")) {
            val text = tap(edit, row) as EditTextActivity
            text.findViewById<EditText>(R.id.et).setText(typed)
            assertFalse(text.findViewById<View>(R.id.tv_save).isClickable)
        }
    }

    /** Other users hold every name the server suggests: the nickname page's refresh crashes nothing, the name stays. */
    @Test
    fun nicknameRefreshWithNoNameLeftCrashesNothing() {
        val user = signedIn()
        val holders = nicknamePool.map { name -> JobEnv.registeredUser(null).first.also { synchronized(server) { it.profile.addProperty("nickname", name) } } }
        try {
            val text = tap(editPage(user), R.id.eiv_name) as EditTextActivity
            assertEquals(emptyList<Throwable>(), JobEnv.crashesDuring {
                text.findViewById<View>(R.id.ll_refresh).tap()
                JobEnv.requestsEnded(idle = true)
                shadowOf(Looper.getMainLooper()).idle()
            })
            assertEquals(user.profile.get("nickname").asString, text.findViewById<EditText>(R.id.et).text.toString())
        } finally {
            synchronized(server) { server.users.removeAll(holders) }
        }
    }

    /** Settings -> edit -> background -> a gallery picture, cropped and uploaded: the server keeps it. */
    @Test
    fun backgroundIsPickedAndUploaded() {
        val user = signedIn()
        val edit = editPage(user)
        // The device's gallery: an app that answers the pick, and the picture it hands back.
        val pick = Intent(Intent.ACTION_PICK).setType("image/*")
        shadowOf(edit.packageManager).addResolveInfoForIntent(pick, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.gallery3d"; name = "Gallery" }
        })
        val uri = Uri.parse("content://com.android.gallery3d.provider/picasa/item/${user.id}")
        shadowOf(edit.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(MediaStore.Images.Media.DATA))
            setResults(arrayOf(arrayOf<Any>(picture(edit).absolutePath)))
        })
        edit.findViewById<View>(R.id.eiv_bg).tap()
        val gallery = shadowOf(edit).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, gallery.action)
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(uri))
        crop(edit)
        JobEnv.waitFor("the background stored", 30000, 100) { synchronized(server) { user.profile.has("bgPic") } }
        assertUploaded(synchronized(server) { user.profile.get("bgPic").asString })
    }

    /** Privacy -> lock: set a code (twice), change it, remove it. */
    @Test
    fun appLockIsSetChangedAndRemoved() {
        val privacy = privacyPage()
        type(lockDialog(privacy, R.id.cb_lock), "1234", "1234")
        JobEnv.waitFor("the lock set") { lockedWith("1234") }
        type(lockDialog(privacy, R.id.tv_edit_lock), "1234", "5678", "5678")
        JobEnv.waitFor("the lock changed") { lockedWith("5678") }
        type(lockDialog(privacy, R.id.cb_lock), "5678")
        JobEnv.waitFor("the lock removed") { lockedWith(null) }
    }

    /** The lock's check: two codes that differ set no lock. */
    @Test
    fun differingLockCodesAreRefused() {
        val privacy = privacyPage()
        type(lockDialog(privacy, R.id.cb_lock), "1234", "4321")
        JobEnv.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == privacy.getString(com.pelroza.space.R.string.set_code_fail_two_diff) }
        assertTrue(lockedWith(null))
    }

    /**
     * More -> contact us: the report and lawful-info rows open the email app to the contact address; cancel
     * account: the reason page's bridge cancels it on the server, then login.
     */
    @Test
    fun accountIsCancelled() {
        val (user, token) = signedInWithToken()
        val contact = tap(more(), R.id.v_contact)
        for (row in listOf(R.id.v_report, R.id.v_user_info)) {
            contact.findViewById<View>(row).scrolledTo().tap()
            val mail = shadowOf(contact).nextStartedActivity
            assertEquals(Intent.ACTION_SENDTO, mail?.action)
            assertEquals("mailto:" + contact.getString(R.string.with_email), mail.dataString)
        }
        val web = tap(contact, R.id.v_phone) as DataWebViewActivity
        // What the reason page's button calls through the page's bridge.
        (shadowOf(web.webView).getJavascriptInterface("android") as WebInterfaceUtil.CommonJsInterface).quitAppCancelAccount()
        assertTrue(screenAfter(web) is LoginActivity)
        assertTrue(synchronized(server) { server.userByPhone(user.region, user.phone) == null && token !in server.tokens })
    }

    /** /app/real_name -> name and ID -> the face check, which answers not verified here -> the app's failure. */
    @Test
    fun realNameEndsNotVerified() {
        signedIn()
        val page = realNameForm("张三", "110101199001011234")
        JobEnv.waitFor("the result", stepMs = 100) { ShadowToast.getTextOfLatestToast() == "验证失败，请重试" }
        assertEquals(0, AccountManager.getCurrentUserInfo().certType)
        assertTrue(page.findViewById<View>(R.id.ed_name).isShown)
    }

    /** The real-name check's own check: an empty name is refused before anything is sent. */
    @Test
    fun emptyRealNameIsRefused() {
        signedIn()
        val page = realNameForm("", "110101199001011234")
        JobEnv.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == page.getString(com.pelroza.space.R.string.text_input_right_info) }
    }

    /** The new number's page -> country list -> +852: the page shows it and the code is asked for under it. */
    @Test
    fun chosenCountryCodeGoesIntoTheRequest() {
        val user = signedIn()
        val page = tap(more(), R.id.v_change_my_phone)
        JobEnv.waitFor("the change page") { page.findViewById<View>(R.id.tv_confirm_change) != null }
        page.findViewById<View>(R.id.tv_confirm_change).tap()
        checkPhone(page, user.phone) { it }
        JobEnv.waitFor("the new number page") { page.findViewById<EditText>(R.id.et_phone)?.text?.isEmpty() == true }
        val chooser = tap(page, R.id.region_click_view) as ChooseCountryCodeActivity
        // What the country list page calls through the page's bridge.
        (shadowOf(chooser.webView).getJavascriptInterface("android") as WebInterfaceUtil.CommonJsInterface).sendRegion("+852")
        shadowOf(page).receiveResult(chooser.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        JobEnv.waitFor("the code shown") { page.findViewById<TextView>(R.id.tv_86).text == "+852" }
        val phone = "138" + (10000000 + server.ids.incrementAndGet())
        page.findViewById<EditText>(R.id.et_phone).setText(phone)
        page.findViewById<View>(R.id.tv_get_access_token).tap()
        JobEnv.waitFor("the code sent") { synchronized(server) { server.smsCodes["+852$phone"] } != null }
    }

    /**
     * More -> account management -> add: the login page logs a second account in, then home; account management
     * lists both, and tapping the first switches back to it.
     */
    @Test
    fun accountIsAddedThenSwitchedBack() {
        val first = signedIn()
        JobEnv.waitFor("the first account stored") { storedAccounts() == 1 }
        val (second, _) = JobEnv.registeredUser("第二个小屋")
        synchronized(server) {
            second.region = "+86"
            second.profile.addProperty("avatar", "avatar/default_2.png")
            second.profile.addProperty("gender", 1)
        }
        val manage = tap(more(), R.id.account_manage)
        val add = manage.getString(com.pelroza.space.R.string.add_account)
        val list = manage.findViewById<RecyclerView>(R.id.rv_account)
        JobEnv.waitFor("the add row") { JobEnv.lastRow(list)?.let { add in JobEnv.texts(it) } == true }
        JobEnv.lastRow(list)!!.tap()
        val login = screenAfter(manage) as LoginActivity
        dialog<PrivacyDialog>(login).requireView().findViewById<View>(R.id.tv_confirm).tap()
        JobEnv.waitFor("the SMS login page") { login.oneKeyFragment.view != null }
        val page = login.oneKeyFragment.requireView()
        page.findViewById<View>(R.id.ll_privacy).tap()
        checkPhone(login, second.phone) { it }
        assertTrue(screenAfter(login) is MainActivity)
        assertTrue(synchronized(server) { server.tokens[AccountManager.token] === second })
        JobEnv.waitFor("both accounts stored") { storedAccounts() == 2 }

        val again = tap(more(), R.id.account_manage)
        val names = listOf(first, second).map { it.profile.get("nickname").asString }
        waitForTexts(again, *names.toTypedArray())
        val rows = again.findViewById<RecyclerView>(R.id.rv_account)
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name)?.text == names[0] }.tap()
        assertTrue(screenAfter(again) is MainActivity)
        assertTrue(synchronized(server) { server.tokens[AccountManager.token] === first })
        assertTrue(KVPrefs.getBoolean("isLogin", false))
    }

    /** Ten taps on the more page's title open the developer page; its service switch is kept. */
    @Test
    fun developerPageOpensAfterTenTaps() {
        val user = signedIn()
        val more = more()
        try {
            repeat(10) { more.findViewById<View>(R.id.tv_title).tap() }
            JobEnv.waitFor("the developer mode") { ShadowToast.getTextOfLatestToast() == "BINGO!" }
            assertTrue(KVPrefs.getBoolean("KEY_DEV_MODE", false))
            val dev = tap(more, R.id.tv_dev)
            JobEnv.waitFor("the developer page") { dev.findViewById<View>(R.id.cb_service) != null }
            dev.findViewById<View>(R.id.cb_service).tap()
            assertEquals("DEBUG", KVPrefs.getString("KEY_DEV_SERVICE", ""))
            waitForTexts(dev, "（测试）")
            // The debug service rebuilds the API client; with api.base.url set the stub server still answers.
            val settings = scheme("/app/setting")
            waitForTexts(settings, user.profile.get("nickname").asString)
        } finally {
            DevConfig.setDevService(false)
            DevConfig.isDevMode = false
        }
    }

    /**
     * Back from more than 5 minutes in the background with a lock set, the unlock page opens: the process
     * lifecycle tells MainApplication's observer of the app leaving and coming back.
     */
    @Test
    fun lockedAppAsksForTheCodeOnReturn() {
        signedIn()
        var stored = false
        UserLockManager.insertLock(true, "2580") { stored = it }
        JobEnv.waitFor("the lock stored") { stored }
        more()
        // Android starts the process lifecycle through the initializer the manifest declares; Robolectric installs no
        // provider of the manifest, so the test installs it as the system does.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.pelroza.space.lifecycle-process")
        // In the foreground, in the background, back: what ProcessLifecycleOwner tells from the activities it counts
        // (moved here by the test: its counts are process-wide, and the tests share one process).
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        try {
            process.currentState = Lifecycle.State.RESUMED
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            process.currentState = Lifecycle.State.CREATED
            // Six minutes in the background: the time it went there, moved back.
            KVPrefs.putLong("KEY_SAVE_LOCK_TIME", KVPrefs.getLong("KEY_SAVE_LOCK_TIME", 0) - Duration.ofMinutes(6).toMillis())
            process.currentState = Lifecycle.State.RESUMED
            JobEnv.waitFor("the unlock page", stepMs = 100) { started() == AppLockActivity::class.java.name }
        } finally {
            // Left in the background, as the tests after this one expect it.
            process.currentState = Lifecycle.State.CREATED
        }
    }

    /** Settings -> edit -> change avatar -> a preset -> confirm: the server keeps it. */
    @Test
    fun presetAvatarIsChosen() {
        val user = signedIn()
        val avatars = tap(editPage(user), R.id.tv_btn_change_avatar)
        val list = avatars.findViewById<RecyclerView>(R.id.rv_avatars)
        JobEnv.waitFor("the presets", stepMs = 100) { list.childCount > 1 }
        list.getChildAt(1).tap()
        avatars.findViewById<View>(R.id.tv_btn_confirm).tap()
        JobEnv.waitFor("the avatar stored", stepMs = 100) { avatars.isFinishing }
        assertEquals((list.adapter as AvatarChooseAdapter).data[1].fileUrl, synchronized(server) { user.profile.get("avatar").asString })
    }

    /** Settings -> edit -> change avatar -> "don't like these" -> a picture, cropped and uploaded: the server keeps it. */
    @Test
    fun pickedAvatarIsUploaded() {
        val user = signedIn()
        val avatars = tap(editPage(user), R.id.tv_btn_change_avatar)
        shadowOf(avatars.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The picker's fast-tap guard keeps its last tap in a static field, from an earlier test's clock: cleared, as
        // on a fresh start.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        avatars.findViewById<View>(R.id.tv_dont_like).tap()
        JobEnv.waitFor("the picture picker") { started() == PictureSelectorSupporterActivity::class.java.name }
        shadowOf(avatars).nextStartedActivity
        // Robolectric has no gallery: the user's choice is a picture file, handed back as the picker does.
        val chosen = LocalMedia.generateLocalMedia(avatars, picture(avatars).absolutePath)
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(chosen))
        crop(avatars)
        JobEnv.waitFor("the avatar stored", 30000, 100) { avatars.isFinishing }
        assertUploaded(synchronized(server) { user.profile.get("avatar").asString })
    }

    /**
     * Settings rows: check update answers up to date from the server's version, then offers the newer one it
     * publishes; rate us opens the store page, the question box, feedback and the check-in entry their web pages; the
     * active days tell the day since the user came; more -> permissions shows its rows.
     */
    @Test
    fun otherSettingsRows() {
        signedIn()
        // The configuration home asks for at the start, which opens the question box.
        GlobalViewModel().fetchGlobalConfig()
        JobEnv.waitFor("the configuration") { MainApplication.getInstance().getGlobalSettingConfig()?.questionBoxEnabled == true }
        val settings = scheme("/app/setting")
        settings.findViewById<View>(R.id.v_check_update).scrolledTo().tap()
        JobEnv.waitFor("the update answer", stepMs = 100) {
            ShadowToast.getTextOfLatestToast() == settings.getString(com.pelroza.space.R.string.check_update_passed)
        }
        // The server publishes a newer version: the same row now offers it in the update dialog.
        val published = server.appVersion
        server.appVersion = published + 1
        try {
            // A moment later (the row ignores taps less than 0.5 s apart).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            settings.findViewById<View>(R.id.v_check_update).scrolledTo().tap()
            JobEnv.waitFor("the update dialog", stepMs = 100) { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("${published + 1}"))
            ShadowAlertDialog.getLatestAlertDialog().dismiss()
        } finally {
            server.appVersion = published
        }
        settings.findViewById<View>(R.id.v_check_store).scrolledTo().tap()
        assertEquals("market://details?id=com.pelroza.space", shadowOf(settings).nextStartedActivity.dataString)
        assertTrue(tap(settings, R.id.v_question_box) is DataWebViewActivity)
        assertTrue(tap(settings, R.id.v_feedback) is CommonWebActivity)
        assertTrue(tap(settings, R.id.ll_card_change) is DataWebViewActivity)
        settings.findViewById<View>(R.id.ll_active).scrolledTo().tap()
        assertEquals("今天是你来到空间的第 0 天", ShadowToast.getTextOfLatestToast())
        val permissions = tap(more(), R.id.v_permission_back)
        waitForTexts(permissions, permissions.getString(com.pelroza.space.R.string.camera_permission))
    }

    /** /app/harass-test -> the questionnaire answered right -> passed on the server -> the success page. */
    @Test
    fun harassmentQuestionnaireIsPassed() {
        val user = signedIn()
        val page = scheme("/app/harass-test") as FragmentActivity
        var form: ManQuestionFragment? = null
        JobEnv.waitFor("the questionnaire", stepMs = 100) { form = find(ManQuestionFragment::class.java, page); form?.view != null }
        val rv = form!!.requireView().findViewById<RecyclerView>(R.id.rv)
        val quiz = quizzes.getValue(2)
        JobEnv.tapInLastRow(rv, page.getString(com.pelroza.space.R.string.ask_process_3s))
        repeat(quiz.passNum) {
            var question: QuizQuestion? = null
            JobEnv.waitFor("a question", 30000, 100) {
                question = JobEnv.lastRow(rv)?.let { row -> quiz.questions.find { it.content in JobEnv.texts(row) } }
                question != null
            }
            JobEnv.tapInLastRow(rv, question!!.options[question!!.right])
        }
        JobEnv.tapInLastRow(rv, quiz.finish, R.id.lav_print)
        JobEnv.waitFor("the success page", 30000, 100) { find(ManQuestSuccessFragment::class.java, page)?.view != null }
        assertTrue(synchronized(server) { 2 in user.passedTests })
    }

    /** The user leaves the questionnaire (Home) before the server answers the harassment status: nothing crashes. */
    @Test
    fun leavingTheQuestionnaireBeforeItsStatusCrashesNothing() {
        signedIn()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(emptyList<Throwable>(), JobEnv.crashesDuring {
            // A slow network: the server answers the status only once the user has left.
            synchronized(server) {
                SchemeRouter.handleScheme(host, Uri.parse("sloth://com.pelroza.space/app/harass-test"), "test")
                Robolectric.buildActivity(ManQuestionActivity::class.java, shadowOf(host).nextStartedActivity).setup().pause().stop()
            }
            JobEnv.requestsEnded(idle = true)
            shadowOf(Looper.getMainLooper()).idle()
        })
    }

    /**
     * Check-in: the me page's check-in row shows the challenge as the server keeps it (not joined) and opens the
     * check-in page; once the page has recorded today's check-in, the row (the page shown again) says today is done; a later
     * home does not open the page again.
     */
    @Test
    fun checkInRowShowsTheChallengeAndOpensItsPage() {
        val user = signedIn()
        val home = home(user)
        val pager = home.findViewById<ViewPager>(R.id.vp_main)
        JobEnv.waitFor("home's pages") { pager.adapter != null }
        pager.setCurrentItem(0, false)
        JobEnv.waitFor("the row, not joined", stepMs = 100) { checkInHint(home) == home.getString(com.pelroza.space.R.string.join_challenge_now) }
        // The row as the page shows it once its answers are in (a late answer binds the me page's rows again).
        JobEnv.requestsEnded(idle = true)
        var row: View? = null
        JobEnv.waitFor("the row shown", stepMs = 100) { row = checkInRow(home)?.scrolledTo(); row?.isShown == true }
        row!!.tap()
        val page = screenAfter(home) as CommonWebActivity
        val params = page.intent.getParcelableExtra<CommonWebParams>(IntentKeys.data)!!
        assertEquals("365打卡挑战", params.title)
        assertTrue(params.url.startsWith("https://web.service.example/checkin"))
        // The check-in page's own request (a web page, not the app's code) records today's check-in on the server.
        synchronized(server) { server.punchIns[user.id] = mutableSetOf(LocalDate.now().toEpochDay()) }
        pager.setCurrentItem(1, false)
        pager.setCurrentItem(0, false)
        JobEnv.waitFor("the row, today done", stepMs = 100) { checkInHint(home) == home.getString(com.pelroza.space.R.string.today_has_finished) }
        // The row's link is no longer pending: a later home (its discovery tab opens a pending one) opens no page by itself.
        assertFalse(JobEnv.started(home(user), CommonWebActivity::class.java))
    }

    /**
     * The profile edit's card entry: home -> my post opened -> its avatar -> my own profile card (in my space) -> edit -> the
     * edit page.
     */
    @Test
    fun ownProfileCardOpensTheEditPage() {
        val user = signedIn()
        // A post of mine, as the composer's create route stores it.
        synchronized(server) {
            server.posts.getOrPut(user.profile.get("spaceId").asLong) { mutableListOf() }.add(JsonObject().apply {
                addProperty("postId", server.ids.incrementAndGet())
                add("user", userJson(user))
                addProperty("content", JsonObject().apply { addProperty("type", 1); addProperty("text", "我的第一篇") }.toString())
                addProperty("createTime", System.currentTimeMillis())
            })
        }
        val home = home(user)
        val page = home.getSpaceFragment()!!
        var row: View? = null
        JobEnv.waitFor("the post on the screen", stepMs = 50) {
            val list = page.postListFragment?.takeIf { it.listAdapter?.getData()?.isNotEmpty() == true }
            val position = list?.listAdapter?.headerLayoutCount ?: 0
            val rv = list?.view?.findViewById<RecyclerView>(R.id.rv)
            (rv?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
            row = rv?.findViewHolderForAdapterPosition(position)?.itemView
            row?.let { "我的第一篇" in JobEnv.visibleTexts(it) } == true
        }
        row!!.findViewById<View>(R.id.tv_title).tap()
        JobEnv.openedPostAvatar(page).tap()
        val card = dialog<UserProfileDialog>(home)
        val button = card.requireView().findViewById<TextView>(R.id.tv_btn)
        JobEnv.waitFor("the edit button", stepMs = 100) { button.text.toString() == card.getString(com.pelroza.space.R.string.edit_my_info) }
        button.tap()
        waitForTexts(screenAfter(home) as EditActivity, user.profile.get("nickname").asString)
    }

    /** The avatar's viewer: the user centre's avatar opens full screen (the uploaded picture); change opens the avatar page. */
    @Test
    fun ownAvatarOpensFullScreenFromTheUserCentre() {
        val user = signedIn()
        // The avatar a picture that an upload left on the server, and the profile as the start's refresh stores it.
        JobEnv.uploadedAvatar(user)
        AccountManager.setCurrentUserInfo(Gson().fromJson(user.profile, UserInfo::class.java))
        val centre = scheme("/app/user-center")
        JobEnv.waitFor("the avatar") { centre.findViewById<View>(R.id.av)?.hasOnClickListeners() == true }
        centre.findViewById<View>(R.id.av).tap()
        val watcher = screenAfter(centre) as UserAvatarWatcherActivity
        JobEnv.waitFor("the avatar shown", stepMs = 100) { watcher.findViewById<PhotoView>(R.id.photo_view).drawable != null }
        watcher.findViewById<View>(R.id.btn_change_avatar).tap()
        assertEquals(AvatarEditActivity::class.java.name, started())
        assertTrue(watcher.isFinishing)
    }

    /** A signed-up user (avatar chosen) as home leaves it: the login state, then the profile that home's refresh stores. */
    private fun signedIn(password: Boolean = false): ApiServer.User = signedInWithToken(password).first

    private fun signedInWithToken(password: Boolean = false): Pair<ApiServer.User, String> {
        val (user, token) = JobEnv.registeredUser("账号小屋")
        synchronized(server) {
            user.profile.addProperty("avatar", "avatar/default_1.png")
            user.profile.addProperty("gender", 1)
            if (password) {
                user.password = "sealed-before"
                user.profile.addProperty("hasPwd", true)
            }
        }
        JobEnv.logIn(user, token)
        AccountManager.setCurrentUserInfo(Gson().fromJson(user.profile, UserInfo::class.java))
        return user to token
    }

    /** Home as the signed-in user starts it, showing the own space (what earlier screens started is not its). */
    private fun home(user: ApiServer.User): MainActivity {
        // The profile as the server answers it, with its space (signedIn's has none: home would open the guide).
        val profile = synchronized(server) { user.profile.deepCopy().apply { add("space", server.spaces[get("spaceId").asLong]) } }
        AccountManager.setCurrentUserInfo(Gson().fromJson(profile, UserInfo::class.java))
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().also { homes += it }.get()
        waitForTexts(home, "账号小屋")
        return home
    }

    /** The me page's check-in row (the server's punch_in row), if laid out. */
    private fun checkInRow(home: Activity): View? {
        fun title(view: View): View? = when (view) {
            is TextView -> view.takeIf { it.text.toString() == "365打卡挑战" }
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { title(view.getChildAt(it)) }
            else -> null
        }
        var row = title(home.window.decorView)
        while (row != null && row.id != R.id.cl_item) row = row.parent as? View
        return row
    }

    private fun checkInHint(home: Activity): String? = checkInRow(home)?.findViewById<TextView>(R.id.tv_desc)?.text?.toString()

    /** The next screen the app started (Robolectric keeps one list for the whole app), not taken from it. */
    private fun started(): String? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className

    /** A picture on the device. */
    private fun picture(activity: Activity): File = File(activity.cacheDir, "picked.png").also {
        ImageIO.write(BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    /** The crop screen the page started (uCrop's stand-in) cuts the picture and answers the page. */
    private fun crop(page: Activity) {
        val crop = screenAfter(page)
        JobEnv.waitFor("the crop", stepMs = 100) { crop.isFinishing }
        shadowOf(page).receiveResult(crop.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /** The profile's picture is an upload the server keeps, and serves back. */
    private fun assertUploaded(path: String) {
        val key = synchronized(server) { server.uploads.keys.single { it.endsWith("/$path") } }
        assertTrue(URL(System.getProperty("oss.endpoint") + "/" + key).readBytes().isNotEmpty())
    }

    /** Settings -> edit, once the settings page shows the profile (its edit button is bound with it). */
    private fun editPage(user: ApiServer.User): Activity {
        val settings = scheme("/app/setting")
        waitForTexts(settings, user.profile.get("nickname").asString)
        return tap(settings, R.id.iv_edit)
    }

    private fun realNameForm(name: String, certNo: String): Activity {
        val page = scheme("/app/real_name")
        JobEnv.waitFor("the form") { page.findViewById<View>(R.id.ed_name) != null }
        page.findViewById<EditText>(R.id.ed_name).setText(name)
        page.findViewById<EditText>(R.id.ed_cert).setText(certNo)
        page.findViewById<View>(R.id.tv_confirm).tap()
        return page
    }

    /** The accounts the app has stored (Room, read off the main thread as the app reads it). */
    private fun storedAccounts(): Int =
        runBlocking(Dispatchers.IO) { MainApplication.requireInstance().database2.accountDao().getAllQuery().size }

    /** Settings -> more, through the scheme that SchemeRouter routes. */
    private fun more() = scheme("/app/setting/more")

    private fun scheme(path: String): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SchemeRouter.handleScheme(host, Uri.parse("sloth://com.pelroza.space$path"), "test")
        return screenAfter(host)
    }

    private fun tap(activity: Activity, id: Int): Activity {
        JobEnv.waitFor("the view to tap") { activity.findViewById<View>(id) != null }
        activity.findViewById<View>(id).scrolledTo().tap()
        return screenAfter(activity)
    }

    private fun screenAfter(activity: Activity): Activity {
        var next: Activity? = null
        JobEnv.waitFor("the screen after ${activity.javaClass.simpleName}", stepMs = 100) { next = JobEnv.next(activity); next != null }
        // Its rows are used once it has its answers (a late one moved a row scrolled to out of sight).
        JobEnv.requestsEnded(idle = true)
        return next!!
    }

    /** Password page -> forgot: the phone check. */
    private fun forgotPassword(): Activity {
        val page = tap(tap(more(), R.id.account_and_safe), R.id.password_change)
        JobEnv.waitFor("the forgot link") { page.findViewById<View>(R.id.tv_forget_pwd) != null }
        page.findViewById<View>(R.id.tv_forget_pwd).tap()
        return page
    }

    /** On a code page: the number, its code as read from the SMS and made into what [typed] gives, then next. */
    private fun checkPhone(page: Activity, phone: String, typed: (String) -> String) {
        JobEnv.waitFor("the code page") { page.findViewById<View>(R.id.tv_get_access_token)?.isShown == true }
        page.findViewById<EditText>(R.id.et_phone).setText(phone)
        page.findViewById<View>(R.id.tv_get_access_token).tap()
        JobEnv.waitFor("the SMS code") { page.findViewById<View>(R.id.tv_get_access_token).visibility == View.GONE }
        page.findViewById<EditText>(R.id.et_access_token).setText(typed(synchronized(server) { server.smsCodes["+86$phone"]!! }))
        page.findViewById<View>(R.id.tv_login).tap()
    }

    /** Settings -> privacy, signed in. */
    private fun privacyPage(): Activity {
        signedIn()
        return tap(scheme("/app/setting"), R.id.v_secret) as UserPrivacySettingActivity
    }

    /** Taps a lock row's view: the lock dialog. */
    private fun lockDialog(privacy: Activity, id: Int): AppLockSetDialog {
        privacy.findViewById<View>(id).scrolledTo().tap()
        return dialog(privacy)
    }

    /** Types each code on the lock keypad, waiting for the dialog's next page between them. */
    private fun type(dialog: AppLockSetDialog, vararg codes: String) {
        val keys = listOf(R.id.tv_zero, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five, R.id.tv_six,
            R.id.tv_seven, R.id.tv_eight, R.id.tv_nine)
        var last: Fragment? = null
        for (code in codes) {
            var page: Fragment? = null
            JobEnv.waitFor("the keypad", stepMs = 100) {
                page = dialog.childFragmentManager.fragments.lastOrNull()?.takeIf { it !== last && it.isResumed }
                page != null
            }
            last = page
            code.forEach { page!!.requireView().findViewById<View>(keys[it - '0']).tap() }
        }
    }

    /** Whether the app keeps a lock for the user with this code, or (null) none. */
    private fun lockedWith(code: String?): Boolean {
        var locked: Boolean? = null
        var right: Boolean? = code == null
        UserLockManager.checkIfLocked { locked = it }
        if (code != null) UserLockManager.checkCodeIfRightForCurrentUser(code) { right = it }
        JobEnv.waitFor("the lock state", stepMs = 100) { locked != null && right != null }
        return locked == (code != null) && right == true
    }

    private inline fun <reified T : DialogFragment> dialog(activity: Activity): T {
        var found: T? = null
        JobEnv.waitFor("the ${T::class.java.simpleName}", stepMs = 100) {
            found = find(T::class.java, activity); found?.dialog?.isShowing == true && found?.view != null
        }
        return found!!
    }

    private fun <T : Fragment> find(type: Class<T>, activity: Activity): T? = find(type, (activity as FragmentActivity).supportFragmentManager.fragments)

    private fun <T : Fragment> find(type: Class<T>, fragments: List<Fragment>): T? =
        fragments.filterIsInstance(type).firstOrNull() ?: fragments.firstNotNullOfOrNull { find(type, it.childFragmentManager.fragments) }

    /** Waits until the screen shows the texts; fails with what it shows. */
    private fun waitForTexts(activity: Activity, vararg texts: String) {
        runCatching { JobEnv.waitFor("the texts", stepMs = 100) { JobEnv.visibleTexts(activity).containsAll(texts.toList()) } }
            .onFailure { throw AssertionError("${texts.toList()} not among ${JobEnv.visibleTexts(activity)}; content ${
                activity.findViewById<View>(android.R.id.content).let { "${it.width}x${it.height}" }}", it) }
    }

    /** Lets the screen's own start-up requests answer. */
    private fun settle() {
        val end = System.currentTimeMillis() + 3000
        JobEnv.waitFor("the start-up requests", stepMs = 100) { System.currentTimeMillis() > end }
    }
}
