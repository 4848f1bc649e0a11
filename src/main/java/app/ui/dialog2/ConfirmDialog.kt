/*
 * Runs the same confirm/cancel flow as ConfirmCenterDialog, but with its own layout and without
 * overriding setupBottomSheetWindow, so window setup stays with BaseBottomDialog apart from the
 * wrap-content height. Fields are read once in onViewReady, so set them first. Each button
 * dismisses the dialog and then calls onResult with true for confirm or false for cancel.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class ConfirmDialog : BaseBottomDialog() {

    var confirmText: String? = null

    var cancelText: String? = null

    var title = ""
    @JvmName("setTitleValue") fun setTitle(value: String) { title = value }

    /**
     * Taking a CharSequence lets a caller pass styled text, which the TextView keeps when it is
     * assigned below. The emptiness check still works on its length.
     */
    var topicName: CharSequence = ""
    @JvmName("setTopicNameValue") fun setTopicName(value: CharSequence) { topicName = value }

    var titleVisible = true

    var topicVisible = true

    var cancelVisible = true

    var onResult: (Boolean) -> Unit = {}
    @JvmName("setOnResultValue") fun setOnResult(value: (Boolean) -> Unit) { onResult = value }

    override fun onViewReady(savedInstanceState: Bundle?) {

        // Turns off back-press and outside-touch cancelling for this dialog fragment.
        isCancelable = false

        val tvConfirm = requireView().findViewById<TextView>(MelodyR.id.tv_confirm)
        tvConfirm.setOnSingleClickListener {
            dismiss()
            onResult(true)
        }

        val tvCancel = requireView().findViewById<TextView>(MelodyR.id.tv_cancel)
        tvCancel.setOnSingleClickListener {
            dismiss()
            onResult(false)
        }
        if (!cancelVisible) {
            tvCancel.visibility = View.GONE
        }

        tvConfirm.text = confirmText ?: getString(R.string.confirm)
        tvCancel.text = cancelText ?: getString(R.string.cancel)

        val tvTitle = requireView().findViewById<TextView>(MelodyR.id.tv_title)
        tvTitle.text = title

        val tvTopicName = requireView().findViewById<TextView>(MelodyR.id.tv_topic_name)
        tvTopicName.text = topicName

        // Each line shows only when its flag is true and its text is non-empty. For example,
        // topicVisible true with topicName "" ends as GONE.
        tvTitle.visibility = if (titleVisible) View.VISIBLE else View.GONE;
        tvTopicName.visibility = if (topicVisible) View.VISIBLE else View.GONE;
        if (title.isEmpty()) {
            tvTitle.visibility = View.GONE;
        }
        if (topicName.isEmpty()) {
            tvTopicName.visibility = View.GONE;
        }
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm
    }

}
