/*
 * When invoked, waits 300 ms and then calls dismissWithDefault on the sheet, without blocking the
 * caller.
 */
package app.comment.input

import android.os.Handler
import android.os.Looper

/**
 * 延迟执行 Lambda
 * 用于延迟 300ms 后调用 dismissWithDefault
 */
class DelayedRefreshRetryAction(
    private val fragment: BaseSzoneBottomSheet
) : () -> Unit {

    override fun invoke() {
        // Bound to the main looper so the delayed call always runs on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            refreshAfterDelay(fragment)
        }, 300)
    }

    private fun refreshAfterDelay(fragment: BaseSzoneBottomSheet) {
        fragment.dismissWithDefault()
    }
}
