/*
 * Shows the VIP membership page. doInit logs a page impression and puts VipMemberBaseFragment in
 * fl_content, with the intent's extras as its arguments. When the intent asks for it,
 * PaySuccessDialog is shown one second later. If the fragment manager has saved its state by then,
 * the dialog is deferred through pendingVipDialog to the next onResume, and onDestroy drops any
 * pending delayed post.
 */
package com.valtemex.melody.ui.user.member

import android.os.Handler
import android.os.Looper
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import app.ui.dialog.paysuccess.PaySuccessDialog
import app.member.pay.VipMemberBaseFragment
import com.pelroza.space.R.id as SlothViewIds
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey

class VipMemberActivity : BaseActivity2() {

    private val dialogHandler = Handler(Looper.getMainLooper())
    /**
     * Set when the delayed dialog could not be shown because state was already saved; onResume
     * reads it, clears it and shows the dialog.
     */
    private var pendingVipDialog = false

    private fun addMemberFragment(){
        supportFragmentManager.beginTransaction().apply {
            val fragment = VipMemberBaseFragment().apply {
                arguments = intent.extras
            }
            replace(SlothViewIds.fl_content, fragment)
            commit()
        }
    }

    private fun showVipDialog() {
        val paySuccessDialog: BaseBottomDialog = PaySuccessDialog()
        // showNow commits at once and throws if state has been saved, which is why the delayed
        // post checks isStateSaved first.
        paySuccessDialog.showNow(supportFragmentManager, "")
    }

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        val source = intent.getIntExtra(IntentKeys.trackingSource, 0)
        trackVipPage(source)
        addMemberFragment()

        val dialogType = intent.getIntExtra("KEY_DIALOG_TYPE", 0)
        // Resets the value on this intent so later reads of it see 0 and do not show the dialog
        // again.
        intent.putExtra("KEY_DIALOG_TYPE", 0)

        if (dialogType > 0){
            dialogHandler.postDelayed({
                if (isDestroyed) return@postDelayed
                if (supportFragmentManager.isStateSaved) {
                    pendingVipDialog = true
                } else {
                    showVipDialog()
                }
            }, 1000)
        }
    }

    fun trackVipPage(source: Int){
        TrackingHelper.event(TrackingEvent.IMP_VIP_PAGE)
            .addParams(TrackingKey.ROLE, AccountManager.currentUserInfo.vipLevelInfo)
            .addParams(TrackingKey.SOURCE, source)
            .addParams(TrackingKey.ACTIVE_TIME, AccountManager.currentUserInfo.vip?.effectiveDays ?: 0)
            .track()
    }

    override fun onResume() {
        super.onResume()
        if (pendingVipDialog) {
            pendingVipDialog = false
            showVipDialog()
        }
    }

    override fun onDestroy() {
        dialogHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun fullScreen(): Boolean = true

    override fun setLayoutId(): Int {
        return R.layout.activity_vip_member_page
    }
}
