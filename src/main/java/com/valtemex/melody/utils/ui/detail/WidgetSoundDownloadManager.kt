/*
 * Singleton BaseDownloadManager that returns widget_sound from dirName and defers download success
 * to the base class.
 */
package com.valtemex.melody.utils.ui.detail

import java.io.File

object WidgetSoundDownloadManager : BaseDownloadManager() {
    override fun onDownloadSuccess(file: File) {
        super.onDownloadSuccess(file)
    }

    override fun dirName(): String = "widget_sound"
}
