/*
 * Backs a medal screen with three requests: medal progress, category tabs and a medal list. Each
 * one publishes a WrapResult through its own LiveData. Each request hands request or requestPage
 * this view model, the target LiveData and a block that calls the API service and applies
 * dataConvert. The list request also passes loadingState, and its level goes into the request body
 * between userId and category.
 */
package app.ui.medal

import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import app.common.VolumeState
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.api.restapi.model.wc.MedalInfo
import com.valtemex.melody.api.restapi.model.wc.GarraTixMedalList
import com.valtemex.melody.api.restapi.requestbody.MedalIdBody
import com.valtemex.melody.api.restapi.requestbody.PageCategoryUserIdBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import com.valtemex.melody.utils.extension.requestPage

class GarraTixViewModel : MelodyBaseViewModel() {

    var tabsResult: MutableLiveData<WrapResult<HomeCategoryListBean>> = MutableLiveData()

    /**
     * The same state object is reused on every loadGarraTixList call, and its level is read inside
     * that call's request block.
     */
    var loadingState: VolumeState = VolumeState()

    var wearListResult: MutableLiveData<WrapResult<GarraTixMedalList>> = MutableLiveData()

    var processResult: MutableLiveData<WrapResult<MedalInfo>> = MutableLiveData()

    fun loadMedalProcess(medalId: Long) {
        request(this, processResult) {
            RequestManager.getInstance().apiService.getMedalProcessDetail(MedalIdBody(medalId))
                .dataConvert()
        }
    }

    fun loadTabInfo() {
        request(this, tabsResult) {
            RequestManager.getInstance().apiService.getGarraTixTabsInfo()
                .dataConvert()
        }
    }

    fun loadGarraTixList(userId: Long, category: Long, enabled: Boolean) {
        // enable is set before requestPage receives loadingState, so the state it gets already
        // carries this call's flag.
        loadingState.enable = enabled
        requestPage(this, wearListResult, loadingState) {
            RequestManager.getInstance().apiService.getGarraTixListInfo(
                PageCategoryUserIdBody(
                    userId,
                    loadingState.level,
                    category
                )
            ).dataConvert()
        }
    }
}
