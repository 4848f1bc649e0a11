/*
 * Handles an ad that failed to start: hides loading and shows a failure toast at once, then after
 * 300 ms closes the sheet on the main thread.
 */
package app.comment.input

import com.pelroza.space.R
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showToast
import androidx.lifecycle.whenResumed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 拉起广告失败
 */
class AdPlayFailLambda(private val fragment: BaseSzoneBottomSheet) : () -> Unit {

    /**
     * 提示失败，延时 300 毫秒后关闭界面
     */
    override fun invoke() {
        fragment.hideLoading()
        fragment.showToast(fragment.getString(R.string.ad_play_fail))
        CoroutineScope(Dispatchers.Main).launch {
            delay(300L)
            // The dismiss waits until the fragment is resumed, so it never runs while the sheet is
            // stopped.
            fragment.whenResumed {
                fragment.dismissWithDefault()
            }
        }
    }

}
