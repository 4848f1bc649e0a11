package app.comment.input

import android.media.MediaMetadataRetriever
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.utils.OSSUploadHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/*
 * Uploads of the media picked in the composer (runMediaUpload, on the sheet [panel] that shows the progress). Each
 * upload answers whether it succeeded: ProgressCallback reports its progress (0 to 1), UploadPhotoCallback stores
 * the OSS url on the photo.
 */

private fun Photo.localPath(): String? = path?.takeIf { it.isNotEmpty() } ?: uriPath?.takeIf { it.isNotEmpty() }

/** Uploads the first frame of a video as its cover: BitmapUploadTarget keeps its url in uri, the video's thumb. */
suspend fun Photo.uploadVideoCover(panel: BaseSzoneBottomSheet): Boolean {
    val source = localPath() ?: return false
    val frame = withContext(Dispatchers.IO) {
        runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(source)
                retriever.getFrameAtTime(0)
            } finally {
                retriever.release()
            }
        }.getOrNull()
    } ?: return false
    return suspendCancellableCoroutine { BitmapUploadTarget(this, panel, it).onResourceReady(frame, null) }
}

/** Uploads a picture (compressed) or a video; the url goes to uploadUrl. */
suspend fun Photo.uploadMedia(content: String, panel: BaseSzoneBottomSheet, onProgress: (Float) -> Unit): Boolean =
    upload(panel, false, onProgress)

/**
 * Uploads a picture for a member with HD pictures: hd uploads the original file (uploadOriginUrl),
 * otherwise the compressed one (uploadUrl).
 */
suspend fun Photo.uploadImage(content: String, hd: Boolean, panel: BaseSzoneBottomSheet, onProgress: (Float) -> Unit): Boolean =
    upload(panel, hd, onProgress)

private suspend fun Photo.upload(panel: BaseSzoneBottomSheet, original: Boolean, onProgress: (Float) -> Unit): Boolean {
    val source = localPath() ?: return false
    val size = Ref.LongRef()
    return suspendCancellableCoroutine { continuation ->
        val progress = ProgressCallback(size, panel, onProgress)
        val done = UploadPhotoCallback(original, this, size, continuation)
        when {
            isVideo() -> OSSUploadHelper().uploadVideo(source, width, height, progress, done, true)
            original -> OSSUploadHelper().upload(source, progress, done, true)
            // A post's animated GIF is a senior member's right (OSSUploadHelper refuses it below VIP).
            else -> OSSUploadHelper().uploadImageBeforeZip(source, progress, done, true, dynamicGif = true)
        }
    }
}
