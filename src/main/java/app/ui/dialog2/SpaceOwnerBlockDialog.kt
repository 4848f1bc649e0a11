/*
 * Shows a bottom sheet where a space owner restricts one user for a chosen period or lifts the
 * restriction, with two report entries. onViewReady gets a UserProfileViewModel and a
 * PrivacyViewModel and observes four of their results. It then starts a chain: loadSpaceInfo
 * requests a profile, the profile observer fills the name and id and calls bindReportButtons, and
 * bindReportButtons requests the block detail, whose observer marks the current restriction
 * through applyBlockBean. Tapping a period row calls selectPeriod for the check marks and
 * submitBlock for the request, and the unblock buttons call cancelBlockUser. Block and unblock
 * successes show a toast and close the dialog.
 */
package app.ui.dialog2

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.valtemex.melody.R
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.UserSpaceBlockBean
import com.valtemex.melody.api.restapi.model.UserSpaceBlockListBean
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.TimeUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers

import app.profile.viewmodel.UserProfileViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import app.user.privacy.PrivacyViewModel

/**
 * The caller must set spaceId and userId before the view is ready, because onViewReady reads them
 * at once; a spaceId of 0 makes the dialog close itself.
 */
class SpaceOwnerBlockDialog : BaseBottomDialog() {
    /**
     * Sent with every profile, block, unblock and detail request and used by the first report
     * entry; 0 counts as unset in loadSpaceInfo and in that report entry.
     */
    var spaceId: Long = 0
    /**
     * The user being restricted; it goes with spaceId into blockSpace, cancelBlockUser and
     * getUserSpaceBlockDetail, and into both report routes.
     */
    var userId: Long = 0
    /**
     * Set by the profile observer on success; bindReportButtons reads its spaceId for the second
     * report entry, so it has to be filled before that call.
     */
    var userInfo: UserInfo? = null

    /**
     * Both stay null until onViewReady, and every call goes through ?., so a call made before then
     * does nothing.
     */
    private var spaceOwnerViewModel: UserProfileViewModel? = null
    private var blockActionViewModel: PrivacyViewModel? = null

    override fun getLayoutId(): Int = com.pelroza.space.R.layout.dialog_report_space_owner

    override fun onViewReady(savedInstanceState: Bundle?) {
        // ViewModelProvider(this) scopes both view models and their LiveData to this dialog, not
        // to the hosting activity.
        spaceOwnerViewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)
        blockActionViewModel = ViewModelProvider(this).get(PrivacyViewModel::class.java)

        // Handles the reply to the detail request sent by bindReportButtons; only the first entry
        // of blocks is applied, and a null or empty list leaves every row unchecked.
        blockActionViewModel?.userSpaceBlockDetail?.observe(
            this@SpaceOwnerBlockDialog
        ) { result: WrapResult<UserSpaceBlockListBean> ->
                if (result.isSuccess && result.result != null) {
                    val bean = result.result
                    val blocks = bean?.blocks
                    if (!blocks.isNullOrEmpty()) {
                        val blockBean = blocks[0]
                        Log.e("keke", "onInit: $blockBean")
                        applyBlockBean(blockBean)
                    }
                } else {
                    // Unlike a failed profile load, a failed detail request leaves the dialog open
                    // with the default rows.
                    showErrorToast(result.exception)
                }
            }

        // The report entries are bound and the block detail is requested only after this observer
        // sees a successful profile, because bindReportButtons is called from here.
        spaceOwnerViewModel?.getUserInfoResult()?.observe(this@SpaceOwnerBlockDialog) { result ->
            if (result.isSuccess && result.result != null) {
                userInfo = result.result
                requireView().findViewById<TextView>(R.id.tv_user_name).text = userInfo?.nickname ?: ""
                requireView().findViewById<TextView>(R.id.tv_sloth_id).text =
                    StringManifest.toXmlString(com.pelroza.space.R.string.sloth_id, userInfo?.slothId)
                bindReportButtons()
            } else {
                showErrorToast(result.exception)
                // Without a profile the report entries are never bound and the current block is
                // never fetched, so the dialog closes.
                dismissAllowingStateLoss()
            }
        }

        // Reply to submitBlock. The cast of requireContext to BaseActivity2 throws unless the
        // dialog is hosted by that activity type.
        blockActionViewModel?.blockSpaceResult?.observe(this@SpaceOwnerBlockDialog) { result ->
            if (result.isSuccess) {
                (requireContext() as BaseActivity2).showToast("限制成功")
                dismissAllowingStateLoss()
            } else {
                showErrorToast(result.exception)
            }
        }

        // Reply to cancelBlockUser from any of the six unblock buttons, handled the same way as a
        // block: a toast and close on success, an error toast otherwise.
        blockActionViewModel?.unblockUserResult?.observe(this@SpaceOwnerBlockDialog) { result ->
            if (result.isSuccess) {
                (requireContext() as BaseActivity2).showToast("解除限制成功")
                dismissAllowingStateLoss()
            } else {
                showErrorToast(result.exception)
            }
        }

        // Clears all six check marks before any block state is known; applyBlockBean later selects
        // the one in force.
        requireView().findViewById<View>(R.id.iv_check_one).isSelected = false
        requireView().findViewById<View>(R.id.iv_check_three).isSelected = false
        requireView().findViewById<View>(R.id.iv_check_seven).isSelected = false
        requireView().findViewById<View>(R.id.iv_check_fourteen).isSelected = false
        requireView().findViewById<View>(R.id.iv_check_thirty).isSelected = false
        requireView().findViewById<View>(R.id.iv_check_forever).isSelected = false

        requireView().findViewById<ImageView>(R.id.iv_close).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }

        // The listeners below are still attached after this call returns, even when it has
        // dismissed the dialog.
        loadSpaceInfo()

        // Each row sends the block request; the dialog stays until blockSpaceResult answers, and
        // closes on success. This row submits before selecting, while the others select first;
        // the order does not affect the request.
        requireView().findViewById<ConstraintLayout>(R.id.cl_check_one).setOnSingleClickListener {
            submitBlock(1)
            selectPeriod(1)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_check_three).setOnSingleClickListener {
            selectPeriod(2)
            submitBlock(2)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_check_seven).setOnSingleClickListener {
            selectPeriod(3)
            submitBlock(3)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_check_fourteen).setOnSingleClickListener {
            selectPeriod(4)
            submitBlock(4)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_check_thirty).setOnSingleClickListener {
            selectPeriod(5)
            submitBlock(5)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_check_forever).setOnSingleClickListener {
            // The forever row selects check 6 but submits 10, the same periodType that
            // applyBlockBean maps to this row; the other rows pass one number to both calls.
            selectPeriod(6)
            submitBlock(10)
        }

        // Each period row has its own unblock button, and all six send the same
        // cancelBlockUser(userId, spaceId); applyBlockBean makes visible the one that belongs to
        // the current period.
        requireView().findViewById<TextView>(R.id.tv_right_btn_one).setOnSingleClickListener {
            blockActionViewModel?.cancelBlockUser(userId, spaceId)
        }
        requireView().findViewById<TextView>(R.id.tv_right_btn_three).setOnSingleClickListener {
            blockActionViewModel?.cancelBlockUser(userId, spaceId)
        }
        requireView().findViewById<TextView>(R.id.tv_right_btn_seven).setOnSingleClickListener {
            blockActionViewModel?.cancelBlockUser(userId, spaceId)
        }
        requireView().findViewById<TextView>(R.id.tv_right_btn_fourteen).setOnSingleClickListener {
            blockActionViewModel?.cancelBlockUser(userId, spaceId)
        }
        requireView().findViewById<TextView>(R.id.tv_right_btn_thirty).setOnSingleClickListener {
            blockActionViewModel?.cancelBlockUser(userId, spaceId)
        }
        // This is the forever row's button, since applyBlockBean shows it for periodType 10.
        requireView().findViewById<TextView>(R.id.tv_right_btn).setOnSingleClickListener {
            blockActionViewModel?.cancelBlockUser(userId, spaceId)
        }
    }

    /**
     * Runs the base setup first, then gives the sheet full screen width from DisplayUtil and a
     * height that wraps its content. Assigning attributes back is what makes the window apply the
     * changed size.
     */
    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        dialog?.window?.apply {
            setBackgroundDrawableResource(com.pelroza.space.R.drawable.shape_bottom_dialog_20dp)
            val params = attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = params
        }
    }

    /**
     * Works like a radio group: the check for the given period is selected and the other five are
     * cleared. Periods 1 to 6 follow row order with 6 as forever, and any other number changes
     * nothing. It only changes the check marks and sends no request.
     */
    fun selectPeriod(period: Int) {
        when (period) {
            1 -> {
                //1天
                requireView().findViewById<View>(R.id.iv_check_one).isSelected = true
                requireView().findViewById<View>(R.id.iv_check_three).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_seven).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_fourteen).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_thirty).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_forever).isSelected = false
            }

            2 -> {
                //3天
                requireView().findViewById<View>(R.id.iv_check_one).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_three).isSelected = true
                requireView().findViewById<View>(R.id.iv_check_seven).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_fourteen).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_thirty).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_forever).isSelected = false
            }

            3 -> {
                //7天
                requireView().findViewById<View>(R.id.iv_check_one).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_three).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_seven).isSelected = true
                requireView().findViewById<View>(R.id.iv_check_fourteen).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_thirty).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_forever).isSelected = false
            }

            4 -> {
                //14天
                requireView().findViewById<View>(R.id.iv_check_one).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_three).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_seven).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_fourteen).isSelected = true
                requireView().findViewById<View>(R.id.iv_check_thirty).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_forever).isSelected = false
            }

            5 -> {
                //30天
                requireView().findViewById<View>(R.id.iv_check_one).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_three).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_seven).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_fourteen).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_thirty).isSelected = true
                requireView().findViewById<View>(R.id.iv_check_forever).isSelected = false
            }

            6 -> {
                //永久
                requireView().findViewById<View>(R.id.iv_check_one).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_three).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_seven).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_fourteen).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_thirty).isSelected = false
                requireView().findViewById<View>(R.id.iv_check_forever).isSelected = true
            }

        }
    }


    //限定用户发布
    fun submitBlock(period: Int) {
        // Passes period as received, 1 to 5 for the timed rows and 10 for forever, with a fixed
        // last argument of 1; the outcome arrives through blockSpaceResult.
        blockActionViewModel?.blockSpace(
            userId, spaceId, period, 1
        )
    }

    /**
     * Each call rebinds both report listeners and sends a new detail request, so another
     * successful profile result would repeat both steps.
     */
    fun bindReportButtons() {
        // Read once at bind time, so the second entry keeps this value even if userInfo changes
        // later.
        val currentSpaceId = userInfo?.spaceId
        requireView().findViewById<LinearLayout>(R.id.ll_report).setOnSingleClickListener {
            // Reports with type 1 and the dialog's spaceId; when spaceId is 0 the tap does nothing
            // and the dialog stays open.
            if (spaceId != 0L) {
                Routers.toReportActivity(requireContext() as BaseActivity2, 1, spaceId, userId)
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_report_space).setOnSingleClickListener {
            // Reports with type 2 and the profile's own spaceId; a null or 0 value ignores the
            // tap.
            if (currentSpaceId != null && currentSpaceId != 0L) {
                Routers.toReportActivity(requireContext() as BaseActivity2, 2, currentSpaceId, userId)
                dismissAllowingStateLoss()
            }
        }
        blockActionViewModel?.getUserSpaceBlockDetail(userId, spaceId)
    }

    /**
     * With spaceId 0 there is nothing to load and the dialog closes; otherwise the profile is
     * requested with spaceId as the argument.
     */
    private fun loadSpaceInfo() {
        if (spaceId != 0L) {
            spaceOwnerViewModel?.requestUserProfile(spaceId)
        } else {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Marks the restriction in force: for periodType 1 to 5 or 10 it shows that row's description
     * and unblock button and selects its check. A periodType of 0 or null returns and keeps the
     * defaults, and other values match no branch.
     */
    private fun applyBlockBean(bean :UserSpaceBlockBean?) {
        if ((bean?.periodType ?: 0) == 0) {
            //显示默认
            return
        }

        when (bean?.periodType) {
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_desc_one).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_desc_one).text =
                    StringManifest.toXmlString(com.pelroza.space.R.string.left_limit_time, TimeUtils.formatLeftTime(bean.expireTime.toLong() - System.currentTimeMillis()))
                requireView().findViewById<TextView>(R.id.tv_right_btn_one).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_check_one).isSelected = true
            }

            2 -> {
                requireView().findViewById<TextView>(R.id.tv_desc_three).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_desc_three).text =
                    StringManifest.toXmlString(com.pelroza.space.R.string.left_limit_time, TimeUtils.formatLeftTime(bean.expireTime.toLong() - System.currentTimeMillis()))
                requireView().findViewById<TextView>(R.id.tv_right_btn_three).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_check_three).isSelected = true
            }

            3 -> {
                requireView().findViewById<TextView>(R.id.tv_desc_seven).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_desc_seven).text =
                    StringManifest.toXmlString(com.pelroza.space.R.string.left_limit_time, TimeUtils.formatLeftTime(bean.expireTime.toLong() - System.currentTimeMillis()))
                requireView().findViewById<TextView>(R.id.tv_right_btn_seven).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_check_seven).isSelected = true
            }

            4 -> {
                requireView().findViewById<TextView>(R.id.tv_desc_fourteen).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_desc_fourteen).text =
                    StringManifest.toXmlString(com.pelroza.space.R.string.left_limit_time, TimeUtils.formatLeftTime(bean.expireTime.toLong() - System.currentTimeMillis()))
                requireView().findViewById<TextView>(R.id.tv_right_btn_fourteen).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_check_fourteen).isSelected = true
            }

            5 -> {
                requireView().findViewById<TextView>(R.id.tv_desc_thirty).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_desc_thirty).text =
                    StringManifest.toXmlString(com.pelroza.space.R.string.left_limit_time, TimeUtils.formatLeftTime(bean.expireTime.toLong() - System.currentTimeMillis()))

                requireView().findViewById<TextView>(R.id.tv_right_btn_thirty).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_check_thirty).isSelected = true
            }

            // This restriction has no expiry, so a fixed string takes the place of the remaining
            // time; 10 is also the code that submitBlock sends for this row.
            10 -> {
                requireView().findViewById<TextView>(R.id.tv_desc_forever).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_desc_forever).text =
                    StringManifest.toXmlString(com.pelroza.space.R.string.has_been_block_forever)

                requireView().findViewById<TextView>(R.id.tv_right_btn).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_check_forever).isSelected = true
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
