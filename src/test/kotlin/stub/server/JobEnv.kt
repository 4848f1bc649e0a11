package stub.server

import android.Manifest
import android.app.Activity
import android.view.MotionEvent
import app.comment.voice.VoiceRecorderFragment
import app.comment.voice.VoiceReplayFragment
import com.valtemex.melody.utils.media.voice.VoiceRecorder
import android.content.ComponentName
import android.content.Intent
import com.liulishuo.filedownloader.FileDownloadServiceProxy
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.MessageSnapshotGate
import com.liulishuo.filedownloader.download.CustomComponentHolder
import com.liulishuo.filedownloader.message.MessageSnapshotFlow
import com.liulishuo.filedownloader.services.FileDownloadService
import org.robolectric.android.controller.ServiceController
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import app.comment.input.SzoneMeFragment
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorConfig
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import java.io.File
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.valtemex.melody.account.AccountManager
import app.comment.input.SzoneFragment
import androidx.recyclerview.widget.LinearLayoutManager
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyTypeface
import com.valtemex.melody.api.restapi.model.LoginModel
import com.valtemex.melody.utils.KVPrefs
import android.os.Looper
import app.comment.input.SzonePostCommentDialog
import com.valtemex.melody.R
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valtemex.melody.utils.liveeventbus.FlowEventBus
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.manager.NetworkManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import com.valtemex.melody.api.restapi.ApiService
import com.valtemex.melody.api.restapi.CustomCallAdapterFactory
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A job test class whose tests open homes: each home is stopped after its test, so that it stops answering the app's
 * events in the next one (not destroyed: a destroyed home ends the process, MainActivity.shouldExitOnDestroy).
 */
abstract class HomesTest {
    protected val homes = mutableListOf<org.robolectric.android.controller.ActivityController<com.valtemex.melody.ui.home.MainActivity>>()

    @org.junit.Before
    fun online() = JobEnv.online()

    @org.junit.After
    fun stopHomes() = homes.forEach { it.pause().stop() }
}

/** What the job tests and the start command share: the stub API server, and following the app's screens. */
object JobEnv {

    /** One server for the whole run: RequestManager keeps the base URL it was first built with. */
    val server: ApiServer by lazy {
        ApiServer().also {
            val url = it.start()
            System.setProperty("api.base.url", url)
            System.setProperty("oss.endpoint", url.trimEnd('/'))
        }
    }

    /** A registered user on the server, with a space if a title is given, and its token. */
    fun registeredUser(spaceTitle: String?): Pair<ApiServer.User, String> = synchronized(server) {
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
                // The cover the create page starts on (CreateSpaceFragment.defaultBannerItem), as the server's creation stores it.
                server.putCover(this, spaceCovers[3])
                addProperty("mode", 1)
                addProperty("status", 1)
                add("owner", spaceOwner(user))
            }
            user.profile.addProperty("spaceId", spaceId)
        }
        user to server.newToken(user)
    }

    /** The state the login code leaves (LoginManualFragment, LoginActivity on status 200). */
    fun logIn(user: ApiServer.User, token: String) {
        // The account that the last login stores on an IO thread (AccountManager.saveIntoDb) is written before logout
        // closes the database, as a user's next login comes long after (a write that starts once the close began is refused).
        waitFor("the last account stored", 10000) {
            Thread.getAllStackTraces().values.none { trace -> trace.any { it.className.contains("AccountManager\$saveIntoDb") } }
        }
        // The answers to the requests of the last user's screens land first, as they do long before a user's next login
        // (a late profile answer set the last user back as the current one).
        requestsEnded(idle = true)
        shadowOf(Looper.getMainLooper()).idle()
        val running = Thread.getAllStackTraces().keys
        AccountManager.logout()
        // The new token at once, as the app's login sets it right after its logout: in between, a request that an earlier
        // screen sends goes out with none (refused 401000, which logs the app out again).
        AccountManager.setToken(token)
        // logout drops the account's tables, closes its database and clears the current user on a thread of its own:
        // let it finish first, as the app's own login waits for the network (else it clears the user set below).
        (Thread.getAllStackTraces().keys - running).filter { it.name.startsWith("Thread-") }.forEach { it.join(5000) }
        AccountManager.setCurrentUserInfo(Gson().fromJson(user.profile, LoginModel.ProfileBean::class.java).toUserInfo())
        KVPrefs.putBoolean("isLogin", true)
        KVPrefs.putBoolean("isReviewLogin", false)
    }

    /**
     * The screens that earlier tests left (never destroyed: see HomesTest) stop, as the screens a user has left: their
     * lifecycles stop (their LiveData and event observers fall silent) and so do their windows (no more layout passes).
     * Else they went on answering the app's events and late requests in the later tests.
     */
    private fun stopEarlierScreens() {
        ActivityStackManager.getActivityStack()?.toList().orEmpty().forEach { activity ->
            val state = (activity as? LifecycleOwner)?.lifecycle?.currentState
            if (state?.isAtLeast(Lifecycle.State.STARTED) == true) {
                // What Robolectric's ActivityController.pause() and stop() call (a controller of its own would attach it anew).
                if (state == Lifecycle.State.RESUMED) lifecycleStep(activity, "performPause")
                lifecycleStep(activity, "performStop", true, "stop()")
            }
        }
        stopWindows()
        // So do their event-bus observers: the app's bus keeps one until its owner is destroyed (Flowable.observe), and
        // earlier screens are never destroyed, so each event reached every earlier home (a header's ON_USER_SUB_SZONE had
        // each home's me page ask for the profile: homes² requests, minutes of them, ahead of the next tests' own).
        FlowEventBus.map.values.forEach { it.observers.clear() }
    }

    private fun lifecycleStep(activity: Activity, name: String, vararg args: Any) {
        val types = args.map { if (it is Boolean) Boolean::class.javaPrimitiveType!! else it.javaClass }.toTypedArray()
        Activity::class.java.getDeclaredMethod(name, *types).apply { isAccessible = true }.invoke(activity, *args)
    }

    /** The windows of the app's screens stop laying out (ViewRootImpl's stopped window). */
    fun stopWindows() = ActivityStackManager.getActivityStack()?.toList().orEmpty().forEach { activity ->
        runCatching {
            val root = View::class.java.getMethod("getViewRootImpl").invoke(activity.window.peekDecorView() ?: return@runCatching)
            root?.javaClass?.getDeclaredField("mStopped")?.apply { isAccessible = true }?.setBoolean(root, true)
        }
    }

    /**
     * Waits (12 s at most) until the app's HTTP client runs no request (OkHttp names the thread of a running call after
     * its URL), nor the log-out that a refused one starts (ErrorCodeHandler: logoutAndQuitChannels, on an IO thread and
     * then on the main one, where it would clear a token set meanwhile); with [idle] their answers land on the main looper.
     */
    fun requestsEnded(idle: Boolean) {
        val settled = System.currentTimeMillis() + 12000
        while (Thread.getAllStackTraces().let { threads ->
                threads.keys.any { it.name.startsWith("OkHttp http") } || threads.values.any { trace -> trace.any { it.className.contains("logoutAndQuitChannels") } }
            } && System.currentTimeMillis() < settled) {
            if (idle) shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Robolectric's network has no internet capability, and the app refuses each request without one: give it one
     * (or, with [internet] false, take it away), on the connectivity service that the app's NetworkManager holds (it
     * keeps the first one it was given).
     */
    fun online(internet: Boolean = true) {
        if (internet) stopEarlierScreens()
        val connectivity = NetworkManager::class.java.getDeclaredField("connectivityManager").apply { isAccessible = true }
            .get(NetworkManager.getInstance(RuntimeEnvironment.getApplication())) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * Runs the main looper until the condition holds; the app's requests answer on other threads. With stepMs the
     * app's clock moves on that much a round (delayed posts, animations), as time passes for a user.
     */
    fun waitFor(what: String, timeoutMs: Long = 30000, stepMs: Long = 0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The downloader's service that a test bound, until its end (endDownloader). */
    private var downloader: ServiceController<FileDownloadService.SeparateProcessService>? = null

    /**
     * The downloader's service (FileDownloader), bound as the system binds a declared service (Robolectric binds none by
     * itself). The app runs it in a process of its own; here it shares the app's, where its start took the download
     * events that the app's side receives (as at a run's first download, they go back to the app's side). The test ends
     * it with endDownloader.
     */
    fun downloaderService() {
        val app = RuntimeEnvironment.getApplication()
        val type = FileDownloadService.SeparateProcessService::class.java
        val intent = Intent(app, type)
        downloader = Robolectric.buildService(type, intent).create().also {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, type), it.get().onBind(intent))
        }
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
    }

    /**
     * Once its downloads are over, the app lets go of the downloader's service and the service ends with its database
     * (which Robolectric closes after the test), as when the app's process ends: a later test's download finds the
     * downloader as the run's first one did.
     */
    fun endDownloader() {
        val service = downloader ?: return
        runCatching { waitFor("the downloads' end", 10000, 50) { FileDownloadServiceProxy.getImpl().isIdle } }
        FileDownloader.getImpl().unBindService()
        service.destroy()
        MessageSnapshotFlow.getImpl().setReceiver(MessageSnapshotGate())
        CustomComponentHolder::class.java.getDeclaredField("database").apply { isAccessible = true }.set(CustomComponentHolder.getImpl(), null)
        downloader = null
    }

    /**
     * Fails unless a user can see the view to tap it: shown, inside its window, more than 0 wide and high, enabled, and
     * showing something (its text, an image or background, or children that do). Waits 5 s at most for the layout pass
     * that shows it.
     */
    fun tappable(view: View) {
        var why: String? = null
        runCatching { waitFor("the view shown", 5000) { why = unseen(view); why == null } }
        check(why == null) { "a user can't tap ${runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.toString())}: $why" }
    }

    private fun unseen(view: View): String? = when {
        !view.isShown -> "not shown"
        view.width <= 0 || view.height <= 0 -> "${view.width} x ${view.height}"
        !view.getGlobalVisibleRect(Rect()) -> "outside its window"
        !view.isEnabled -> "disabled"
        !showsSomething(view) -> "it shows nothing"
        else -> null
    }

    private fun showsSomething(view: View): Boolean = view.visibility == View.VISIBLE && view.width > 0 && view.height > 0 && (
        view.background != null || (view is TextView && (view.text.isNotBlank() || view.compoundDrawables.any { it != null })) ||
            (view is ImageView && view.drawable != null) || (view is ViewGroup && (0 until view.childCount).any { showsSomething(view.getChildAt(it)) }))

    /**
     * The picker that a tap on [opener] (the media button, unless another is given) starts; answers the home screen
     * that started it.
     */
    fun openPicker(page: SzoneMeFragment, opener: View = page.requireView().findViewById(R.id.iv_btn_pic)): Activity {
        // The user takes a moment before tapping (the picker ignores taps less than 0.6 s apart, counted from start-up;
        // its last tap, kept in a static field, is one of an earlier test's run, on a clock that started again since).
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        opener.tap()
        val home = page.requireActivity()
        JobEnv.waitFor("the picture picker") {
            shadowOf(home).peekNextStartedActivity()?.component?.className == PictureSelectorSupporterActivity::class.java.name
        }
        return home
    }

    /**
     * The picker (as [openPicker]); Robolectric has no gallery, so the user's choice, the files, is handed back as the
     * picker does. Answers the picker's settings.
     */
    fun pick(page: SzoneMeFragment, vararg files: File, opener: View = page.requireView().findViewById(R.id.iv_btn_pic)): SelectorConfig {
        val home = openPicker(page, opener)
        shadowOf(home).nextStartedActivity // the picker, done with once it answers
        val picker = SelectorProviders.getInstance().selectorConfig
        picker.onResultCallListener.onResult(ArrayList(files.map { LocalMedia.generateLocalMedia(home, it.absolutePath) }))
        return picker
    }

    /**
     * The recorder's 按住说话 held down 1.5 s, then let go (Robolectric has no microphone: a short clip lands where the
     * recording would); answers the clip's replay, whose 发送 sends it.
     */
    fun recordClip(recorder: VoiceRecorderFragment): VoiceReplayFragment {
        shadowOf(recorder.requireActivity().application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val press = recorder.requireView().findViewById<View>(R.id.tv_press)
        // The user holds the button down: it shows on the recorder, as a tap would need it.
        tappable(press)
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        VoiceRecorder.recordFile.writeBytes(ByteArray(4096) { (it % 251).toByte() })
        val held = System.currentTimeMillis() + 1500
        waitFor("the finger held down", stepMs = 50) { System.currentTimeMillis() > held }
        press.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 1f, 1f, 0))
        var replay: VoiceReplayFragment? = null
        waitFor("the recorded clip", stepMs = 50) {
            replay = recorder.childFragmentManager.fragments.filterIsInstance<VoiceReplayFragment>().firstOrNull()
            replay?.view != null
        }
        return replay!!
    }

    /**
     * What reached the main thread uncaught while [steps] ran: Robolectric only prints what a coroutine throws, so a crash
     * there would not fail the test on its own.
     */
    fun crashesDuring(steps: () -> Unit): List<Throwable> {
        val crashes = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        main.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            steps()
        } finally {
            main.uncaughtExceptionHandler = handler
        }
        return crashes
    }

    /** Whether [activity], once the requests running have ended and their answers landed, has started a [screen]. */
    fun started(activity: Activity, screen: Class<out Activity>): Boolean {
        requestsEnded(idle = true)
        shadowOf(Looper.getMainLooper()).idle()
        return generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component?.className == screen.name }
    }

    /** Starts the activity that this one started, if any, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun next(activity: Activity): Activity? {
        val intent = shadowOf(activity).nextStartedActivity ?: return null
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The texts a user sees: the activity's views, then those of the dialogs shown over it; only views on the screen
     * (not those of a pager's pages beside the one shown, nor those scrolled out of their parents).
     */
    fun visibleTexts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        collect(activity.window.decorView, out)
        if (activity is FragmentActivity) dialogs(activity.supportFragmentManager.fragments).forEach {
            it.dialog?.window?.decorView?.let { view -> collect(view, out) }
        }
        return out
    }

    /** The user's avatar: a picture that an upload left on the server, in the profile the server answers. */
    fun uploadedAvatar(user: ApiServer.User) {
        val key = "example-bucket/avatar/${user.id}.png"
        synchronized(server) {
            server.uploads[key] = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
            user.profile.addProperty("avatar", System.getProperty("oss.endpoint") + "/" + key)
        }
    }

    /** The author's avatar in the post that this space page opened (its comment dialog's first row), once it shows. */
    fun openedPostAvatar(page: Fragment): View {
        var avatar: View? = null
        waitFor("the post opened", stepMs = 50) {
            val detail = page.childFragmentManager.fragments.filterIsInstance<SzonePostCommentDialog>().firstOrNull()
            avatar = detail?.view?.findViewById<RecyclerView>(R.id.rv)?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById(R.id.iv_user_avatar)
            avatar?.isShown == true
        }
        return avatar!!
    }

    /** The row of this post in the space page's list, brought to the top of the list as a user scrolls to it. */
    fun postRow(page: SzoneFragment, text: String): View {
        val list = page.postListFragment!!
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rv)
        var row: View? = null
        waitFor("the post $text", stepMs = 50) {
            val index = list.listAdapter?.getData()?.indexOfFirst { it.content?.contains(text) == true } ?: -1
            // The row brought to the top of the list, as a user scrolls to it.
            if (index >= 0) (rv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index + list.listAdapter!!.headerLayoutCount, 0)
            row = if (index < 0) null else rv.findViewHolderForAdapterPosition(index + list.listAdapter!!.headerLayoutCount)?.itemView
            row?.let { visibleTexts(it).any { t -> text in t } } == true
        }
        return row!!
    }

    /** The typeface of the post's text in its row on the space page. */
    fun postTypeface(page: SzoneFragment, text: String): Typeface? = (find(postRow(page, text), text) as? TextView)?.typeface

    /** The name of the font file a typeface was made from (as Robolectric's typeface keeps it). */
    fun fontFile(typeface: Typeface): String? = Shadow.extract<ShadowLegacyTypeface>(typeface).fontDescription.familyName

    /** Whether the like icon in the post's row on the space page shows a picture the app loaded (the server's), not one of its own. */
    fun likePicture(page: SzoneFragment, text: String): Boolean =
        postRow(page, text).findViewById<ImageView>(R.id.iv_static_good).drawable.let { it is BitmapDrawable && shadowOf(it).createdFromResId == -1 }

    /**
     * How the text reads on what is behind it (the contrast ratio of WCAG, 1 to 21): its colour over [cover] (a picture
     * of one colour behind it) if given, else over the colour backgrounds of the view and of its parents, down to the
     * first opaque one (a light window's white if none is).
     */
    fun contrast(view: TextView, cover: Int? = null): Double {
        val layers = generateSequence<View>(view) { it.parent as? View }.map {
            when (val background = it.background) {
                is ColorDrawable -> background.color
                is GradientDrawable -> background.color?.defaultColor ?: Color.TRANSPARENT
                else -> Color.TRANSPARENT
            }
        }.toList()
        val opaque = layers.indexOfFirst { Color.alpha(it) == 255 }
        val behind = cover ?: layers.take(if (opaque < 0) layers.size else opaque).foldRight(if (opaque < 0) Color.WHITE else layers[opaque], ::over)
        val (a, b) = listOf(over(view.currentTextColor, behind), behind).map { Color.luminance(it) + 0.05 }
        return maxOf(a, b) / minOf(a, b)
    }

    /** The colour seen where [top] lies over the opaque [under]. */
    private fun over(top: Int, under: Int): Int {
        val alpha = Color.alpha(top) / 255f
        fun mix(channel: (Int) -> Int) = (channel(top) * alpha + channel(under) * (1 - alpha)).toInt()
        return Color.rgb(mix(Color::red), mix(Color::green), mix(Color::blue))
    }

    /** The texts a user sees inside one view (a panel, a list row). */
    fun visibleTexts(view: View): List<String> = mutableListOf<String>().also { collect(view, it) }
    /** Waits, letting the app's timers run, until the last row of the list shows the text, then taps it (or [tap] in that row). */
    fun tapInLastRow(rv: RecyclerView, text: String, tap: Int = 0) {
        var target: View? = null
        waitFor("a row with $text", 30000, 100) {
            target = lastRow(rv)?.let { r -> if (tap != 0 && text in texts(r)) r.findViewById(tap) else find(r, text) }
            target != null
        }
        target!!.tap()
    }

    /** The list's last row, scrolled to. */
    fun lastRow(rv: RecyclerView): View? {
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        return rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1)?.itemView
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun find(view: View, text: String): View? = when {
        view is TextView && view.visibility == View.VISIBLE && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** The dialogs shown by these fragments and those they hold. */
    fun dialogs(fragments: List<Fragment>): List<DialogFragment> = fragments.flatMap {
        (if (it is DialogFragment && it.dialog?.isShowing == true) listOf(it) else emptyList()) +
            dialogs(it.childFragmentManager.fragments)
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}

/** The view brought into its window as a user scrolls to it (the list or scroll view holding it moves), once laid out. */
fun <T : View> T.scrolledTo(): T = apply {
    // Again until it is laid out and in its window (a later row can push it down; 5 s at most: the tap then tells what a
    // user can't see).
    runCatching {
        JobEnv.waitFor("the view laid out", 5000) {
            requestRectangleOnScreen(Rect(0, 0, width, height), true)
            isLaidOut && height > 0 && getGlobalVisibleRect(Rect())
        }
    }
}

/**
 * What a user does through the app's API as the one whose token is given (another user than the app's, e.g. the other
 * side of a relation). Its own client: the app's requests read the token as they go out, so swapping the app's token
 * for this would lend it to whatever screens of earlier tests still send (their answers then set the wrong user as the
 * app's current one).
 */
fun <T> asUser(token: String, call: suspend ApiService.() -> T): T {
    val client = OkHttpClient.Builder().addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", token).build()) }.build()
    val api = Retrofit.Builder().baseUrl(System.getProperty("api.base.url")!!).client(client)
        .addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(CustomCallAdapterFactory()).build()
        .create(ApiService::class.java)
    return runBlocking { api.call() }
}

/** A user's tap on the view, once JobEnv.tappable finds it on the screen. */
fun View.tap() {
    JobEnv.tappable(this)
    performClick()
}

/** A user's long press on the view, once JobEnv.tappable finds it on the screen. */
fun View.longTap() {
    JobEnv.tappable(this)
    performLongClick()
}

/**
 * Before Robolectric sets up the next test (its main looper runs there before an application exists): the requests
 * that the last test's screens left running end (their answers are dropped with the looper's queue), and the screens'
 * windows stop laying out. Registered in META-INF/services.
 */
class EarlierScreensSettle : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        JobEnv.requestsEnded(idle = false)
        JobEnv.stopWindows()
    }
}
