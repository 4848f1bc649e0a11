package app.share.space

import android.os.Bundle
import android.widget.TextView
import app.ui.base.BaseCenterDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener

/**
 * Tip shown before sharing posts of one's own hidden (non-public) space: the space can only be
 * seen by people who are invited. The host decides what "invite" and "continue" do and closes
 * the dialog itself.
 */
class MatureTipDialog : BaseCenterDialogFragment() {

    private var onInviteClick: () -> Unit = {}
    private var onContinueClick: () -> Unit = {}

    fun setOnInviteClick(action: () -> Unit) {
        onInviteClick = action
    }

    fun setOnContinueClick(action: () -> Unit) {
        onContinueClick = action
    }

    override fun getLayoutId(): Int = R.layout.dialog_mature_tip

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(ViewIds.tv_title).text = "分享前看一看"
        requireView().findViewById<TextView>(ViewIds.tv_content).text =
            "你的空间是隐藏空间，只有受邀请的人才能看到。可以先邀请好友，或直接分享内容截图。"
        requireView().findViewById<TextView>(ViewIds.tv_invite).apply {
            text = "邀请好友"
            setOnSingleClickListener { onInviteClick() }
        }
        requireView().findViewById<TextView>(ViewIds.tv_continue).apply {
            text = "继续分享"
            setOnSingleClickListener { onContinueClick() }
        }
    }
}
