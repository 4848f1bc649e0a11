/*
 * Shows a user's relationship code (0 to 6) as a selectable text button and sends follow,
 * unfollow, block and unblock requests through a UserProfileViewModel. A click is routed by the
 * current status. The target status is first stored in pendingStatus, then a request is sent;
 * unfollow and block first pass through a ConfirmDialog when a fragment manager is available. Only
 * a successful result from one of the four observed streams makes commitStatus copy pendingStatus
 * into status, whose setter notifies every StatusListener and redraws. bind must run before
 * clicks, so that the owner and view model exist for observing and requesting.
 */
package com.valtemex.melody.ui.user.follow

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import app.follow.state.FollowListener
import app.follow.state.FollowRegistry
import app.follow.state.StatusListener
import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseActivity2
import app.ui.dialog2.ConfirmDialog
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import androidx.appcompat.widget.AppCompatTextView

/**
 * Only the two-argument constructor exists, so instances come from layout inflation or an explicit
 * AttributeSet.
 */
class FollowButton(
    context: Context,
    attributeSet: AttributeSet
) : AppCompatTextView(context, attributeSet) {

    companion object {
        @JvmStatic
        private fun onSingleClick(button: FollowButton) {
            button.dispatchClick()
        }

        @JvmStatic
        private fun handleFollowResult(button: FollowButton, wrapResult: WrapResult<*>) {
            // A result counts as success only when isSuccess is true and result is non-null, and
            // then the stored pendingStatus is committed. Otherwise status and pendingStatus stay
            // as they were, and a toast shows the exception message, falling back to the net_error
            // string when there is no exception or no message.
            if (wrapResult.isSuccess && wrapResult.result != null) {
                button.commitStatus()
                return
            }
            val msg = wrapResult.exception?.message ?: button.context.getString(R.string.net_error)
            Toast.makeText(button.context, msg, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        private fun handleUnfollowResult(button: FollowButton, wrapResult: WrapResult<*>) {
            // Same rule as the follow result: a success commits whatever pendingStatus holds,
            // which the click or dialog path set before the request.
            if (wrapResult.isSuccess && wrapResult.result != null) {
                button.commitStatus()
                return
            }
            val msg = wrapResult.exception?.message ?: button.context.getString(R.string.net_error)
            Toast.makeText(button.context, msg, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        private fun handleBlockResult(button: FollowButton, wrapResult: WrapResult<*>) {
            // Same rule again, so a block success applies the status chosen by blockedStatusFor.
            if (wrapResult.isSuccess && wrapResult.result != null) {
                button.commitStatus()
                return
            }
            val msg = wrapResult.exception?.message ?: button.context.getString(R.string.net_error)
            Toast.makeText(button.context, msg, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        private fun handleUnblockResult(button: FollowButton, wrapResult: WrapResult<*>) {
            // Same rule, committing the status chosen by resetFollowState or dispatchClick before
            // the unblock request.
            if (wrapResult.isSuccess && wrapResult.result != null) {
                button.commitStatus()
                return
            }
            val msg = wrapResult.exception?.message ?: button.context.getString(R.string.net_error)
            Toast.makeText(button.context, msg, Toast.LENGTH_SHORT).show()
        }

        fun isBlockedStatus(status: Int?): Boolean {
            // Codes 5 and 6 are the two blocked states; null yields false.
            return status?.equals(5) == true
                    || status?.equals(6) == true
        }

        // 拉黑后的状态：对方关注了我时为 6，否则为 5
        fun blockedStatusFor(status: Int): Int {
            // Example: blocking from 4 gives 6 and from 2 gives 5, which lets unblockedStatusFor
            // restore 3 later.
            return when (status) {
                3, 4 -> 6
                else -> 5
            }

        }

        // 点击按钮（关注、取消关注、解除拉黑）后的状态
        fun unfollowedStatusFor(status: Int): Int {
            // Maps a status to the one its action leads to: 1 → 2 and 3 → 4 for follow, 2 → 1 and
            // 4 → 3 for unfollow, 6 → 3 and 5 → 1 for unblock; 0 maps to 2 like 1.
            return when (status) {
                0, 1 -> 2
                3 -> 4
                4, 6 -> 3
                else -> 1
            }
        }

        // 解除拉黑后的状态
        fun unblockedStatusFor(status: Int): Int {
            // Example: 6 becomes 3, so the other user's follow survives unblocking; 5 or any other
            // code becomes 1.
            return if (status == 6) 3 else 1
        }
    }

    /**
     * Lifecycle used for observing results; set by bind and cleared on detach.
     */
    var owner: LifecycleOwner? = null

    /**
     * Sent with every request; stays 0 until bind.
     */
    var userId: Long = 0

    /**
     * Used only in dialog titles and may be null.
     */
    var userName: String? = null

    /**
     * 上下文不是 BaseActivity2 时用于显示确认弹窗
     */
    var fbFragmentManager: FragmentManager? = null

    /**
     * Null before bind and after detach, and then every request call is skipped by the safe calls.
     */
    var mProfileViewModel: UserProfileViewModel? = null

    /**
     * Reported to callback.onStatusUpdate on commit: 1 after follow, 0 after unblock, and -1 once
     * the unfollow or block path starts, even if the dialog is then cancelled.
     */
    var fansCount = 0

    /**
     * Listeners told of each status assignment; cleared on detach.
     */
    var stateCallback = arrayListOf<StatusListener>()

    var callback: FollowListener? = null

    /**
     * Target status held until a request succeeds; a failure leaves it in place, so a later
     * success on any of the four results commits it.
     */
    var pendingStatus = 1
    /**
     * The initial 1 is stored without running the setter, so no text or selection is applied until
     * status is first assigned.
     */
    var status: Int = 1
        set(value) {
            field = value
            // Listeners run before the view updates and on every assignment, even when the value
            // is unchanged.
            stateCallback.forEach { it.onStatusChanged(field) }
            // Codes outside 0 to 6 leave text and selection as they were.
            when (field) {
                // 未关注
                0, 1 -> {
                    this.setText(R.string.button_follow)
                    this.isSelected = false
                }
                // 已关注
                2 -> {
                    this.setText(R.string.button_unfollow)
                    this.isSelected = true
                }
                // 被关注
                3 -> {
                    this.setText(R.string.button_follow_back)
                    this.isSelected = false
                }
                // 互相关注
                4 -> {
                    this.setText(R.string.button_followed_each_other)
                    this.isSelected = true
                }
                // 已拉黑
                5, 6 -> {
                    this.setText(R.string.unblock)
                    this.isSelected = true
                }
            }
        }

    init {
        // Every click reaches dispatchClick through the companion's onSingleClick.
        setOnSingleClickListener { FollowButton.onSingleClick(this) }
    }

    /**
     * 监听关注、取消关注、拉黑、解除拉黑的请求结果
     */
    private fun bindViewModelObservers() {
        // Without an owner nothing is observed; bind stores the owner first, so this normally
        // continues and each stream gets its own companion handler.
        val followOwner: LifecycleOwner = this.owner ?: return
        this.mProfileViewModel?.getFollowResult()?.observe(followOwner) { wrapResult: WrapResult<*> ->
            FollowButton.handleFollowResult(this, wrapResult)
        }
        val unfollowOwner: LifecycleOwner = this.owner ?: return
        this.mProfileViewModel?.getUnfollowResult()?.observe(unfollowOwner) { wrapResult: WrapResult<*> ->
            FollowButton.handleUnfollowResult(this, wrapResult)
        }
        val blockOwner: LifecycleOwner = this.owner ?: return
        this.mProfileViewModel?.getBlockResult()?.observe(blockOwner) { wrapResult: WrapResult<*> ->
            FollowButton.handleBlockResult(this, wrapResult)
        }
        val unblockOwner: LifecycleOwner = this.owner ?: return
        this.mProfileViewModel?.getUnblockResult()?.observe(unblockOwner) { wrapResult: WrapResult<*> ->
            FollowButton.handleUnblockResult(this, wrapResult)
        }
    }

    private fun showBlockDialog() {
        this.fansCount = -1
        val currentContext = this.context
        // The dialog host is chosen in order: a BaseActivity2 context's supportFragmentManager,
        // then fbFragmentManager; with neither, the block is sent without confirmation.
        if (currentContext != null && currentContext is BaseActivity2) {
            val dialog = ConfirmDialog().apply {
                this.title = StringManifest.toXmlString(R.string.black_person_name, this@FollowButton.userName)
                this.topicName = StringManifest.toXmlString(R.string.black_this_person)
                this.onResult = {
                    if (it) {
                        // pendingStatus is computed at confirmation from the status at that
                        // moment; for example, 4 gives 6.
                        pendingStatus = blockedStatusFor(this@FollowButton.status)
                        mProfileViewModel?.requestBlock(userId)
                        callback?.onUnfollowClick()
                    }
                }
            }
            // showNow adds the dialog at once, with an empty tag.
            dialog.showNow(currentContext.supportFragmentManager, "")
        }else if(fbFragmentManager != null){
            val dialog = ConfirmDialog().apply {
                this.title = StringManifest.toXmlString(R.string.black_person_name, this@FollowButton.userName)
                this.topicName = StringManifest.toXmlString(R.string.black_this_person)
                this.onResult = {
                    if (it) {
                        pendingStatus = blockedStatusFor(this@FollowButton.status)
                        mProfileViewModel?.requestBlock(userId)
                        callback?.onUnfollowClick()
                    }
                }
            }
            val fragmentManager = fbFragmentManager ?: return
            dialog.showNow(fragmentManager, "")
        }else {
            // No host is available, so the status is chosen and the request is sent immediately.
            pendingStatus = blockedStatusFor(this.status)
            mProfileViewModel?.requestBlock(userId)
            callback?.onUnfollowClick()
        }
    }

    private fun showUnfollowDialog() {
        this.fansCount = -1
        val currentContext = this.context
        // Unfollow is reached only from status 2 or 4, so confirming yields 1 or 3 respectively.
        if (currentContext != null && currentContext is BaseActivity2) {
            val dialog = ConfirmDialog().apply {
                this.title = StringManifest.toXmlString(R.string.unfollowed_man, this@FollowButton.userName ?: "")
                this.topicName = StringManifest.toXmlString(R.string.unfollow_this_person)
                this.onResult = {
                    if (it) {
                        pendingStatus = unfollowedStatusFor(this@FollowButton.status)
                        mProfileViewModel?.requestUnfollow(userId)
                        callback?.onFollowClick()
                    }
                }
            }
            dialog.showNow(currentContext.supportFragmentManager, "")
        }else if(fbFragmentManager != null){
            val dialog = ConfirmDialog().apply {
                this.title = StringManifest.toXmlString(R.string.unfollowed_man,this@FollowButton.userName)
                this.topicName = StringManifest.toXmlString(R.string.unfollow_this_person)
                this.onResult = {
                    if (it) {
                        pendingStatus = unfollowedStatusFor(this@FollowButton.status)
                        mProfileViewModel?.requestUnfollow(userId)
                        callback?.onFollowClick()
                    }
                }
            }
            val fragmentManager = fbFragmentManager ?: return
            dialog.showNow(fragmentManager, "")
        } else {
            // No host is available, so unfollow runs without asking.
            pendingStatus = unfollowedStatusFor(this.status)
            mProfileViewModel?.requestUnfollow(userId)
            callback?.onFollowClick()
        }
    }

    private fun follow() {
        // pendingStatus was already set by dispatchClick (1 → 2, 3 → 4); this records the count,
        // requests the follow and signals the listener.
        this.fansCount = 1
        this.mProfileViewModel?.requestFollow(userId)
        callback?.onLoadFailed()
    }

    private fun cancelFollow() {
        // Used both by a click on a blocked status and by resetFollowState; it sends the unblock
        // request, so callers must set pendingStatus first.
        this.fansCount = 0
        this.mProfileViewModel?.requestUnblock(userId)
        callback?.onLoadStart()
    }

    private fun dispatchClick() {
        // For 2 and 4, pendingStatus is set only when the dialog is confirmed, so a cancelled
        // dialog leaves it untouched.
        if (status != 2 && status != 4)
            pendingStatus = unfollowedStatusFor(status)
        // Codes outside 0 to 6 do nothing beyond the pending update.
        when (status) {
            0, 1, 3 -> follow()
            2, 4 -> showUnfollowDialog()
            5, 6 -> cancelFollow()
        }
    }

    fun removeStateCallback(callback: StatusListener) {
        stateCallback.remove(
            callback
        )
    }

    fun commitStatus() {
        // Assigning through the setter notifies listeners and redraws before fansCount is
        // reported.
        this.status = pendingStatus
        this.callback?.onStatusUpdate(fansCount)
    }

    fun addStateCallback(callback: StatusListener) {
        stateCallback.add(
            callback
        )
    }

    fun bind(owner: LifecycleOwner, userId: Long, profileViewModel: UserProfileViewModel) {
        this.owner = owner
        this.userId = userId
        this.mProfileViewModel = profileViewModel
        // Observers are attached only after the owner and view model are stored, since they need
        // both.
        this.bindViewModelObservers()
        FollowRegistry.registerButton(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detach the view model is null, so clicks send no request until bind runs again;
        // callback is kept.
        this.owner = null
        this.fbFragmentManager = null
        this.stateCallback.clear()
        this.mProfileViewModel = null
    }

    fun block() {
        // Public entry for blocking, using the same confirmation path as the button.
        this.showBlockDialog()
    }

    /**
     * 移除黑名单
     */
    fun resetFollowState() {
        // Example: status 6 sets pendingStatus 3 before the unblock request; 5 sets 1.
        pendingStatus = unblockedStatusFor(status)
        this.cancelFollow()
    }

    fun isBlocked(): Boolean {
        // True only for codes 5 and 6.
        return isBlockedStatus(status)
    }
}
