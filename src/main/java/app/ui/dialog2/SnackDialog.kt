/*
 * Shows a short text in a full-width bottom sheet that closes itself: both show paths post a
 * message to a main-looper Handler three seconds later, and the handler dismisses the dialog if it
 * is still attached.
 */
package app.ui.dialog2

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseBottomDialog
import com.valtemex.melody.R
import com.valtemex.melody.utils.DisplayUtil

/**
 *  Snackbar 样式的dialog
 */
class SnackDialog(val text: String = "") : BaseBottomDialog() {

    override fun getLayoutId(): Int {
        return com.pelroza.space.R.layout.dialog_snack
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_desc).text = text
    }

    /**
     * After the base setup, widens the window to the full screen width and lets its height wrap
     * the content.
     */
    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        dialog?.window?.let {
            val params = it.attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Each call queues a new message, so a dialog shown at time t closes at about t + 3000 ms.
        handler.sendEmptyMessageDelayed(0, 3000)
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        super.showNow(manager, tag)
        handler.sendEmptyMessageDelayed(0, 3000)
    }

    // Dismisses the dialog once the delayed message arrives
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Skips the dismiss once the fragment is no longer added, for example when the user
            // closed it first; dismissAllowingStateLoss avoids an exception if state was already
            // saved.
            if (isAdded) {
                dismissAllowingStateLoss()
            }
        }
    }
}
