/*
 * Wraps the voice-registration server calls. requestRegistryVoice passes detectResult and a block
 * that posts a RegistryVoiceBody to the request helper, so observers of that LiveData get the
 * converted reply. pullForCheckRegistrySuccess sends a DetectBody and returns its WrapResult
 * directly.
 */
package app.login.viewmodel

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.VoiceDetectBean
import com.valtemex.melody.api.restapi.model.VoiceRegistryBean
import com.valtemex.melody.api.restapi.requestbody.DetectBody
import com.valtemex.melody.api.restapi.requestbody.RegistryVoiceBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import app.base.viewmodel.MelodyBaseViewModel
import androidx.lifecycle.MutableLiveData

class VoiceRegistryViewModel : MelodyBaseViewModel() {


    val detectResult = MutableLiveData<WrapResult<VoiceDetectBean?>>()
    val registryResult = MutableLiveData<WrapResult<VoiceRegistryBean?>>()

    /**
     * Suspends instead of posting to LiveData, so the caller must run it in a coroutine and
     * decides whether and when to repeat it.
     */
    suspend fun pullForCheckRegistrySuccess(vId: String): WrapResult<VoiceRegistryBean?> {
        val body = DetectBody(vId)
        return RequestManager.getInstance().apiService.pullForRegistryVoiceResult(body).dataConvert()
    }

    fun requestRegistryVoice(url: String) {
        request(detectResult) {
            val body = RegistryVoiceBody(url)
            RequestManager.getInstance().apiService.postRegistryVoice(body).dataConvert()
        }
    }

}
