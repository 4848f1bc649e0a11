/*
 * Shows a home-screen ad as a full-screen dialog. bindData waits until the fragment is started,
 * then renderActivity loads the image of a SpaceActivity, sizes it and sets what a tap on it does.
 * Each render reports an impression through showAd, and each tap on the image reports a click
 * through clickAd; both are fire-and-forget network calls whose failures are swallowed. showNow
 * makes the window transparent and full-screen right after the dialog is shown, and tapping the
 * close icon or the surrounding layout dismisses it.
 */
package app.discovery

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.scheme.SchemeRouter
import app.ui.base.BaseDialogFragment
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.BannerIdBody
import com.valtemex.melody.api.restapi.model.SpaceActivity
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.loadImageWithoutPlaceHolder
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

class HomeAdDialog : BaseDialogFragment() {
    /**
     * Upper bound for the image height: 450dp, converted to pixels when the dialog is constructed.
     */
    private val maxImageHeight = DimenUtil.dp2px(450)

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(ViewIds.iv_close).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
        // The outer layout fills the window, so a tap anywhere around the image also closes the
        // dialog.
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_parent).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
    }

    fun bindData(spaceActivity: SpaceActivity) {
        // Rendering waits until the lifecycle reaches STARTED, when the view exists, so bindData may
        // be called before the dialog is shown.
        lifecycleScope.launchWhenStarted { 
            this@HomeAdDialog.renderActivity(spaceActivity)
        }
    }

    private fun renderActivity(spaceActivity: SpaceActivity) {
        requireView().findViewById<ImageView>(ViewIds.iv_pic).loadImageWithoutPlaceHolder(spaceActivity.image.url)
        requireView().findViewById<ImageView>(ViewIds.iv_pic).layoutParams.apply {
            // The image is as wide as the screen less 104dp, and its height keeps the image's
            // aspect ratio but is capped at maxImageHeight. For example, on a 1080px screen at 3x
            // density the width is 1080-312=768, and a 600x900 image gives 768/600*900=1152px,
            // which is below the 1350px cap.
            var originalWidth = DisplayUtil.getScreenWidth(context) - DimenUtil.dp2px(104)
            width = originalWidth
            height = min(maxImageHeight, (1f * originalWidth / spaceActivity.image.width * spaceActivity.image.height).toInt())
        }
        requireView().findViewById<ImageView>(ViewIds.iv_pic).setOnSingleClickListener {
                //如果有跳转
                spaceActivity.scheme?.let {
                    if (it.isNotEmpty()) {
                        SchemeRouter.handleScheme(requireActivity(), Uri.parse(it), "")
                        dismissAllowingStateLoss()
                    }
                }
               clickAd(spaceActivity.id)
        }
        // An impression is sent every time renderActivity runs, that is, each time a bindData
        // coroutine executes.
        showAd(spaceActivity.id)
    }

    fun clickAd(id: Long) {
        // The request runs in a new main-thread scope that is not tied to the dialog, so it is not
        // cancelled when the dialog closes, and runCatching discards any exception.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                RequestManager.getInstance().apiService.postBannerClick(BannerIdBody(id))
            }
        }
    }

    fun showAd(id: Long) {
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                RequestManager.getInstance().apiService.postHomeAdShow(BannerIdBody(id))
            }
        }
    }
    
    override fun showNow(manager: FragmentManager, tag: String?) {
        // An exception from showing, for example when the fragment manager has already saved its
        // state, is swallowed, and the window setup below is then skipped.
        runCatching {
            super.showNow(manager, tag)
            // showNow commits the transaction synchronously, so the dialog and its window already
            // exist here and can be restyled at once.
            dialog?.window?.let { window ->
                // Set background to transparent
                window.setBackgroundDrawableResource(R.color.transparent)
                // Set layout params to match screen size
                dialog!!.window?.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
                window.decorView.setPadding(0, 0, 0, 0) // Remove padding
                window.setGravity(Gravity.CENTER) // Center the dialog
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.dialog_home_ad
}
