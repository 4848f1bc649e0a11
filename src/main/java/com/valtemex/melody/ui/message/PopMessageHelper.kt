/*
 * Shows incoming notification messages as a popup that slides down over the activity on top of the
 * stack, unless that screen should not be interrupted. showTopMsgView checks the top activity and
 * its state, then either shows the item, drops it, or clears NotificationMessageHelper's queue.
 * showTopMessage builds a TopMessageWindow with 500 ms slide animations and shows it. For
 * BaseActivity2 hosts, an observer closes the window when the activity stops. stopObservers
 * remembers each observer so that observers of windows no longer showing are detached on the next
 * show.
 */
package com.valtemex.melody.ui.message

import android.content.Context
import android.util.Log
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.ui.base.BaseActivity2
import app.notification.NotificationMessageHelper
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.NotificationMessageBean
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.ui.dorsaren.DorsaRenActivity
import com.valtemex.melody.ui.home.notification.NotificationActivity
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.weiget.MainActivityScrollViewPager
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.TranslationConfig

object PopMessageHelper {

    private var currentWindow: TopMessageWindow? = null

    /**
     * Keyed by window. Each value pairs the lifecycle the observer was added to with that
     * observer, so it can later be removed from the same lifecycle.
     */
    private val stopObservers = mutableMapOf<TopMessageWindow, Pair<Lifecycle, LifecycleEventObserver>>()

    private fun removeStaleObservers() {
        // filterKeys returns a new map, so entries can be removed from stopObservers inside the
        // loop without changing the collection being iterated.
        val stale = stopObservers.filterKeys { !it.isShowing }
        stale.forEach { (w, o) ->
            o.first.removeObserver(o.second)
            stopObservers.remove(w)
        }
    }

    private var topMarginDp = 48

    /**
     * Deltas are fractions of the view's own size. For slide-in, fromYDelta -1.0 starts the window
     * one full window height above its final place and toYDelta 0.0 ends in place, slowing near
     * the end.
     */
    private fun createSlideAnimation(fromXDelta: Float, toXDelta: Float, fromYDelta: Float, toYDelta: Float): Animation {
        return TranslateAnimation(
            Animation.RELATIVE_TO_SELF,
            fromXDelta,
            Animation.RELATIVE_TO_SELF,
            toXDelta,
            Animation.RELATIVE_TO_SELF,
            fromYDelta,
            Animation.RELATIVE_TO_SELF,
            toYDelta,
        ).apply {
            duration = 500
            interpolator = DecelerateInterpolator()
        }
    }


    private fun showTopMessage(context: Context, item: NotificationMessageBean) {
        // Runs before the new window is created and detaches observers left by windows already
        // closed by their countdown or a tap.
        removeStaleObservers()
        val window = TopMessageWindow(context)
        window.message = item
        window.setBackgroundColor(0)
        currentWindow = window

        (AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP) as AnimationHelper.AnimationBuilder).toDismiss()
        AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_TOP).toShow()


        val slideInFromTop = createSlideAnimation(0f, 0f, -1.0f, 0.0f)
        val slideOutToTop = createSlideAnimation(0f, 0f, 0.0f, -1.0f)

        window.setBlurBackgroundEnable(false)
        window.setPopupGravity(topMarginDp)
        window.setShowAnimation(slideInFromTop)
        window.setDismissAnimation(slideOutToTop)
        window.showPopupWindow()


        // Only BaseActivity2 contexts get this observer. It calls dismiss() on the window when that
        // activity reaches ON_STOP.
        if (context is BaseActivity2) {

            val observer = object : LifecycleEventObserver {

                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_STOP) {
                        window.dismiss()
                        // The observer removes itself and its map entry, so the stopped lifecycle
                        // no longer holds on to the window.
                        source.lifecycle.removeObserver(this)
                        stopObservers.remove(window)
                    }
                }
            }
            context.lifecycle.addObserver(observer)
            stopObservers[window] = context.lifecycle to observer
        }
    }

    /**
     * Order of the checks: with no top activity, the showing state is cleared and the item is
     * dropped. NotificationActivity, or MainActivity on page index 1, clears everything queued.
     * DorsaRenActivity with topicCard e() or f() true only clears the showing state.
     */
    fun showTopMsgView(item: NotificationMessageBean) {
        // An exception while reading the top activity is treated the same as having no top
        // activity.
        val topActivity = kotlin.runCatching {
            ActivityStackManager.topActivity
        }.getOrNull() ?: run {
            NotificationMessageHelper.isShowingMessage = false
            return
        }

        if (topActivity is NotificationActivity) {
            NotificationMessageHelper.clearAll()
            return
        }

        if (topActivity is MainActivity) {
            val mCurrentIndex = topActivity.findViewById<MainActivityScrollViewPager>(ViewIds.vp_main)
                .currentItem
            // Only page index 1 of the main pager blocks the popup. Other pages fall through and
            // the message is shown.
            if (mCurrentIndex == 1) {

                NotificationMessageHelper.clearAll()
                return
            }
        }

        if (topActivity is DorsaRenActivity) {
            // A null fragment or topicCard makes the comparison false, so a missing object lets
            // the message through.
            var popContentState = topActivity.contentFragment?.topicCard?.isDismiss() == true
            if (popContentState) {

                Log.e("toto", "showTopMsgView: 当前的键盘是弹出的状态")
                NotificationMessageHelper.isShowingMessage = false
                return
            }
            popContentState = topActivity.contentFragment?.topicCard?.isShow() == true
            if (popContentState) {

                Log.e("toto", "showTopMsgView: 当前的键盘是弹出的状态")
                NotificationMessageHelper.isShowingMessage = false
                return
            }

        }
        showTopMessage(topActivity, item)
    }
}
