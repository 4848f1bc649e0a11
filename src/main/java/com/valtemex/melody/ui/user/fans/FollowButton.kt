/*
 * A text button that shows an integer follow status for one user and steps through it. A click
 * works out the next status into pendingStatus and reports to the callback, but leaves the display
 * unchanged. The shown status and text change only when applyPendingStatus runs, which also passes
 * fansCount to onChoose. markFollowing and markUnfollowing set pendingStatus from the current
 * status in the same way, so every path waits on applyPendingStatus.
 */
package com.valtemex.melody.ui.user.fans

import android.content.Context
import android.util.AttributeSet
import app.fans.FollowActionCallback
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import androidx.appcompat.widget.AppCompatTextView

class FollowButton : AppCompatTextView {
    companion object {

        // 5 and 6 are the blocked states
        fun isBlockedState(fansStatus: Int?): Boolean {
            return fansStatus != null && fansStatus == 5 ||
                    fansStatus != null && fansStatus == 6
        }

        /**
         * Current status 3 or 4 maps to 6, and any other status maps to 5; for example, 2 gives 5.
         */
        fun unblockStatusFor(fansStatus: Int): Int {
            return if (fansStatus == 3 ||
                fansStatus == 4
            ) {
                6
            } else {
                5
            }
        }

        // Status the button takes after a click
        fun nextFollowStatus(fansStatus: Int): Int {
            // For example, 3 gives 4 and 4 gives 3, while 2 and 5 fall through to the else branch
            // and give 1.
            return when (fansStatus) {
                0, 1 -> 2
                3 -> 4
                4, 6 -> 3
                else -> 1
            }
        }

        fun pendingStatusFor(fansStatus: Int): Int {
            return if (fansStatus == 6) {
                3
            } else {
                1
            }
        }
    }


    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setOnSingleClickListener { dispatchStatusAction() }
    }


    var userId: Long = 0
    var pendingStatus: Int = 1
    // Button text and selection for each status
    var status: Int = 1
        set(value) {
            field = value
            when (value) {
                2 ->{setText(R.string.button_unfollow); setSelected(true) }
                4 -> {setSelected(true); setText(R.string.button_followed_each_other) }
                0, 1 -> {setSelected(false); setText(R.string.button_follow)}
                3 -> {setSelected(false); setText(R.string.button_follow_back) }
                5, 6 -> {setSelected(true); setText(R.string.unblock) }
            }

        }
    var fansCount: Int = 0
    var callback: FollowActionCallback? = null



    /**
     * fansCount holds the change in count that onChoose later receives: -1 here and in
     * notifyReset, 1 in notifyFollow, and 0 in notifyPending.
     */
    private fun notifyNone() {
        fansCount = -1
        callback?.onCancel()
    }

    private fun notifyFollow() {
        fansCount = 1
        callback?.onRemove()
    }

    private fun notifyPending() {
        fansCount = 0
        callback?.onUnfollow()
    }

    private fun notifyReset() {
        fansCount = -1
        callback?.onFollow()
    }

    private fun dispatchStatusAction() {
        val fansStatus = this.status
        pendingStatus = nextFollowStatus(fansStatus)

        // A status outside 0 to 6 still sets pendingStatus to 1, but no branch runs, so the
        // callback hears nothing.
        when (fansStatus) {
            0, 1, 3 -> {
                notifyFollow()
            }
            5, 6 -> {
                notifyPending()
            }
            2, 4 -> {
                notifyReset()
            }
        }
    }

    fun markUnfollowing() {
        pendingStatus = unblockStatusFor(this.status)
        notifyNone()
    }

    fun markFollowing() {
        pendingStatus = pendingStatusFor(this.status)
        notifyPending()
    }

    fun isBlocked(): Boolean {
        return isBlockedState(status)
    }

    /**
     * Until this runs, status and the button text keep the value they had before the click.
     */
    fun applyPendingStatus() {
        status = pendingStatus
        callback?.onChoose(fansCount)
    }
}
