/*
 * Shows a countdown from now to a target millisecond time passed under IntentKeys.openTime. The
 * remaining time is written as years, days, hours and minutes into a single styled text view.
 * onViewReady dismisses when the argument is missing or zero; otherwise showCountdown splits the
 * difference through TimeUtils and builds the text with appendUnit. The window setup matches
 * PassedTimingDialog: screen width minus 106dp, 180dp high, centred, and dimmed more in night
 * mode.
 */
package app.timing.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.Appendable
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.done
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import app.api.IntentKeys
import app.ui.base.BaseBottomDialog
import com.valtemex.melody.utils.DimenUtil

class TimingNotifyDialog : BaseBottomDialog() {
    override fun getLayoutId(): Int = R.layout.dialog_timing_notify

    /**
     * Appends the number in blue at a 20dp size, then two spaces and the unit in default style.
     * For value 3 this gives "3", two spaces, and then the unit text.
     */
    private fun appendUnit(
            appendable: Appendable,
            value: Int,
            unit: String,
            context: Context
    ): Appendable {

        appendable.append(
                value.toString(),
                context.resources.getColor(R.color.blue_64beff),
                DimenUtil.dp2px(20),
        )

        appendable.append("  ")
        appendable.append(unit)
        return appendable
    }

    private fun showCountdown(millisSeconds: Long) {
        // For example, a target 90 minutes ahead gives a diff of 5,400,000 ms.
        val diff = millisSeconds - System.currentTimeMillis()
        // Returns before any view is touched if the fragment is detached.
        val ctx = context ?: return

        val year: Int = TimeUtils.getYearCount(diff)
        val day: Int = TimeUtils.getDayCountWithoutYear(diff)
        val hour: Int = TimeUtils.getHour(diff)
        var minute: Int = TimeUtils.getMinute(diff)
        // 至少显示一分钟
        if (year == 0 && day == 0 && hour == 0 && minute == 0) {
            minute = 1
        }

        val tvTime = requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_time)

        // Every piece is appended between beginAppend and done, and done is called last.
        val appendable = tvTime.beginAppend()

        // All four units are always written, zeros included, with two spaces between them.
        appendUnit(
                appendable = appendable,
                value = year,
                unit = ctx.getString(R.string.year),
                context = ctx
        )
        appendable.append("  ")
        appendUnit(
                appendable = appendable,
                value = day,
                unit = ctx.getString(R.string.day),
                context = ctx
        )
        appendable.append("  ")
        appendUnit(
                appendable = appendable,
                value = hour,
                unit = ctx.getString(R.string.hour),
                context = ctx
        )
        appendable.append("  ")
        appendUnit(
                appendable = appendable,
                value = minute,
                unit = ctx.getString(R.string.minute),
                context = ctx
        )
        appendable.done()
    }


    override fun onViewReady(savedInstanceState: Bundle?) {
        // A missing argument or missing key becomes 0, which dismisses the dialog before the
        // countdown is built.
        val millis = arguments?.getLong(IntentKeys.openTime, 0) ?: 0
        if(millis == 0L) {
            dismissAllowingStateLoss()
            return
        }
        showCountdown(millis)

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
            decorView.setPadding(0,0,0,0)
            val layoutParams = attributes
            val marginWidth = DimenUtil.dp2px(106)
            // For example, if dp2px(106) returns 318 on a 1080-pixel-wide screen, the window is
            // 762 pixels wide. Assigning attributes back is what applies the new size.
            val maxWidth = DisplayUtil.getScreenWidth(requireContext()) - marginWidth
            layoutParams.width = maxWidth
            layoutParams.height = DimenUtil.dp2px(180)
            attributes = layoutParams
            setGravity(Gravity.CENTER)
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8F)
            }
        }
    }
}
