/*
 * A centered, full-width dialog that only shows its layout and closes. Tapping either the close
 * icon or the cl_dialog container dismisses it. Whatever is assigned to dismissAction2 runs from
 * onDismiss, so callers can react to the dialog closing without hooking each view.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class VipNewCommerDialog : BaseBottomDialog() {
    /**
     * Defaults to a no-op. It is read only in onDismiss, so it must be assigned before the dialog
     * closes.
     */
    var dismissAction2: () -> Unit = DefaultDismissAction

    object DefaultDismissAction : () -> Unit {
        override fun invoke() {

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dialog_vip_new_commer
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(ViewIds.iv_close).setOnSingleClickListener {
            // 关闭dialog
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_dialog).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun setupBottomSheetWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            decorView.setPadding(0, 0, 0, 0)
            val params = attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = getDialogHeight()
            attributes = params
            // Unlike the tips dialog, which uses bottom gravity, this window is centered.
            setGravity(Gravity.CENTER)
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called after super.onDismiss, so the fragment's own dismissal handling has already run
        // by the time the action fires.
        dismissAction2.invoke()
    }
}
