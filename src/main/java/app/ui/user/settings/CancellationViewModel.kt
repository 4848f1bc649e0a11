/*
 * Holds the state of an account cancellation request: cancelAccount calls the cancellation API
 * through the shared request helper, which feeds the converted result into requestLiveData for
 * observers.
 */
package app.ui.user.settings

import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.MutableRequestLiveData
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request

class CancellationViewModel : MelodyBaseViewModel() {

    var requestLiveData = MutableRequestLiveData<Any>()

    fun cancelAccount() {
        request(requestLiveData) {
            RequestManager.getInstance().apiService.cancelMyAccount().dataConvert()
        }
    }


}
