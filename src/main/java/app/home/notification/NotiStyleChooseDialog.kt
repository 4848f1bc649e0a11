/*
 * Bottom sheet offering two notification styles, vibrate and top pop, with the current one
 * highlighted. Tapping either option runs a callback the caller assigned; the dialog neither
 * stores the choice nor dismisses itself.
 */
package app.home.notification

import android.os.Bundle
import android.view.ViewGroup
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.android.synthetic.main.dialog_noti_style_choose.*

class NotiStyleChooseDialog : BaseBottomDialog() {

    // Must be set before the view is built. A value of 1 highlights vibrate, and any other value
    // highlights top pop.
    var selectedStyle:Int = 1

    var vibrateAction: () -> Unit = {}

    var topPopAction: () -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.dialog_noti_style_choose
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        if (selectedStyle == 1) {
            tv_vibrate.setTextColor(resources.getColor(R.color.home_color_694bff))
        } else {
            tv_top_pop.setTextColor(resources.getColor(R.color.home_color_694bff))
        }
        tv_vibrate.setOnSingleClickListener {
            vibrateAction()
        }
        tv_top_pop.setOnSingleClickListener {
            topPopAction()
        }
    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
