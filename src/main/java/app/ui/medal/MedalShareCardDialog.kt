/*
 * Shows a full-height bottom dialog card with a medal icon, name and description read from the
 * fragment arguments, plus a QR image fetched through InviteCodeViewModel. onViewReady reads the
 * arguments and creates the view model, then bindUi wires the views and starts loadQrCode. The QR
 * view stays hidden until the observed result decodes, and a failed result shows an error toast.
 * The button opens TrueMedalShareDialog as a child with the same arguments, and a tap outside the
 * card closes this dialog. showNow and both dismiss paths switch the host activity's status bar
 * color between black_50alpha and white.
 */
package app.ui.medal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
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
import com.valtemex.melody.utils.extension.showErrorToast

class MedalShareCardDialog : BaseBottomDialog() {

    /**
     * Filled from the arguments in onViewReady; each stays an empty string when its key is absent.
     */
    private var iconUrl: String = ""
    private var medalName: String = ""
    private var medalDesc: String = ""

    /**
     * Null until onViewReady creates it.
     */
    private var viewModel: InviteCodeViewModel? = null

    override fun getDialogHeight(): Int {
        // Also applied in setupBottomSheetWindow, so the transparent window covers the screen and
        // cl_all can receive taps around the card.
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_medal_share_card
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        iconUrl = arguments?.getString(KEY_ICON_URL).orEmpty()
        medalName = arguments?.getString(KEY_NAME).orEmpty()
        // The description comes from the IntentKeys.beginTime key, not from a key in the companion
        // object.
        medalDesc = arguments?.getString(IntentKeys.beginTime).orEmpty()
        // ViewModelProvider(this) scopes the view model to this dialog, so TrueMedalShareDialog
        // gets its own instance and makes its own request.
        viewModel = ViewModelProvider(this)[InviteCodeViewModel::class.java]
        bindUi()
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

        val tvDesc: TextView = requireView().findViewById(ViewIds.tv_medal_desc)
        tvDesc.text = medalDesc


        val tvBtn : TextView = requireView().findViewById(ViewIds.tv_btn)
        tvBtn.setOnSingleClickListenerWithAnim {
            showTrueMedalDialog()
        }

        val clAll : ConstraintLayout = requireView().findViewById(ViewIds.cl_all)
        // cl_all fills the window, so any tap that misses the card reaches it and closes the
        // dialog.
        clAll.setOnSingleClickListener {
            dismissAllowingStateLoss()
        }

        // Clicks on the card itself are consumed so they don't dismiss the dialog
        val clCard : ConstraintLayout = requireView().findViewById(ViewIds.cl_card)
        clCard.setOnSingleClickListener { }

        loadQrCode()

    }

    private fun showTrueMedalDialog(){
        val dialog = TrueMedalShareDialog()
        // The same Bundle is handed on, so the child finds key_icon_url and key_name under the
        // same strings.
        dialog.arguments = arguments
        // showNow adds the child at once through this dialog's child manager, with an empty tag.
        dialog.showNow(childFragmentManager, "")
    }

    private fun loadQrCode() {
        val ivQr: ImageView = requireView().findViewById(ViewIds.qr_code_share)
        // Clears any earlier image and hides the view while keeping its layout space.
        ivQr.setImageDrawable(null)
        ivQr.isInvisible = true
        viewModel?.invitationCodeV2Result?.observe(this) {
            if(it.isSuccess && it.result != null){
                val result = it.result as InvitationV2Bean.InvitationCodeBean ?: return@observe
                result.let {
                    // If decoding fails, decodeQrBitmap returns null, and the view is made visible
                    // with no image.
                    ivQr.setImageBitmap(decodeQrBitmap(result.qrCode))
                    ivQr.isVisible = true
                }
            }else{
                // Runs when the request fails or when it succeeds with a null result.
                showErrorToast(it.exception)
            }
        }
        // Requested after the observer is attached, so the result reaches it.
        viewModel?.requestInvitationV3()
    }

    private fun decodeQrBitmap(base64: String): Bitmap? {
        return try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below; decodeByteArray returns null for bytes that are not an image.
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun setupBottomSheetWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.let { window ->
            window.setBackgroundDrawableResource(R.color.transparent)
            window.decorView.setPadding(0, 0, 0, 0)

            val params = window.attributes
            // The window is as wide as the screen, and with zero decor padding the layout reaches
            // both edges.
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = getDialogHeight()
            window.attributes = params
            window.setGravity(Gravity.BOTTOM)
        }
    }

    override fun dismiss() {
        // After closing, the status bar goes back to white. The host must be GarraTixActivity or
        // the cast throws.
        super.dismiss()
        (requireContext() as GarraTixActivity).setImmersionBarColor(R.color.white)
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        (requireContext() as GarraTixActivity).setImmersionBarColor(R.color.white)

    }

    /**
     * requireContext is called only after super.showNow returns, once the dialog is attached.
     */
    override fun showNow(manager: FragmentManager, tag: String?) {
        runCatching {
            // Failures while showing are only printed, including a host that is not
            // GarraTixActivity. While open, the status bar uses black_50alpha.
            super.showNow(manager, tag)
            (requireContext() as GarraTixActivity).setImmersionBarColor(R.color.black_50alpha)
        }.onFailure {
            it.printStackTrace()
        }
    }


    companion object {
        /**
         * Same strings as in TrueMedalShareDialog, which receives this dialog's Bundle.
         */
        private const val KEY_ICON_URL = "key_icon_url"
        private const val KEY_NAME = "key_name"
    }
}
