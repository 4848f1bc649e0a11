/*
 * Shows a payment-success dialog centered in a full-screen transparent window. Tapping either its
 * text or its close icon closes it, even after the host state has been saved.
 */
package app.ui.dialog.paysuccess

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class IndependentPaySuccessDialog: BaseBottomDialog() {
    override fun getLayoutId(): Int = R.layout.dialog_independent_pay_success

    override fun onViewReady(bundle: Bundle?) {
        (findCachedView(ViewIds.tv) as TextView).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }

        (findCachedView(ViewIds.iv_close) as ImageView).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun setupBottomSheetWindow() {
        // Made cancelable here, so a back press also closes it, not just the two tappable views.
        dialog?.setCancelable(true)
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.bg_drawable_dialog_transparent)
            decorView.setPadding(0,0,0,0)
            val lp = attributes
            // Uses the full screen width and height, so the centered layout sits on a window that
            // covers the display.
            lp.width = DisplayUtil.getScreenWidth(requireContext())
            lp.height = DisplayUtil.getScreenHeight(requireContext())
            attributes = lp
            setGravity(Gravity.CENTER)
            // The dim is raised to 0.8 only in night mode. Otherwise the window keeps its default
            // dim.
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f)
            }
        }
    }
}
