/*
 * Shows its success layout in a full-screen transparent window centered on the display. Tapping
 * the text or the close icon dismisses it, even after the host state has been saved.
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

class PaySuccessDialog : BaseBottomDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_activity_pay_success

    override fun onViewReady(bundle: Bundle?) {
        (findCachedView(ViewIds.tv) as TextView).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }

        (findCachedView(ViewIds.iv_close) as ImageView).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun setupBottomSheetWindow() {
        // Made cancelable here, so a back press dismisses it as well.
        dialog?.setCancelable(true)
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.bg_drawable_dialog_transparent)
            decorView.setPadding(0,0,0,0)
            val lp = attributes
            // Width and height are read from the screen size at setup time, so the window covers
            // the display.
            lp.width = DisplayUtil.getScreenWidth(requireContext())
            lp.height = DisplayUtil.getScreenHeight(requireContext())
            attributes = lp
            setGravity(Gravity.CENTER)
            // Night mode darkens the backdrop to 0.8. In day mode the dim is left unchanged.
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f)
            }
        }
    }
}
