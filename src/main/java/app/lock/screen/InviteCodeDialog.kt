/*
 * Collects a code in a centered dialog and passes any non-empty entry to InvitationCodeDialog for
 * confirmation. showNow is the entry point that also raises the keyboard. The nested dialog raises
 * it again on this dialog after confirming. This dialog closes through its cancel button or when a
 * KEY_BIND_INVITE_CODE event reaches it while its lifecycle is active.
 */
package app.lock.screen

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.DimenUtil

/**
 * 输入邀请码的弹窗
 */
class InviteCodeDialog : BaseBottomDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_user_invite_code_frame

    /**
     * Runs from delayed posts, so runCatching absorbs requireContext or requireView throwing once
     * the dialog has gone.
     */
    private fun showInputKeyboard(thiz: InviteCodeDialog) {
        runCatching {
            KeyboardUtils.showKeyBoard(thiz.requireContext(), thiz.requireView().findViewById<EditText>(ViewIds.vcv))
        }
    }

    /**
     * Only this overload schedules the keyboard. super.showNow commits synchronously, so the view
     * exists, and the request follows 500 ms later on the main thread.
     */
    override fun showNow(manager: FragmentManager, tag: String?) {
        super.showNow(manager, tag)
        Handler(Looper.getMainLooper()).postDelayed({
            this.showInputKeyboard(this)
        }, 500)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        val thiz = this
        thiz.apply {
            this@InviteCodeDialog.requireView().findViewById<TextView>(ViewIds.tv_cancel).setOnSingleClickListener {
                thiz.dismissAllowingStateLoss()
            }
            this@InviteCodeDialog.requireView().findViewById<TextView>(ViewIds.tv_confirm).setOnSingleClickListener {
                val code = thiz.requireView().findViewById<EditText>(ViewIds.vcv).text.toString()
                // Empty text keeps the dialog open with a toast. The raw string is checked, so
                // spaces alone count as input.
                if (code.isEmpty()) {
                    thiz.showToast("不能输入为空哦～")
                    return@setOnSingleClickListener
                }
                // The code travels under KEY_INVITATION_CODE. The nested dialog is shown on
                // parentFragmentManager, so it sits beside this dialog, not inside it.
                val bindCodeDialog = InvitationCodeDialog().apply {
                    arguments = Bundle().apply {
                        putString("KEY_INVITATION_CODE", code)
                    }
                    // host pins the delayed keyboard request to this dialog's field rather than
                    // the nested dialog's.
                    this@InviteCodeDialog.let { host ->
                        onConfirmed = {
                            // 确认弹窗关闭后重新弹出键盘
                            Handler(Looper.getMainLooper()).postDelayed({
                                runCatching {
                                    KeyboardUtils.showKeyBoard(
                                        host.requireContext(),
                                        host.requireView().findViewById<EditText>(ViewIds.vcv)
                                    )
                                }
                            }, 600)
                        }
                    }
                }
                bindCodeDialog.showNow(thiz.parentFragmentManager, "")
            }
            // This dialog is the lifecycle owner, so the subscription ends with it. Any payload
            // dismisses it, and UserSettingFragment reloads the profile on the same key.
            this@InviteCodeDialog.let { host ->
                LiveEventBus.get()
                    .with("KEY_BIND_INVITE_CODE")
                    .observe(host) { dismissOnBindSuccess(host, it) }
            }
        }
    }

    private fun dismissOnBindSuccess(host: InviteCodeDialog, any: Any?) {
        host.dismissAllowingStateLoss()
    }

    /**
     * Turning off cancel on the underlying dialog stops the back key and outside taps from
     * cancelling through it. Width is screen width less dp2px(55): if that returns 165 on a 1080
     * px screen, the window is 915 px.
     */
    override fun setupBottomSheetWindow() {
        dialog?.setCancelable(false)
        dialog?.window?.apply {
            this.setBackgroundDrawableResource(R.drawable.shape_center_dialog)
            this.decorView.setPadding(0, 0, 0, 0)
            this.attributes.also { attr ->
                attr.width = DisplayUtil.getScreenWidth(requireContext()) - DimenUtil.dp2px(55)
                attr.height = getDialogHeight()
                this.attributes = attr
                this.setGravity(Gravity.CENTER)
            }
            if (CommonUtil.isNightMode()) {
                this.setDimAmount(0.8f)
            }
        }
    }

    /**
     * -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, so height follows the content.
     */
    override fun getDialogHeight(): Int = -2
}
