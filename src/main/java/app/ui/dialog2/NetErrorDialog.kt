/*
 * Bottom sheet that warns of a poor network, with a title and a single button. The button only
 * runs onBtnClick and never dismisses. onCreateDialog makes the dialog non-cancelable, so it stays
 * open until the caller closes it.
 */
package app.ui.dialog2

import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener

/**
 * 网络不好弹窗
 */
class NetErrorDialog(
    val title: String = "",
    val onBtnClick: () -> Unit = {},
) : BaseBottomDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_net_error
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(ViewIds.tv_title).text = title
        requireView().findViewById<TextView>(ViewIds.tv_btn).setOnSingleClickListener {
            onBtnClick()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Only cancelability changes on the base dialog. setCancelable(false) blocks the back key
        // as well as taps outside the dialog.
        val dialog = super.onCreateDialog(savedInstanceState)
        //设置点击外部不可消失
        dialog.setCancelable(false)
        return dialog
    }
}
