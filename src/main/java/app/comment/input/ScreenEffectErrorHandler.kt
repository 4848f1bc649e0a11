/*
 * Shows a failed screen-effect request, whose exception may be null, as an error toast on
 * EditPzoneFragment.
 */
package app.comment.input

import com.valtemex.melody.api.restapi.RequestException
import app.comment.input.EditPzoneFragment
import com.valtemex.melody.utils.extension.showErrorToast

class ScreenEffectErrorHandler(
    private val fragment: EditPzoneFragment
) : (RequestException?) -> Unit {
    override fun invoke(e: RequestException?) {
        fragment.showErrorToast(e)
    }
}
