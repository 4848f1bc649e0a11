/*
 * Shows a centred dialog that displays a millisecond timestamp, taken from the fragment arguments
 * under IntentKeys.openTime, as a formatted date and time. onViewReady reads the argument and
 * dismisses at once when it is missing or zero; otherwise showPassedTime fills the title and time
 * views. setupBottomSheetWindow sizes the window to the screen width minus 106dp by 180dp and dims
 * it more in night mode.
 */
package app.timing.ui

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import app.api.IntentKeys
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.DimenUtil
import java.text.SimpleDateFormat
import java.util.Locale

class PassedTimingDialog : BaseBottomDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_timing_notify

    /**
     * Year, month and day are joined with Chinese characters and the hour is on a 24-hour clock.
     * format is given a Long, which DateFormat accepts as a millisecond instant.
     */
    val dateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)

    /**
     * Needs the view to exist, so it runs only from onViewReady. The title text is replaced, and
     * the time is drawn at 20sp in blue. The float setTextSize overload takes sp units.
     */
    private fun showPassedTime(millisSeconds: Long) {
        val tvTitle = requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_title)
        tvTitle.text = getString(R.string.msg_in_the_pass)
        val tvTime = requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_time)
        tvTime.textSize = 20F
        tvTime.setTextColor(resources.getColor(R.color.blue_64beff))
        tvTime.text = dateFormat.format(millisSeconds)
    }


    override fun onViewReady(savedInstanceState: Bundle?) {
        // Missing arguments and a missing key both become 0, and the dialog dismisses itself
        // before any view is touched.
        val millis = arguments?.getLong(IntentKeys.openTime, 0) ?: 0
        if (millis == 0L) {
            dismissAllowingStateLoss()
            return
        }
        showPassedTime(millis)

        val ivCancel = requireView().findViewById<ImageView>(com.valtemex.melody.R.id.iv_cancel)
        ivCancel.setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupBottomSheetWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.run {
            setBackgroundDrawableResource(R.drawable.bg_drawable_dialog_transparent)
            decorView.setPadding(0, 0, 0, 0)
            // The attributes object is changed and then assigned back, because assigning it is
            // what makes the window apply the new size.
            val layoutParams = attributes
            val marginWidth = DimenUtil.dp2px(106)
            // For example, on a 1080-pixel-wide screen where dp2px(106) returns 318, the window is
            // 762 pixels wide.
            val maxWidth = DisplayUtil.getScreenWidth(requireContext()) - marginWidth
            layoutParams.width = maxWidth
            layoutParams.height = DimenUtil.dp2px(180)
            attributes = layoutParams
            setGravity(Gravity.CENTER)
            // The dim amount is raised to 0.8 only in night mode; otherwise the window keeps its
            // default dim.
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8F)
            }
        }
    }
}
