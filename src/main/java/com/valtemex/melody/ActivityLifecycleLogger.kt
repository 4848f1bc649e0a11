/*
 * Logs each activity lifecycle callback under the "mima" tag with the activity's simple class
 * name. It also keeps ActivityStackManager in step with activity creation and destruction.
 * MainApplication registers one instance of it, only in the process named com.pelroza.space.
 */
package com.valtemex.melody

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager

class ActivityLifecycleLogger : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        TrendLog.d(
            "mima",
            "onActivityCreated: ${activity::class.java.simpleName}"
        )
        // The activity is added on creation and removed only on destruction, so a paused or
        // stopped activity stays in ActivityStackManager.
        ActivityStackManager.addActivity(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        TrendLog.d(
            "mima",
            "onActivityDestroyed: ${activity::class.java.simpleName}"
        )
        // This is the only removal point for entries added in onActivityCreated, so an activity
        // that is never destroyed is never removed.
        ActivityStackManager.removeActivity(activity, true, false)
    }

    override fun onActivityPaused(activity: Activity) {
        TrendLog.d(
            "mima",
            "onActivityPaused: ${activity::class.java.simpleName}"
        )
    }

    override fun onActivityResumed(activity: Activity) {
        TrendLog.d(
            "mima",
            "onActivityResumed: ${activity::class.java.simpleName}"
        )
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
        TrendLog.d(
            "mima",
            "onActivitySaveInstanceState: ${activity::class.java.simpleName}"
        )
    }

    override fun onActivityStarted(activity: Activity) {
        TrendLog.d(
            "mima",
            "onActivityStarted: ${activity::class.java.simpleName}"
        )
    }

    override fun onActivityStopped(activity: Activity) {
        TrendLog.d(
            "mima",
            "onActivityStopped: ${activity::class.java.simpleName}"
        )
    }
}
