/*
 * Loads the current user's invitation details and shows them as a shareable card. On view setup it
 * observes the view model's invitation result and then requests it. A successful result with data
 * fills in the code, message, QR image and hint, and wires each share button; any other result
 * shows an error toast. Each image share captures the card with its bottom bar hidden, hands the
 * bitmap to a share helper or the gallery saver, and then reports the share to the view model with
 * a fixed number for that button.
 */
package app.invite.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.share.image.ImageSaver
import app.user.viewmodel.InviteCodeViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.umeng.socialize.bean.SHARE_MEDIA
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.InvitationV2Bean
import com.valtemex.melody.ui.user.invite.MatureInviteActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.share.ShareUtil
import kotlinx.android.synthetic.main.fragment_mature_invite.*

class MatureInviteShareFragment : BaseFragment() {

    private var viewModel: InviteCodeViewModel? = null

    override fun getPageName(): String = "MatureInviteFragment"

    override fun getLayoutId(): Int = R.layout.fragment_mature_invite

    override fun onViewReady(savedInstanceState: Bundle?) {
        // The view model is scoped to this fragment, so it lasts as long as the fragment does.
        viewModel = ViewModelProvider(this)[InviteCodeViewModel::class.java]
        // The observer is registered before the request on the next lines, so the result of that
        // request reaches it.
        viewModel?.invitationCodeV2Result?.observe(this, Observer { result ->
            if (result.isSuccess && result.result != null) {
                result.result?.let { bindInvitationCode(it) }
            } else {
                showErrorToast(result.exception)
            }

        })
        arguments?.getInt(IntentKeys.type, 0)
        viewModel?.requestInvitationV2(1)

        // The cast assumes the host activity is MatureInviteActivity; any other host throws
        // ClassCastException when the button is tapped.
        iv_close_page.setOnSingleClickListener {
            (requireContext() as MatureInviteActivity).finish()
        }

    }

    // Returns null when the text is not valid Base64, because the decode exception is caught. It
    // also returns null when the bytes do not form an image BitmapFactory can read.
    private fun decodeBase64Bitmap(base64String: String): Bitmap? {
        return try {
            val imageBytes = Base64.decode(base64String, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    // The bottom bar is hidden while the share card is captured.
    private fun captureShareBitmap(): Bitmap? {
        // Hiding the bar keeps it out of the captured image, and showing it again right after
        // leaves the screen as it was.
        cl_bottom.visibility = View.GONE
        val bmp = ImageSaver.captureView(cl_all)
        cl_bottom.visibility = View.VISIBLE

        return bmp
    }


    private fun bindInvitationCode(bean: InvitationV2Bean.InvitationCodeBean) {



        // With a null or empty code, the bottom text keeps whatever the layout already holds.
        if (!bean.invitationCode.isNullOrEmpty()){
            tv_bottom.text = StringManifest.toXmlString(R.string.invite_code_is_, bean.invitationCode)

        }

        // A null or empty message falls back to the share_text string resource.
        if (bean.message.isNullOrEmpty()) {
            tv_content.text = StringManifest.toXmlString(R.string.share_text)
        } else {
            tv_content.text = bean.message
        }

        try {
            // A null bitmap from the decoder clears the QR image.
            iv_qr_code.setImageBitmap(decodeBase64Bitmap(bean.qrCode))
        } catch (e: Throwable) {
            // The QR code image stays empty when it cannot be set.
        }


        // These listeners are set each time a result is bound, replacing the earlier ones.
        ll_save_album.setOnSingleClickListener {
            saveShareImage()
            // The report is sent after every tap, whether the save succeeded or not.
            viewModel?.reportShareSuccess(5)
        }

        ll_qq.setOnSingleClickListener {

            ShareUtil.shareImageToQQ(
                requireContext() as BaseActivity2,
                "",
                captureShareBitmap(),
                SHARE_MEDIA.QQ
            )
            viewModel?.reportShareSuccess(7)
        }
        ll_qq_zone.setOnSingleClickListener {

            ShareUtil.shareImageToQQ(
                requireContext() as BaseActivity2,
                "",
                captureShareBitmap(),
                SHARE_MEDIA.QZONE
            )
            viewModel?.reportShareSuccess(4)
        }
        ll_wx.setOnSingleClickListener {
            ShareUtil.shareImageToWx(requireContext() as BaseActivity2, captureShareBitmap())
            viewModel?.reportShareSuccess(1)
        }
        ll_wx_circle.setOnSingleClickListener {
            // One capture is passed for both bitmap arguments.
            val bitmap = captureShareBitmap()
            ShareUtil.sharePicToWxCircle(
                requireContext() as BaseActivity2,
                bitmap,
                bitmap
            )
            viewModel?.reportShareSuccess(2)
        }

        ll_wb_share.setOnSingleClickListener {
            ShareUtil.shareImageToWb(requireContext() as BaseActivity2, captureShareBitmap())
            viewModel?.reportShareSuccess(3)
        }

        ll_copy_link.setOnSingleClickListener {
            // The bean parameter is non-null, so the copied text comes from bean.copyText.
            CommonUtil.copyToClipboard(
                requireContext(), if (bean == null) StringManifest.toXmlString(
                    R.string.share_invite_link_words_no_invite_code,
                    AccountManager.getCurrentUserInfo().nickname
                ) else bean.copyText.toString()
            )
            showToast(R.string.copy_invitation_code_success)
            viewModel?.reportShareSuccess(6)
        }


        tv_hint.text = bean.hint

    }

    // Nothing is saved and no toast appears when the capture returns null; otherwise a toast
    // reports whether the gallery save succeeded.
    private fun saveShareImage() {
        var success = false
        captureShareBitmap()?.let { bit ->
            success = ImageSaver.saveToGalleryLegacy(requireContext(), bit)
            if (success) {
                showToast(R.string.share_save_success)
            } else {
                showToast(R.string.share_save_failed)
            }
        }
    }
}
