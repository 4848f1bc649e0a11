package stub.server

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.valtemex.melody.utils.manager.NetworkManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/** What the job tests and the start command share: the stub API server, and following the app's screens. */
object JobEnv {

    /** One server for the whole run: RequestManager keeps the base URL it was first built with. */
    val server: ApiServer by lazy {
        ApiServer().also { System.setProperty("api.base.url", it.start()) }
    }

    /**
     * Robolectric's network has no internet capability, and the app refuses each request without one: give it one,
     * on the connectivity service that the app's NetworkManager holds (it keeps the first one it was given).
     */
    fun online() {
        val connectivity = NetworkManager::class.java.getDeclaredField("connectivityManager").apply { isAccessible = true }
            .get(NetworkManager.getInstance(RuntimeEnvironment.getApplication())) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * Runs the main looper until the condition holds; the app's requests answer on other threads. With stepMs the
     * app's clock moves on that much a round (delayed posts, animations), as time passes for a user.
     */
    fun waitFor(what: String, timeoutMs: Long = 15000, stepMs: Long = 0, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Starts the activity that this one started, if any, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun next(activity: Activity): Activity? {
        val intent = shadowOf(activity).nextStartedActivity ?: return null
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts a user sees: the activity's views, then those of the dialogs shown over it. */
    fun visibleTexts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        collect(activity.window.decorView, out)
        if (activity is FragmentActivity) dialogs(activity.supportFragmentManager.fragments).forEach {
            it.dialog?.window?.decorView?.let { view -> collect(view, out) }
        }
        return out
    }

    private fun dialogs(fragments: List<Fragment>): List<DialogFragment> = fragments.flatMap {
        (if (it is DialogFragment && it.dialog?.isShowing == true) listOf(it) else emptyList()) +
            dialogs(it.childFragmentManager.fragments)
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
