/*
 * Bottom sheet offering anonymous and non-anonymous posting, each option handing its tap to the
 * matching callback, which defaults to a no-op. Neither handler dismisses the sheet, so closing it
 * is left to the callbacks.
 */
package app.share.space

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class ShareOptionDialog : BaseBottomDialog() {
    var anonymousAction:()->Unit = {}
    var unanonymousAction:()->Unit = {}
    // 发帖所在空间及其主人
    var ownerId: Long = 0L
    var szoneId: Long = 0L
    override fun getLayoutId() = R.layout.dialog_share_option

    /**
     * WRAP_CONTENT makes the sheet as tall as its layout rather than a fixed height.
     */
    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<FrameLayout>(ViewIds.fl_anonymous).setOnSingleClickListener {
            anonymousAction.invoke()
        }
        requireView().findViewById<FrameLayout>(ViewIds.fl_unanonymous).setOnSingleClickListener {
            unanonymousAction.invoke()
        }
    }
}
