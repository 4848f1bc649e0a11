/*
 * Shows a second full-screen bottom dialog holding a medal card (icon, name, QR image) that stays
 * invisible, with three actions: shareToWx, shareToWxCircle and saving to the gallery. Each action
 * makes the card visible, captures it as a bitmap with ImageSaver.captureView, hides it again, and
 * then passes the bitmap to ShareUtil or ImageSaver. onViewReady reads the arguments, creates its
 * own InviteCodeViewModel, binds the views, and then observes and requests the QR code. While it
 * is open the status bar is white. On dismiss the status bar returns to black_50alpha, the color
 * MedalShareCardDialog sets while it is showing.
 */
package app.ui.medal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.share.image.ImageSaver
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import app.user.viewmodel.InviteCodeViewModel
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.InvitationV2Bean
import com.valtemex.melody.ui.wear.GarraTixActivity
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.share.ShareUtil

class TrueMedalShareDialog : BaseBottomDialog() {

    /**
     * Read from the same argument keys MedalShareCardDialog uses; the description is not read
     * here.
     */
    private var iconUrl: String = ""
    private var medalName: String = ""
    private var viewModel: InviteCodeViewModel? = null

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_true_medal_share_card
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        iconUrl = arguments?.getString(KEY_ICON_URL).orEmpty()
        medalName = arguments?.getString(KEY_NAME).orEmpty()
        // A separate instance from the parent dialog's view model, so the invitation code is
        // requested again.
        viewModel = ViewModelProvider(this)[InviteCodeViewModel::class.java]
        bindUi()
        // Runs after bindUi, so cl_card and its QR view are already found and hidden.
        observeQrCode()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindUi() {
        val context = iconUrl ?: return
        val icon: ImageView = requireView().findViewById(ViewIds.iv_medal_icon)
        icon.loadImage(context, R.mipmap.placeholder_avatar)

        val tvName: TextView = requireView().findViewById(ViewIds.tv_medal_name)
        tvName.text = medalName

        // The card stays hidden and is only shown while it is captured as a bitmap
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_card).isInvisible = true

        val clAll : ConstraintLayout = requireView().findViewById(ViewIds.cl_all)
        // Taps that miss the card and the action rows fall through to cl_all and close only this
        // dialog.
        clAll.setOnSingleClickListener {
            dismissAllowingStateLoss()
        }

        val llWx : LinearLayout = requireView().findViewById(ViewIds.ll_wx)
        llWx.setOnSingleClickListenerWithAnim {
            shareToWx()
        }

        val llWxCircle : LinearLayout = requireView().findViewById(ViewIds.ll_wx_circle)
        llWxCircle.setOnSingleClickListenerWithAnim {
            shareToWxCircle()
        }

        val llDownload : LinearLayout = requireView().findViewById(ViewIds.ll_dl)
        llDownload.setOnSingleClickListenerWithAnim {
            saveCardToGallery()
        }

    }

    private fun saveCardToGallery() {
        // Show, capture and hide run in one main-thread call, so the card is captured as visible
        // without a frame drawing it on screen.
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_card).isVisible = true
        val bitmap = ImageSaver.captureView(requireView().findViewById<ConstraintLayout>(ViewIds.cl_card))
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_card).isInvisible = true

        // A failed capture only logs and shows no toast.
        bitmap?.let {
            // The boolean result picks the success or failure toast.
            val success = ImageSaver.saveToGalleryLegacy(requireContext(), bitmap)
            if (success) {
                showToast(StringManifest.toXmlString(R.string.share_save_success))
            } else {
                showToast(StringManifest.toXmlString(R.string.save_pic_fail))
            }
        } ?: run {
            TrendLog.d("SHARE", "fail to get capture pic")
        }
    }

    private fun shareToWxCircle(){
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_card).isVisible = true
        val bitmap = ImageSaver.captureView(requireView().findViewById<ConstraintLayout>(ViewIds.cl_card))
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_card).isInvisible = true

        // When the capture returns null, nothing is shared and no message appears.
        if (bitmap != null) {
            // The context is cast to BaseActivity2, which throws if the host is not one.
            ShareUtil.sharePicToWxCircle(requireContext() as BaseActivity2, bitmap, bitmap!!)
        }
    }

    private fun shareToWx(){
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_card).isVisible = true
        val bitmap = ImageSaver.captureView(requireView().findViewById<ConstraintLayout>(ViewIds.cl_card))
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_card).isInvisible = true

        if(bitmap != null){
            // Same flow as shareToWxCircle, but it calls ShareUtil.shareImageToWx with a single
            // bitmap.
            ShareUtil.shareImageToWx(requireContext() as BaseActivity2, bitmap!!)
        }
    }

    private fun observeQrCode() {
        val ivQr: ImageView = requireView().findViewById(ViewIds.qr_code_share)
        // Cleared and hidden until a decoded result arrives, so a QR image from an earlier showing
        // never appears in the capture.
        ivQr.setImageDrawable(null)
        ivQr.isInvisible = true
        // Unlike the parent dialog, a failed or null result is ignored here, and the QR view stays
        // hidden.
        viewModel?.invitationCodeV2Result?.observe(this) {
            if(it.isSuccess && it.result != null){
                // The result is cast to InvitationCodeBean, and its qrCode string is decoded.
                val result = it.result as InvitationV2Bean.InvitationCodeBean ?: return@observe
                result.let {
                    ivQr.setImageBitmap(decodeQrBitmap(result.qrCode))
                    ivQr.isVisible = true
                }
            }
        }
        // Called after observe, so the result is delivered to the observer above.
        viewModel?.requestInvitationV3()
    }

    private fun decodeQrBitmap(base64: String): Bitmap? {
        return try {
            // Malformed Base64 throws and returns null here; bytes that are not an image make
            // decodeByteArray return null.
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun setupBottomSheetWindow() {
        // Cancelable, so back presses go through the dismiss path and restore the color.
        dialog?.setCancelable(true)
        dialog?.window?.let { window ->
            window.setBackgroundDrawableResource(R.color.transparent)
            window.decorView.setPadding(0, 0, 0, 0)

            val params = window.attributes
            // Full screen width, transparent background and zero padding let the layout fill the
            // window edge to edge.
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = getDialogHeight()
            window.attributes = params
            window.setGravity(Gravity.BOTTOM)
        }
    }

    /**
     * Restores black_50alpha because this dialog opens over MedalShareCardDialog, which is still
     * showing and uses that color.
     */
    override fun dismiss() {
        super.dismiss()
        (requireContext() as GarraTixActivity).setImmersionBarColor(R.color.black_50alpha)

    }

    override fun dismissAllowingStateLoss() {
        // Same color restore as dismiss. The host must be GarraTixActivity or the cast throws.
        super.dismissAllowingStateLoss()
        (requireContext() as GarraTixActivity).setImmersionBarColor(R.color.black_50alpha)

    }

    /**
     * Opened from MedalShareCardDialog.showTrueMedalDialog through that dialog's
     * childFragmentManager.
     */
    override fun showNow(manager: FragmentManager, tag: String?) {
        runCatching {
            // Switches the status bar to white while open. Failures, including a host that is not
            // GarraTixActivity, are only printed.
            super.showNow(manager, tag)
            (requireContext() as GarraTixActivity).setImmersionBarColor(R.color.white)
        }.onFailure {
            it.printStackTrace()
        }
    }

    companion object {
        /**
         * Must match MedalShareCardDialog's keys, since that dialog passes its own Bundle on
         * unchanged.
         */
        private const val KEY_ICON_URL = "key_icon_url"
        private const val KEY_NAME = "key_name"
    }

}
