/*
 * Shows a centred confirm/cancel dialog. Its texts and visibility flags are plain fields that
 * onViewReady reads once, so callers must set them before the view is built; later changes do not
 * reach the views. Each button dismisses the dialog and then reports the choice through onResult:
 * true for confirm, false for cancel. setupBottomSheetWindow sizes the window and places it in the
 * middle of the screen, with the wrap-content height from getDialogHeight.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class ConfirmCenterDialog : BaseBottomDialog() {

    /**
     * When null, the text falls back to R.string.confirm at bind time. An empty string is kept and
     * shows as a blank button.
     */
    var confirmText: String? = null

    var cancelText: String? = null

    var topicName = ""
    /**
     * The property already has a JVM setter named setTopicName, so this function takes the JVM
     * name setTopicNameValue to avoid a signature clash. The other set functions follow the same
     * pattern.
     */
    @JvmName("setTopicNameValue") fun setTopicName(value: String) { topicName = value }

    var title = ""
    @JvmName("setTitleValue") fun setTitle(value: String) { title = value }

    var titleVisible = true

    var topicVisible = true
    @JvmName("setTopicVisibleValue") fun setTopicVisible(value: Boolean) { topicVisible = value }

    var cancelVisible = true
    @JvmName("setCancelVisibleValue") fun setCancelVisible(value: Boolean) { cancelVisible = value }

    /**
     * If left at this default, either button only dismisses the dialog.
     */
    var onResult: (Boolean) -> Unit = {}
    @JvmName("setOnResultValue") fun setOnResult(value: (Boolean) -> Unit) { onResult = value }

    override fun onViewReady(savedInstanceState: Bundle?) {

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

        // The title shows only when titleVisible is true and title is non-empty. For example,
        // titleVisible true with title "" ends as GONE. The topic line follows the same rule.
        tvTitle.visibility = if (titleVisible) View.VISIBLE else View.GONE;
        tvTopicName.visibility = if (topicVisible) View.VISIBLE else View.GONE;
        if (title.isEmpty()) {
            tvTitle.visibility = View.GONE;
        }
        if (topicName.isEmpty()) {
            tvTopicName.visibility = View.GONE;
        }
    }

    override fun setupBottomSheetWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.shape_center_dialog)
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = attributes
            // The width is the screen width less DimenUtil.dpToPx(104). For example, if those
            // return 1080 and 312, the window is 768 px wide.
            layoutParams.width = DisplayUtil.getScreenWidth(requireContext()) - DimenUtil.dpToPx(104)
            layoutParams.height = getDialogHeight()
            attributes = layoutParams
            setGravity(Gravity.CENTER)
            // The window is dimmed to 0.8 only in night mode; otherwise the window keeps its
            // existing dim amount.
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f);
            }
            setWindowAnimations(R.style.DialogAnimation)
        }
    }


    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm_center
    }

}
