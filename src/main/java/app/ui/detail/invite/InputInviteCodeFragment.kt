/*
 * Lets the user type or paste a six-digit invite code and submit it through InviteCodeViewModel.
 * onViewReady gets the view model, observes its inviteResult, and then wires the paste, confirm
 * and back buttons. Confirm passes the VerificationCodeView content to submitInviteCode, and the
 * observer handles the outcome. On success it shows a toast, starts a profile refresh and finishes
 * the host activity. On failure it shows the error and clears the input so the user can try again.
 */
package app.ui.detail.invite

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.user.viewmodel.InviteCodeViewModel
import app.ui.base.BaseFragment
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.weiget.VerificationCodeView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InputInviteCodeFragment : BaseFragment() {
    /**
     * Created in onViewReady and null before then, which is why every use goes through ?.
     */
    private var viewModel: InviteCodeViewModel? = null
    override fun getLayoutId(): Int {
        return com.pelroza.space.R.layout.fragment_input_invite_code
    }

    override fun getPageName(): String {
        return "InputInviteCodeFragment"
    }

    /**
     * Set on each confirm tap to whatever the input held, even when that is empty, before the
     * empty check runs.
     */
    private var inviteCode : String? = null

    override fun onViewReady(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(InviteCodeViewModel::class.java)
        viewModel?.inviteResult?.observe(this){
            if (it.isSuccess) {
                showToast("填写成功")
                // The scope is not tied to this fragment, so the profile request keeps running
                // after finishHostActivity below, which is called without waiting for it.
                CoroutineScope(Dispatchers.Main).launch {
                    runCatching {
                        RequestManager.getInstance().apiService.getUserProfile().dataConvert()
                    }.let {
                        if (it.isSuccess) {
                            // A failed request, or a successful one with a null result, leaves
                            // currentUserInfo as it was.
                            AccountManager.currentUserInfo = it.getOrNull()?.result ?: return@launch
                        }
                    }
                }
                finishHostActivity()
            } else {
                showErrorToast(it.exception)
                // 清除输入框
                requireView().findViewById<VerificationCodeView>(R.id.vcv_invite).clearInputContent()
            }
        }

        val llPaste = requireView().findViewById<LinearLayout>(R.id.ll_paste)
        llPaste.setOnSingleClickListener {
            // 检查复制的内容
            val code = getClipboardCode()
            // getClipboardCode already returns only all-digit text, so only the length is checked
            // here: "123456" fills the view, while "12345" or "12a456" shows the toast.
            if (!code.isNullOrEmpty() && code.length == 6) {
                requireView().findViewById<VerificationCodeView>(R.id.vcv_invite).setInputContent(code, code.length)
            } else {
                showToast("数字位数不匹配或者内容并非全数字")
            }
        }

        val tvConfirm = requireView().findViewById<TextView>(R.id.tv_confirm)

        tvConfirm.setOnSingleClickListener {
            val code = requireView().findViewById<VerificationCodeView>(R.id.vcv_invite).inputContent
            inviteCode = code
            // An empty or null input makes confirm do nothing; the length is not checked here, so
            // a shorter code is still submitted.
            if (code.isNullOrEmpty()) {
                return@setOnSingleClickListener
            }
            viewModel?.submitInviteCode(code)
        }

        val ivBack = requireView().findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnSingleClickListener {
            finishHostActivity()
        }

    }


    // 获取剪切板内容，仅当内容为数字时返回
    fun getClipboardCode() :String?{
        // Only the first item of the primary clip is read; with no clip, or a first item without
        // text, code is null.
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val code = clipboard.primaryClip?.getItemAt(0)?.text?.toString()
        // The pattern allows digits only;
        // anything else returns null.
        return if (!code.isNullOrEmpty() && Regex("\\d+").matches(code)) {
            // Regex.matches needs the whole string to be digits, so "004512" comes back unchanged
            // with its leading zeros, while " 123" or "12-34" give null.
            code
        } else {
            null
        }
    }
}
