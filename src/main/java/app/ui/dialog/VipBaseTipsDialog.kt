/*
 * A bottom-anchored tips dialog whose title, subtitle, button labels and callbacks are mutable
 * properties a caller sets before showing it. onViewReady copies those values into the layout and
 * wires the close, confirm and cancel views, so changes made after the view is built do not reach
 * the screen. setupBottomSheetWindow gives the window a transparent background, the full screen
 * width and the height from getDialogHeight. Showing through showNow also sends an exposure
 * tracking event.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.api.IntentKeys
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.DimenUtil

class VipBaseTipsDialog : BaseBottomDialog() {
    var title: String = ""
    var subTitle: CharSequence? = null
    var confirmText: String? = null
    var cancelText: String? = null
    /**
     * Defaults to a no-op. The dialog stays open after confirm either way, because the confirm
     * listener never dismisses it.
     */
    var confirmAction: () -> Unit = DefaultConfirmAction
    /**
     * Runs just before the cancel button dismisses the dialog; the close icon dismisses without
     * calling it.
     */
    var cancelAction: () -> Unit = DefaultCancelAction

    // Java-style setters some callers use; each just sets the property above.
    @JvmName("setTitleValue") fun setTitle(value: String) { title = value }
    @JvmName("setSubTitleValue") fun setSubTitle(value: CharSequence?) { subTitle = value }
    @JvmName("setConfirmTextValue") fun setConfirmText(value: String?) { confirmText = value }
    @JvmName("setCancelTextValue") fun setCancelText(value: String?) { cancelText = value }
    @JvmName("setConfirmActionValue") fun setConfirmAction(value: () -> Unit) { confirmAction = value }
    @JvmName("setCancelActionValue") fun setCancelAction(value: () -> Unit) { cancelAction = value }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_vip_base_tips
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(ViewIds.tv_dialog_title).text = title
        // A null subtitle is shown as empty text.
        requireView().findViewById<TextView>(ViewIds.tv_dialog_sub_title).text = subTitle ?: ""
        requireView().findViewById<ImageView>(ViewIds.iv_close).setOnSingleClickListener {
            // 关闭dialog
            dismissAllowingStateLoss()
        }
        val tvCancel = requireView().findViewById<TextView>(ViewIds.tv_cancel)
        val tvConfirm = requireView().findViewById<TextView>(ViewIds.tv_confirm)
        tvConfirm.setOnSingleClickListener {
            // 确认事件
            confirmAction.invoke()
        }
        tvCancel.setOnSingleClickListener {
            // 取消事件
            cancelAction.invoke()
            dismissAllowingStateLoss()
        }
        // Without a caller-supplied label, the confirm button falls back to the shared confirm
        // string resource.
        tvConfirm.text = this.confirmText ?: StringManifest.toXmlString(R.string.confirm)
        // A null cancelText selects the single-button layout, where 57dp margins on each side
        // narrow the confirm button; any non-null value, even an empty one, shows the cancel
        // button and uses 7dp margins to leave room for both.
        if (cancelText == null) {
            // 无取消按钮
            tvCancel.visibility = View.GONE
            (tvConfirm.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                DimenUtil.dpToPx(57)
            (tvConfirm.layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                DimenUtil.dpToPx(57)

        } else {
            tvCancel.visibility = View.VISIBLE
            tvCancel.text = this.cancelText ?: ""
            (tvConfirm.layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                DimenUtil.dpToPx(7)
            (tvConfirm.layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                DimenUtil.dpToPx(7)
        }
    }

    object DefaultConfirmAction : () -> Unit {
        override fun invoke() {

        }

    }

    object DefaultCancelAction : () -> Unit {
        override fun invoke() {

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
            // The width is the screen width in pixels; the height comes from getDialogHeight,
            // which is MATCH_PARENT here.
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = getDialogHeight()
            attributes = params
            setGravity(Gravity.BOTTOM)
            // Night mode dims the content behind the dialog to 0.8; otherwise the window keeps its
            // existing dim amount.
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f)
            }
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        super.showNow(manager, tag)
        // Tracking runs after super.showNow returns, so the dialog has already been added when the
        // event fires.
        trackExpose()
    }

    fun trackExpose() {
        // Missing arguments and a missing key both give source 0.
        val source = arguments?.getInt(IntentKeys.trackingSource, 0) ?: 0
        TrackingHelper.event("expose_vip_dialog")
            .addParams(TrackingKey.SOURCE, source)
            .track()
    }
}
