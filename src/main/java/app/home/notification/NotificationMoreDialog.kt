/*
 * Bottom sheet with a delete action for one notification, whose id arrives in the fragment
 * arguments. Tapping delete removes that row through the database DAO in a Main-dispatcher
 * coroutine, reports the id to onDeleteListener, and closes the sheet.
 */
package app.home.notification

import android.os.Bundle
import android.view.ViewGroup
import app.api.IntentKeys
import app.ui.base.BaseBottomDialog
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.android.synthetic.main.dialog_notification_more.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationMoreDialog: BaseBottomDialog() {

    var onDeleteListener: (Long) -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.dialog_notification_more
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // A missing arguments bundle or a missing key both yield 0, which counts as no
        // notification and closes the dialog at once.
        val id = arguments?.getLong(IntentKeys.notificationId, 0L) ?: 0L
        if (id == 0L) {
            dismissAllowingStateLoss()
            return
        }
        tv_delete.setOnSingleClickListener {
            CoroutineScope(Dispatchers.Main).launch {
               MainApplication.getInstance().getDatabase().notificationDao().delete(id)
            }
            onDeleteListener(id)
            dismissAllowingStateLoss()
        }

    }

    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
