/*
 * Shows a centered dialog for a received timed message. The dialog shows a "written by" label
 * followed by the message's formatted creation date, and a tap on the letter background opens home
 * with the message's post id and then closes the dialog. The companion object keeps one shared
 * instance: `showInstance` hands out a fresh dialog unless the current one is still alive. Callers
 * should pass the bean through `assignTimingBean` before the view is ready, because `onViewReady`
 * reads `timingBean` only once.
 */
package app.share.space

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import app.ui.base.BaseCenterExplodeDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.TimingMessageBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers
import java.text.SimpleDateFormat
import java.util.Locale

class TimingReceiveDialog : BaseCenterExplodeDialogFragment() {
    var timingBean: TimingMessageBean? = null
    /**
     * Used only to format `createTime` into the label; the pattern is fixed to the Chinese locale.
     */
    var dateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)

    override fun getContentLayoutId(): Int = R.layout.dialog_timing_receive

    @SuppressLint("SetTextI18n")
    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.tv_time).text =
            "${getString(R.string.writen_by)}${timingBean?.createTime?.let { dateFormat.format(it) } ?: ""}"

        requireView().findViewById<ImageView>(ViewIds.iv_letter_bg).setOnSingleClickListener {
            // A tap after the fragment has lost its context does nothing and leaves the dialog
            // open.
            context?.let { context ->
                Routers.toHome(context, false, false, false, timingBean?.postId)
                dismissAllowingStateLoss()
            }
        }
    }

    fun assignTimingBean(messageBean: TimingMessageBean?) {
        this.timingBean = messageBean
    }

    companion object {
        @JvmStatic
        var instance: TimingReceiveDialog? = null

        fun showInstance(): TimingReceiveDialog? {
            if (instance == null) {
                instance = TimingReceiveDialog()
                return instance!!
            }
            // A dialog that is still alive is not replaced
            val inScopeStates =
                arrayOf(Lifecycle.State.CREATED, Lifecycle.State.RESUMED, Lifecycle.State.STARTED)
            // A newly built fragment is INITIALIZED, so an instance that was created but never
            // shown also falls through and is replaced.
            if (inScopeStates.contains(instance?.lifecycle?.currentState)) {
                return null
            }
            instance?.dismissAllowingStateLoss()
            instance = null
            // The recursion goes at most one level deep, because `instance` is now null and the
            // first branch returns.
            return showInstance()
        }
    }
}
