/*
 * Builds a settings-style list of three rows: my order, real-name verification, and contact
 * support. Each row is an included layout whose title is set and whose icon is hidden. The
 * real-name row is first filled from the user info cached in AccountManager. It is filled again
 * whenever the view model's user-info result arrives, and that observer also stores the fresh info
 * back into AccountManager. A "KEY_REFRESH_VERIFY_STATUS" bus event asks the view model for the
 * profile again. The order and contact rows open web pages, choosing the test or live address from
 * DevConfig.isDebugService.
 */
package app.lock.screen

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import app.api.DevConfig
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers

class OrderMoreFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_order_more
    override fun getPageName(): String = "DayChallengeMoreFragment"

    private var viewModel: UserProfileViewModel? = null

    override fun onViewReady(savedInstanceState: Bundle?) {

        requireView().findViewById<View>(ViewIds.v_my_order).findViewById<TextView>(ViewIds.tv_title).text =
            StringManifest.toXmlString(R.string.my_order)

        requireView().findViewById<View>(ViewIds.v_true_name).findViewById<TextView>(ViewIds.tv_title).text =
            StringManifest.toXmlString(R.string.true_name)
        // Hides the whole real-name row. Later steps only toggle its children, so the row stays
        // hidden while its text is kept up to date.
        requireView().findViewById<View>(ViewIds.v_true_name).isVisible = false

        requireView().findViewById<View>(ViewIds.v_contact_us).findViewById<TextView>(ViewIds.tv_title).text =
            StringManifest.toXmlString(R.string.contact_custom_service)

        requireView().findViewById<View>(ViewIds.v_my_order).findViewById<ImageView>(ViewIds.iv_title).isVisible =
            false
        requireView().findViewById<View>(ViewIds.v_true_name).findViewById<ImageView>(ViewIds.iv_title)
            .isVisible = false
        requireView().findViewById<View>(ViewIds.v_contact_us).findViewById<ImageView>(ViewIds.iv_title)
            .isVisible = false


        // Created before the bus observer below is registered, so clearVerifyState always finds a
        // view model once events can arrive.
        viewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)

        // Ignores a successful result with a null payload. Any unsuccessful result shows its
        // exception as a toast.
        viewModel?.getUserInfoResult()?.observe(viewLifecycleOwner) {
            if (it.isSuccess && it.result != null) {
                it.result?.let { userInfo ->
                    AccountManager.setCurrentUserInfo(userInfo)
                    Log.e("verify", "onInit: certType当前的数据是：${userInfo.certType}")
                    // certType 1 shows the has_certification label and its container. Any other
                    // value, such as 0 or 2, only clears the text and does not hide the view.
                    if (AccountManager.getCurrentUserInfo().certType != 1) {
                        requireView().findViewById<View>(ViewIds.v_true_name)
                            .findViewById<TextView>(ViewIds.tv_desc).text = ""
                    } else {
                        requireView().findViewById<View>(ViewIds.v_true_name).findViewById<LinearLayout>(
                            ViewIds.ll_right_desc
                        ).isVisible = true
                        requireView().findViewById<View>(ViewIds.v_true_name)
                            .findViewById<TextView>(ViewIds.tv_desc).isVisible = true
                        requireView().findViewById<View>(ViewIds.v_true_name)
                            .findViewById<TextView>(ViewIds.tv_desc).text =
                            StringManifest.toXmlString(R.string.has_certification)
                    }
                }
            } else {
                showErrorToast(it.exception)
            }
        }

        // The first render uses the cached account before any network result. Unlike the observer,
        // the non-1 branch here also hides the description view.
        if (AccountManager.getCurrentUserInfo().certType != 1) {
            requireView().findViewById<View>(ViewIds.v_true_name)
                .findViewById<TextView>(ViewIds.tv_desc).text = ""
            requireView().findViewById<View>(ViewIds.v_true_name).findViewById<TextView>(ViewIds.tv_desc)
                .isVisible = false
        }  else {
            requireView().findViewById<View>(ViewIds.v_true_name).findViewById<LinearLayout>(
                ViewIds.ll_right_desc
            ).isVisible = true
            requireView().findViewById<View>(ViewIds.v_true_name)
                .findViewById<TextView>(ViewIds.tv_desc).text =
                StringManifest.toXmlString(R.string.has_certification)
        }

        // Opens the verification-state screen whatever certType currently is.
        requireView().findViewById<View>(ViewIds.v_true_name).setOnSingleClickListener {
            Routers.toVerifyStateActivity(requireContext())
        }

        requireView().findViewById<View>(ViewIds.v_my_order).setOnSingleClickListener {
            // The address is chosen at click time, so a change to DevConfig.isDebugService takes
            // effect without recreating the view.
            val url = if (DevConfig.isDebugService) {
                "http://test.service.example/recharge"
            } else {
                "https://www.service.example/recharge"
            }
            // Opens a web view with a fixed title meaning "my orders".
            Routers.toDataWebView(requireContext(), url, "我的订单")
        }

        requireView().findViewById<View>(ViewIds.v_contact_us).setOnSingleClickListener {
            val url = if (DevConfig.isDebugService) {
                "http://test.service.example/about/contact"
            } else {
                "https://www.service.example/about/contact"
            }
            Routers.toDataWebView(requireContext(), url, "联系客服")
        }
        // Hides the divider under the contact row, which is the last row shown.
        requireView().findViewById<View>(ViewIds.v_contact_us).findViewById<View>(ViewIds.view_line).isVisible =
            false

        // Bound to viewLifecycleOwner, so events stop being delivered once this view is destroyed.
        LiveEventBus.get().with("KEY_REFRESH_VERIFY_STATUS")
            .observe(viewLifecycleOwner) {
                clearVerifyState(it)
            }
    }

    /**
     * Discards the event payload and requests the profile again with a null argument. The fragment
     * only reacts to profile data through the getUserInfoResult observer above.
     */
    private fun clearVerifyState(it: Any?) {
        viewModel?.requestUserProfile(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
