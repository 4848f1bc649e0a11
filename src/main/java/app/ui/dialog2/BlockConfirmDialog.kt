/*
 * Bottom sheet offering three actions for a block prompt, each forwarding its tap to a lambda the
 * caller assigns. The lambdas are read only when a button is tapped, so they can be set any time
 * before then. Only cancel closes the sheet itself; confirm and no-see leave dismissal to the
 * caller.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class BlockConfirmDialog : BaseBottomDialog() {
    var targetId: Long = 0L
    var onNoSee: () -> Unit = {}
    var onCancel: () -> Unit = {}
    var onConfirm: () -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.dialog_block_confirm
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(ViewIds.tv_confirm_to_block).setOnSingleClickListener {
            onConfirm()
        }
        requireView().findViewById<TextView>(ViewIds.tv_no_see).setOnSingleClickListener {
            onNoSee()
        }
        // Cancel runs its callback first, then dismisses allowing state loss, so closing does not
        // throw if the host state was already saved.
        requireView().findViewById<TextView>(ViewIds.tv_cancel).setOnSingleClickListener {
            onCancel()
            dismissAllowingStateLoss()
        }
    }

}
