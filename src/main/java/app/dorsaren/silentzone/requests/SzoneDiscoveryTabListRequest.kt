/*
 * Fetches the szone discovery tabs, returned as a HomeCategoryListBean; the request takes no
 * parameters, so one instance can be invoked repeatedly for fresh results.
 */
package app.dorsaren.silentzone.requests

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.utils.extension.dataConvert

//分区发现tags列表
class SzoneDiscoveryTabListRequest {

    suspend operator fun invoke(): WrapResult<HomeCategoryListBean> =
        RequestManager.getInstance().apiService.getSzoneDiscoveryTabs().dataConvert()

}
