/*
 * Handles a change in an input panel's size; in text mode it only writes an info log, and the
 * panel, keyboard flag and bounds are not read.
 */
package app.comment.input

import android.util.Log

/**
 * 面板大小变化监听器
 * 用于处理面板大小变化
 */
class PanelSizeChangeListener(
    private val fragment: BaseSzoneBottomSheet
) : (com.effective.android.panel.view.panel.IPanelView?, Boolean, Int, Int, Int, Int) -> Unit {

    override fun invoke(
        panel: com.effective.android.panel.view.panel.IPanelView?,
        includeKeyboard: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        onPanelSizeChanged(panel, includeKeyboard, left, top, right, bottom)
    }

    fun onPanelSizeChanged(
        panel: com.effective.android.panel.view.panel.IPanelView?,
        includeKeyboard: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        // Outside text mode nothing happens, not even the log.
        if (!fragment.isTextMode()) return
        Log.i("TAG", "PannelOnSizeChange")
    }
}
