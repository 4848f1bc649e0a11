/*
 * Shows one picture from the URL in the intent, with pinch zoom, and can save that picture to the
 * gallery. Images whose extension is gif or webp load as drawables so they keep their animation.
 * Any other image loads as a bitmap and, once the view has its size, is zoomed so a tall image
 * fills the view's width. A tap closes the screen. A long press opens a download dialog, and the
 * download icon asks for file permission directly. Both start downloadFileAndSave, which writes
 * the image to a temp file, copies it to the gallery and shows a toast on the main thread.
 */
package com.valtemex.melody.ui.web.pictureview

import android.graphics.Bitmap
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.valtemex.melody.R
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.utils.downloader.DownloadManager
import com.valtemex.melody.utils.downloader.DownloadProgressListener
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.permission.PermissionUtil
import app.ui.base.BaseActivity2
import app.ui.dialog2.DownloadDialog
import app.share.image.ImageSaver
import app.api.IntentKeys
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PictureWatcher : BaseActivity2() {
    override fun getTitleText(): String {
        return "PictureWatcher"
    }

    override fun setLayoutId() = R.layout.activity_look_pictures

    override fun doInit() {
        super.doInit()
        // Zoom starts capped at 5x. The bitmap branch raises this cap when a tall image needs
        // more.
        this.findViewById<PhotoView>(R.id.photo_view).maximumScale = 5f
        this.setFinishOnTouchOutside(true)

        val url = intent.getStringExtra(IntentKeys.picUrl)

        // The extension check ignores case. If getFileExt returns null, both flags are false and
        // the bitmap path is used.
        val isGif = (FileUtil.getFileExt(url)?.toLowerCase() == "gif")
        val isWebp = (FileUtil.getFileExt(url)?.toLowerCase() == "webp")
        if (isGif || isWebp) {
            // A drawable target plays animated GIF/WebP as it is. This path does no fit-to-width
            // zoom.
            Glide.with(this).load(url).into(object :
                com.bumptech.glide.request.target.DrawableImageViewTarget(this.findViewById<PhotoView>(R.id.photo_view)) {
                override fun onResourceReady(
                    resource: android.graphics.drawable.Drawable,
                    transition: com.bumptech.glide.request.transition.Transition<in android.graphics.drawable.Drawable>?
                ) {
                    super.onResourceReady(resource, transition)
                    this@PictureWatcher.findViewById<ProgressBar>(R.id.loading_progress).visibility =
                        View.GONE
                }
            })
        } else {
            // The decoded bitmap is set on the PhotoView by hand, so its size can be used for the
            // zoom below.
            Glide.with(this).asBitmap()
                .load(url).into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                        // Posting waits until the view is measured. Before layout its width and
                        // height are 0, and viewRatio would be meaningless.
                        this@PictureWatcher.findViewById<PhotoView>(R.id.photo_view).post {
                            this@PictureWatcher.findViewById<PhotoView>(R.id.photo_view).setImageBitmap(
                                resource
                            )
                            this@PictureWatcher.findViewById<PhotoView>(R.id.photo_view).visibility =
                                View.VISIBLE


                            val imageWidth = resource.width
                            val imageHeight = resource.height
                            val viewRatio =
                                this@PictureWatcher.findViewById<PhotoView>(R.id.photo_view).width.toFloat() /
                                        this@PictureWatcher.findViewById<PhotoView>(R.id.photo_view).height
                            // With a 1080x1920 view, viewRatio is 0.5625. A 500x2000 image gives
                            // imageRatio 0.25, so scale is 2.25, which is below 5. The image is
                            // then zoomed 2.25x from the top-left corner, so its width fills the
                            // view and its top shows first.
                            val imageRatio = imageWidth.toFloat() / imageHeight

                            // 如果图片比例小于视图比例，则需要调整缩放比例
                            if (imageRatio < viewRatio) {
                                val scale = viewRatio / imageRatio
                                if (scale < this@PictureWatcher.findViewById<PhotoView>(R.id.photo_view).maximumScale) {
                                    // 缩放到计算出的比例
                                    this@PictureWatcher.findViewById<PhotoView>(R.id.photo_view)
                                        .setScale(scale, 0f, 0f, true)
                                } else {
                                    // 设置新的最大缩放比例
                                    this@PictureWatcher.findViewById<PhotoView>(R.id.photo_view).maximumScale =
                                        scale
                                    // With a 100x2000 image, scale is 11.25, which is above 5.
                                    // maximumScale is raised to 11.25 first, so the requested
                                    // scale stays within PhotoView's allowed range.
                                    this@PictureWatcher.findViewById<PhotoView>(R.id.photo_view)
                                        .setScale(scale, 0f, 0f, true)
                                }
                            }
                        }
                        // Runs only on the bitmap path; the GIF/WebP branch hides it in its own target.
                        this@PictureWatcher.findViewById<ProgressBar>(R.id.loading_progress).visibility =
                            View.GONE
                    }
                })
        }

        // onLongClickSave always returns true, which consumes the long press.
        findViewById<PhotoView>(R.id.photo_view).setOnLongClickListener {
            onLongClickSave(url)
        }
        findViewById<PhotoView>(R.id.photo_view).setOnSingleClickListener {
            this.finish()
        }
        findViewById<ImageView>(R.id.iv_icon_download).setOnSingleClickListenerWithAnim {
            PermissionUtil.requestFilePermission(this) { granted ->
                if (granted) {
                    // A null URL means nothing is downloaded and no toast is shown.
                    url?.let { path ->
                        downloadFileAndSave(path)
                    }
                } else {
                    this.showToast(this.getString(R.string.save_pic_no_permission))
                }
            }
        }
    }

    /**
     * 长按保存图片
     */
    private fun onLongClickSave(url: String?): Boolean {
        // The lambda given to DownloadDialog checks file permission and starts the same download
        // as the icon. showNow adds the dialog at once instead of queuing the transaction.
        DownloadDialog {
            PermissionUtil.requestFilePermission(this) { granted ->
                if (granted) {
                    url?.let { path ->
                        downloadFileAndSave(path)
                    }
                } else {
                    this.showToast(this.getString(R.string.save_pic_no_permission))
                }
            }
        }.showNow(this.supportFragmentManager, "")

        return true
    }

    private fun downloadFileAndSave(url: String) {
        runCatching {
            val folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // The file has a fixed name, tempFile.<ext>, in the app's own pictures folder. Any
            // earlier copy is deleted so the new download replaces it.
            val tempFile = File("${folder?.absolutePath}${File.separator}tempFile.${FileUtil.getFileExt(url)}")
            if (tempFile.exists()) {
                tempFile.delete()
            }

            // Each result toast is launched on Dispatchers.Main, so it runs on the UI thread
            // whatever thread the listener is called on.
            DownloadManager.downloadFile(
                url, tempFile.absolutePath, object : DownloadProgressListener {
                    override fun onDownloading(percent: Float, totalByte: Long) {}

                    override fun onDownloadSuccess() {
                        // An exception while copying the file into the gallery ends in the failure
                        // toast, not a crash.
                        tempFile.runCatching {
                            ImageSaver.saveFileToGallery(this@PictureWatcher, this.absolutePath)
                        }.onFailure {
                            TrendLog.e("chao", "save picture error when save 2 bitmap")
                            GlobalScope.launch(Dispatchers.Main) {
                                this@PictureWatcher.showToast(getString(R.string.save_pic_fail))
                            }
                        }.onSuccess {
                            GlobalScope.launch(Dispatchers.Main) {
                                this@PictureWatcher.showToast(getString(R.string.save_pic_success))
                            }
                        }
                    }

                    override fun onDownloadFail() {
                        GlobalScope.launch(Dispatchers.Main) {
                            this@PictureWatcher.showToast(getString(R.string.save_pic_fail))
                        }
                    }
                }
            )
        }.onFailure {
            // This catches errors thrown while preparing the file or starting the download, such
            // as a throw from downloadFile itself, and shows the same failure toast.
            GlobalScope.launch(Dispatchers.Main) {
                this@PictureWatcher.showToast(getString(R.string.save_pic_fail))
            }
        }
    }

    override fun fullScreen() = true


}
