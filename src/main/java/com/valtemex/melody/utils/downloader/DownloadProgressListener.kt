package com.valtemex.melody.utils.downloader

/**
 * Progress of one DownloadManager download.
 */
interface DownloadProgressListener {
    fun onDownloadSuccess()

    /**
     * progress is the fraction received (0..1), totalByte the file size.
     */
    fun onDownloading(progress: Float, totalByte: Long)

    fun onDownloadFail()
}
