/*
 * Download manager whose files go to the font folder in app file storage, with no extra
 * processing.
 */
package com.valtemex.melody.utils.ui.detail

object FontDownloadManager : BaseDownloadManager() {
    override fun dirName(): String = "font"
}
