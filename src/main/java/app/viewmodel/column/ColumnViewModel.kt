/*
 * Fetches and changes a column's data over the REST API for one column id per call and exposes
 * each outcome as a separate MutableLiveData for observers. Each method builds a request body,
 * calls the API service, converts the response with dataConvert, and passes that block to request
 * or requestPage along with the LiveData it belongs to. Only the topic list is paged, using the
 * one VolumeState kept in this view model across calls.
 */
package app.viewmodel.column

import app.common.VolumeState
import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ColumnDetailBean
import com.valtemex.melody.api.restapi.model.ColumnTopicListBean
import com.valtemex.melody.api.restapi.requestbody.ColumnAddNumBody
import com.valtemex.melody.api.restapi.requestbody.ColumnBody
import com.valtemex.melody.api.restapi.requestbody.ColumnTopicListBody
import com.valtemex.melody.api.restapi.requestbody.SubscribeColumnBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import com.valtemex.melody.utils.extension.requestPage
import androidx.lifecycle.MutableLiveData

/**
 * 专栏ViewModel
 */
class ColumnViewModel : MelodyBaseViewModel() {

    /**
     * 订阅结果
     */
    var subscribeResult = MutableLiveData<WrapResult<Any>>()

    /**
     * 取消订阅结果
     */
    var cancelSubscribeResult = MutableLiveData<WrapResult<Any>>()

    /**
     * 专栏详情结果
     */
    var detailResult = MutableLiveData<WrapResult<ColumnDetailBean>>()

    /**
     * 专栏下的话题列表
     */
    var topicListResult = MutableLiveData<WrapResult<ColumnTopicListBean>>()

    /**
     * 举报专栏
     */
    var reportResult = MutableLiveData<WrapResult<Any>>()

    /**
     * 增加播放数
     */
    var addPlayNumResult = MutableLiveData<WrapResult<Any>>()

    /**
     * 话题列表分页请求状态
     */
    private val subscribeState = VolumeState()

    /**
     * 订阅
     * @param columnId 专栏id
     */
    fun subscribeColumn(columnId: Long) {
        request(subscribeResult) {
            RequestManager.getInstance().apiService.subscribeColumn(SubscribeColumnBody(columnId)).dataConvert()
        }
    }

    /**
     * 取消订阅
     * @param columnId 专栏id
     */
    fun cancelSubscribe(columnId: Long) {
        request(cancelSubscribeResult) {
            // Cancelling sends the same SubscribeColumnBody as subscribing, and only the endpoint
            // differs.
            RequestManager.getInstance().apiService.cancelSubscribeColumn(SubscribeColumnBody(columnId)).dataConvert()
        }
    }

    /**
     * 获取专栏详情
     * @param columnId 专栏id
     */
    fun getDetail(columnId: Long) {
        request(detailResult) {
            RequestManager.getInstance().apiService.getColumnDetail(ColumnBody(columnId)).dataConvert()
        }
    }

    /**
     * 获取专栏话题列表
     */
    fun getTopicList(columnId: Long, enabled: Boolean, lastId: Long = 0) {
        // The flag is set before requestPage runs, so the shared state holds this call's value
        // when paging reads it.
        subscribeState.enable = enabled
        requestPage(topicListResult, subscribeState) {
            // The level is read inside the block, so the body gets the value it has when the block
            // runs; lastId is 0 unless the caller passes one.
            RequestManager.getInstance().apiService.getColumnTopicList(ColumnTopicListBody(columnId, lastId, subscribeState.level)).dataConvert()
        }
    }

    /**
     * 举报专栏
     */
    fun reportColumn(columnId: Long) {
        request(reportResult) {
            // Reporting reuses the ColumnBody that the detail call also sends.
            RequestManager.getInstance().apiService.reportColumn(ColumnBody(columnId)).dataConvert()
        }
    }

    /**
     * 添加专栏播放数
     */
    fun addPlayNum(columnId: Long) {
        request(addPlayNumResult) {
            // Unlike the other single-id calls, this one wraps the id in ColumnAddNumBody.
            RequestManager.getInstance().apiService.addPlayNum(ColumnAddNumBody(columnId)).dataConvert()
        }
    }
}
