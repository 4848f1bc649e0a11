/*
 * Bottom sheet, 372dp tall, that shows an avatar-frame list fragment inside fl_content and
 * forwards its own arguments and selection callback to it. The fragment is built and committed
 * from onViewReady, so the caller should set frameSelectedListener before the view is ready.
 */
package app.jalmerio

import android.os.Bundle
import app.ui.base.BaseBottomDialog
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.AvatarFrameBean

/**
 * 头像框
 */
class AvatarFrameDialog : BaseBottomDialog() {


    var frameFragment: AvatarFrameListFragment? = null
    var frameSelectedListener: ((frame: AvatarFrameBean) -> Unit) = {}

    override fun getLayoutId(): Int {
        return R.layout.dialog_choose_avatar_frame
    }

    override fun getDialogHeight(): Int {
        return DimenUtil.dp(372)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        showFrameFragment()
        afterFragmentShown()
    }

    private fun showFrameFragment() {
        val transaction = childFragmentManager.beginTransaction()
        if (frameFragment == null) {
            frameFragment = AvatarFrameListFragment()
        }
        frameFragment?.arguments = this.arguments
        // The callback is copied at show time, so assigning frameSelectedListener later does not
        // reach an already attached fragment.
        frameFragment?.onSelect = frameSelectedListener
        frameFragment?.let {
            transaction.replace(R.id.fl_content, it)
            transaction.commit()
        }
    }

    private fun afterFragmentShown() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
