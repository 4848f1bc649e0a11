/*
 * Hides the sheet's loading indicator once an audio file is ready and, only on success, sends it
 * as an audio post.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.extension.hideLoading
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 音频文件就绪回调 Lambda
 * 用于处理音频文件准备好后的逻辑
 */
class AudioFileReadyCallback(
    private val fragment: BaseSzoneBottomSheet,
    private val second: Long
) : (Boolean, String) -> Unit {

    override fun invoke(success: Boolean, path: String) {
        // Launched on the main dispatcher so the UI calls run on the main thread, whichever thread
        // invokes the callback.
        GlobalScope.launch(Dispatchers.Main) {
            fragment.hideLoading()
            if (success) {
                fragment.sendPost(
                    "",
                    audio = SendPostMessageBody.Audio(path, second)
                )
            }
        }
    }
}
