/*
 * Shows a centered dialog from dialog_timing_notify and narrows its content by giving the root
 * view 106 dp margins on each side.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.valtemex.melody.R
import com.valtemex.melody.utils.dp
import app.ui.base.BaseCenterExplodeDialogFragment

/**
 * 时间提醒弹窗
 *
 */
class TimingNotifyDialog : BaseCenterExplodeDialogFragment(){

    override fun getContentLayoutId(): Int {
        return com.pelroza.space.R.layout.dialog_timing_notify
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // The cast requires the root's layout params to be MarginLayoutParams, otherwise it throws
        // ClassCastException; the base onViewReady runs before it.
        val lp = requireView().findViewById<ConstraintLayout>(R.id.root).layoutParams
        val params = lp as ViewGroup.MarginLayoutParams
        params.leftMargin = 106.dp
        params.rightMargin = 106.dp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
