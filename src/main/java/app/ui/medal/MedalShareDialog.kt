/*
 * Shows one medal as a full-width card at the bottom of the screen. The card has the medal's icon
 * and name, progress toward totalNum, hint text, a rules link and an action button that routes the
 * medal's scheme. medalInfo must be assigned before the view is ready, because onViewReady reads
 * it once to fill the card. showNow displays the dialog first and then sizes its window. Every
 * button on the card ends by calling dismissAllowingStateLoss.
 */
package app.ui.medal

import android.annotation.SuppressLint
import android.graphics.ColorMatrixColorFilter
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.net.toUri
import androidx.fragment.app.FragmentManager
import app.api.IntentKeys
import app.ui.base.BaseBottomDialog
import app.scheme.SchemeRouter
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.api.restapi.model.wc.MedalInfo
import com.valtemex.melody.ui.wear.GarraTixActivity
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim

/**
 * 分享勋章的卡片
 */
class MedalShareDialog : BaseBottomDialog() {

    var medalInfo: MedalInfo? = null

    override fun onViewReady(savedInstanceState: android.os.Bundle?) {
        bindMedalInfo()
    }

    @SuppressLint("SetTextI18n")
    private fun bindMedalInfo() {
        requireView().findViewById<ImageView>(MelodyR.id.iv_close).setOnSingleClickListener {
            this@MedalShareDialog.dismissAllowingStateLoss()
        }
        // With no medalInfo, only the close button is wired and the card keeps its layout
        // defaults.
        medalInfo?.let {
            requireView().findViewById<ImageView>(MelodyR.id.iv_title).apply {
                loadImage(it.icon)
            }
            requireView().findViewById<TextView>(MelodyR.id.tv_title).apply {
                text = it.name
            }
            // The percentage of progressNum over totalNum, truncated: 3 of 8 gives 37.5 and so 37.
            // The float division never throws. A totalNum of 0 gives Infinity, which toInt turns
            // into Int.MAX_VALUE, or NaN when progressNum is also 0, which becomes 0.
            val progress = (it.progressNum.toFloat() / it.totalNum * 100).toInt()
            requireView().findViewById<ProgressBar>(MelodyR.id.progress).progress = progress
            requireView().findViewById<TextView>(MelodyR.id.tv_get_num).apply {
                text = it.progressNum.toString()
            }
            requireView().findViewById<TextView>(MelodyR.id.tv_all_num).apply {
                text = it.totalNum.toString()
            }
            requireView().findViewById<TextView>(MelodyR.id.tv_desc).apply {
                text = it.hint
            }
            // Opens the rules page through CommonUtil with a fixed title, then closes this card.
            requireView().findViewById<ImageView>(MelodyR.id.iv_explain).setOnSingleClickListener {
                CommonUtil.openUrl(
                    requireContext(),
                    "https://medals.example/badge/text",
                    "成就徽章规则说明"
                )
                dismissAllowingStateLoss()
            }
            // Inside, `it` is the medal's scheme string, which shadows the MedalInfo. When there
            // is no scheme, the button only closes the dialog.
            requireView().findViewById<TextView>(MelodyR.id.tv_bottom_btn).setOnSingleClickListenerWithAnim { _ ->
                it.scheme?.let {
                    SchemeRouter.handleScheme(requireActivity(), it.toUri(), IntentKeys.PageSource.garraTix)
                }
                this@MedalShareDialog.dismissAllowingStateLoss()
            }

            // Built once per dialog instance. A saturation of 0 renders the icon in greys.
            if (colorFilter == null) {
                val colorMatrix = android.graphics.ColorMatrix()
                colorMatrix.setSaturation(0F)
                colorFilter = ColorMatrixColorFilter(colorMatrix);
            }

            // Anything below 100 counts as not yet earned, so the icon turns greyscale and the "un
            // get" label shows. 8 of 8 gives 100 and restores full colour. Progress past totalNum
            // also gives more than 100 and counts as earned.
            if (progress < 100) {
                requireView().findViewById<ImageView>(MelodyR.id.iv_title).apply {
                    setColorFilter(this@MedalShareDialog.colorFilter)
                }
                requireView().findViewById<TextView>(MelodyR.id.tv_un_get).apply {
                    visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<ImageView>(MelodyR.id.iv_title).apply {
                    clearColorFilter()
                }
                requireView().findViewById<TextView>(MelodyR.id.tv_un_get).apply {
                    visibility = View.GONE
                }
            }
        }
    }

    private var colorFilter: ColorMatrixColorFilter? = null
    /**
     * Sets the window to full screen width and to the height from getDialogHeight (MATCH_PARENT
     * here), anchored to the bottom. The transparent background and zero decor padding let the
     * card layout draw edge to edge.
     */
    override fun setupBottomSheetWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.let {
            it.setBackgroundDrawableResource(R.color.transparent)
            it.decorView.setPadding(0, 0, 0, 0)
            val layoutParams = it.attributes
            layoutParams.width = DisplayUtil.getScreenWidth(requireContext())
            layoutParams.height = getDialogHeight()
            it.attributes = layoutParams
            it.setGravity(Gravity.BOTTOM)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_medal_share_card_info

    override fun getDialogHeight(): Int = WindowManager.LayoutParams.MATCH_PARENT

    /**
     * Both dismiss paths reset the status bar colour. The cast needs GarraTixActivity as host,
     * or it throws.
     */
    override fun dismiss() {
        super.dismiss()
        (requireContext() as GarraTixActivity).setImmersionBarColor(R.color.white)
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        (requireContext() as GarraTixActivity).setImmersionBarColor(R.color.white)
    }
    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            super.showNow(manager, tag)
            // The window exists only once the dialog is shown, so it can be sized only after
            // super.showNow.
            setupBottomSheetWindow()
        } catch (t: Throwable) {
            // Any failure while showing or sizing is printed and swallowed. Callers get no
            // exception, and the dialog may simply not appear.
            t.printStackTrace()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
