/*
 * Shows one statistics picture in a zoomable view and lets the user fetch its full-size original
 * or save it to the album. Media data arrives as a fragment argument, and refreshPageData picks
 * what to display: the preview url, or the original if a cached copy already exists. Originals are
 * downloaded into an app cache folder whose file name is the URL-encoded address, so getCacheFile
 * and downloadFile always point at the same file. A long press opens a dialog that asks for file
 * permission and then reuses that cache or downloads again before copying the file into the DCIM
 * folder and registering it with the gallery.
 */
package app.statistics.picture

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import app.api.DevConfig
import app.api.IntentKeys
import app.share.image.ImageSaver
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.ui.dialog2.DownloadDialog
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.model.CardMediaBean
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.utils.MemoryUtil
import com.valtemex.melody.utils.base.autosave.AutoSave
import com.valtemex.melody.utils.downloader.DownloadManager
import com.valtemex.melody.utils.downloader.DownloadProgressListener
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.permission.PermissionUtil
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import kotlinx.android.synthetic.main.fragment_single_pic_statics.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.net.URLEncoder

class PicStaticFragment : BaseFragment() {

    @AutoSave
    private var mediaData: CardMediaBean? = null

    @AutoSave
    var canDownload = true

    override fun getLayoutId(): Int {
        return com.pelroza.space.R.layout.fragment_single_pic_statics
    }

    fun setPlaceholder(inPlaceholder: Boolean) {

    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // When arguments are missing or lack the flag, canDownload falls back to true, which shows
        // the download option.
        mediaData = arguments?.getParcelable(IntentKeys.picWatcherData)
        Log.e("keke", "onInit: PicStaticFragment -> ${mediaData?.url}")
        canDownload = arguments?.getBoolean("key_can_download", true) ?: true
        // Sets the starting zoom limit; fitImageToView may raise it later for very tall images.
        photo_view.maximumScale = 5f
        refreshPageData(mediaData)
    }

    @SuppressLint("SetTextI18n")
    private fun refreshPageData(picData: CardMediaBean?) {
      Log.e("keke", "refreshPageData: ${picData?.url ?: ""}" )
        if (picData?.origin.isNullOrEmpty()) {
            tv_origin.visibility = View.GONE
            showPic(mediaData?.url ?: return)
        } else {
            val originFile = getCacheFile(mediaData?.origin ?: "")
            if (originFile.exists()) {
                showPic(getCacheFile(picData?.origin ?: return).absolutePath)
            }else{
                Log.e("keke", "refreshPageData: 当前没有下载好的缓存的存在" )
                tv_origin?.visibility = View.VISIBLE
                tv_origin?.text =
                    "${StringManifest.toXmlString(com.pelroza.space.R.string.see_origin)}(${FileUtil.formetFileSize((mediaData?.originSize ?: 0L))})"
                showPic(picData?.url ?: return)
            }
        }
        // Downloads the original. ProgressUpdater writes the percentage into the same button, and
        // DownloadResultHandler swaps in the downloaded image.
        tv_origin.setOnSingleClickListener {
            downloadFile(
                picData?.origin ?: return@setOnSingleClickListener,
                ProgressUpdater(this),
                DownloadResultHandler(this)
            )
        }
        photo_view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        photo_view.isLongClickable = true
        // Returning onPhotoLongClick's true consumes the long press, so the single-click handler
        // that closes the page does not also fire.
        photo_view.setOnLongClickListener {
            onPhotoLongClick(picData, it)
        }
        photo_view.setOnSingleClickListener {
            finishHostActivity()
        }
        tv_origin_page.setOnSingleClickListener {
            val hostActivity = activity ?: return@setOnSingleClickListener
            val postId = mediaData?.postId
            // Navigation happens only when both postId and spaceId are present; if either is null,
            // nothing happens.
            postId?.let {
                Routers.toDorsaRenPage(
                    hostActivity,
                    mediaData?.spaceId ?: return@setOnSingleClickListener,
                    postId = postId,
                    from = TrackingSource.FROM_STATISTICS
                )
            }
        }
    }


    private fun getCacheFile(url: String): File {
        // URL encoding turns the whole URL, slashes included, into one file name inside
        // origin_images. The same URL always maps to the same file.
        return File(MainApplication.getInstance().cacheDir.absolutePath + "/origin_images/" + URLEncoder.encode(url))
    }

    /**
     * GIF and WebP go through Glide's default load so animation is kept. Other formats are decoded
     * as a Bitmap, cached on disk as the decoded resource, and passed through ImageLoadListener
     * for scaling.
     */
    private fun showPic(url: String, callback:(result:Boolean)->Unit = IgnoreResult) {
        val isGif = FileUtil.getFileExt(url)?.toLowerCase() == "gif"
        val isWebP = FileUtil.getFileExt(url)?.toLowerCase() == "webp"
        Log.e("keke", "loadPic: ${FileUtil.getFileExt(url)}")
        // Glide.with on a fragment that is not attached throws, so the load is skipped when the
        // fragment is detached, has no activity or has no context.
        if (isDetached || !isAdded || activity == null || kotlin.runCatching { requireContext() }.isFailure) return
        if (isGif || isWebP) {
            Log.e("keke", "loadPic: 当前的webP使用这种方式进行展示：---> url = $url")
            Glide.with(this).load(url).into(photo_view)
        } else {
            Glide.with(this).asBitmap()
                .load(url)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(ImageLoadListener(callback, this))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Estimates 4 bytes per pixel; for example, a 3000×4000 bitmap needs
                        // 48,000,000 bytes.
                        val needMemory = resource.width * resource.height * 4L
                        // When the estimate exceeds available memory, the shortfall is logged and
                        // a collection is requested, but the bitmap is still shown.
                        if (!MemoryUtil.isMemoryAvailable(needMemory)) {
                            TrendLog.e(
                                "PictureWatcher",
                                "内存过低，图片所需内存:${needMemory}, 剩余内存:${MemoryUtil.memoryInfo.availMem}"
                            )
                            System.gc()
                            photo_view.setImageBitmap(resource)
                            return
                        }

                        // 内存够用，直接显示
                        if (DevConfig.isDebugService) {
                            Log.i(
                                "PictureWatcher",
                                "内存够用：图片所需内存$needMemory ,  剩余内存:${MemoryUtil.memoryInfo.availMem}"
                            )
                        }

                        photo_view.setImageBitmap(resource)
                    }
                })
        }
    }

    /**
     * Default no-op callback for showPic callers that ignore the load result.
     */
    private object IgnoreResult : (Boolean) -> Unit {
        override fun invoke(result: Boolean) {

        }
    }

    private class ImageLoadListener(
        private val onDone: (Boolean) -> Unit,
        private val fragment: PicStaticFragment
    ) :
        RequestListener<Bitmap> {

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            onDone(false)
            // Returning false lets Glide go on to notify the target rather than treating the
            // failure as handled.
            return false
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            onDone(true)
            // Posting defers the fit until after the target has set the bitmap, because the
            // listener runs before the target's own onResourceReady.
            fragment.photo_view.post {
                fitImageToView(fragment, resource)
            }
            return false
        }

        companion object {
            // Zooms images narrower than the view so that they fill its width
            fun fitImageToView(fragment: PicStaticFragment, resource: Bitmap) {
                val imageView = fragment.photo_view ?: return
                // Skips fitting when the media data reports a zero width or height.
                if (fragment.mediaData?.width == 0 || fragment.mediaData?.height == 0) return
                val imageWidth = resource.width
                val imageHeight = resource.height
                val viewWidth = imageView.width
                val viewHeight = imageView.height

                val viewScale: Float = viewWidth.toFloat() / viewHeight
                val imageScale: Float = imageWidth.toFloat() / imageHeight

                // Only images relatively narrower than the view get zoomed. For a 1080×1920 view
                // (0.5625) and a 500×2000 image (0.25), needScale is 2.25, which is under the
                // limit of 5, so it zooms about point (0, 0). A 100×4000 image needs 22.5, so the
                // limit is raised to 22.5 first, because the view would not accept a scale above
                // its maximum.
                if (imageScale < viewScale) {
                    val needScale = viewScale / imageScale
                    if (needScale < imageView.maximumScale) {
                        imageView.setScale(needScale, 0f, 0f, true)
                    } else {
                        imageView.maximumScale = needScale
                        imageView.setScale(needScale, 0f, 0f, true)
                    }
                }
            }
        }
    }

    override fun isAutoSaveEnabled(): Boolean {
        return true
    }

    private class ProgressUpdater(private val fragment: PicStaticFragment) : (Float) -> Unit {
        override fun invoke(progress: Float) {
            // post moves the text change onto the view's UI thread whichever thread reports
            // progress. For example, 0.374 becomes "37%" because toInt truncates.
            fragment.tv_origin?.post {
                fragment.tv_origin?.text = "${(progress * 100).toInt()}%"
            }
        }
    }

    private class DownloadResultHandler(private val fragment: PicStaticFragment) : (Boolean, File?) -> Unit {
        override fun invoke(success: Boolean, file: File?) {
            // On success the downloaded original replaces the preview and the button is hidden. On
            // failure the button gets back its size label and an error toast is shown.
            if (success) {
                fragment.showPic(file?.absolutePath ?: return)
                fragment.tv_origin?.visibility = View.GONE
            } else {
                fragment.tv_origin?.text =
                    "${StringManifest.toXmlString(com.pelroza.space.R.string.see_origin)}(${FileUtil.formetFileSize((fragment.mediaData?.originSize ?: 0L))})"
                fragment.showToast(fragment.getString(com.pelroza.space.R.string.load_error))
            }
        }
    }

    override fun getPageName(): String {
        return "PicStaticFragment"
    }

    /**
     * Adapts DownloadManager's listener to the two lambdas. Success reports the target file, and
     * failure reports null.
     */
    private class FileDownloadListener(
        private val onResult: (Boolean, File?) -> Unit,
        private val file: File,
        private val onProgress: (Float) -> Unit
    ) : DownloadProgressListener {
        override fun onDownloadSuccess() {
            onResult(true, file)
        }

        override fun onDownloadFail() {
            onResult(false, null)
        }

        override fun onDownloading(percent: Float, totalByte: Long) {
            onProgress(percent)
        }

    }

    private fun onPhotoLongClick(picData: CardMediaBean?, view: View): Boolean {
        // The dialog's action asks for file permission; SavePermissionCallback then decides
        // whether to save. This cast requires the host context to be a BaseActivity2.
        val dialog = DownloadDialog { PermissionUtil.requestFilePermission(requireContext() as BaseActivity2, SavePermissionCallback(picData,this))  }
        dialog.downloadVisible = canDownload
        dialog.showNow(childFragmentManager, "")
        return true
    }

    private class SavePermissionCallback(private val bean: CardMediaBean?, private val fragment: PicStaticFragment) :
        (Boolean) -> Unit {
        override fun invoke(granted: Boolean) {
            if (granted) {
                // Prefers the original over the preview url when an origin is set. With neither,
                // the method returns without saving.
                val url = if (bean?.origin.isNullOrEmpty()) {
                    bean?.url ?: return
                } else {
                    bean?.origin ?: ""
                }
                fragment.downloadAndSaveToAlbum(url)
            } else {
                fragment.showToast(StringManifest.toXmlString(com.pelroza.space.R.string.save_pic_no_permission))
            }
        }
    }

    private fun downloadAndSaveToAlbum(url: String) {
        // runCatching turns synchronous failures, such as requireContext throwing once the
        // fragment is detached, into a failure toast posted on the main dispatcher.
        runCatching {
            // On Q and later the file goes to the app's own DCIM folder. Below Q it goes to the
            // shared public DCIM folder. Either way the name comes from the URL.
            val saveFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File("${requireContext().getExternalFilesDir(Environment.DIRECTORY_DCIM)?.absolutePath}${File.separator}" + FileUtil.findNameFromUrl(url))
            } else {
                File(
                    "${
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            .absolutePath
                    }${File.separator}" + FileUtil.findNameFromUrl(url)
                )
            }
            // Removes an earlier copy so the new file is written in its place.
            if (saveFile.exists()) {
                saveFile.delete()
            }
            val cacheFile = getCacheFile(url)
            // A cached original from an earlier download is reused without fetching again.
            if (cacheFile.exists()) {
                handleDownloadResult(true, cacheFile, saveFile)
            } else {
                downloadFile(url, { pro ->
                    tv_origin?.post {
                        tv_origin?.text = "${(pro * 100).toInt()}%"
                    }
                }, { result, downloadedFile ->
                    handleDownloadResult(result, downloadedFile, saveFile)
                })
            }
        }.onFailure {
            GlobalScope.launch(Dispatchers.Main) {
                showToast(StringManifest.toXmlString(com.pelroza.space.R.string.save_pic_fail))
            }
        }
    }

    private fun handleDownloadResult(result: Boolean, downloadedFile: File?, destFile: File) {
        // Requires both a success flag and a file that exists on disk. Anything else, including a
        // null file, shows the failure toast.
        if (result && downloadedFile != null && downloadedFile.exists()) {
            tv_origin?.visibility = View.GONE
            val fileName = downloadedFile.absolutePath
            showPic(fileName)

            // The copy sits outside the app cache, and ImageSaver then registers it with the
            // gallery. The toasts are launched on the main dispatcher and wrapped in runCatching.
            FileUtil.copyFile(downloadedFile, destFile)
            if (ImageSaver.saveFileToGallery(requireContext(), destFile.absolutePath)) {
                GlobalScope.launch(Dispatchers.Main) {
                    runCatching {
                        showToast(StringManifest.toXmlString(com.pelroza.space.R.string.save_pic_success))
                    }
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    runCatching {
                        showToast(StringManifest.toXmlString(com.pelroza.space.R.string.save_pic_fail))
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                showToast(StringManifest.toXmlString(com.pelroza.space.R.string.save_pic_fail))
            }
        }
    }


    /**
     * Builds the same path as getCacheFile and deletes any earlier file there, so a new download
     * replaces a partial or stale copy.
     */
    private fun downloadFile(url: String, onProgress: (Float) -> Unit, onResult: (Boolean, File?) -> Unit) {
        val tempfileName =
            MainApplication.getInstance().cacheDir.absolutePath + "/origin_images/" + URLEncoder.encode(url)
        val tempFile = File(tempfileName)

        if (tempFile.exists())
            tempFile.delete()
        DownloadManager.downloadFile(url, tempfileName, FileDownloadListener(onResult, tempFile, onProgress))
    }

    /**
     * Replaces the shown media and runs the full display logic again, which also attaches the
     * click listeners again.
     */
    fun updateMediaData(data: CardMediaBean?) {
        this.mediaData = data
        refreshPageData(data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
