/*
 * Loads the current user's profile and opens the invite code dialog when no registration
 * invitation code is stored, or shows a toast saying one is already bound when it is. A thrown
 * request ends the call silently, while an unsuccessful response shows an error toast.
 */
package app.scheme

import android.app.Activity
import app.lock.screen.InviteCodeDialog
import app.ui.base.BaseActivity2
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest

suspend fun bindInviteCode(activity: Activity) {
    val result = runCatching {
        RequestManager.getInstance().apiService.getUserProfile().dataConvert()
    }.getOrNull() ?: return
    if (result.isSuccess && result.result != null) {
        val bean = result.result ?: return
        if (!bean.registryInvitationCode.isNullOrEmpty()) {
            activity.showToast(StringManifest.toXmlString(R.string.you_have_bind_invite_code))
            return
        }
        val dialog = InviteCodeDialog()
        // The dialog is shown only when the activity is a BaseActivity2; any other activity ends
        // the call without showing anything.
        val fragmentManager = (activity as? BaseActivity2)?.supportFragmentManager ?: return
        dialog.showNow(
            fragmentManager,
            ""
        )
    } else {
        activity.showErrorToast(result.exception)
    }
}
