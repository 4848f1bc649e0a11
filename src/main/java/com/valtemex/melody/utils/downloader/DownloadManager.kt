/*
 * Downloads a URL into the device's music directory with FileDownloader and reports the outcome
 * through a DownloadProgressListener. The two-argument downloadFile builds the same target path as
 * findDownloadedFile. It skips the download when isFileExist finds a file there, and otherwise
 * creates the directory and hands off to the three-argument overload. That overload starts a task
 * whose listener turns completion, error and known-size progress into the caller's callbacks.
 */
package com.valtemex.melody.utils.downloader

import android.os.Build
import android.os.Environment
import android.util.Log
import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.utils.log.TrendLog
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import java.io.File

object DownloadManager {

    private val TAG = DownloadManager::class.java.simpleName

    /**
     * Starts one task writing url to the given file path; the caller hears only of success,
     * failure and progress with a known size.
     */
    fun downloadFile(url: String, file: String, listener: DownloadProgressListener) {
        val task = FileDownloader.getImpl().create(url).setPath(file)

        val downloadListener = object : FileDownloadListener() {
            // Paused and warn events are only logged, so the caller gets neither success nor
            // failure for them.
            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                TrendLog.i(TAG, "download paused :${task?.url}")
            }

            override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            }

            override fun completed(task: BaseDownloadTask?) {
                TrendLog.i(TAG, "download completed :${task?.path}")
                listener.onDownloadSuccess()
            }

            override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                Log.i(
                    TAG, "download progress :${task?.url} , cur:$soFarBytes,total:$totalBytes," +
                            "per:${soFarBytes.toFloat() / totalBytes}"
                )
                // Fraction of totalBytes received, e.g. 512 of 2048 bytes gives 0.25. An unknown
                // size (-1 for a chunked response) gives no fraction, so nothing is reported.
                if (totalBytes > 0) listener.onDownloading(soFarBytes.toFloat() / totalBytes, totalBytes.toLong())
            }

            override fun error(task: BaseDownloadTask?, throwable: Throwable?) {
                TrendLog.i(TAG, "download error :${task?.url}")
                listener.onDownloadFail()
            }

            override fun warn(task: BaseDownloadTask?) {
                TrendLog.i(TAG, "download warn :${task?.url}")
            }
        }
        task.setListener(downloadListener).start()
    }


    /**
     * On Android Q and later the app's own external Music directory is used, before that the
     * shared public one; the file name comes from FileUtil.findNameFromUrl.
     */
    fun findDownloadedFile(url: String): String? {
        val dir =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                MainApplication
                    .getInstance()
                    .getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.absolutePath
            } else {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath
            }
        return dir + File.separator + FileUtil.findNameFromUrl(url)
    }


    fun isFileExist(url: String): Boolean {
        val downloadFile = findDownloadedFile(url) ?: return false

        val file = File(downloadFile)
        return file.exists()
    }


    /**
     * Reports success at once, with no task created, when a file already exists at the path
     * findDownloadedFile builds for this url.
     */
    fun downloadFile(url: String, listener: DownloadProgressListener) {
        if (isFileExist(url)) {
            listener.onDownloadSuccess()
            return
        }
        val dir =
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                MainApplication
                    .getInstance()
                    .getExternalFilesDir(Environment.DIRECTORY_MUSIC)?.absolutePath
            } else {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath
            }

        // Throws if getExternalFilesDir returned null, for example when external storage is
        // unavailable.
        val parent = File(dir!!)

        if (!parent.exists()) {
            parent.mkdirs()
        }
        // Built exactly as in findDownloadedFile, so a finished download is found by isFileExist
        // on the next call.
        val path = dir + File.separator + FileUtil.findNameFromUrl(url)
        downloadFile(url, path, listener)
    }
}
