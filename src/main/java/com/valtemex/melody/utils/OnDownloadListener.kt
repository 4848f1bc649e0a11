/*
 * Callbacks a download reports through: progress as an Int, failure with an optional reason, or
 * success.
 */
package com.valtemex.melody.utils

interface OnDownloadListener {
    /**
     * 下载失败
     */
    fun onDownloadFailed(reason: String?)

    /**
     * @param progress
     * 下载进度
     */
    fun onDownloadProgress(progress: Int)

    /**
     * 下载成功
     */
    fun onDownloadSuccess()
}
