/*
 * Fetches the screen effect candidates with no arguments; invoke is a suspend operator, so a
 * coroutine calls it as ScreenEffectStyleRequest()().
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ScreenEffectBean
import com.valtemex.melody.utils.extension.dataConvert

class ScreenEffectStyleRequest {

    suspend operator fun invoke(): WrapResult<ScreenEffectBean> =RequestManager.getInstance().apiService.getScreenEffectCandidates().dataConvert()
}
