package app.comment.input

import com.effective.android.panel.interfaces.listener.OnViewClickListenerBuilder

/**
 * 视图点击监听器配置 Lambda
 */
val ViewClickListenerSetup: (OnViewClickListenerBuilder).() -> Unit = {
}
