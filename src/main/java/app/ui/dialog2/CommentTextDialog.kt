/*
 * Centered dialog that shows a text and one button; tapping the button runs onClick and then
 * closes the dialog. Window styling is applied right after super.showNow, because the dialog and
 * its window exist once that synchronous show returns. In this code only showNow calls
 * applyDialogStyle.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseDialogFragment
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class CommentTextDialog(
    val content: String = "",
    val btnText: String = "",
    val onClick: () -> Unit = {}
) : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_comment_text
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(ViewIds.tv_title).text = content

        requireView().findViewById<TextView>(ViewIds.tv_btn).text = btnText

        requireView().findViewById<TextView>(ViewIds.tv_btn).setOnSingleClickListener {
            onClick()
            dismiss()
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        super.showNow(manager, tag)
        applyDialogStyle()
    }

    // Sets the window to full screen width with 37dp of decor padding on each side, so the content
    // is the screen width minus 74dp. For example, a 360dp-wide screen leaves 286dp. The height
    // wraps the content.
    fun applyDialogStyle() {
        dialog?.setCancelable(true)
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.shape_transform)
            decorView.setPadding(DimenUtil.dpToPx(37), 0, DimenUtil.dpToPx(37), 0)
            val params = attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params
            setGravity(Gravity.CENTER)
            setWindowAnimations(R.style.DialogAnimation)
        }
    }
}
