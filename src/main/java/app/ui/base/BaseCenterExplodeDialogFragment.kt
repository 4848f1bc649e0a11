/*
 * Builds a centered dialog whose content layout, supplied by a subclass, pops in from zero scale
 * inside a shared frame that also holds an ExplodeView. onViewReady inflates the content into
 * fl_content and starts the scale animation. showNow then sizes the window through configureWindow
 * and, 250 ms later, starts the ExplodeView with the screen dimensions. Tapping the ExplodeView
 * dismisses the dialog, and both dismiss paths do nothing unless the context is a live Activity.
 */
package app.ui.base

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.ui.detail.explode.ExplodeView
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseCenterExplodeDialogFragment : BaseDialogFragment() {
    abstract fun getContentLayoutId(): Int

    override fun getLayoutId(): Int {
        return com.pelroza.space.R.layout.dialog_base_center_explode
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        getContentLayoutId().let {
            // Inflated with no parent, so the layout params below are set by hand: full width,
            // wrapped height, centred in the frame.
            val view = layoutInflater.inflate(it, null)
            view.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
            requireView().findViewById<FrameLayout>(R.id.fl_content).addView(view)
            // Starting at zero scale keeps the content invisible until the animator's first frame.
            view.scaleX = 0f
            view.scaleY = 0f
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            // The scale follows the animation fraction over 300 ms; at fraction 0.5 the content is
            // drawn at half size on both axes.
            valueAnimator.addUpdateListener { update ->
                view.scaleX = update.animatedFraction
                view.scaleY = update.animatedFraction
            }
            valueAnimator.duration = 300
            valueAnimator.start()
        }
        requireView().findViewById<ExplodeView>(R.id.dialog_explode).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Called from showNow after super.showNow, so the dialog window exists. Width is the full
     * screen width and height comes from getDialogHeight, which is full height by default. The 0.8
     * dim is set only in night mode.
     */
    open fun configureWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.apply {
            // 设置外部背景透明
            setBackgroundDrawableResource(com.pelroza.space.R.drawable.bg_drawable_dialog_transparent)
            decorView.setPadding(
                0,
                0,
                0,
                0
            )
            val attributes = this.attributes
            attributes.width = DisplayUtil.getScreenWidth(requireContext())
            attributes.height = getDialogHeight()
            setAttributes(attributes)
            setGravity(Gravity.CENTER)
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f)
            }
        }
    }

    open fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    fun getCenterVerticalOffset(): Int {
        return 0
    }

    override fun dismiss() {
        // The dismissal goes through only for a still-alive Activity context; with any other
        // context, or a destroyed Activity, the call does nothing.
        if (context is Activity) {
            if (!(context as Activity).isDestroyed) {
                super.dismiss()
            }
        }
    }

    override fun dismissAllowingStateLoss() {
        if (context is Activity) {
            if (!(context as Activity).isDestroyed) {
                super.dismissAllowingStateLoss()
            }
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        // Any exception from showing, window setup or scheduling is printed and not rethrown.
        kotlin.runCatching {
            super.showNow(manager, tag)
            configureWindow()
            CoroutineScope(Dispatchers.Main).launch {
                delay(250)
                // This check keeps requireView from throwing when the dialog was dismissed or its
                // view destroyed during the 250 ms wait.
                if (isDetached || view == null) {
                    return@launch
                }
                requireView().findViewById<ExplodeView>(R.id.dialog_explode)
                    .setCenterVerticalOffset(getCenterVerticalOffset())
                // The height passed is the screen height minus the status bar height; the
                // remaining arguments are fixed values.
                requireView().findViewById<ExplodeView>(R.id.dialog_explode).show(
                    DisplayUtil.getScreenWidth(context),
                    DisplayUtil.getScreenHeight(context) - StatusBarCompat.getStatusBarHeight(
                        context
                    ),
                    200, 12, 20, DimenUtil.dpToPx(150)
                )
            }
        }.onFailure {
            it.printStackTrace()
        }
    }
}
