/*
 * Uploads photos and videos one at a time from a BaseSzoneBottomSheet, updating the sheet's
 * progress bar, and then publishes them. Only items with no uploadUrl are uploaded. A video sends
 * its cover and then the media. An image sends an HD copy and a normal copy when the current user
 * has the hiDefinition privilege, and one copy otherwise. The first step that fails resets the UI
 * and stops the run without publishing.
 */
package app.comment.input

import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.weiget.loadingbutton.LoadingTextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 逐个上传图片、视频。如果当前一项上传失败，则提示并退出
 */

private const val TAG = "Medias"

suspend fun BaseSzoneBottomSheet.runMediaUpload(medias: List<Photo>, content: String) {
    TrendLog.d(TAG, "准备成组上传图片、视频")
    // Each item's share of the 100-point bar; with 4 medias it is 25. An empty list gives an
    // infinite float here, but the loop is skipped and publishMedias runs at once.
    val each = 100f / medias.size
    for ((index, image) in medias.withIndex()) {
        // Read again for every item, so that item's progress builds on the value the sheet holds
        // after the previous one.
        var base = maxInputLength // 每一项的起始进度
        // 视频上传
        if (image.isVideo() && image.uploadUrl.isNullOrEmpty()) {
            TrendLog.d(TAG, "上传视频封面中，pos = $index")
            val result = image.uploadVideoCover(this)
            if (result) {
                TrendLog.d(TAG, "上传视频封面成功，pos = $index")
            } else {
                TrendLog.d(TAG, "上传视频封面失败，pos = $index")
                // The send button, progress bar and toast are reset in a new main-thread
                // coroutine. The return skips all later items and publishMedias.
                CoroutineScope(Dispatchers.Main).launch {
                    (findCachedView(R.id.tv_send) as? LoadingTextButton)?.showText()
                    hideUploadProgress()
                    showToast("上传视频出错，请重试")
                }
                return
            }
            TrendLog.d(TAG, "上传视频中，pos = $index")
            // The callback scales progress by each; for example, progress 0.5 with each at 25 adds
            // 12 to base.
            val videoResult = image.uploadMedia(content, this) { progress ->
                setUploadProgress(base +  (progress * each).toInt() )
            }
            if (videoResult) {
                TrendLog.d(TAG, "上传视频成功，pos = $index")
            } else {
                TrendLog.d(TAG, "上传视频失败，pos = $index")
                CoroutineScope(Dispatchers.Main).launch {
                    (findCachedView(R.id.tv_send) as? LoadingTextButton)?.showText()
                    hideUploadProgress()
                    showToast("上传视频出错，请重试")
                }
                return
            }
        } else {
            // 上传图片类型
            if (image.uploadUrl.isNullOrEmpty()) {
                TrendLog.d(TAG, "上传图片中，pos = $index")
                // On the HD path each upload adds only half of its scaled value, so the two
                // uploads together fill one share. Both uploads are attempted, and the result is
                // false if either one fails.
                var result = if (AccountManager.currentUserInfo.privileges?.hiDefinition == true) {
                    // 如果开通了高清权益，那么就需要上传两张图片。一张是高清图、另一张是普通图
                    // 上传高清图
                    val hdResult = image.uploadImage(content, true, this) { hdImageProgress ->
                        setUploadProgress(base +  (hdImageProgress * each).toInt() / 2 )
                    }
                    // 普通图的进度从高清图上传后的当前进度继续
                    base = maxInputLength
                    // 上传普通图，进度为：当前进度 + progress * each / 2
                    val normalResult = image.uploadImage(content, false, this) { noHdImageProgress ->
                        setUploadProgress(base + (noHdImageProgress * each).toInt() / 2)
                    }
                    // 这里不管哪里失败就取消后续的执行
                    hdResult && normalResult
                } else {
                    // 上传普通图
                    image.uploadMedia(content, this) { hdImageProgress ->
                        setUploadProgress(base +  (hdImageProgress * each).toInt())
                    }
                }
                if (result) {
                    TrendLog.d(TAG, "上传图片成功，pos = $index")
                } else {
                    TrendLog.d(TAG, "上传图片失败，pos = $index")
                    CoroutineScope(Dispatchers.Main).launch {
                        showToast("上传图片出错，请重试")
                        hideUploadProgress()
                        (findCachedView(R.id.tv_send) as? LoadingTextButton)?.showText()
                    }
                    return
                }
            }
        }
    }
    // Reached only when every item either uploaded or already had an uploadUrl.
    hideUploadProgress()
    publishMedias(medias, content)
}
