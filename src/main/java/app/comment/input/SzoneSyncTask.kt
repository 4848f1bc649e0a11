/*
 * Requests the fragment's space detail for its postId in a coroutine on the given scope; if
 * silentZoneViewModel is null, nothing is requested.
 */
package app.comment.input

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun SzoneFragment.syncSzoneTask(scope: CoroutineScope) {
    scope.launch {
        this@syncSzoneTask.silentZoneViewModel?.requestSzoneDetail(this@syncSzoneTask.postId)
    }
}
