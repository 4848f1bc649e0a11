package app.comment.input

import f.h.a.a.e.e_2

/**
 * 面板高度测量器配置 Lambda
 */
val PanelHeightMeasurerSetup: (e_2).() -> Unit = {
}
