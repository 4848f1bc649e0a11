/*
 * Handles a cancelled ad: on the main thread it hides loading, waits 300 ms, then shows the cancel
 * toast and dismisses the sheet.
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
 * 取消广告
 */
class CancelAdLambda(private val fragment: BaseSzoneBottomSheet) : () -> Unit {

    /**
     * 延时 300 毫秒后提示取消并关闭界面
     */
    override fun invoke() {
        CoroutineScope(Dispatchers.Main).launch {
            fragment.hideLoading()
            delay(300L)
            // Unlike the failure path, the toast is also held back until the fragment is resumed.
            fragment.whenResumed {
                fragment.showToast(fragment.getString(R.string.cancel_ad))
                fragment.dismissWithDefault()
            }
        }
    }

}
