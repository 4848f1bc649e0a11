/*
 * Collects a name and ID number, asks the backend for a certify ID through VerifyViewModel, runs
 * ZIM face verification with that ID, then queries the outcome and, on a pass, switches the host
 * VerifyStateActivity to VerifyResultFragment. Control runs from the confirm tap to
 * requestVerifyCert, then to the verifyCertLiveData observer, then to ZimVerifier.verifyIdentity,
 * then to fetchVerifyResult, and finally to the faceDetectLiveData observer. The name and certNo
 * fields are shared by the click handler and both observers. Every path that ends an attempt calls
 * resetLoading to undo disableConfirmAndShowLoading.
 */
package app.verify

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.ui.base.BaseFragment
import com.alipay.face.api.ZIMFacade
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.verify.VerifyStateActivity

/**
 * 输入姓名和身份证号码的页面
 */
class VerifyNameFragment : BaseFragment() {
    /**
     * Scoped to this fragment and created in initObservers, which runs before setupViews, so the
     * click handler's safe call always reaches it.
     */
    private var viewModel: VerifyViewModel? = null
    /**
     * Starts from the arguments and is overwritten from the text field on each confirm tap; the
     * success path forwards it to the result page, and resetInputs clears it.
     */
    private var name: String = ""
    private var certNo: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_name
    }

    override fun getPageName(): String {
        return "VerifyNameFragment"
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {

        // Missing arguments fall back to empty strings, so the checks below need no null handling.
        name = arguments?.getString(IntentKeys.name) ?: ""
        certNo = arguments?.getString(IntentKeys.cert) ?: ""
        if (CommonUtil.isNightMode()) {
            requireView().findViewById<View>(ViewIds.view_line)
                .setBackgroundColor(resources.getColor(R.color.back_ground_gray_f6f7f9_5p))
        }
        // Prefills only when both values arrive; if either is missing, both fields stay empty.
        if (name.isNotEmpty() && certNo.isNotEmpty()) {
            requireView().findViewById<EditText>(ViewIds.ed_name).setText(name)
            requireView().findViewById<EditText>(ViewIds.ed_cert).setText(certNo)
        }
        // Observers are registered before the confirm listener is set, so the handlers already
        // exist when the first tap starts a request.
        initObservers()
        setupViews()
    }

    private fun initObservers() {
        viewModel = ViewModelProvider(this)[VerifyViewModel::class.java]
        // Receives the final verification result that fetchVerifyResult requests once the ZIM SDK
        // reports code 1000 or 2006.
        viewModel?.faceDetectLiveData?.observe(this) { data ->
            if (data.isSuccess && data.result != null) {
                resetLoading()
                TrendLog.e("verify", "身份验证的是结果是:" + (data.result?.passed ?: "null"))
                val msg = StringManifest.toXmlString(R.string.verify_name_success)
                showToast(msg)
                // A null passed value counts as a failure.
                val result = data.result?.passed ?: false
                TrendLog.e("verify", "initObserve: 验证成果还是失败：$result")
                if (result) {
                    TrendLog.e("verify", "initObserve: 处理了result = true的情况")
                    // Marks the cached user as verified, then posts KEY_REFRESH_VERIFY_STATUS so
                    // that subscribers to that key can reload.
                    AccountManager.getCurrentUserInfo().certType = 1
                    LiveEventBus.get().with("KEY_REFRESH_VERIFY_STATUS").post()
                    // Throws ClassCastException if the host activity is not a VerifyStateActivity.
                    val stateActivity = requireActivity() as VerifyStateActivity
                    val fragment = VerifyResultFragment()
                    val intent = Intent()
                    // name and certNo are read here, before resetInputs below clears them.
                    intent.putExtra(IntentKeys.name, name)
                    intent.putExtra(IntentKeys.cert, certNo)
                    intent.putExtra(IntentKeys.resBoolean, false)
                    stateActivity.showFragment(fragment, intent)
                } else {
                    TrendLog.d("verify", "处理了result = false的情况")
                    showToast("验证失败，请重试")
                }
                resetLoading()
                resetInputs()
            } else {
                TrendLog.d("verify", "处理了result = error的情况")
                resetLoading()
                resetInputs()
                // Uses the exception's message when there is one, otherwise the net_error string.
                showToast(data.exception?.message?.toString() ?: resources.getString(R.string.net_error))
            }
        }
        // Answers requestVerifyCert; the certifyId it carries is passed to the ZIM SDK and then to
        // fetchVerifyResult.
        viewModel?.verifyCertLiveData?.observe(this) { data ->
            if (data.isSuccess && data.result != null) {
                val certifyId = data.result?.certifyId ?: ""
                if (certifyId.isNotEmpty()) {
                    ZimVerifier.verifyIdentity(
                        this.requireContext(),
                        certifyId,
                        onFinish = { response ->
                            if (response.code == 1000 || response.code == 2006) {
                                TrendLog.e("verify", "initObserve: search for code->${response.code}")
                                viewModel?.fetchVerifyResult(certifyId)
                            } else {
                                TrendLog.e("verify", "initObserve: code=${response.code}")
                                TrendLog.e("verify", "verify error liyou:${response.reason ?: "null"}--change")
                                resetLoading()
                                resetInputs()
                                showToast(resources.getString(R.string.text_metainfo_process_error))
                            }
                        }
                    )
                }
            } else {
                resetLoading()
                requireView().findViewById<TextView>(ViewIds.tv_confirm).isEnabled = true
                showErrorToast(data.exception)
            }
        }
    }

    private fun setupViews() {
        val edCert = requireView().findViewById<EditText>(ViewIds.ed_cert)
        // Keeps only the characters listed in the string resource; the visible-password input type
        // lets the keyboard offer letters, which DigitsKeyListener's default numeric type would
        // not.
        edCert.setKeyListener(object : DigitsKeyListener() {
            public override fun getAcceptedChars(): CharArray {
                return resources.getString(R.string.can_only_input_number_alphabet).toCharArray()
            }

            override fun getInputType(): Int {
                return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
        })
        val confirm = requireView().findViewById<TextView>(ViewIds.tv_confirm)
        confirm.setOnSingleClickListener {
            // Locks the button first; every rejection below unlocks it, while an accepted request
            // leaves it locked until an observer resets it.
            disableConfirmAndShowLoading()
            name = requireView().findViewById<EditText>(ViewIds.ed_name).getText().toString()
            certNo = requireView().findViewById<EditText>(ViewIds.ed_cert).getText().toString()
            // validate / get metaInfo through ZIM
            val metaInfo = ZIMFacade.getMetaInfos(requireContext())
            // Checks only emptiness and length. An 18-character certNo passes, a 19-character one
            // is rejected, and an empty name fails whatever certNo holds.
            if (name.isNotEmpty() && certNo.isNotEmpty() && certNo.length <= 18) {
                // Without meta info the backend request is skipped, and the attempt ends here.
                if (metaInfo == null || metaInfo.isEmpty()) {
                    showToast(resources.getString(R.string.text_metainfo_get_error))
                    resetLoading()
                    return@setOnSingleClickListener
                }

                // call backend to request verify cert; after success launch zim sdk and query result
                viewModel?.requestVerifyCert(name, certNo, metaInfo)
            } else {
                showToast(resources.getString(R.string.text_input_right_info))
                resetLoading()
            }
        }
    }

    /**
     * Clears only the stored values; the EditTexts keep their text.
     */
    fun resetInputs() {
        name = ""
        certNo = ""
    }

    fun resetLoading() {
        // Undoes disableConfirmAndShowLoading: the confirm button becomes tappable again and the loading indicator
        // is hidden.
        requireView().findViewById<TextView>(ViewIds.tv_confirm).isEnabled = true
        hideLoading()
    }

    /**
     * Paired with resetLoading, which reverses both steps.
     */
    fun disableConfirmAndShowLoading() {
        requireView().findViewById<TextView>(ViewIds.tv_confirm).isEnabled = false
        showLoading()
    }

}
