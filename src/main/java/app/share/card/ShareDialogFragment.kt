/*
 * Shows a full-screen share card: the shared item's thumbnail and title, a blur backdrop tinted
 * from a colour argument, and the current user's avatar and nickname. Each share button captures
 * the card area as a bitmap through captureShareBitmap. It passes that bitmap to ShareUtil or
 * ImageSaver, then asks SilentZoneViewModel for an award, passing a per-button type number and
 * resultId. resultId is stored in onViewReady and read again by onActivityCreated, which uses it
 * to request and observe a QR code. A request is sent only if a positive id is stored before then.
 */
package app.share.card

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.share.image.ImageSaver
import app.ui.base.BaseActivity2
import app.ui.base.BaseDialogFragment
import com.github.mmin18.widget.RealtimeBlurView
import com.google.android.material.imageview.ShapeableImageView
import com.umeng.socialize.bean.SHARE_MEDIA
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.QrCodeBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.share.ShareUtil
import com.pelroza.space.R as AppR
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareDialogFragment : BaseDialogFragment() {

    /**
     * Created in onViewReady; the safe calls skip any use that happens before that point.
     */
    var viewModel: SilentZoneViewModel? = null
    /**
     * Stays -1 until onViewReady copies the room id in; loadQrCode ignores values of zero or
     * below, while award requests pass the value through unchanged.
     */
    var resultId = -1L

    override fun getLayoutId(): Int = AppR.layout.dialog_share_middle

    /**
     * Window.requestFeature throws once content has been set, so this setup has to run before the
     * dialog's view is attached.
     */
    override fun onPreCreateView() {
        isCancelable = true
        val window: Window? = dialog?.window
        if (window != null) {
            val transparentBackground = ColorDrawable(Color.TRANSPARENT)
            window.setBackgroundDrawable(transparentBackground)
            window.requestFeature(Window.FEATURE_NO_TITLE)
            // Clearing the decor padding and using MATCH_PARENT for both sizes lets the layout
            // cover the whole screen instead of the usual inset dialog width.
            window.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
            window.setWindowAnimations(AppR.style.DialogAnimation)
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this)[SilentZoneViewModel::class.java]

        arguments?.getString(IntentKeys.url)

        val shareTitle = arguments?.getString(IntentKeys.shareTitle) ?: ""
        val shareThumb = arguments?.getString(IntentKeys.shareThumb) ?: ""
        val titleColor = resources.getColor(AppR.color.text_black_22f1f30)

        // When arguments exist but have no roomId, getLong returns 0, not -1; loadQrCode treats 0
        // the same as no id.
        val id = arguments?.getLong(IntentKeys.roomId) ?: -1L
        // A value of 0, from a missing key or a transparent colour, hides the blur view instead of
        // tinting it.
        val color = arguments?.getInt(IntentKeys.mainColor) ?: 0

        resultId = id
        val nickName = AccountManager.currentUserInfo.nickname
        val avatar = AccountManager.currentUserInfo.avatar

        if (!TextUtils.isEmpty(shareThumb)) {
            Glide.with(this).load(shareThumb).into(requireView().findViewById<ShapeableImageView>(R.id.iv_content))
            Glide.with(this).load(shareThumb).into(requireView().findViewById<ImageView>(R.id.iv_bg_title))
        }

        if (color!= 0){
            // The overlay is the processed main colour with 0.5 passed as alpha, so the blurred
            // thumbnail still shows through.
            val overlayColor= BitmapUtil.handleMainColor(color).genColorWithAlpha(0.5F)
            requireView().findViewById<RealtimeBlurView>(R.id.rbv).overlayColor = overlayColor
        }else{
            requireView().findViewById<RealtimeBlurView>(R.id.rbv).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.iv_avatar).loadAvatar(avatar)
        // An empty nickname writes "" explicitly, which clears any text the layout held.
        if (!TextUtils.isEmpty(nickName)) {
            requireView().findViewById<TextView>(R.id.nick_name).text = nickName
        } else {
            requireView().findViewById<TextView>(R.id.nick_name).text = ""
        }
        requireView().findViewById<ImageView>(R.id.iv_close_page).setOnSingleClickListenerWithAnim {
            dismissAllowingStateLoss()
        }

        if (!TextUtils.isEmpty(shareTitle)) {
            requireView().findViewById<TextView>(R.id.content_title).text = shareTitle
            requireView().findViewById<TextView>(R.id.content_title).setTextColor(titleColor)
        }
        // Tapping the card background closes the dialog only while isCancelable is true;
        // onPreCreateView sets it to true.
        requireView().findViewById<ConstraintLayout>(R.id.iv_replay_bg).setOnSingleClickListener {
            if (isCancelable) dismissAllowingStateLoss()
        }
        // the first argument of reportShare is the numeric code of the share channel
        requireView().findViewById<LinearLayout>(R.id.ll_qq).setOnSingleClickListener {
            val pic = captureShareBitmap()
            val activity = requireActivity() as BaseActivity2
            // If the capture returns null, neither the share nor the award request happens, and
            // the user gets no message.
            if (pic != null) {
                ShareUtil.shareImageToQQ(activity, "", pic, SHARE_MEDIA.QQ, QqShareCallback)
                viewModel?.requestSzoneAwardWithType(7, resultId)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_qq_zone).setOnSingleClickListener {
            val pic = captureShareBitmap()
            val activity = requireActivity() as BaseActivity2
            if (pic != null) {
                ShareUtil.shareImageToQQ(activity, "", pic, SHARE_MEDIA.QZONE, QzoneShareCallback)
                viewModel?.requestSzoneAwardWithType(4, resultId)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_wx).setOnSingleClickListener {
            val pic = captureShareBitmap()
            val activity = requireActivity() as BaseActivity2
            if (pic != null) {
                // The empty lambda means the result of the WeChat share is not handled.
                ShareUtil.shareImageToWx(activity, pic) {}
                viewModel?.requestSzoneAwardWithType(1, resultId)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_wx_circle).setOnSingleClickListener {
            val pic = captureShareBitmap()
            val activity = requireActivity() as BaseActivity2
            if (pic != null) {
                // The same captured bitmap is passed for both image parameters.
                ShareUtil.sharePicToWxCircle(activity, pic, pic) {}
                viewModel?.requestSzoneAwardWithType(2, resultId)
            }
        }

        // Unlike the other buttons, this one sends the award request even when the capture or the
        // save fails.
        requireView().findViewById<LinearLayout>(R.id.ll_dl).setOnSingleClickListener {
            val pic = captureShareBitmap()
            if (pic != null) {
                // The boolean returned by saveToGalleryLegacy decides which toast is shown.
                if (ImageSaver.saveToGalleryLegacy(requireActivity(), pic)) {
                    Toast.makeText(requireActivity(), AppR.string.share_save_success, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireActivity(), AppR.string.share_save_failed, Toast.LENGTH_SHORT).show()
                }
            } else {
                TrendLog.e("SHARE", "failed to get capture pic")
            }
            viewModel?.requestSzoneAwardWithType(5, resultId)

        }
    }

    /**
     * Hides the share buttons and their title so they are left out of the captured image of
     * iv_replay_bg, then sets both back to VISIBLE whatever their earlier state. The return value
     * is null whenever captureView returns null.
     */
    fun captureShareBitmap():Bitmap?{
        requireView().findViewById<ConstraintLayout>(R.id.share_layout).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_share_title).visibility = View.GONE
        val mShareLayout = requireView().findViewById<ConstraintLayout>(R.id.iv_replay_bg)
        val pic = ImageSaver.captureView(mShareLayout)
        requireView().findViewById<ConstraintLayout>(R.id.share_layout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_share_title).visibility = View.VISIBLE
        return pic
    }

    /**
     * A stateless singleton lambda whose invoke does nothing; the QQ share needs a callback
     * argument even though no result is used.
     */
    private object QqShareCallback : () -> Unit {
        override fun invoke() {
        }
    }

    private object QzoneShareCallback : () -> Unit {
        override fun invoke() {
        }
    }

    private fun loadQrCode(id: Long) {
        // Clears and hides the QR image first, so a code from an earlier load is not shown while
        // the new one is pending.
        requireView().findViewById<ImageView>(R.id.qr_code_share).setImageDrawable(null)
        requireView().findViewById<ImageView>(R.id.qr_code_share).visibility = View.INVISIBLE
        if (id > 0) {
            viewModel?.requestSzoneQrCode(id)
        }
        // The observer is registered even when no request was sent; LiveData still delivers any
        // value it already holds. Failed results are ignored and leave the image hidden.
        viewModel?.qrCode?.observe(
            viewLifecycleOwner
        ) { wrapResult: WrapResult<QrCodeBean> ->
            if (wrapResult.isSuccess) {
                // The bitmap conversion runs in GlobalScope on the default background dispatcher.
                // The code then switches to Main, because views may only be changed on the UI
                // thread.
                GlobalScope.launch {
                    val qrCode = wrapResult.result?.toWxQrCodeBitmap()
                    withContext(Dispatchers.Main) {
                        // The view may already be destroyed when the conversion finishes; this
                        // null check skips the update in that case, as it does for a null bitmap.
                        if (view?.findViewById<ImageView>(R.id.qr_code_share) != null && qrCode != null) {
                            view?.findViewById<ImageView>(R.id.qr_code_share)?.setImageBitmap(
                                qrCode
                            )
                            view?.findViewById<ImageView>(R.id.qr_code_share)?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs the QR load with whatever resultId onViewReady stored, or -1 if it has not run.
        loadQrCode(resultId)
    }

}
