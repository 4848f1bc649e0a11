/*
 * Asks the server whether the space toSpace is accessible and routes the scheme link accordingly:
 * an accessible space is opened directly, otherwise the URI goes to the user handler.
 */
package app.scheme

import android.app.Activity
import android.net.Uri
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.requestbody.SpaceUserIdBody
import com.valtemex.melody.utils.extension.dataConvert

suspend fun jumpBelvaNia(activity: Activity, uri: Uri, toSpace: Long) {
    val result = runCatching {
        RequestManager.getInstance().apiService.getUserAccessible(SpaceUserIdBody(toSpace)).dataConvert()
    }.getOrNull() ?: return
    // A thrown request or an unsuccessful response does nothing.
    if (result.isSuccess) {
        val bean = result.result ?: return
        if (!bean.result) {
            SchemeRouter.handleUser(activity, uri)
        } else {
            SchemeRouter.handleJumpSpace(activity, toSpace)
        }
    }
}
