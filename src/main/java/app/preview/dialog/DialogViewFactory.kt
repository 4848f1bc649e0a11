package app.preview.dialog

import android.content.Context
import android.view.View
import java.lang.ref.WeakReference

/**
 * Views are created with the context passed in and reused while that same context is passed.
 * A different context replaces the kept view with a new one. Views are held weakly, so a
 * destroyed Activity is not kept alive by this object.
 */
object DialogViewFactory {
    private var inputView: WeakReference<InputDialogView>? = null
    private var profileView: WeakReference<ProfileDialogView>? = null

    // 6: 输入弹窗；7、10: 个人资料弹窗；其余类型没有弹窗
    fun createView(type: Int, context: Context): View? {
        return when (type) {
            6 -> {
                inputView?.get()?.takeIf { it.context === context }
                    ?: InputDialogView(context).also { inputView = WeakReference(it) }
            }

            // Types 7 and 10 return the same instance.
            7,
            10 -> {
                profileView?.get()?.takeIf { it.context === context }
                    ?: ProfileDialogView(context).also { profileView = WeakReference(it) }
            }

            else -> null
        }
    }
}
