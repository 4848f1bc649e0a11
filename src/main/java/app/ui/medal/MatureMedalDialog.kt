/*
 * Shows a full-screen medal card with the medal's icon and name, closed by a tap on the backdrop,
 * the button or the close icon. setMedalInfo must be called before the view is ready, because
 * onViewReady reads medalInfo only once. If it is null, the card is left unfilled and only the
 * close icon gets a listener. setupBottomSheetWindow sizes the window to DisplayUtil's screen
 * width and to getDialogHeight.
 */
package app.ui.medal

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.wc.MedalInfo
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class MatureMedalDialog : BaseBottomDialog() {

    override fun onViewReady(savedInstanceState: Bundle?) {
        medalInfo?.let { info ->
            requireView().findViewById<ConstraintLayout>(ViewIds.cl_all)
                .setOnSingleClickListener { dismissAllowingStateLoss() }

            requireView().findViewById<ConstraintLayout>(ViewIds.cl_card).apply {
                // A listener that does nothing makes the card handle its own taps. They then do
                // not reach a parent such as cl_all, whose tap dismisses.
                setOnSingleClickListener { }
            }

            requireView().findViewById<TextView>(ViewIds.tv_btn).setOnSingleClickListener {
                dismissAllowingStateLoss()
            }

            requireView().findViewById<ImageView>(ViewIds.iv_title).apply {
                loadImage(info.icon ?: "")
            }

            requireView().findViewById<TextView>(ViewIds.tv_medal_name).apply {
                text = info.name
            }

        }

        // This is set outside the null check, so the dialog can be closed even without medal data.
        requireView().findViewById<ImageView>(ViewIds.iv_bottom_close).setOnSingleClickListener {
            dismissAllowingStateLoss()

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_obtain_medal_mature
    }

    override fun setupBottomSheetWindow() {
        // With this set, a back press can cancel the dialog.
        dialog?.setCancelable(true)
        dialog?.window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            decorView.setPadding(0, 0, 0, 0)
            val layoutParams = attributes
            layoutParams.width = DisplayUtil.getScreenWidth(requireContext())
            layoutParams.height = getDialogHeight()
            attributes = layoutParams
            setGravity(Gravity.CENTER)
        }
    }

    /**
     * Returns the full screen height in pixels, which is applied as the window height.
     */
    override fun getDialogHeight(): Int {
        return DisplayUtil.getScreenHeight(requireContext())
    }

    private var medalInfo: MedalInfo? = null
    fun setMedalInfo(info: MedalInfo?) {
        medalInfo = info
    }

    fun getMedalInfo(): MedalInfo? {
        return medalInfo
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
