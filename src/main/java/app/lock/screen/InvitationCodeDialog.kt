/*
 * Shows an invitation code from the dialog arguments and, when the user confirms, submits it
 * through UserProfileViewModel.registryInvitationCode. The code is read in onViewReady before the
 * buttons get listeners, so the confirm handler submits the same value the dialog shows. A
 * successful result posts the "KEY_BIND_INVITE_CODE" bus event and closes the dialog. A failed
 * result shows its error, closes the dialog, then runs onConfirmed. A thrown error only shows a
 * toast and leaves the dialog open.
 */
package app.lock.screen

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InvitationCodeDialog : BaseBottomDialog() {

    /**
     * Assigned in onViewReady. If it is still null at confirm time, the request is skipped, the
     * result is null, and nothing happens.
     */
    var viewModel: UserProfileViewModel? = null

    override fun getLayoutId(): Int = R.layout.dialog_user_invite_code_frame_reconfirm
    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var invitationCode: String = ""
    /**
     * This is a no-op until a caller replaces it. It runs only on the failed-result path, never on
     * success.
     */
    var onConfirmed: () -> Unit = {}

    override fun onViewReady(savedInstanceState: Bundle?) {
        // A missing bundle or key gives an empty string, which is still shown and submitted
        // unchanged.
        invitationCode = arguments?.getString("KEY_INVITATION_CODE") ?: ""

        // Only the displayed text is upper-cased. For example, "ab12" is shown as "AB12", but
        // "ab12" is what gets submitted.
        requireView().findViewById<TextView>(ViewIds.vcv).text = invitationCode.uppercase(Locale.getDefault())
        viewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)

        requireView().findViewById<TextView>(ViewIds.tv_cancel).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<TextView>(ViewIds.tv_confirm).setOnSingleClickListener {
            // Uses the Main dispatcher, so the toasts and the dismiss after the request run on the
            // UI thread.
            CoroutineScope(Dispatchers.Main).launch {
                val result = try {
                    viewModel?.registryInvitationCode(invitationCode)
                } catch (e: Throwable) {
                    showToast("网络错误，请重试")
                    // Leaving the coroutine here keeps the dialog open, so the user can tap
                    // confirm again.
                    return@launch
                }
                result?.let {
                    if (it.isSuccess) {
                        showToast("邀请码绑定成功")
                        LiveEventBus.get().with("KEY_BIND_INVITE_CODE")
                            .post()
                        dismissAllowingStateLoss()
                    } else {
                        showErrorToast(it.exception)
                        // The dismiss is requested first, so onConfirmed runs after the dialog has
                        // started closing.
                        dismissAllowingStateLoss()
                        onConfirmed()
                    }
                }
            }
        }
    }

    override fun setupBottomSheetWindow() {
        // Back presses and outside taps cannot close the dialog, so only the cancel and confirm
        // buttons end it.
        dialog?.setCancelable(false)
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.drawable.shape_bottom_dialog)

            decorView.setPadding(0, 0, 0, 0)

            val params = attributes
            // Spans the full screen width at wrap-content height and is anchored to the bottom
            // edge.
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = getDialogHeight()
            attributes = params
            setGravity(Gravity.BOTTOM)
            // In night mode the background dims to 0.8. Otherwise the window keeps its default
            // dim.
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
