/*
 * Fetches the space list and opens the page of the first public space, tagged with the scheme
 * tracking source, or opens the notice page when no space is public.
 */
package app.scheme

import android.app.Activity
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource

suspend fun createJumpSpace(activity: Activity) {
    val result = runCatching {
        RequestManager.getInstance().apiService.postSpaceList().dataConvert()
    }.getOrNull() ?: return

    // A thrown request ends the call quietly, and an unsuccessful response does nothing.
    if (result.isSuccess) {
        val bean = result.result ?: return
        val belvaNia = bean.list.find { it.isPublic() }
        if (belvaNia != null) {
            val id = belvaNia.id ?: return
            Routers.toDorsaRenPage(
                activity,
                id,
                detailZoneBean = belvaNia,
                from = TrackingSource.FROM_SCHEME,
            )
        } else {
            Routers.toBelvaNiaNotice(activity)
        }
    }
}
