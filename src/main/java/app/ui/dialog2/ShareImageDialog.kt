/*
 * Presents a bottom sheet of share targets for one image. The caller sets shareBitmap and imageId.
 * Tapping a target hands the bitmap to ShareUtil for that platform, then asks SilentZoneViewModel
 * for an award through requestSzoneAwardWithType. Each target passes its own first argument,
 * followed by imageId and 1. The view model is created lazily, on its first use in a click
 * handler.
 */
package app.ui.dialog2

import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import com.umeng.socialize.bean.SHARE_MEDIA
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.share.ShareUtil

class ShareImageDialog : BaseBottomDialog() {
    /**
     * Read only when a target is tapped, so this and imageId must be set before the user taps; the
     * bitmap is passed on as is, null included.
     */
    var shareBitmap: Bitmap? = null
    var imageId = 0L

    // Falls back to creating the view model directly when the provider can't be set up
    val viewModel by try {
        lazy { ViewModelProvider(this).get(SilentZoneViewModel::class.java) }
    } catch (e: Throwable) {
        e.printStackTrace()
        lazy(ShareViewModelFactory)
    }

    /**
     * Builds the view model by reflection with Class.newInstance, which needs an accessible
     * no-argument constructor and bypasses ViewModelProvider scoping.
     */
    private object ShareViewModelFactory : () -> SilentZoneViewModel {
        override fun invoke(): SilentZoneViewModel {
            return SilentZoneViewModel::class.java.newInstance()
        }
    }


    override fun getLayoutId() = com.pelroza.space.R.layout.dialog_share_image

    override fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Every handler casts the host to BaseActivity2, so a tap from any other activity type
        // throws ClassCastException; the award request follows the share call without using any
        // result from it.
        requireView().findViewById<LinearLayout>(R.id.ll_mom).setOnSingleClickListenerWithAnim {
            ShareUtil.sharePicToWxCircle(requireActivity() as BaseActivity2, shareBitmap, shareBitmap)
            viewModel.requestSzoneAwardWithType(2, imageId, 1)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_wx).setOnSingleClickListenerWithAnim {
            ShareUtil.shareImageToWx(requireActivity() as BaseActivity2, shareBitmap)
            viewModel.requestSzoneAwardWithType(1, imageId, 1)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_wb_share).setOnSingleClickListener {
            ShareUtil.shareImageToWb(requireActivity() as BaseActivity2, shareBitmap)
            viewModel.requestSzoneAwardWithType(3, imageId, 1)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_qq).setOnSingleClickListener {
            ShareUtil.shareImageToQQ(requireActivity() as BaseActivity2, "", shareBitmap, SHARE_MEDIA.QQ)
            viewModel.requestSzoneAwardWithType(7, imageId, 1)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_qq_zone).setOnSingleClickListener {
            ShareUtil.shareImageToQQ(requireActivity() as BaseActivity2, "", shareBitmap, SHARE_MEDIA.QZONE)
            viewModel.requestSzoneAwardWithType(4, imageId, 1)
        }
    }

}
