/*
 * Stores an uploaded photo's URL and resumes the waiting coroutine with the success flag. An
 * original upload also records the size ref's value as the origin size. The URL is written
 * whatever isSuccess is.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.utils.log.TrendLog
import kotlinx.coroutines.CancellableContinuation
import kotlin.jvm.internal.Ref

/**
 * 图片上传回调 Lambda
 * 用于处理图片上传完成后的 URL 设置
 */
class UploadPhotoCallback(
    private val isOriginal: Boolean,
    private val photo: Photo,
    private val size: Ref.LongRef,
    private val continuation: CancellableContinuation<Boolean>
) : (Boolean, String) -> Unit {

    override fun invoke(isSuccess: Boolean, url: String) {
        if (isOriginal) {
            photo.uploadOriginUrl = url
            photo.originSize = size.element
            TrendLog.i("OSS", "上传高质量图片成功：size=${size.element}")
        } else {
            photo.uploadUrl = url
            TrendLog.i("OSS", "上传图片成功：size=${size.element}")
        }
        // Skips a cancelled or already completed continuation, since a second resume throws.
        if (continuation.isActive) {
            continuation.resume(isSuccess, null)
        }
    }
}
