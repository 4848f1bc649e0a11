/*
 * Opens the report dialog at once on the fragment manager of the activity at the top of the
 * activity stack, which must be a BaseActivity2.
 */
package app.scheme

import app.ui.base.BaseActivity2
import app.ui.dialog2.ReportDialog2
import com.valtemex.melody.utils.manager.ActivityStackManager

fun showReportDialog(
    userId: Long,
    spaceId: Long,
) {
    val reportDialog = ReportDialog2()
    reportDialog.targetSpaceId = userId
    reportDialog.myUserId = spaceId
    reportDialog.showNow(
        (ActivityStackManager.topActivity as BaseActivity2).supportFragmentManager,
        ""
    )
}
