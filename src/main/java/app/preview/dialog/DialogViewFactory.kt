package app.preview.dialog

import android.content.Context
import android.view.View

/**
 * Views are created once with the first context passed in and then kept for the life of the
 * process. Later contexts are ignored.
 */
object DialogViewFactory {
    private var inputView: InputDialogView? = null
    private var profileView: ProfileDialogView? = null

    // 6: 输入弹窗；7、10: 个人资料弹窗；其余类型没有弹窗
    fun createView(type: Int, context: Context): View? {
        return when (type) {
            6 -> {
                if (inputView == null) {
                    inputView = InputDialogView(context)
                }
                inputView
            }

            // Types 7 and 10 return the same instance.
            7,
            10 -> {
                if (profileView == null) {
                    profileView = ProfileDialogView(context)
                }
                profileView
            }

            else -> null
        }
    }
}
