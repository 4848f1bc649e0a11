/*
 * Acts as a no-argument function that keeps the given sheet and, on each call, launches
 * rewardAdCoroutine with it on the main dispatcher.
 */
package app.comment.input

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SubmitPostAction(
    private val sheet: BaseSzoneBottomSheet
) : () -> Unit {
    override fun invoke() {
        CoroutineScope(Dispatchers.Main).launch {
            rewardAdCoroutine(sheet)
        }
    }
}
