/*
 * Shows a long toast through the application context for a failed space detail result, using the
 * exception's message, or the network error string when there is no message.
 */
package app.scheme

import android.widget.Toast
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.log.StringManifest

fun showReportError(
    result: WrapResult<SzoneDetailBean>
) {
    Toast.makeText(
        MainApplication.getInstance(),
        result.exception?.message ?: StringManifest.toXmlString(
            R.string.net_error
        ),
        Toast.LENGTH_LONG
    )
        .show()
}
