/*
 * Downloads URLs into a per-subclass folder under the app files directory, naming each file after
 * its URL-encoded address. It reports progress and outcome to listeners keyed by that URL.
 * download records a URL in downloadingList so that repeat requests are ignored until the transfer
 * ends, then hands off to DownloadManager. Its callback optionally unzips, calls the
 * onDownloadSuccess hook, clears the record and notifies listeners. Subclasses supply dirName and
 * may override unzipFile and onDownloadSuccess, while isDownloaded and getDownloadedFile rebuild
 * the same path.
 */
package com.valtemex.melody.utils.ui.detail

import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.utils.ZipUtil
import com.valtemex.melody.utils.downloader.DownloadManager
import com.valtemex.melody.utils.downloader.DownloadProgressListener
import com.valtemex.melody.utils.log.TrendLog
import java.io.File
import java.net.URLEncoder
import java.util.Locale

abstract class BaseDownloadManager {
    /**
     * dirName() runs while the base class is being constructed, so overrides must return a
     * constant rather than read subclass fields, which are not yet set.
     */
    private val mDownloadDir = MainApplication.getInstance().filesDir.absolutePath + "/${dirName()}"
    /**
     * Keyed by the exact download URL string; each callback gets (progress percent, one of the
     * STATE_ constants).
     */
    val listeners = HashMap<String, ArrayList<(Int, Int) -> Unit>>()
    /**
     * URLs with a transfer under way; an entry is removed when that transfer succeeds or fails.
     */
    val downloadingList = ArrayList<String>()

    companion object {
        const val STATE_DOWNLOADING = 0
        const val STATE_SUCCESS = 1
        const val STATE_FAIL = -1
    }

    abstract fun dirName(): String

    private fun urlToName(url: String): String = URLEncoder.encode(url, "UTF-8")

    open fun onDownloadSuccess(file: File) {

    }

    /**
     * Adding the same lambda twice registers it twice; removeListener needs the same instance to
     * take it out.
     */
    fun addListener(name: String, listener: (progress: Int, state: Int) -> Unit) {
        if (listeners[name] == null) {
            listeners[name] = ArrayList()
        }
        listeners[name]?.add(listener)
    }


    fun download(downloadUrl: String) {

        // Check and add happen under one lock, so two calls for the same URL start one transfer.
        // The second call just returns, and its listeners still get the first transfer's
        // callbacks.
        synchronized(this) {
            if (downloadingList.contains(downloadUrl)) {
                return
            } else {
                downloadingList.add(downloadUrl)
            }
        }

        TrendLog.i("BaseDownloadManager", "开始下载：$downloadUrl")
        DownloadManager.downloadFile(
            url = downloadUrl,
            file = "$mDownloadDir/${urlToName(downloadUrl)}",
            listener =
            object : DownloadProgressListener {
                override fun onDownloadFail() {
                    // The record is cleared before listeners run, so a listener that retries by
                    // calling download starts a new transfer instead of being ignored.
                    downloadingList.remove(downloadUrl)
                    listeners[downloadUrl]?.forEach {
                        it.invoke(0, STATE_FAIL)
                    }
                    TrendLog.i("BaseDownloadManager", "下载失败：$downloadUrl")
                }

                override fun onDownloadSuccess() {
                    // Any extraction finishes before the hook and the listeners run, so both see
                    // the path after unzipping.
                    if (unzipFile()) {
                        handleZip(getDownloadedFile(downloadUrl))
                    }
                    onDownloadSuccess(getDownloadedFile(downloadUrl))
                    downloadingList.remove(downloadUrl)
                    listeners[downloadUrl]?.forEach {
                        // Success and failure both report progress 0, so listeners should go by
                        // the state argument.
                        it.invoke(0, STATE_SUCCESS)
                    }
                    TrendLog.i("BaseDownloadManager", "下载成功：$downloadUrl")
                }

                override fun onDownloading(totalPercent: Float, totalByte: Long) {
                    listeners[downloadUrl]?.forEach {
                        // The fraction is scaled and truncated: 0.456 becomes 45.
                        it.invoke((totalPercent * 100).toInt(), STATE_DOWNLOADING)
                    }

                }

            })

    }

    /**
     * Files without a zip extension are left alone. A zip is moved to temp.zip in the cache
     * subfolder and extracted back into its original path.
     */
    fun handleZip(file: File) {

        val ext = FileUtil.getFileExt(file.absolutePath)?.lowercase(Locale.getDefault())
        if (ext == "zip") {
            val tempZipFilePath = "${MainApplication.getInstance().cacheDir.absolutePath}/${dirName()}/temp.zip"
            val tempFile = File(tempZipFilePath)
            // A temp.zip left over from an earlier extraction is removed before the rename.
            if (tempFile.exists()) {
                tempFile.delete()
            }
            file.renameTo(File(tempZipFilePath))
            ZipUtil.unzip(tempZipFilePath, file.absolutePath)
        }
    }

    /**
     * Builds the same path that download writes to, so it matches for the identical URL string.
     */
    fun getDownloadedFile(font: String): File {
        return File("$mDownloadDir/${urlToName(font)}")
    }


    /**
     * An empty URL is reported as not downloaded; otherwise the only check is whether the path
     * exists.
     */
    fun isDownloaded(url: String): Boolean {
        if (url.isEmpty()) {
            return false
        }
        return File("$mDownloadDir/${urlToName(url)}").exists()
    }

    /**
     * 返回是否需要进行解压zip包
     * @return Boolean
     */
    open fun unzipFile(): Boolean = false

    /**
     * Does nothing when no listener list exists for the name.
     */
    fun removeListener(name: String, listener: (progress: Int, state: Int) -> Unit) {
        listeners[name]?.remove(listener)
    }

}
