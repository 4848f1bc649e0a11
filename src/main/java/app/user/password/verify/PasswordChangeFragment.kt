/*
 * Lets the user set, reset or change their account password. On view creation the fragment reads
 * an optional token from its arguments and shows or hides the old-password field and the forgot
 * link. The confirm button checks that the two new entries match and are well formed, then asks
 * for confirmation. After confirmation it sends one of three request bodies: token reset, change
 * with the old password, or first password. Each success shows a toast, marks the account as
 * having a password, posts a `PASSWORD_SETTLED` event and closes the host activity.
 */
package app.user.password.verify

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.PwdChangeBody
import com.valtemex.melody.ui.user.password_change.PasswordChangeActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import app.ui.base.BaseFragment
import app.ui.dialog2.CenterConfirmDialog
import app.ui.dialog2.ConfirmCenterDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PasswordChangeFragment : BaseFragment() {
    /**
     * Taken from the `KEY_TOKEN` argument; `initViews` treats null and empty alike, but the
     * confirm callback checks only for null, so an empty token hides the old-password field yet
     * still takes the token branch.
     */
    var token: String? = null
    /**
     * The token must be read before `initViews`, because every visibility choice and the confirm
     * branch depend on it.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        token = arguments?.getString("KEY_TOKEN")
        initViews()
        requireView().findViewById<ImageView>(ViewIds.iv_back).setOnSingleClickListener {
            finishHostActivity()
        }
    }

    /**
     * With a token, or without a token and without `hasPwd`, the old-password field and forgot
     * link are `GONE`; only a tokenless user who already has a password sees both.
     */
    private fun initViews() {
        if (token.isNullOrEmpty()) {
            if (AccountManager.currentUserInfo.hasPwd) {
                requireView().findViewById<EditText>(ViewIds.ed_old_pwd).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_forget_pwd).visibility = View.VISIBLE
            } else {
                requireView().findViewById<EditText>(ViewIds.ed_old_pwd).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.tv_forget_pwd).visibility = View.GONE
            }
        } else {
            requireView().findViewById<EditText>(ViewIds.ed_old_pwd).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.tv_forget_pwd).visibility = View.GONE
        }

        // Casts the context to `PasswordChangeActivity`, so this fragment must be hosted by that
        // activity or the cast throws; the link is reachable only in the visible case above.
        requireView().findViewById<TextView>(ViewIds.tv_forget_pwd)
            .setOnSingleClickListener {
                (requireContext() as PasswordChangeActivity).addFragment()
            }

        // The field texts are read at click time, so each tap validates what is currently typed.
        requireView().findViewById<TextView>(ViewIds.tv_confirm)
            .setOnSingleClickListener {
                // Copies the token into a local so the later dialog callback and coroutine use the
                // value seen at click time.
                val tmpToken = token
                val oldPwd =
                    requireView().findViewById<EditText>(ViewIds.ed_old_pwd).text.toString()
                val newPwdFir =
                    requireView().findViewById<EditText>(ViewIds.ed_new_pwd).text.toString()
                val newPwdSec =
                    requireView().findViewById<EditText>(ViewIds.ed_pwd_sec).text.toString()
                // Mismatch is checked before format: for example "abc123" against "abc124" shows
                // the mismatch notice and returns without running the format check.
                if (newPwdSec != newPwdFir) {
                    ConfirmCenterDialog().apply {
                        setTitle(StringManifest.toXmlString(R.string.notice_pwd))
                        setTopicName(StringManifest.toXmlString(R.string.notice_new_code_is_wrong))
                        setCancelVisible(false)
                        setOnResult {
                            dismissAllowingStateLoss()
                        }
                    }.showNow(childFragmentManager, "")
                    return@setOnSingleClickListener
                }
                // Only the first entry is format-checked, which is enough because the earlier
                // check has already made both entries equal.
                if (!CommonUtil.isFormattedCode(newPwdFir)) {
                    ConfirmCenterDialog().apply {
                        setTitle(StringManifest.toXmlString(R.string.notice_pwd))
                        setTopicName(StringManifest.toXmlString(R.string.notice_current_code_is_not_formatted))
                        setCancelVisible(false)
                        setOnResult {
                            dismissAllowingStateLoss()
                        }
                    }.showNow(childFragmentManager, "")
                    return@setOnSingleClickListener
                }
                // No request is sent until the user answers this dialog; the branch is chosen
                // inside its callback.
                CenterConfirmDialog().apply {
                    setTitle(StringManifest.toXmlString(R.string.confirm_to_edit_pwd))
                    setSubtitle(StringManifest.toXmlString(R.string.confirm_to_modify_to_current_pwd))
                    // Reset with a token, change with the old password, or set a first password
                    setResultCallback {
                        // A false answer sends nothing, but the dialog is still dismissed below.
                        if (!it) {

                        } else if (tmpToken != null) {
                            // These coroutines run in a new scope on the main dispatcher rather
                            // than a lifecycle-bound one, so they continue after the dialog is
                            // dismissed.
                            CoroutineScope(Dispatchers.Main).launch {
                                // The value returned by `CodeSigner.computeCode`, not the raw
                                // text, goes into the request body.
                                val newPwd = CodeSigner.computeCode(newPwdFir)
                                // Only a returned result reaches onSuccess; a thrown request
                                // exception is captured by runCatching and shown as a toast.
                                runCatching {
                                    RequestManager.getInstance().apiService.updatePwd(PwdChangeBody(null, newPwd, tmpToken))
                                        .dataConvert()
                                }.onFailure {
                                    this@PasswordChangeFragment.showToast(it.message ?: it.toString())
                                }.onSuccess { result ->
                                    result.run {
                                        // A converted result that reports failure is shown through
                                        // `showErrorToast` with its exception instead of the
                                        // success path.
                                        if (isSuccess) {
                                            this@PasswordChangeFragment.showToast("新密码设置成功")
                                            // Setting `hasPwd` makes later visits without a token
                                            // show the old-password field.
                                            AccountManager.currentUserInfo.hasPwd = true
                                            // Notifies observers subscribed to `PASSWORD_SETTLED`
                                            // that a password now exists.
                                            LiveEventBus.get().with("PASSWORD_SETTLED").post()
                                            finishHostActivity()
                                        } else
                                            this@PasswordChangeFragment.showErrorToast(exception)
                                    }
                                }
                            }
                        } else if (AccountManager.currentUserInfo.hasPwd) {
                            // The empty old-password check happens only here, after the
                            // confirmation dialog, and shows a notice instead of sending a
                            // request.
                            if (oldPwd == "") {
                                ConfirmCenterDialog().apply {
                                    setTitle(
                                        StringManifest.toXmlString(
                                            R.string.notice_error_new_code
                                        )
                                    )
                                    setCancelVisible(false)
                                    setTopicVisible(false)
                                    setOnResult {
                                        dismissAllowingStateLoss()
                                    }
                                }.showNow(this@PasswordChangeFragment.childFragmentManager, "")
                            } else {
                                CoroutineScope(Dispatchers.Main).launch {
                                    val newPwd = CodeSigner.computeCode(newPwdFir)
                                    // Shadows the raw old password with its computed form, so both
                                    // passwords are sent in the same encoded form.
                                    val oldPwd = CodeSigner.computeCode(oldPwd)
                                    runCatching {
                                        // The old password fills the first slot of the body and
                                        // the token slot is null; the token branch uses the
                                        // reverse arrangement.
                                        RequestManager.getInstance().apiService.updatePwd(PwdChangeBody(oldPwd, newPwd, null))
                                            .dataConvert()
                                    }.onFailure {
                                        this@PasswordChangeFragment.showToast(it.message ?: it.toString())
                                    }.onSuccess { result ->
                                        result.run {
                                            if (isSuccess) {
                                                this@PasswordChangeFragment.showToast("新密码设置成功")
                                                LiveEventBus.get().with("PASSWORD_SETTLED").post()
                                                AccountManager.currentUserInfo.hasPwd = true
                                                finishHostActivity()
                                            } else
                                                this@PasswordChangeFragment.showErrorToast(exception)
                                        }
                                    }
                                }
                            }
                        } else {
                            // Reached when there is no token and `hasPwd` is false: both the
                            // old-password and token slots are null.
                            CoroutineScope(Dispatchers.Main).launch {
                                val newPwd = CodeSigner.computeCode(newPwdFir)
                                runCatching {
                                    RequestManager.getInstance().apiService.updatePwd(PwdChangeBody(null, newPwd, null))
                                        .dataConvert()
                                }.onFailure {
                                    this@PasswordChangeFragment.showToast(it.message ?: it.toString())
                                }.onSuccess { result ->
                                    result.run {
                                        if (isSuccess) {
                                            this@PasswordChangeFragment.showToast("密码设置成功")
                                            LiveEventBus.get().with("PASSWORD_SETTLED").post()
                                            finishHostActivity()
                                            AccountManager.currentUserInfo.hasPwd = true
                                        } else
                                            this@PasswordChangeFragment.showErrorToast(exception)
                                    }
                                }
                            }
                        }
                        // Runs right after any coroutine is launched, so the dialog closes before
                        // the request finishes.
                        dismissAllowingStateLoss()
                    }
                }.showNow(childFragmentManager, "")
            }


    }
    /**
     * Supplies the layout that `BaseFragment` inflates; it must contain every view id looked up
     * above.
     */
    override fun getLayoutId() = R.layout.fragment_password_change
    override fun getPageName() = "PasswordChangeFragment"

    /**
     * Only delegates to the base class, so the coroutines launched above are not cancelled here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
