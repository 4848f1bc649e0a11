package app.comment.input

import com.effective.android.panel.interfaces.PanelHeightMeasurerBuilder

/**
 * 面板高度测量器配置 Lambda
 */
val PanelHeightMeasurerSetup: (PanelHeightMeasurerBuilder).() -> Unit = {
}
