/*
 * Keeps at most one loading dialog on screen, tied to whichever activity ActivityStackManager
 * reports as current when it is shown. showDialog rebinds to that activity, registers a destroy
 * listener, and replaces any earlier dialog with a fresh non-cancelable one. dismissDialog hides
 * the dialog. When the bound activity is destroyed, the listener drops both references so the
 * singleton no longer holds that activity.
 */
package app.dialog3

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.valtemex.melody.utils.manager.ActivityStackManager

@SuppressLint("StaticFieldLeak")

object LoadingDialogManager {
    private var dialog: LoadingView? = null
    private var activity: Activity? = null

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {
            if (a === activity) {
                dialog = null
                activity = null
            }
        }
    }

    fun dismissDialog() {
        // Returns early only when a dialog exists and is already hidden. A null dialog passes this
        // check, and the call below then does nothing.
        if (dialog?.isShowing == false) return
        try {
            dialog?.dismiss()
        } catch (_: Throwable) {
        }
    }

    fun showDialog(dim: Boolean = true) {
        val curActivity = ActivityStackManager.currentActivity() ?: return
        if (activity != null) {
            if (activity != curActivity) activity = curActivity
        } else
            activity = curActivity
        // Unregistering first means repeated calls to showDialog never leave the same listener
        // registered twice.
        curActivity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        curActivity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        try {
            dialog?.dismiss()
        } catch (_: Throwable) {
        }

        dialog = LoadingView(activity!!).apply {
            window?.setDimAmount(if (dim) 0.5f else 0f)
        }

        if (dialog!!.isShowing) return

        dialog!!.setCancelable(false)
        dialog!!.show()
    }
}
