/*
 * Loads pages of columns from the API into one LiveData: either all columns for a host type or the
 * current user's subscribed columns. Both requests write to columnList, so whichever response is
 * posted last replaces the earlier one.
 */
package app.user.viewmodel

import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ColumnListBean
import com.valtemex.melody.api.restapi.requestbody.HostColumnBody
import com.valtemex.melody.api.restapi.requestbody.PageBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request

class ColumnListViewModel : MelodyBaseViewModel() {

    val columnList: MutableLiveData<WrapResult<ColumnListBean>> = MutableLiveData()

    /**
     * A null hostType is sent as 0L, so requestColumnList(2, null) sends HostColumnBody(2, 0L).
     */
    fun requestColumnList(pageIndex: Int, hostType: Long?) {
        request(columnList) {
            RequestManager.getInstance().apiService
                .getColumnList(HostColumnBody(pageIndex, hostType ?: 0L)).dataConvert()
        }
    }

    fun requestMySubColumnList(pageIndex: Int) {
        request(columnList) {
            RequestManager.getInstance().apiService
                .getMySubColumnList(PageBody(pageIndex)).dataConvert()
        }
    }

}
