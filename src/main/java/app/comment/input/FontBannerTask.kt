/*
 * Hides the fragment's font-download banner with hideInTop two seconds after the call, in the
 * given scope.
 */
package app.comment.input

import android.widget.FrameLayout
import com.valtemex.melody.R
import com.valtemex.melody.utils.extension.hideInTop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun SzoneFragment.hideFontDownloadLater(scope: CoroutineScope) {
    scope.launch {
        delay(2000L)
        // If by then the fragment has no view or the banner is missing, the safe calls make this a
        // no-op.
        this@hideFontDownloadLater.view?.findViewById<FrameLayout>(R.id.fl_font_download)?.hideInTop()
    }
}
