/*
 * Shows a centred confirmation prompt with a title, an optional subtitle and confirm and cancel
 * buttons, built on the bottom-dialog base class. The caller sets the texts and resultCallback
 * before showing, because onViewReady copies them into the views only once. The confirm and cancel
 * handlers only call resultCallback with true or false, so closing the dialog after a choice is
 * left to the callback. Tapping the area outside the content dismisses it. The window is stretched
 * to the full screen with a transparent background, so the layout places the content itself.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import kotlinx.android.synthetic.main.dialog_full_view_center_confirm_dialog.*

/**
 * 居中弹窗，带标题、副标题提示和确认、取消按钮
 */
class CenterConfirmDialog : BaseBottomDialog() {
    var title: CharSequence = ""
    // The JvmName renames this function on the JVM so it doesn't clash with the setTitle setter
    // generated for the property; from Kotlin both forms update the same field.
    @JvmName("setTitleValue") fun setTitle(value: CharSequence) { title = value }
    var subtitle: CharSequence = ""
    @JvmName("setSubtitleValue") fun setSubtitle(value: CharSequence) { subtitle = value }
    var subtitleVisible = true
    @JvmName("setSubtitleVisibleValue") fun setSubtitleVisible(value: Boolean) { subtitleVisible = value }
    // Both aliases delegate to the property references, so reading or writing subTitle or
    // subTitleVisible changes subtitle or subtitleVisible.
    var subTitle: CharSequence by this::subtitle
    var subTitleVisible: Boolean by this::subtitleVisible
    // The default label is read from application resources when the dialog object is constructed.
    var confirmText: String = MainApplication.getInstance().getString(R.string.confirm)
    @JvmName("setConfirmTextValue") fun setConfirmText(value: String) { confirmText = value }
    var cancelText: String = MainApplication.getInstance().getString(R.string.cancel)
    var resultCallback: (Boolean) -> Unit = {}
    @JvmName("setResultCallbackValue") fun setResultCallback(value: (Boolean) -> Unit) { resultCallback = value }

    override fun getLayoutId(): Int = R.layout.dialog_full_view_center_confirm_dialog

    override fun onViewReady(savedInstanceState: Bundle?) {
        tv_title.text = title

        tv_cancel.text = cancelText
        tv_confirm.text = confirmText
        if (subtitleVisible) {
            tv_sub_title.text = subtitle
            tv_sub_title.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the subtitle's space, so the layout doesn't shift
            // when it is hidden.
            tv_sub_title.text = ""
            tv_sub_title.visibility = View.INVISIBLE
        }

        tv_confirm.setOnSingleClickListenerWithAnim {
            resultCallback(true)
        }

        tv_cancel.setOnSingleClickListenerWithAnim {
            resultCallback(false)
        }

        // clicks on the content are consumed so they don't reach the outer area
        cl_content.setOnSingleClickListener { }

        // clicking outside the content dismisses the dialog
        cl_all.setOnSingleClickListenerWithAnim {
            dismissAllowingStateLoss()
        }
    }

    // The height matches the screen height, so the dialog covers the whole screen.
    override fun getDialogHeight(): Int = DisplayUtil.getScreenHeight(requireContext())

    override fun setupBottomSheetWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.run {
            setBackgroundDrawableResource(R.color.transparent)
            decorView.setPadding(0, 0, 0, 0)
            val lp = attributes
            lp.width = DisplayUtil.getScreenWidth(requireContext())
            lp.height = getDialogHeight()
            attributes = lp
        }
    }

    // Any Throwable thrown while showing is printed and swallowed, so the dialog just doesn't
    // appear and the caller gets no error.
    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            super.showNow(manager, tag)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
