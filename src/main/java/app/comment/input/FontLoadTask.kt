/*
 * Runs loadFontFromUrl for the url in a coroutine on the given scope and returns without waiting
 * for it.
 */
package app.comment.input

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun SzoneFragment.loadFontTask(
    url: String,
    scope: CoroutineScope
) {
    scope.launch {
        this@loadFontTask.loadFontFromUrl(url)
    }
}
