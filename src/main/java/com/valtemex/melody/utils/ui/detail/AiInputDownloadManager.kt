/*
 * Download manager whose files go to the ai_input folder in app file storage, with no unzip step
 * and no success hook.
 */
package com.valtemex.melody.utils.ui.detail

class AiInputDownloadManager : BaseDownloadManager() {

    override fun dirName() = "ai_input"


}
