/*
 * Shows one picture in a zoomable view and lets the user fetch its full-size original or save it
 * to the gallery. onViewReady reads the media record and the download flag from the arguments,
 * picks what to load (the preview URL or a cached original), and wires up the origin label, the
 * download icon, long press and tap. Originals are cached under cacheDir/origin_images, named by
 * the URL-encoded link; getCacheFile and downloadFile build the same path, so a finished download
 * is found again on the next visit. Saving reuses the cached original or downloads it first,
 * copies it into a DCIM location and registers it through ImageSaver. Progress and results update
 * the origin label and post toasts on the main thread.
 */
package pictureview

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.api.DevConfig
import app.api.IntentKeys
import app.share.image.ImageSaver
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.ui.dialog2.DownloadDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.utils.MemoryUtil
import com.valtemex.melody.utils.downloader.DownloadManager
import com.valtemex.melody.utils.downloader.DownloadProgressListener
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.permission.PermissionUtil
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PictureWatcherFragment : BaseFragment() {
    /**
     * Read from the arguments in onViewReady. When it is null, onViewReady returns at the first
     * loadImage call, so no click listeners are attached.
     */
    var mediaBean: SendPostMessageBody.MediaBean? = null
    /**
     * Bundle.getBoolean returns false for a missing key. This means true is kept only when there
     * are no arguments at all.
     */
    var canDownload = true

    /**
     * Default onLoaded for loadImage, used when the caller does not care about the load outcome.
     */
    object NoOpBoolCallback : (Boolean) -> Unit {
        override fun invoke(p1: Boolean) {}
    }

    override fun getPageName() = "PictureWatcherFragment"

    /**
     * Reports each bitmap load result to onLoaded and zooms narrow images to fill the view's
     * width. Both callbacks return false, so Glide still hands the result to the target in
     * loadImage.
     */
    private class ImageLoadListener(
        private val onLoaded: (Boolean) -> Unit,
        private val fragment: PictureWatcherFragment
    ) : RequestListener<Bitmap> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            onLoaded(false)
            return false
        }

        override fun onResourceReady(resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            onLoaded(true)

            // The post runs after layout, so the view's width and height are measured. The view is
            // looked up again inside the post, and the block stops if it has gone.
            fragment.requireView().findViewById<PhotoView>(ViewIds.photo_view).post {
                val pv = fragment.view?.findViewById<PhotoView>(ViewIds.photo_view) ?: return@post

                val width = resource.width
                val height = resource.height
                Log.i("TAG", "width = $width , height = $height")
                // Example: a 1080x1920 view gives 0.5625, and a 500x2000 image gives 0.25. The
                // scale is then 2.25, which is below the 5 set in onViewReady. A 100x2000 image
                // gives 11.25, which takes the else branch. Images as wide as the view or wider
                // are not zoomed.
                val screenRatio = pv.width.toFloat() / pv.height
                val imageRatio = width.toFloat() / height

                // An image narrower than the view is zoomed so that it fills the view's width
                if (imageRatio < screenRatio) {
                    val scale = screenRatio / imageRatio
                    if (scale < pv.maximumScale) {
                        // The focus point (0, 0) anchors the zoom at the view's top-left corner,
                        // so the top of the image stays in view. The true argument animates the
                        // change.
                        pv.setScale(scale, 0f, 0f, true)
                    } else {
                        // maximumScale is raised to scale first so that setScale accepts the larger
                        // value.
                        pv.maximumScale = scale
                        pv.setScale(scale, 0f, 0f, true)
                    }
                }
            }

            return false
        }
    }

    /**
     * GIF and WebP files go straight into the PhotoView as animated drawables. They skip
     * ImageLoadListener and the memory check, so onLoaded is never called for them and they get no
     * fit-to-width zoom. All other formats are decoded as a Bitmap and cached on disk in decoded
     * form.
     */
    private fun loadImage(low: String, onLoaded: (Boolean) -> Unit = NoOpBoolCallback) {
        val isGif = FileUtil.getFileExt(low)?.lowercase() == "gif"
        val isWebp = FileUtil.getFileExt(low)?.lowercase() == "webp"

        // This returns silently, without calling onLoaded, when the fragment is detached or has
        // lost its context, for example when a download finishes after the user has left.
        val isFragmentValid = !isDetached && isAdded && activity != null && runCatching { requireContext() }.isSuccess
        if (!isFragmentValid) return

        if (isGif || isWebp) {
            Glide.with(this).load(low).into(requireView().findViewById<PhotoView>(ViewIds.photo_view))
        } else {
            Glide.with(this)
                .asBitmap()
                .load(low)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(ImageLoadListener(onLoaded, this))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Four bytes per pixel
                        val memoryNeeded = resource.width * resource.height * 4L
                        // Both branches display the bitmap. The memory check only decides whether
                        // a low-memory error is logged and a GC is requested.
                        if (!MemoryUtil.isMemoryAvailable(memoryNeeded)) {
                            TrendLog.e("PictureWatcher", "内存过低，图片所需内存:" + memoryNeeded + ", 剩余内存:" + MemoryUtil.memoryInfo.availMem)
                            System.gc()
                            requireView().findViewById<PhotoView>(ViewIds.photo_view).setImageBitmap(resource)
                            return
                        }
                        if (DevConfig.isDebugService) {
                            Log.i("PictureWatcher", "内存够用：图片所需内存" + memoryNeeded + " , " + " 剩余内存:" + MemoryUtil.memoryInfo.availMem)
                        }
                        requireView().findViewById<PhotoView>(ViewIds.photo_view).setImageBitmap(resource)
                    }
                })
        }
    }

    /**
     * The destination is the app's own external DCIM folder on Android Q and later, and the public
     * DCIM folder on earlier versions. It is named from the link. An existing file there is
     * deleted first. Any exception thrown while this block runs becomes a failure toast.
     */
    private fun downloadFileAndSave(link: String) {
        runCatching {
            val targetDir: File = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DCIM)?.absolutePath + File.separator + FileUtil.findNameFromUrl(link))
            } else {
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath + File.separator + FileUtil.findNameFromUrl(link))
            }

            if (targetDir.exists()) {
                targetDir.delete()
            }
            // A cached original is copied straight away. Otherwise the link is downloaded into the
            // cache first, and the same downloadSuccess handles the result.
            val originFile = getCacheFile(link)
            if (originFile.exists()) {
                downloadSuccess(true, originFile, targetDir)
            } else {
                downloadFile(link, { progress: Float -> downloadProgress(progress) }, { success, file -> downloadSuccess(success, file, targetDir) })
            }
        }.onFailure {
            GlobalScope.launch(Dispatchers.Main) {
                showToast(StringManifest.toXmlString(R.string.save_pic_fail))
            }
        }
    }

    /**
     * Writes to the same cache path that getCacheFile checks. A leftover file at that path is
     * removed so the download starts empty. Success passes the cache file, and failure passes
     * null.
     */
    private fun downloadFile(link: String, onProgress: (percent: Float) -> Unit, onResult: (success: Boolean, file: File?) -> Unit) {
        val outputPath = MainApplication.getInstance().cacheDir.absolutePath + "/origin_images/" + URLEncoder.encode(link)
        val outputFile = File(outputPath)
        if (outputFile.exists()) {
            outputFile.delete()
        }
        DownloadManager.downloadFile(link, outputPath, object : DownloadProgressListener {
            override fun onDownloadSuccess() {
                onResult(true, outputFile)
            }

            override fun onDownloading(progress: Float, totalByte: Long) {
                onProgress(progress)
            }

            override fun onDownloadFail() {
                onResult(false, null)
            }
        })
    }

    /**
     * Reached from downloadFileAndSave, either directly from the cache or from the download
     * callback. On success, it hides the origin label, shows the original, copies it to targetDir
     * and registers that copy with the gallery. A false success or a missing file leads only to
     * the failure toast.
     */
    private fun downloadSuccess(success: Boolean, file: File?, targetDir: File) {
        if (success && file?.exists() == true) {
            view?.findViewById<TextView>(ViewIds.tv_origin)?.visibility = View.GONE
            loadImage(file.absolutePath)
            FileUtil.copyFile(file, targetDir)
            if (ImageSaver.saveFileToGallery(requireContext(), targetDir.absolutePath)) {
                GlobalScope.launch(Dispatchers.Main) {
                    runCatching {
                        showToast(StringManifest.toXmlString(R.string.save_pic_success))
                    }
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    runCatching {
                        showToast(StringManifest.toXmlString(R.string.save_pic_fail))
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                showToast(StringManifest.toXmlString(R.string.save_pic_fail))
            }
        }
    }

    private fun getCacheFile(link: String): File {
        val outputPath = MainApplication.getInstance().cacheDir.absolutePath + "/origin_images/" + URLEncoder.encode(link)
        return File(outputPath)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Merges the fragment arguments into the saved state, so the media and download keys
        // appear in the saved bundle too.
        outState.putAll(arguments)
    }

    override fun getLayoutId(): Int = R.layout.fragment_multi_picture_watcher

    override fun onViewReady(bundle: Bundle?) {
        mediaBean = arguments?.getParcelable(IntentKeys.picWatcherData)
        canDownload = arguments?.getBoolean("key_can_download") ?: true

        // With no original, only the preview URL is shown and the origin label stays hidden.
        if (mediaBean?.origin.isNullOrEmpty()) {
            requireView().findViewById<TextView>(ViewIds.tv_origin).visibility = View.GONE
            loadImage(mediaBean?.url ?: return)
        } else {
            // A cached original is shown in place of the preview. Otherwise the label offers the
            // original together with its formatted size.
            if (getCacheFile(mediaBean?.origin ?: "").exists()) {
                loadImage(getCacheFile(mediaBean?.origin ?: return).absolutePath)
            } else {
                requireView().findViewById<TextView>(ViewIds.tv_origin)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_origin)?.text = "${getString(R.string.see_origin)}(${FileUtil.formetFileSize(mediaBean?.originSize ?: 0L)})"
                loadImage(mediaBean?.url ?: return)
            }
        }

        // Tapping the label downloads the original into the cache only, not the gallery.
        // downloadResult then shows it.
        requireView().findViewById<TextView>(ViewIds.tv_origin).setOnSingleClickListener {
            val originUrl = mediaBean?.origin ?: return@setOnSingleClickListener
            downloadFile(originUrl, { progress: Float -> downloadProgress(progress) }, { success: Boolean, file: File? -> downloadResult(success, file) })
        }

        requireView().findViewById<PhotoView>(ViewIds.photo_view).setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        if (canDownload) {
            requireView().findViewById<ImageView>(ViewIds.iv_icon_download).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(ViewIds.iv_icon_download).visibility = View.GONE
        }
        // This is the limit ImageLoadListener compares against. The listener reads it inside a
        // post, so it runs after this line.
        requireView().findViewById<PhotoView>(ViewIds.photo_view).maximumScale = 5f

        // The dialog appears only when downloading is allowed. Returning true marks the long press
        // as handled either way.
        requireView().findViewById<PhotoView>(ViewIds.photo_view).setOnLongClickListener {
            if (canDownload) {
                val dialog = DownloadDialog(onDownloadClick = {
                    PermissionUtil.requestFilePermission(requireContext() as BaseActivity2, object : (Boolean) -> Unit {
                        override fun invoke(p1: Boolean) {
                            if (p1) {
                                // The original URL is used when present, and the preview URL
                                // otherwise. When there is no original and no preview, nothing is
                                // saved.
                                val downloadUrl = if (mediaBean?.origin.isNullOrEmpty()) mediaBean?.url ?: return else mediaBean?.origin ?: ""
                                downloadFileAndSave(downloadUrl)
                            } else {
                                showToast(StringManifest.toXmlString(R.string.save_pic_no_permission))
                            }
                        }
                    })
                })
                dialog.downloadVisible = canDownload
                dialog.showNow(childFragmentManager, "")
            }
            return@setOnLongClickListener true
        }

        // A single tap closes the host activity.
        requireView().findViewById<PhotoView>(ViewIds.photo_view).setOnSingleClickListener { finishHostActivity() }

        // Runs the same permission-then-save flow as the long-press dialog.
        requireView().findViewById<ImageView>(ViewIds.iv_icon_download).setOnSingleClickListenerWithAnim {
            PermissionUtil.requestFilePermission(requireContext() as BaseActivity2, object : (Boolean) -> Unit {
                override fun invoke(p1: Boolean) {
                    if (p1) {
                        val downloadUrl = if (mediaBean?.origin.isNullOrEmpty()) mediaBean?.url ?: return else mediaBean?.origin ?: ""
                        downloadFileAndSave(downloadUrl)
                    } else {
                        showToast(StringManifest.toXmlString(R.string.save_pic_no_permission))
                    }
                }
            })
        }
    }

    /**
     * Progress is treated as a fraction. For example, 0.375 is shown as "37%" because toInt
     * truncates. Nothing is updated when the view is gone.
     */
    private fun downloadProgress(progress: Float) {
        val tv = view?.findViewById<TextView>(ViewIds.tv_origin) ?: return
        tv.post { view?.findViewById<TextView>(ViewIds.tv_origin)?.text = "${(progress * 100).toInt()}%" }
    }

    /**
     * On success, the original is shown and the label is hidden. A null file returns before the
     * label is hidden. On failure, the label's "see origin" text and size are restored, and an
     * error toast is shown.
     */
    private fun downloadResult(success: Boolean, file: File?) {
        if (success) {
            loadImage(file?.absolutePath ?: return)
            view?.findViewById<TextView>(ViewIds.tv_origin)?.visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_origin)?.text = getString(R.string.see_origin) + "(" + FileUtil.formetFileSize(mediaBean?.originSize ?: 0L) + ")"
            showToast(getString(R.string.load_error))
        }
    }
}
