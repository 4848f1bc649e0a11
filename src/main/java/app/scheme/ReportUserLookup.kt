/*
 * Fetches the space detail for userId, then launches on the main dispatcher either
 * showReportDialog with the returned space id or showReportError with the response. An exception
 * from the request or from dataConvert is caught by runCatching and ends invoke with nothing
 * shown.
 */
package app.scheme

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.utils.extension.dataConvert
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 根据 [userId] 查询用户空间详情，再处理举报弹窗
 * @param userId the id of user
 */
class ReportUserLookup(private val userId: Long) {
    suspend operator fun invoke() {
        // When the space id is 0, the success branch shows nothing.
        val result =
            runCatching { RequestManager.getInstance().apiService.getUserSzoneDetail(userId).dataConvert() }
        if (result.isSuccess) {
            val res = result.getOrThrow()
            if (res.isSuccess && res.result != null) {
                val szoneDetail = res.result ?: return
                val szoneId = szoneDetail.id
                // 空间 id 为 null 时同样继续
                if (szoneId != 0L) {
                    // A new main-dispatcher scope is launched rather than switching context, so
                    // invoke returns without waiting for the dialog.
                    CoroutineScope(Dispatchers.Main).launch {
                        showReportDialog(userId, szoneId)
                    }
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    showReportError(res)
                }
            }
        }
    }
}
