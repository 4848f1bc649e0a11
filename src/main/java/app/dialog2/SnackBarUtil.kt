/*
 * Shows one banner at a time at the top of the top activity's base_root FrameLayout, sliding it
 * down into view and back up out of it. Requests are pushed onto snackStack and popped straight
 * away, so the newest request replaces any banner on screen. showNow attaches the view, slides it
 * in and starts a coroutine that waits snack.time, then on the main thread slides it out, removes
 * it and pops the next snack if one is waiting. currentView, currentJob and snackStack are shared
 * by every path, and a null currentView means no banner is attached.
 */
package app.dialog2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.BaseActivity2
import com.valtemex.melody.R
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.manager.ActivityStackManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Stack

/**
 * currentView keeps a View inside a process-wide object, which lint reports as a static field
 * leak; this silences that warning.
 */
@SuppressLint("StaticFieldLeak")
object SnackBarUtil {

    /**
     * show and enqueueSnack check this to choose between showing directly and replacing the banner
     * already on screen.
     */
    private var currentView: View? = null
    /**
     * This is the timer that will dismiss the current banner; cancelling it while it waits stops
     * that banner's timed slide-out.
     */
    private var currentJob: Job? = null
    /**
     * Last in, first out: the most recently pushed snack is shown next.
     */
    private val snackStack = Stack<Snack>()
    /**
     * This is set back to false when a dismissal finds the stack empty or a slide-out animation is
     * cancelled.
     */
    private var animating = false

    /**
     * confirmText, cancelText and the two actions are declared in the body, so equals, hashCode
     * and copy ignore them.
     */
    data class Snack(
        val text: String,
        val snackType: DialogStyle,
        val time: Long,
        val negative: Boolean = false
    ) {
        var confirmText: String = ""
        var cancelText: String = ""
        var confirmAction: () -> Unit = {}
        var cancelAction: () -> Unit = {}
    }


    /**
     * Measuring with UNSPECIFIED gives a height even before layout; a 120px banner moves from 0 to
     * -120, just above its own top. A null view returns without running action.
     */
    private fun animateSlideOut(view: View?, action: () -> Unit) {
        if (view == null) return
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val animator = ObjectAnimator.ofFloat(view, "translationY", 0f, (-view.measuredHeight).toFloat())
        animator.duration = 300
        animator.interpolator = AccelerateDecelerateInterpolator()

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                action()
            }

            override fun onAnimationCancel(animation: Animator) {
                this@SnackBarUtil.animating = false
            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.start()
    }

    /**
     * This is the reverse of animateSlideOut: from minus the measured height back to 0 over 300
     * ms.
     */
    private fun animateSlideIn(view: View) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val animator =
            ObjectAnimator.ofFloat(view, "translationY", (-view.measuredHeight).toFloat(), 0f)
        animator.duration = 300 // Animation duration in milliseconds
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
    }

    fun show(snackType: DialogStyle = DialogStyle.TEXT, text: String, negative: Boolean, time: Long = 2000) {
        snackStack.push(Snack(text = text, snackType = snackType, time = time, negative = negative))
        if (currentView == null) {
            // Any exception thrown while building or attaching the view is swallowed, and the
            // popped snack is dropped.
            runCatching {
                showNow(snackStack.pop())
            }
        } else {
            currentJob?.cancel()
            val activity = ActivityStackManager.activityStack?.peek() as? BaseActivity2
            // The old banner is removed at once with no slide-out, and currentView still points to
            // it until showNow reassigns it.
            activity?.findViewById<FrameLayout>(R.id.base_root)?.removeView(currentView)
            runCatching {
                showNow(snackStack.pop())
            }
        }
    }

    private fun showNow(snack: Snack) {
        // If the top activity is not a BaseActivity2, nothing is shown and the already popped
        // snack is lost.
        val activity = ActivityStackManager.activityStack?.peek() as? BaseActivity2 ?: return
        // DialogStyle.TEXT gets the text-only layout; every other style gets the layout with
        // confirm and cancel buttons.
        val snackView = if (snack.snackType == DialogStyle.TEXT) {
            createTextSnackView(snack.text, snack.negative, activity)
        } else {
            createSnackView(snack, activity)
        }

        currentView = snackView

        activity.findViewById<FrameLayout>(R.id.base_root).addView(snackView)
        animateSlideIn(snackView)

        val dismissAction = {
            animateSlideOut(snackView) {
                activity.findViewById<FrameLayout>(R.id.base_root).removeView(snackView)
                currentView = null
                // When another snack is waiting, it is chained here, so queued banners appear one
                // after another.
                if (snackStack.isEmpty()) {
                    animating = false
                } else {
                    showNow(snackStack.pop())
                }
            }
        }

        // With the default time of 2000, the slide-out starts about 2 s after showing and ends 300
        // ms later. The view work is sent to Dispatchers.Main because views must be changed on the
        // UI thread.
        currentJob = GlobalScope.launch {
            delay(snack.time)
            GlobalScope.launch(Dispatchers.Main) {
                dismissAction()
                currentJob = null
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun createSnackView(snack: Snack, activity: BaseActivity2): View {
        val statusBarHeight = StatusBarCompat.getStatusBarHeight(activity)
        // The view is inflated with no parent, so its FrameLayout params are set by hand further
        // down.
        val snackView = LayoutInflater.from(activity).inflate(com.pelroza.space.R.layout.layout_snack_btn, null)

        // Adding the status bar height to the top padding keeps the content below the status bar
        // while the background reaches under it.
        snackView.setPadding(
            snackView.paddingLeft,
            snackView.paddingTop + statusBarHeight,
            snackView.paddingRight,
            snackView.paddingBottom
        )

        if (snack.negative) {
            snackView.findViewById<ImageView>(R.id.iv_alert).visibility = View.VISIBLE
        }

        snackView.findViewById<TextView>(R.id.tv_snack).text = snack.text
        snackView.findViewById<TextView>(R.id.tv_confirm).text = snack.confirmText
        snackView.findViewById<TextView>(R.id.tv_cancel).text = snack.cancelText

        // The job is cancelled so the timer does not slide the banner out a second time; the
        // teardown then matches the timed dismissal.
        snackView.findViewById<TextView>(R.id.tv_confirm).setOnSingleClickListener {
            snack.confirmAction()
            currentJob?.cancel()
            animateSlideOut(snackView) {
                // This removes a Runnable stored in the view's tag, if there is one.
                snackView.removeCallbacks(snackView.tag as? Runnable)
                activity.findViewById<FrameLayout>(R.id.base_root).removeView(snackView)
                currentView = null
                if (snackStack.isEmpty()) {
                    animating = false
                } else {
                    showNow(snackStack.pop())
                }
            }
        }

        snackView.findViewById<TextView>(R.id.tv_cancel).setOnSingleClickListener {
            snack.cancelAction()
            currentJob?.cancel()
            animateSlideOut(snackView) {
                snackView.removeCallbacks(snackView.tag as? Runnable)
                activity.findViewById<FrameLayout>(R.id.base_root).removeView(snackView)
                currentView = null
                if (snackStack.isEmpty()) {
                    animating = false
                } else {
                    showNow(snackStack.pop())
                }
            }
        }

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // This pins the banner to the top edge of base_root.
        layoutParams.gravity = Gravity.TOP
        snackView.layoutParams = layoutParams

        return snackView
    }

    @SuppressLint("InflateParams")
    fun createTextSnackView(text: String, showIcon: Boolean, activity: Context): View {
        val statusBarHeight = StatusBarCompat.getStatusBarHeight(activity)
        val snackView = LayoutInflater.from(activity).inflate(com.pelroza.space.R.layout.layout_snack_text, null)

        snackView.setPadding(
            snackView.paddingLeft,
            snackView.paddingTop + statusBarHeight,
            snackView.paddingRight,
            snackView.paddingBottom
        )

        if (showIcon) {
            // The alert icon is shown only for negative messages.
            snackView.findViewById<LinearLayout>(R.id.root).findViewById<ImageView>(R.id.iv_alert).visibility = View.VISIBLE
        }

        snackView.findViewById<TextView>(R.id.tv_snack).text = text

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.TOP
        snackView.layoutParams = layoutParams

        return snackView
    }

    /**
     * Unlike show, this slides the old banner out with an animation and only then shows the next
     * snack.
     */
    fun enqueueSnack(snack: Snack) {
        snackStack.push(snack)
        if (currentView == null) {
            showNow(snackStack.pop())
        } else {
            currentJob?.cancel()
            val oldView = currentView!!
            animateSlideOut(oldView) {
                (oldView.parent as? FrameLayout)?.removeView(oldView)
                // The identity check leaves currentView alone if a newer banner was set while the
                // old one was animating.
                if (currentView === oldView) currentView = null
                if (snackStack.isNotEmpty()) {
                    showNow(snackStack.pop())
                }
            }
        }
    }

}
