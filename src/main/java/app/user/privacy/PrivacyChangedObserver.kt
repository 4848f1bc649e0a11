package app.user.privacy

import android.widget.Toast
import androidx.lifecycle.Observer
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest

/**
 * Hears the answer to a privacy setting change: when it went through, the pages that show the space
 * ("ON_PRIVACY_CHANGED") reload its privacy; when it failed, the reason is shown.
 */
class PrivacyChangedObserver : Observer<WrapResult<Any>> {
    override fun onChanged(result: WrapResult<Any>?) {
        if (result == null) {
            return
        }
        if (result.isSuccess) {
            LiveEventBus.get().with("ON_PRIVACY_CHANGED").post()
        } else {
            Toast.makeText(
                MainApplication.getApplicationInstance(),
                result.exception?.message ?: StringManifest.toXmlString(R.string.net_error),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
