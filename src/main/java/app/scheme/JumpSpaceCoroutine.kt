/*
 * On the main thread, invokes a SzoneDetailCoroutine for the space from the top activity, with
 * zero for every other argument.
 */
package app.scheme

import com.valtemex.melody.utils.manager.ActivityStackManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 进入空间 [spaceId]：从最上层页面打开该空间页（先查询空间详情）。没有页面时不做任何事。
 */
suspend fun jumpSpace(spaceId: Long) {
    withContext(Dispatchers.Main) {
        val activity = ActivityStackManager.topActivity ?: return@withContext
        SzoneDetailCoroutine(0L, 0L, activity, spaceId, 0)()
    }
}
