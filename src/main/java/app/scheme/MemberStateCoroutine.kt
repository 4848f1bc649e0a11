/*
 * Routes a membership scheme link by the profile's VIP level: the pay page when it is zero or
 * less, the member center otherwise.
 */
package app.scheme

import android.app.Activity
import android.net.Uri
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.utils.extension.dataConvert

suspend fun memberState(activity: Activity, uri: Uri) {
    // A thrown request or an unsuccessful response does nothing.
    val result = runCatching { RequestManager.getInstance().apiService.getUserProfile().dataConvert() }.getOrNull()
        ?: return
    if (result.isSuccess) {
        val bean = result.result ?: return
        if (bean.vipLevelInfo <= 0) {
            SchemeRouter.handleMemberPay(activity, uri)
        } else {
            SchemeRouter.handleMemberCenter(activity, uri)
        }
    }
}
