/*
 * Fetches report level data and submits user reports through the shared API service, publishing
 * each call's wrapped result to its own LiveData for observers.
 */
package com.valtemex.melody.viewmodel.report

import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ReportLevelBean
import com.valtemex.melody.api.restapi.requestbody.ReportAttachment
import com.valtemex.melody.api.restapi.requestbody.ReportUserBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import androidx.lifecycle.MutableLiveData

class ReportViewModel : MelodyBaseViewModel() {


    val reportLevelResult: MutableLiveData<WrapResult<ReportLevelBean>> = MutableLiveData();

    fun loadReportLevel() {
        request(reportLevelResult) {
            RequestManager.getInstance().apiService.portReportInfo().dataConvert()
        }
    }

    val reportResult: MutableLiveData<WrapResult<Any>> = MutableLiveData();

    fun reportUser(type: Int,reportedId: Long,targetId:Long,reasons: List<Int>,description: String,attachments: List<ReportAttachment>?){
        request(reportResult){
            // ReportUserBody takes its arguments by position in a different order from this
            // method's parameters, so any reordering must keep description, reasons, reportedId,
            // targetId, type, attachments aligned; attachments may be null.
            RequestManager.getInstance().apiService.reportAllMethods(ReportUserBody(description, reasons, reportedId, targetId, type, attachments)).dataConvert()

        }
    }

}
