/*
 * Card view that invites the user to follow an owner or subscribe to a column. It fades and slides
 * up into place, then removes itself after a countdown or a tap on the close icon. Callers first
 * fill it with showFollow or showColumnSubscribe, which bind the texts, image and button listener
 * and start a ten-second countdown. They then attach it with show. dismiss, reached from the
 * countdown or the close icon, cancels the countdown, plays the reverse animation and detaches the
 * view from the parent that show stored.
 */
package app.ui.effect.span

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.Owner
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FollowDialog : FrameLayout {

    /**
     * Pending auto-dismiss coroutine. startCountDown cancels and replaces it, and dismiss clears
     * it, so at most one countdown per dialog is live.
     */
    private var countDownJob: Job? = null

    /**
     * Parent given to show. Once the exit animation ends, dismiss removes the view from it; if
     * show was never called, the animation still plays but nothing is removed.
     */
    private var parentLayout: FrameLayout? = null

    constructor(context: Context) : super(context) {
        // Every constructor inflates the same layout into this frame, so the ids used by the show
        // methods resolve right after construction.
        addView(inflate(context, R.layout.layout_follow_dialog, null))
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        addView(inflate(context, R.layout.layout_follow_dialog, null))
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        addView(inflate(context, R.layout.layout_follow_dialog, null))
    }

    private fun startCountDown() {
        // closes the dialog on its own after ten seconds
        countDownJob?.cancel()
        // Ten one-second delays make the ten-second timeout. The coroutine is not on the main
        // thread, so dismiss, which touches views, is posted to Dispatchers.Main.
        countDownJob = GlobalScope.launch {
            repeat(10) {
                delay(1000)
            }
            GlobalScope.launch(Dispatchers.Main) {
                dismiss()
            }
        }
    }

    fun showFollow(owner: Owner, callback: () -> Unit) {
        findViewById<TextView>(ViewIds.tv_name).setText(owner.nickname)
        findViewById<TextView>(ViewIds.tv_desc)
            .setText(context.getString(R.string.user_follow_desc))
        findViewById<ImageView>(ViewIds.iv_avatar).loadAvatar(
            owner.avatar
        )
        findViewById<TextView>(ViewIds.tv_btn).setText(context.getString(R.string.follow))
        findViewById<TextView>(ViewIds.tv_btn)
            .setOnSingleClickListenerWithAnim(FollowClickListener(callback, this))
        // The countdown starts here, not in show, so any gap before show is called counts toward
        // the ten seconds.
        startCountDown()
    }

    fun showColumnSubscribe(
        column: String,
        bg: String,
        callback: () -> Unit
    ) {
        findViewById<TextView>(ViewIds.tv_name).setText(column)
        findViewById<TextView>(ViewIds.tv_desc)
            .setText(context.getString(R.string.column_subscribe_desc))
        findViewById<ImageView>(ViewIds.iv_avatar).loadAvatar(
            bg
        )
        findViewById<TextView>(ViewIds.tv_btn).setText(context.getString(R.string.subscribe))
        findViewById<TextView>(ViewIds.tv_btn)
            .setOnSingleClickListenerWithAnim(SubscribeClickListener(callback, this))
        startCountDown()
    }
    /**
     * Enter animation, with cv running from 0 to 1. At cv 0.25, alpha is 0.25 and the view sits
     * 75% of its height below its resting place; at 1 it is fully opaque with translationY 0.
     */
    private fun onEnterAnimationUpdate(animation: ValueAnimator) {
        val cv = animation.animatedValue as Float
        alpha = cv
        translationY = (1 - cv) * height
    }
    /**
     * Exit animation, the mirror of the enter one: cv 0.25 gives alpha 0.75 and shifts the view a
     * quarter of its height down.
     */
    private fun onExitAnimationUpdate(animation: ValueAnimator) {
        val cv = animation.animatedValue as Float
        alpha = 1 - cv
        translationY = cv * height
    }

    fun show(
        viewGroup: FrameLayout
    ) {
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        parentLayout = viewGroup
        // The same edge dimension is used for the bottom, left and right margins; getDimension
        // returns pixels as a float, and toInt truncates it.
        layoutParams.bottomMargin =
            context.resources.getDimension(R.dimen.home_padding_edge_28)
                .toInt()
        layoutParams.leftMargin =
            context.resources.getDimension(R.dimen.home_padding_edge_28)
                .toInt()
        layoutParams.rightMargin =
            context.resources.getDimension(R.dimen.home_padding_edge_28)
                .toInt()
        viewGroup.addView(this, layoutParams)
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                onEnterAnimationUpdate(it)
            }
            start()
        }
        findViewById<ImageView>(ViewIds.iv_close).setOnClickListener {
            dismiss()
        }
    }

    fun dismiss() {
        // Cancelling first stops a pending countdown from calling dismiss a second time after a
        // manual close.
        countDownJob?.cancel()
        countDownJob = null
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                onExitAnimationUpdate(it)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // Removal waits for the end of the exit animation so the fade-out stays
                    // visible.
                    parentLayout?.removeView(this@FollowDialog)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }

            })
            start()
        }
    }
}
