/*
 * Backs a create-room screen with three lists (columns, covers, guests) and a room-creation
 * result, each a MutableLiveData of WrapResult that the request helpers fill. Column and cover
 * loads each keep their own VolumeState: its enable flag is set from isLoadMore before the paged
 * request starts, and the request lambda reads its level. Guest loads take their offset straight
 * from the caller and keep no state here.
 */
package app.living.create

import androidx.lifecycle.MutableLiveData
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ColumnListBean
import com.valtemex.melody.api.restapi.model.CoverListBean
import com.valtemex.melody.api.restapi.model.CreateRoomBean
import com.valtemex.melody.api.restapi.model.GuestListBean
import com.valtemex.melody.api.restapi.requestbody.CreateRoomBody
import com.valtemex.melody.api.restapi.requestbody.HostColumnBody
import com.valtemex.melody.api.restapi.requestbody.PageBody
import com.valtemex.melody.api.restapi.requestbody.SearchPageBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import com.valtemex.melody.utils.extension.requestPage

import app.common.VolumeState
import app.base.viewmodel.MelodyBaseViewModel

class CreateLivingRoomViewModel : MelodyBaseViewModel() {
    val columnList = MutableLiveData<WrapResult<ColumnListBean>>()
    val coverList = MutableLiveData<WrapResult<CoverListBean>>()
    val guestList = MutableLiveData<WrapResult<GuestListBean>>()

    val createRoomResultLiveData = MutableLiveData<WrapResult<CreateRoomBean>>()

    /**
     * Column and cover loads each keep a separate state, so their levels never affect each other.
     */
    private val columnPageState = VolumeState()
    private val coverPageState = VolumeState()
    private val guestPageState = VolumeState()

    fun requestColumnList(isLoadMore: Boolean) {
        columnPageState.enable = isLoadMore
        // The host id is read from the current account on every call, so a column request always
        // uses whichever user is signed in at that moment.
        val hostId = AccountManager.getCurrentUserInfo().userId
        requestPage(this, columnList, columnPageState) {
            RequestManager.getInstance().apiService.getColumnList(HostColumnBody(columnPageState.level, hostId)).dataConvert()
        }
    }

    fun requestCoverList(isLoadMore: Boolean) {
        coverPageState.enable = isLoadMore
        requestPage(this, coverList, coverPageState) {
            RequestManager.getInstance().apiService.getCoverList(PageBody(coverPageState.level)).dataConvert()
        }
    }

    fun requestCreateRoom(body: CreateRoomBody) {
        request(this, createRoomResultLiveData) {
            RequestManager.getInstance().apiService.createRoom(body).dataConvert()
        }
    }

    fun requestGuestList(offset: Int, searchText: String) {
        request(this, guestList) {
            // Paging is left to the caller here, which must track the offset itself.
            RequestManager.getInstance().apiService.getGuestList(SearchPageBody(offset, searchText)).dataConvert()
        }
    }
}
