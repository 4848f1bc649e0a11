package app.comment.input

import f.h.a.a.e.h.k_2

/**
 * 视图点击监听器配置 Lambda
 */
val ViewClickListenerSetup: (k_2).() -> Unit = {
}
