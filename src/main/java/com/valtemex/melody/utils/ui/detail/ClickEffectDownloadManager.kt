/*
 * Download manager for the click_effect folder that extracts zip downloads through the
 * onDownloadSuccess hook rather than unzipFile, which stays false. Because the base class notifies
 * listeners after this hook, extraction is done before they hear of success.
 */
package com.valtemex.melody.utils.ui.detail

import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.utils.ZipUtil
import java.io.File
import java.util.Locale

object ClickEffectDownloadManager : BaseDownloadManager() {

    override fun dirName() = "click_effect"

    override fun onDownloadSuccess(file: File) {
        super.onDownloadSuccess(file)

        val ext = FileUtil.getFileExt(file.absolutePath)?.lowercase(Locale.getDefault())
        if (ext == "zip") {
            val zipPath = "${MainApplication.getInstance().cacheDir.absolutePath}/click_effect/temp.zip"
            // Creates the cache subfolder so the rename has a target directory.
            File(zipPath).parentFile?.mkdirs()
            file.renameTo(File(zipPath))
            ZipUtil.unzip(zipPath, file.absolutePath)
        }
    }

}
