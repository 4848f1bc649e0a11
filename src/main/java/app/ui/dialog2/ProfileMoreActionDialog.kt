/*
 * A profile action sheet offering remove, block or unblock, and report for one user in one room.
 * Remove, block and unblock go through a view model scoped to this dialog. Block and report first
 * ask for confirmation in a ConfirmDialog hosted on the child fragment manager, and only a
 * confirmed block also closes this sheet. isBlocked chooses both the block row's label and its
 * action, so callers set it before showing; the sheet spans the screen width and wraps its height.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.router.Routers

class ProfileMoreActionDialog(
    val isOwner: Boolean,
    val userId: Long,
    val roomId: Long
) : BaseBottomDialog() {
    private val views = mutableMapOf<Int, View>()
    private var viewModel: UserProfileViewModel? = null

    var onDismiss: () -> Unit = { }
    var isBlocked: Boolean = false

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Created here rather than at construction, so it stays null until the view is ready,
        // hence the safe calls below.
        viewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)

        val tvRemove = findCachedView(ViewIds.tv_remove)
        // Only owners see the remove row; for others it is hidden, though its listener is still
        // attached below.
        if (!isOwner) {
            (tvRemove as TextView).visibility = View.GONE
        }

        (findCachedView(ViewIds.tv_remove) as TextView).setOnSingleClickListener {
            viewModel?.requestBlock(userId)
            dismiss()
            showToast(getString(R.string.remove_from_room))
        }

        (findCachedView(ViewIds.tv_block) as TextView).let {
            // The label is fixed when the view is built, while the click branch reads isBlocked at
            // click time. Example: with isBlocked true the row shows the unblock label, and a
            // click requests the unblock, toasts and dismisses without confirmation.
            it.setText(if (isBlocked) R.string.button_unblock else R.string.block_user)
            it.setOnSingleClickListener { _ ->
                if (isBlocked) {
                    viewModel?.requestUnblock(userId)
                    showToast(getString(R.string.unblock_success))
                    dismissAllowingStateLoss()
                } else {
                    val confirmDialog = ConfirmDialog().apply {
                        setTitle("拉黑")
                        setTopicName(if (this@ProfileMoreActionDialog.isOwner) "拉黑将禁止被拉黑用户进入妳所在的聊天" else "拉黑用户")
                        setOnResult { isConfirm ->
                            if (isConfirm) {
                                this@ProfileMoreActionDialog.viewModel?.requestBlock(this@ProfileMoreActionDialog.userId)
                                // toast and dismissal belong to the confirm dialog
                                showToast(getString(R.string.block_success))
                                dismissAllowingStateLoss()
                                // The qualified call closes this sheet too, after a confirmed
                                // block.
                                this@ProfileMoreActionDialog.dismissDialog()
                            }
                        }
                    }
                    // showNow commits the transaction immediately, hosting the confirm dialog as a
                    // child of this sheet.
                    confirmDialog.showNow(childFragmentManager, "")
                }
            }
        }

        (findCachedView(ViewIds.tv_report) as TextView).setOnSingleClickListener {
            val dialog = ConfirmDialog().apply {
                setOnResult { isConfirm ->
                    if (isConfirm) {
                        // Only a confirmed report opens the report screen, passing type code 1
                        // with this user and room; this sheet stays open.
                        Routers.toReportActivity(
                            requireActivity(), 1, this@ProfileMoreActionDialog.userId,
                            this@ProfileMoreActionDialog.roomId
                        )
                    }
                }
                setTitle("确认举报该用户？")
            }
            dialog.showNow(childFragmentManager, "")
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.dialog_profile_more_action
    }

    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        // 设置弹窗宽度为屏幕宽度，高度自适应
        dialog?.window?.let { window ->
            val params = window.attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning the attributes back to the window is what applies the full-width,
            // wrap-content size.
            window.attributes = params
        }
    }

    fun dismissDialog(){
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        views.clear()
    }

    override fun findCachedView(resId: Int): View? {
        return views[resId] ?: view?.findViewById<View>(resId)?.also { views[resId] = it }
    }
}
