/*
 * Shows a bottom dialog with four visibility rows. It fills each row's name and description from
 * string resources, marks the row that matches scopeType, and reports a tap through
 * onScopeSelected. The caller must set scopeType and onScopeSelected before the view is ready,
 * because onViewReady reads scopeType once and wires the listeners at that point. Each row sends
 * its fixed index, 0 to 3, using the same numbering as scopeType, and then closes the dialog.
 */
package app.share.space

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.ui.dialog.pzone.VisibleScopeItemView
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class PrivacyScopeDialog: BaseBottomDialog() {

    /**
     * Receives the tapped row's index. The default does nothing, so a caller that never assigns it
     * gets only the dismissal.
     */
    var onScopeSelected: (Int) -> Unit = {_ ->}

    // 0: open, 1: subscribers, 2: friends, 3: only me
    var scopeType: Int = 0

    override fun onViewReady(bundle: Bundle?) {
        // The dialog is not cancelable, so back presses and outside taps leave it open. Choosing a
        // row is the only way to close it.
        dialog?.setCancelable(false)
        ((findCachedView(ViewIds.pci_open) as VisibleScopeItemView).findCachedViewById(ViewIds.tv_name) as TextView).text =
            getString(R.string.privacy_open)
        ((findCachedView(ViewIds.pci_open) as VisibleScopeItemView).findCachedViewById(ViewIds.tv_desc) as TextView).text =
            getString(R.string.privacy_open_desc)


        ((findCachedView(ViewIds.pci_subscribe) as VisibleScopeItemView).findCachedViewById(ViewIds.tv_name) as TextView).text =
            getString(R.string.privacy_subscribe)
        ((findCachedView(ViewIds.pci_subscribe) as VisibleScopeItemView).findCachedViewById(ViewIds.tv_desc) as TextView).text =
            getString(R.string.privacy_subscribe_desc)


        ((findCachedView(ViewIds.pci_friend) as VisibleScopeItemView).findCachedViewById(ViewIds.tv_name) as TextView).text =
            getString(R.string.privacy_friend)
        ((findCachedView(ViewIds.pci_friend) as VisibleScopeItemView).findCachedViewById(ViewIds.tv_desc) as TextView).text =
            getString(R.string.privacy_friend_desc)


        ((findCachedView(ViewIds.pci_privacy) as VisibleScopeItemView).findCachedViewById(ViewIds.tv_name) as TextView).text =
            getString(R.string.privacy_only_me)
        ((findCachedView(ViewIds.pci_privacy) as VisibleScopeItemView).findCachedViewById(ViewIds.tv_desc) as TextView).text =
            getString(R.string.privacy_only_me_desc)

        // Values outside 0 to 3 match no branch, so no row is marked. For example, scopeType 2
        // marks only the friend row through setOpen(true).
        when(scopeType) {
            0 -> (findCachedView(ViewIds.pci_open) as VisibleScopeItemView).setOpen(true)
            1 -> (findCachedView(ViewIds.pci_subscribe) as VisibleScopeItemView).setOpen(true)
            2 -> (findCachedView(ViewIds.pci_friend) as VisibleScopeItemView).setOpen(true)
            3 -> (findCachedView(ViewIds.pci_privacy) as VisibleScopeItemView).setOpen(true)
        }

        (findCachedView(ViewIds.pci_open) as VisibleScopeItemView).setOnSingleClickListener {
            // The index is reported before dismissAllowingStateLoss, which closes the dialog even
            // if the host state has already been saved.
            onScopeSelected(0)
            dismissAllowingStateLoss()
        }

        (findCachedView(ViewIds.pci_subscribe) as VisibleScopeItemView).setOnSingleClickListener {
            onScopeSelected(1)
            dismissAllowingStateLoss()
        }

        (findCachedView(ViewIds.pci_friend) as VisibleScopeItemView).setOnSingleClickListener {
            onScopeSelected(2)
            dismissAllowingStateLoss()
        }

        (findCachedView(ViewIds.pci_privacy) as VisibleScopeItemView).setOnSingleClickListener {
            onScopeSelected(3)
            dismissAllowingStateLoss()
        }
    }

    override fun getLayoutId(): Int  = R.layout.dialog_privacy

    /**
     * Height wraps the content instead of using a fixed size.
     */
    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
}
