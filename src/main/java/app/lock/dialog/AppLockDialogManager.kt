/*
 * Runs a delayed check, on the main thread, of whichever activity is on top of the stack, and
 * opens the app lock page when UserLockManager reports that the app is locked. The single job
 * field holds the pending check. Each new call cancels it, so calls arriving within 200 ms of each
 * other collapse into one check. Splash, lock and scheme pages are skipped, so the lock page never
 * opens over itself or over those screens.
 */
package app.lock.dialog

import com.valtemex.melody.ui.local_lock.AppLockActivity
import com.valtemex.melody.ui.scheme.SchemeActivity
import com.valtemex.melody.ui.splash.SplashActivity
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AppLockDialogManager {

    private var job: Job? = null

    /**
     * 延迟检查栈顶页面，需要时跳转到应用解锁页
     */
    fun checkShowAppUnLockDialog(backType: Int = 0) {
        // Cancelling first ensures that only the most recent call's check reaches the lock
        // decision.
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            delay(200)
            // Any exception from getTopActivity becomes null here, and the check then stops at the
            // null guard below.
            val currentActivity = kotlin.runCatching {
                ActivityStackManager.getTopActivity()
            }.getOrNull()
            if (currentActivity != null)
                TrendLog.e("check_log", "checkShowAppUnLockDialog: 处理对应的弹窗数据：${currentActivity::class.java}")
            else
                TrendLog.e("check_log", "checkShowAppUnLockDialog: 处理对应的弹窗数据：null")
            if (currentActivity is SplashActivity
                || currentActivity is AppLockActivity
                || currentActivity is SchemeActivity
            ) {
                return@launch
            }
            currentActivity ?: return@launch
            // Failures from the lock query or the routing call are swallowed, so they never crash
            // the main-thread coroutine.
            kotlin.runCatching {
                UserLockManager.checkIfLocked {
                    if (it) {
                        Routers.toAppLock(currentActivity, backType)
                    }
                }
            }
        }
    }
}
