package app.ui.base

import android.app.Activity
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.pelroza.space.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil

/**
 * 居中弹窗基类
 *
 * The window spans the screen width on a transparent background and sits in the centre; its
 * height comes from getDialogHeight (wrap content by default). The window is set up right after
 * showNow, when the dialog exists.
 */
abstract class BaseCenterDialogFragment : BaseDialogFragment() {

    open fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.WRAP_CONTENT
    }

    open fun setupWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.bg_drawable_dialog_transparent)
            decorView.setPadding(0, 0, 0, 0)
            val params = attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = getDialogHeight()
            attributes = params
            setGravity(Gravity.CENTER)
            // 夜间模式下加深遮罩
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f)
            }
        }
    }

    override fun dismiss() {
        // Nothing happens once the host activity is gone.
        if (context is Activity && !(context as Activity).isDestroyed) {
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        if (context is Activity && !(context as Activity).isDestroyed) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            super.showNow(manager, tag)
            setupWindow()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
