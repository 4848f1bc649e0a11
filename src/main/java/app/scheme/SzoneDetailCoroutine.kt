package app.scheme

import android.app.Activity
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource

/**
 * 查询空间详情并进入个人空间页
 */
class SzoneDetailCoroutine(
    private val userId: Long,
    private val sourceId: Long,
    private val activity: Activity,
    private val szoneId: Long,
    private val sourceType: Int
) {
    suspend operator fun invoke() {
        val result =
            runCatching { RequestManager.getInstance().apiService.getSzoneDetail(id = szoneId).dataConvert() }
        if (result.isSuccess) {
            val res = result.getOrThrow()
            if (res.isSuccess && res.result != null) {
                val szoneDetailBean = res.result
                // Both ids are left out only when both are zero. If just one is zero, e.g. userId
                // 0 and sourceId 5, the else branch runs and forwards userId 0 and tagId 5.
                if (userId == 0L && sourceId == 0L) {
                    Routers.toDorsaRenPage(
                        activity = activity,
                        pageSource = TrackingSource.FROM_SCHEME,
                        szoneId = szoneId,
                        sourceType = sourceType,
                        szoneDetailBean = szoneDetailBean,
                        fromScheme = true
                    )
                } else {
                    // sourceId is forwarded under the tagId parameter.
                    Routers.toDorsaRenPage(
                        activity = activity,
                        pageSource = TrackingSource.FROM_SCHEME,
                        szoneId = szoneId,
                        userId = userId,
                        tagId = sourceId,
                        sourceType = sourceType,
                        szoneDetailBean = szoneDetailBean,
                        fromScheme = true
                    )
                }
            } else {
                // Same zero check as the success branch, but no szoneDetailBean is passed.
                if (userId == 0L && sourceId == 0L) {
                    Routers.toDorsaRenPage(
                        activity = activity,
                        pageSource = TrackingSource.FROM_SCHEME,
                        szoneId = szoneId,
                        sourceType = sourceType,
                        fromScheme = true,
                    )
                } else {
                    Routers.toDorsaRenPage(
                        activity = activity,
                        pageSource = TrackingSource.FROM_SCHEME,
                        szoneId = szoneId,
                        userId = userId,
                        tagId = sourceId,
                        sourceType = sourceType,
                        fromScheme = true
                    )
                }
            }
        }
    }
}
