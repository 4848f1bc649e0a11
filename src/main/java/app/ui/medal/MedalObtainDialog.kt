/*
 * Shows the medal-obtained card with its icon and name, dismissed by a tap on the backdrop or the
 * button. setMedalInfo has to run before the view is ready, since onViewReady reads medalInfo only
 * once. With no info, no listener is set at all. The window spans the screen width, and showNow
 * logs any failure instead of passing it to the caller.
 */
package app.ui.medal

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.wc.MedalInfo
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class MedalObtainDialog : BaseBottomDialog() {

    private var medalInfo: MedalInfo? = null

    override fun onViewReady(savedInstanceState: Bundle?) {
        medalInfo?.let { info ->
            requireView().findViewById<ConstraintLayout>(ViewIds.cl_all).setOnSingleClickListener {
                this.dismissAllowingStateLoss()
            }

            // The listener that does nothing lets the card consume its own taps, keeping them from
            // reaching a parent such as cl_all.
            requireView().findViewById<ConstraintLayout>(ViewIds.cl_card).apply {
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


    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_obtain_medal
    }

    override fun setupBottomSheetWindow() {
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

    override fun getDialogHeight(): Int {
        // setupBottomSheetWindow puts -1 into the window height. The platform reads it as
        // match-parent rather than as a pixel count.
        return -1
    }

    fun setMedalInfo(info: MedalInfo?) {
        medalInfo = info
    }

    fun getMedalInfo(): MedalInfo? {
        return medalInfo
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        // Any exception thrown while showing is logged with its message and stack trace and not
        // rethrown. The caller gets no sign that the dialog failed to appear.
        runCatching {
            super.showNow(manager, tag)
        }.onFailure {
            Log.e("keke", "showNow: ${it.message}")
            it.printStackTrace()
        }
    }
}
