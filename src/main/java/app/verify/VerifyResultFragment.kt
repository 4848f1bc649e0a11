/*
 * Shows a name and ID number on the result page. They come first from the fragment arguments; if
 * either is missing or empty, both are replaced by the cert info that this fragment's own
 * VerifyViewModel fetches. The observer is attached before fetchCertInfo is called, so the reply
 * is handled. A failed fetch leaves the argument values on screen.
 */
package app.verify

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil

/**
 * 展示实名认证结果（姓名和证件号）的页面
 */
class VerifyResultFragment : BaseFragment() {
    private var viewModel: VerifyViewModel? = null
    /**
     * Null when the argument is absent; checked together with name when the cert info arrives.
     */
    private var name: String? = null
    private var certNo: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_verify_result_basic
    }

    override fun getPageName(): String {
        return "VerifyResultFragment"
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        name = arguments?.getString(IntentKeys.name)
        certNo = arguments?.getString(IntentKeys.cert)
        if (CommonUtil.isNightMode()) {
            requireView().findViewById<View>(ViewIds.view_line)
                .setBackgroundColor(resources.getColor(R.color.back_ground_gray_f6f7f9_5p))
        }
        // A null value leaves the TextView empty until the fetched cert info fills it.
        requireView().findViewById<TextView>(ViewIds.tv_name_content).text = name
        requireView().findViewById<TextView>(ViewIds.tv_cert_content).text = certNo
        // Owned by this fragment, so it is a separate instance from the one in VerifyNameFragment.
        viewModel = ViewModelProvider(this)[VerifyViewModel::class.java]
        viewModel?.certInfoLiveData?.observe(this) { data ->
            if (data.isSuccess && data.result != null) {
                // Either value missing triggers replacing both; for example, name "A" with a null
                // certNo shows the server's name and number.
                if (name.isNullOrEmpty() || certNo.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(ViewIds.tv_name_content).text = data.result?.certName ?: ""
                    requireView().findViewById<TextView>(ViewIds.tv_cert_content).text = data.result?.certNo ?: ""
                }
            }
        }
        viewModel?.fetchCertInfo()
    }

}
