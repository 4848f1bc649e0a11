/*
 * Bottom sheet for acting on another user. It loads that user's profile, then the relationship
 * between the two users, and only then wires the report rows, the one-tap block row and four
 * per-space block switches. Control runs from onViewReady to initClickListeners (profile request),
 * then to the profile observer (fills the name and requests the relationship), then to the
 * relationship observer, bindRelationShip and setupBlockCheckBoxes. targetSpaceId and myUserId
 * must therefore be set before the sheet is shown. Each switch sends a typed block or unblock
 * request and immediately mutates the shared RelationShipInfo and its checkbox, while KVPrefs
 * flags record which first-use prompts were already shown.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.pelroza.space.R as SpaceR
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.BlockBody
import com.valtemex.melody.api.restapi.model.RelationShipInfo
import com.valtemex.melody.ui.user.widget.SmoothClickCheckBox
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import app.profile.viewmodel.UserProfileViewModel
import app.user.privacy.PrivacyViewModel
import app.ui.base.BaseBottomDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Callers configure it through the public vars before showing. reportAllVisible set to false hides
 * the whole report group, and blackStatusChanged decides whether block and unblock results
 * broadcast ON_REFRESH_BLACK_STATUS.
 */
class ReportDialog2 : BaseBottomDialog() {

    /**
     * Issues the profile, block and unblock requests; its profile, block and unblock results are
     * observed in onViewReady.
     */
    private var blockViewModel: UserProfileViewModel? = null

    /**
     * Supplies the relationship between the current user and targetSpaceId, whose arrival triggers
     * bindRelationShip.
     */
    private var reportViewModel: PrivacyViewModel? = null

    /**
     * Id of the user acted on; 0 means unset, and initClickListeners then dismisses the sheet
     * without loading anything.
     */
    var targetSpaceId = 0L

    /**
     * Passed as the reporter to the report screen and used to load the space detail that decides
     * whether the report-space row shows.
     */
    var myUserId = 0L


    /**
     * Set by the profile observer; its spaceId is the report-space target and the refresh event
     * payload, with 0 posted when it is null.
     */
    var userInfo: UserInfo? = null

    // 为true时，屏蔽/解除屏蔽成功后通知刷新拉黑状态
    var blackStatusChanged = false

    /**
     * Last relationship received; the listeners mutate the same object that was passed to
     * bindRelationShip.
     */
    private var relationShipInfo: RelationShipInfo? = null

    // 默认就是允许举报
    var reportAllVisible = true

    /** 设置四个屏蔽开关的点击逻辑 */
    private fun setupBlockCheckBoxes(info: RelationShipInfo) {
        // ① 屏蔽对方 Zone（一次性确认提示）
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_it).setOnClickListener {
            // While this flag is false, the toggle waits for the user's answer in
            // CenterConfirmDialog instead of acting at once.
            val hasShownRefuseSeeHisDialog = KVPrefs.getBoolean("KEY_REFUSE_SEE_HIS_SZONE",false)
            if (!hasShownRefuseSeeHisDialog){
                // Confirming toggles hisSpaceHidden with type 4 and cancelling changes nothing. In
                // both cases the callback's dismissAllowingStateLoss resolves on the confirm
                // dialog, which is the innermost receiver.
                CenterConfirmDialog().apply{
                    title = StringManifest.toXmlString(SpaceR.string.refuse_you_to_see_his_space)
                    subTitle = StringManifest.toXmlString(SpaceR.string.refuse_you_to_see_his_space_and_search_him)
                    subTitleVisible = true
                    resultCallback = {
                        if (it) {
                            if (info.hisSpaceHidden) {
                                blockViewModel?.requestUnblock(targetSpaceId, 4)
                                info.hisSpaceHidden = false
                                showSuccessToast()
                                // this@ReportDialog2 is needed because inside apply the implicit
                                // receiver is the confirm dialog, whose requireView would return
                                // its own layout.
                                this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_it).setStateChecked(false)
                            } else {
                                blockViewModel?.requestBlock(targetSpaceId, 4)
                                info.hisSpaceHidden = true
                                showSuccessToast()
                                this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_it).setStateChecked(true)
                            }
                        }
                        dismissAllowingStateLoss()
                    }
                }.showNow(childFragmentManager,"")
                // Set right after showNow, so the prompt never appears again even if this first
                // one was cancelled.
                KVPrefs.putBoolean("KEY_REFUSE_SEE_HIS_SZONE",true)
            }else{
                // Later clicks toggle without asking: unblock if hidden, block otherwise. The flag
                // and checkbox change before the request's result is known.
                if (info.hisSpaceHidden) {
                    blockViewModel?.requestUnblock(targetSpaceId, 4)
                    info.hisSpaceHidden = false
                    showSuccessToast()
                    requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_it).setStateChecked(false)
                } else {
                    blockViewModel?.requestBlock(targetSpaceId, 4)
                    info.hisSpaceHidden = true
                    showSuccessToast()
                    requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_it).setStateChecked(true)
                }
            }
        }

        // ② 屏蔽他人看到自己的空间（仅第一次点击提示 + 级联禁用其他两个）
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_my_space).setOnClickListener {
            // While blacklisted, this switch only shows a hint. The block row's unblock path
            // restores its opacity.
            if (info.inBlacklist){
                // 如果已经被屏蔽了，那么点击无效
                val hint = getString(SpaceR.string.checkbox_error_by_see)
                showToast(hint)
            }else{
                val hasShownRefuseAllDialog = KVPrefs.getBoolean("KEY_REFUSE_ALL_SZONE",false)
                if (!hasShownRefuseAllDialog){
                    CenterConfirmDialog().apply {
                        title = StringManifest.toXmlString(SpaceR.string.refuse_him_to_watch_space)
                        title = StringManifest.toXmlString(SpaceR.string.refuse_him_to_watch_space)
                        subTitle = StringManifest.toXmlString(SpaceR.string.refuse_him_to_watch_space_sub_title)
                        subTitleVisible = true
                        resultCallback = {
                            if (it) {
                                // Unblocking type 1 only restores the other two switches' opacity;
                                // mySpaceReadOnly and mySpaceNotSubscribable stay true and
                                // checked.
                                if (info.mySpaceHidden) {
                                    blockViewModel?.requestUnblock(targetSpaceId, 1)
                                    info.mySpaceHidden = false
                                    showSuccessToast()
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_my_space).setStateChecked(false)
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).alpha = 1f
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).alpha = 1f
                                } else {
                                    // Only a type 1 request is sent, but the other two
                                    // restrictions are implied locally. Their flags and checkboxes
                                    // go true, their prompt flags are marked shown, and their
                                    // opacity drops to 0.5, which together with the mySpaceHidden
                                    // guard in their listeners leaves them inert.
                                    blockViewModel?.requestBlock(targetSpaceId, 1)
                                    info.mySpaceHidden = true
                                    info.mySpaceReadOnly = true
                                    info.mySpaceNotSubscribable = true
                                    showSuccessToast()
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_my_space).setStateChecked(true)
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).setStateChecked(true)
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).setStateChecked(true)
                                    KVPrefs.putBoolean("KEY_REFUSE_SUB_SZONE",true)
                                    KVPrefs.putBoolean("KEY_REFUSE_COMMENT_SZONE",true)
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).alpha = 0.5f
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).alpha = 0.5f
                                }
                            }
                            dismissAllowingStateLoss()
                        }
                    }.showNow(childFragmentManager, "")
                    // Marked shown whether or not the user confirmed.
                    KVPrefs.putBoolean("KEY_REFUSE_ALL_SZONE",true)
                }else{
                    // Same toggle as the confirm callback, applied immediately on every click
                    // after the first prompt.
                    if (info.mySpaceHidden) {
                        blockViewModel?.requestUnblock(targetSpaceId, 1)
                        info.mySpaceHidden = false
                        showSuccessToast()
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_my_space).setStateChecked(false)
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).alpha = 1f
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).alpha = 1f
                    } else {
                        blockViewModel?.requestBlock(targetSpaceId, 1)
                        info.mySpaceHidden = true
                        info.mySpaceReadOnly = true
                        info.mySpaceNotSubscribable = true
                        showSuccessToast()
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_my_space).setStateChecked(true)
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).setStateChecked(true)
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).setStateChecked(true)
                        KVPrefs.putBoolean("KEY_REFUSE_SUB_SZONE",true)
                        KVPrefs.putBoolean("KEY_REFUSE_COMMENT_SZONE",true)
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).alpha = 0.5f
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).alpha = 0.5f
                    }
                }
            }
        }

        // ③ 屏蔽他人在自己的 Zone 评论（仅第一次点击提示）
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).setOnClickListener {
            // While my space is hidden, the comment switch refuses clicks with a hint, matching
            // its 0.5 opacity.
            if (info.mySpaceHidden){
                val hint = getString(SpaceR.string.checkbox_error_by_comment)
                showToast(hint)
            }else{
                // This flag may already be true because blocking my space, an existing read-only
                // state or the blacklist unblock path sets it, in which case no prompt appears.
                val hasShownRefuseCommentDialog = KVPrefs.getBoolean("KEY_REFUSE_COMMENT_SZONE",false)
                if (!hasShownRefuseCommentDialog) {
                    CenterConfirmDialog().apply {
                        title = StringManifest.toXmlString(SpaceR.string.refuse_him_to_comment_space)
                        subTitle = StringManifest.toXmlString(SpaceR.string.refuse_him_to_comment_space_sub_title)
                        subTitleVisible = true
                        resultCallback = { confirmed ->
                            if (confirmed) {
                                // Type 2 pairs with mySpaceReadOnly: confirming toggles it and
                                // cancelling leaves it as it was.
                                if (info.mySpaceReadOnly) {
                                    blockViewModel?.requestUnblock(targetSpaceId, 2)
                                    info.mySpaceReadOnly = false
                                    showSuccessToast()
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).setStateChecked(false)
                                } else {
                                    blockViewModel?.requestBlock(targetSpaceId, 2)
                                    info.mySpaceReadOnly = true
                                    showSuccessToast()
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).setStateChecked(true)
                                }
                            }
                            dismissAllowingStateLoss()
                        }
                    }.showNow(childFragmentManager, "")
                    KVPrefs.putBoolean("KEY_REFUSE_COMMENT_SZONE",true)
                } else {
                    if (info.mySpaceReadOnly) {
                        blockViewModel?.requestUnblock(targetSpaceId, 2)
                        info.mySpaceReadOnly = false
                        showSuccessToast()
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).setStateChecked(false)
                    } else {
                        blockViewModel?.requestBlock(targetSpaceId, 2)
                        info.mySpaceReadOnly = true
                        showSuccessToast()
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).setStateChecked(true)
                    }
                }
            }
        }

        // ④ 屏蔽他人关注自己的 Zone（仅第一次点击提示）
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).setOnClickListener {
            // Same guard as the comment switch: inert while my space is hidden.
            if (info.mySpaceHidden){
                val hint = getString(SpaceR.string.checkbox_error_by_sub)
                showToast(hint)
            }else{
                val hasShownRefuseFocusDialog = KVPrefs.getBoolean("KEY_REFUSE_SUB_SZONE",false)
                if (!hasShownRefuseFocusDialog) {
                    CenterConfirmDialog().apply {
                        title = StringManifest.toXmlString(SpaceR.string.refuse_him_to_sub_space)
                        subTitle = StringManifest.toXmlString(SpaceR.string.refuse_him_to_sub_space_sub_title)
                        subTitleVisible = true
                        resultCallback = { confirmed ->
                            if (confirmed) {
                                // Type 3 pairs with mySpaceNotSubscribable and is toggled the same
                                // way as the other switches.
                                if (info.mySpaceNotSubscribable) {
                                    blockViewModel?.requestUnblock(targetSpaceId, 3)
                                    info.mySpaceNotSubscribable = false
                                    showSuccessToast()
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).setStateChecked(false)
                                } else {
                                    blockViewModel?.requestBlock(targetSpaceId, 3)
                                    info.mySpaceNotSubscribable = true
                                    showSuccessToast()
                                    this@ReportDialog2.requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).setStateChecked(true)
                                }
                            }
                            dismissAllowingStateLoss()
                        }
                    }.showNow(childFragmentManager, "")
                    KVPrefs.putBoolean("KEY_REFUSE_SUB_SZONE",true)
                } else {
                    if (info.mySpaceNotSubscribable) {
                        blockViewModel?.requestUnblock(targetSpaceId, 3)
                        info.mySpaceNotSubscribable = false
                        showSuccessToast()
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).setStateChecked(false)
                    } else {
                        blockViewModel?.requestBlock(targetSpaceId, 3)
                        info.mySpaceNotSubscribable = true
                        showSuccessToast()
                        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).setStateChecked(true)
                    }
                }
            }
        }
    }


    /**
     * Wires the close button and the two role-gated rows, and starts the load chain. A zero
     * targetSpaceId dismisses the sheet immediately, so no request is made with it.
     */
    private fun initClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
        if (targetSpaceId != 0L) {
            // The profile result drives the next step in onViewReady, which in turn requests the
            // relationship.
            blockViewModel?.requestUserProfile(targetSpaceId)
        } else {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_current_limiting).setOnSingleClickListenerWithAnim {
            Routers.toThrottle(context,targetSpaceId)
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_handle_user).setOnSingleClickListenerWithAnim {
            Routers.toPunishment(context,targetSpaceId)
        }
    }

    /**
     * Binds everything that depends on the relationship: the report rows, the block row, the four
     * switches and their initial state. It then asks for the space detail of myUserId to decide on
     * the report-space row. It runs on every relationship emission and replaces the listeners each
     * time.
     */
    private fun bindRelationShip(info: RelationShipInfo) {

        // 点击举报
        val targetIdForReport = userInfo?.spaceId
        // 举报“用户/空间”
        requireView().findViewById<LinearLayout>(R.id.ll_report).setOnSingleClickListenerWithAnim {
            // Report type 1 targets the user id; clicks do nothing while it is 0.
            if (targetSpaceId != 0L) {
                Routers.toReportActivity(requireActivity(), 1, targetSpaceId, myUserId)
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_report_space).setOnSingleClickListenerWithAnim {
            // Report type 2 uses the profile's spaceId captured at bind time; a null or 0 id
            // ignores the click.
            if (targetIdForReport != null && targetIdForReport != 0L) {
                Routers.toReportActivity(requireActivity(), 2, targetIdForReport!!, myUserId)
                dismissAllowingStateLoss()
            }
        }

        // “屏蔽” 一网打尽
        requireView().findViewById<LinearLayout>(R.id.ll_block_one).setOnSingleClickListenerWithAnim {
            // When not blacklisted, the click hands off to BlockConfirmDialog, hosted by the
            // parent fragment manager so it outlives this sheet, which the also step dismisses
            // before showNow.
            if (!info.inBlacklist){
                BlockConfirmDialog().apply {
                    targetId = targetSpaceId
                    // The lighter option calls the API directly with a type 1 block body on the
                    // main dispatcher. Success toasts through the confirm dialog's parent and
                    // dismisses the confirm dialog; a server error shows its exception, and a
                    // thrown failure shows a generic error.
                    onNoSee = {
                        CoroutineScope(Dispatchers.Main).launch {
                            val result = runCatching { RequestManager.getInstance().apiService.block(BlockBody(targetId, 1, null)).dataConvert() }
                            result.onSuccess {
                                if (it.isSuccess){
                                    this@apply.parentFragment?.showToast(SpaceR.string.action_success)
                                    this@apply.dismissAllowingStateLoss()
                                }else{
                                    this@apply.parentFragment?.showErrorToast(it.exception)
                                }
                            }
                            result.onFailure {
                                this@apply.parentFragment?.showErrorToast(null)
                            }
                        }

                    }
                    // Full block uses type 5. On success it broadcasts ON_REFRESH_BLACK_STATUS
                    // with the profile's spaceId, or 0 if unknown. The unqualified dismiss and
                    // error toast resolve on the confirm dialog.
                    onConfirm = {

                        CoroutineScope(Dispatchers.Main).launch {
                            val result = runCatching { RequestManager.getInstance().apiService.block(BlockBody(targetId, 5, null)).dataConvert() }
                            result.onSuccess {
                                if (it.isSuccess){
                                    LiveEventBus.get()
                                        .with("ON_REFRESH_BLACK_STATUS")
                                        .postValue(userInfo?.spaceId ?: 0L)
                                    dismissAllowingStateLoss()
                                }else{
                                    showErrorToast(it.exception)
                                }
                            }
                            result.onFailure {
                                this@apply.showErrorToast(null)
                            }

                        }

                        this@ReportDialog2.dismissAllowingStateLoss()

                    }
                    onCancel = { this@ReportDialog2.dismissAllowingStateLoss() }
                }.also {
                    // Dismisses this sheet before the confirm dialog is shown.
                    dismissAllowingStateLoss()
                }.showNow(parentFragmentManager,"")
            }else{
                // 已在黑名单中，点击则解除屏蔽
                KVPrefs.putBoolean("KEY_REFUSE_SUB_SZONE",true)
                KVPrefs.putBoolean("KEY_REFUSE_COMMENT_SZONE",true)
                KVPrefs.putBoolean("KEY_REFUSE_SEE_HIS_SZONE",true)
                KVPrefs.putBoolean("KEY_REFUSE_ALL_SZONE",true)
                // The unblock path marks all four prompts as shown. blackStatusChanged, set next,
                // lets the unblock observer broadcast the refresh event; it stays true, so later
                // switch results broadcast too.
                blockViewModel?.requestUnblock(targetSpaceId, 5)
                blackStatusChanged = true
                // The label and inBlacklist flip before the result arrives. Only the see-my-space
                // switch regains full opacity; the other two keep the opacity they had.
                requireView().findViewById<TextView>(R.id.tv_block_one).text = StringManifest.toXmlString( SpaceR.string.block)
                info.inBlacklist = false
                requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_my_space).alpha = 1f
            }
        }



        // 设置开关的 Click/变更监听
        setupBlockCheckBoxes(info)


        // 根据后台返回初始化开关显示
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_it).applyChecked(info.hisSpaceHidden,false)
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_my_space).applyChecked(info.mySpaceHidden,false)
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).applyChecked(info.mySpaceReadOnly,false)
        requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).applyChecked(info.mySpaceNotSubscribable,false)


        // 如果屏蔽了自己的空间，那么子屏蔽等项则都不可点击了
        if (info.mySpaceHidden){
            // Forcing the prompt flags true for restrictions already in place means no first-use
            // prompt appears for them.
            KVPrefs.putBoolean("KEY_REFUSE_ALL_SZONE",true)
            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).alpha = 0.5f
            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).alpha = 0.5f
        }

        // 如果屏蔽别人评论自己的 zone
        if (info.mySpaceReadOnly)
            KVPrefs.putBoolean("KEY_REFUSE_COMMENT_SZONE",true)

        // 如果屏蔽别人关注自己的 zone
        if (info.mySpaceNotSubscribable)
            KVPrefs.putBoolean("KEY_REFUSE_SUB_SZONE",true)

        // 如果屏蔽了对方的空间
        if (info.hisSpaceHidden)
            KVPrefs.putBoolean("KEY_REFUSE_SEE_HIS_SZONE",true)


        // 在黑名单中时显示“取消屏蔽”，并将各开关置灰
        if (info.inBlacklist){
            // The blacklisted state dims all three own-space switches, but only see-my-space
            // guards its clicks on inBlacklist.
            requireView().findViewById<TextView>(R.id.tv_block_one).text = StringManifest.toXmlString( SpaceR.string.cancel_block)
            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_comment_my_space).alpha = 0.5f
            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_sub_my_space).alpha = 0.5f
            requireView().findViewById<SmoothClickCheckBox>(R.id.cb_block_to_see_my_space).alpha = 0.5f
        }else{
            requireView().findViewById<TextView>(R.id.tv_block_one).text = StringManifest.toXmlString( SpaceR.string.block)
        }

        // Loads the current user's space detail on the main dispatcher; a thrown failure is
        // swallowed by runCatching and leaves the report-space row as it was.
        CoroutineScope(Dispatchers.Main).launch {
            kotlin.runCatching { RequestManager.getInstance().apiService.getSzoneDetail(myUserId).dataConvert() }.onSuccess {
                // The sheet may be gone by the answer (block dismisses it at once): then there is nothing to update.
                if (view == null) return@launch
                // The row becomes visible only on a successful non-null result for a space that is
                // not public.
                if (it.isSuccess && it.result != null){

                    if (it.result!!.isPublic){
                        // 空间公开时隐藏举报空间入口
                        requireView().findViewById<LinearLayout>(R.id.ll_report_space).visibility = View.GONE
                    }else{
                        // 空间不公开时显示举报空间入口
                        requireView().findViewById<LinearLayout>(R.id.ll_report_space).visibility = View.VISIBLE
                    }

                }else{
                    // 请求不成功时隐藏举报空间入口
                    requireView().findViewById<LinearLayout>(R.id.ll_report_space).visibility = View.GONE
                }

            }
        }


    }


    /**
     * All observers are registered before initClickListeners fires the first request, so the
     * profile result cannot be missed. A failed profile or relationship load shows the error and
     * closes the sheet.
     */
    override fun onViewReady(bundle: Bundle?) {
        blockViewModel = ViewModelProvider(this)[UserProfileViewModel::class.java]
        reportViewModel = ViewModelProvider(this)[PrivacyViewModel::class.java]
        // Each relationship emission re-binds the sheet through bindRelationShip.
        reportViewModel?.userRelationShip?.observe(this@ReportDialog2){
            if (it.isSuccess && it.result != null) {
                relationShipInfo = it.result
                it.result?.let { info -> bindRelationShip(info) }
            } else {
                showErrorToast(it.exception)
                dismissAllowingStateLoss()
            }
        }
        blockViewModel?.getUserInfoResult()?.observe(this) {
            if (it.isSuccess && it.result != null) {
                userInfo = it.result
                requireView().findViewById<TextView>(R.id.tv_user_name).text = userInfo?.nickname ?: ""
                // The relationship request waits for the profile, so userInfo is already set when
                // bindRelationShip reads its spaceId.
                requireView().findViewById<TextView>(R.id.tv_sloth_id).text = StringManifest.toXmlString(SpaceR.string.sloth_id, userInfo?.slothId)
                reportViewModel?.getUserRelationShip(targetSpaceId)
            } else {
                showErrorToast(it.exception)
                dismissAllowingStateLoss()
            }
        }
        // Block and unblock results only broadcast ON_REFRESH_BLACK_STATUS when blackStatusChanged
        // is true; failed results are ignored here.
        blockViewModel?.getBlockResult()?.observe(this) { value ->
            if (value.isSuccess) {
                // 通知刷新拉黑状态
                if (blackStatusChanged) {
                    LiveEventBus.get()
                        .with("ON_REFRESH_BLACK_STATUS")
                        .postValue(userInfo?.spaceId ?: 0L)
                }
            }
        }

        blockViewModel?.getUnblockResult()?.observe(this) { value ->
            if (value.isSuccess) {
                if (blackStatusChanged) {
                    LiveEventBus.get()
                        .with("ON_REFRESH_BLACK_STATUS")
                        .postValue(userInfo?.spaceId ?: 0L)
                }
            }
        }

        // Hides or shows the whole report group according to what the caller set before showing.
        if (reportAllVisible){
            requireView().findViewById<LinearLayout>(R.id.ll_report_all).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_report_all).visibility = View.GONE
        }
        
        initClickListeners()

        // The moderation rows and their dividers are made visible only when the current user's
        // role equals 2; otherwise they keep the visibility set in the layout.
        if (AccountManager.getCurrentUserInfo().role == 2){
            requireView().findViewById<ConstraintLayout>(R.id.cl_current_limiting).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_handle_user).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view_one).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.view_two).visibility = View.VISIBLE
        }



    }

    /**
     * Stretches the sheet window to the full screen width with wrap-content height over a rounded
     * background.
     */
    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        dialog?.window?.let {
            it.setBackgroundDrawableResource(SpaceR.drawable.shape_bottom_dialog_20dp)
            val screenWidth = DisplayUtil.getScreenWidth(requireContext())
            val layoutParams = it.attributes
            layoutParams.width = screenWidth
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
        }
    }

    /**
     * runCatching absorbs the IllegalStateException that requireContext throws once the sheet is
     * detached, which can happen when a confirm callback runs after dismissal.
     */
    private fun showSuccessToast() {
        runCatching {
            Toast.makeText(requireContext(), SpaceR.string.action_success, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Layout resource for this sheet, returned to the base dialog.
     */
    override fun getLayoutId(): Int = SpaceR.layout.dialog_report
}
