package app.comment.input

import android.media.MediaMetadataRetriever
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.OSSUploadHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/*
 * Uploads of the media picked in the composer (runMediaUpload). Each upload stores the OSS url on
 * the photo and answers whether it succeeded; progress goes from 0 to 1.
 */

private fun Photo.localPath(): String? = path?.takeIf { it.isNotEmpty() } ?: uriPath?.takeIf { it.isNotEmpty() }

private suspend fun uploadFile(
    filePath: String,
    zipImage: Boolean,
    onProgress: (Float) -> Unit,
): String? = suspendCancellableCoroutine { continuation ->
    val progress: (Long, Long) -> Unit = { current, total ->
        if (total > 0L) onProgress(current.toFloat() / total)
    }
    val done: (Boolean, String) -> Unit = { success, url ->
        if (continuation.isActive) continuation.resume(if (success && url.isNotEmpty()) url else null)
    }
    if (zipImage) {
        // A post's animated GIF is a senior member's right (OSSUploadHelper refuses it below VIP).
        OSSUploadHelper().uploadImageBeforeZip(filePath, progress, done, true, dynamicGif = true)
    } else {
        OSSUploadHelper().upload(filePath, progress, done, true)
    }
}

/** Uploads the first frame of a video as its cover (kept in uploadOriginUrl). */
suspend fun Photo.uploadVideoCover(): Boolean {
    val source = localPath() ?: return false
    val coverPath = withContext(Dispatchers.IO) {
        runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(source)
                retriever.getFrameAtTime(0)?.let { frame ->
                    if (width == 0 || height == 0) {
                        width = frame.width
                        height = frame.height
                    }
                    BitmapUtil.saveBitmap(frame)
                }
            } finally {
                retriever.release()
            }
        }.getOrNull()
    } ?: return false
    val url = uploadFile(coverPath, zipImage = true) { } ?: return false
    uploadOriginUrl = url
    return true
}

/** Uploads a picture (compressed) or a video; the url goes to uploadUrl. */
suspend fun Photo.uploadMedia(content: String, onProgress: (Float) -> Unit): Boolean {
    val source = localPath() ?: return false
    val url = if (isVideo()) {
        suspendCancellableCoroutine<String?> { continuation ->
            OSSUploadHelper().uploadVideo(
                source, width, height,
                { current, total -> if (total > 0L) onProgress(current.toFloat() / total) },
                { success, result -> if (continuation.isActive) continuation.resume(if (success && result.isNotEmpty()) result else null) },
                true
            )
        }
    } else {
        uploadFile(source, zipImage = true, onProgress)
    } ?: return false
    uploadUrl = url
    return true
}

/**
 * Uploads a picture for a member with HD pictures: hd uploads the original file (uploadOriginUrl),
 * otherwise the compressed one (uploadUrl).
 */
suspend fun Photo.uploadImage(content: String, hd: Boolean, onProgress: (Float) -> Unit): Boolean {
    val source = localPath() ?: return false
    val url = uploadFile(source, zipImage = !hd, onProgress) ?: return false
    if (hd) uploadOriginUrl = url else uploadUrl = url
    return true
}
