/*
 * Runs the server calls of the certificate verification screens. Each method passes this
 * ViewModel, a target live data and a block that calls the API service and converts the response
 * to the shared request helper. Observers of the matching live data receive the result. The
 * methods share no state beyond these three live data fields.
 */
package app.verify

import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.MutableRequestLiveData
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.CertInfo
import com.valtemex.melody.api.restapi.model.FaceDetectResultBean
import com.valtemex.melody.api.restapi.model.VerifyCertBean
import com.valtemex.melody.api.restapi.requestbody.FaceCertBody
import com.valtemex.melody.api.restapi.requestbody.VerifyMetaInfo
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import androidx.lifecycle.MutableLiveData

class VerifyViewModel : MelodyBaseViewModel() {
    /**
     * Receives the result of requestVerifyCert.
     */
    val verifyCertLiveData = MutableRequestLiveData<VerifyCertBean>()
    /**
     * Receives the result of fetchVerifyResult.
     */
    val faceDetectLiveData = MutableRequestLiveData<FaceDetectResultBean>()
    /**
     * Unlike the other two fields, this one is a plain MutableLiveData holding a WrapResult.
     */
    val certInfoLiveData = MutableLiveData<WrapResult<CertInfo>>()

    fun fetchCertInfo() {
        request(this@VerifyViewModel, certInfoLiveData) {
            RequestManager.getInstance().apiService.getCertInfo().dataConvert()
        }
    }

    /**
     * The name, number and meta info are sent together in one VerifyMetaInfo body.
     */
    fun requestVerifyCert(certName: String, certNo: String, metaInfo: String) {
        request(this@VerifyViewModel, verifyCertLiveData) {
            RequestManager.getInstance().apiService.getVerifyCert(
                VerifyMetaInfo(certName, certNo, metaInfo)
            ).dataConvert()
        }
    }

    /**
     * The certId is wrapped in a FaceCertBody to ask for that certificate's face detection result.
     */
    fun fetchVerifyResult(certId: String) {
        request(this@VerifyViewModel, faceDetectLiveData) {
            RequestManager.getInstance().apiService.getVerifyResult(
                FaceCertBody(certId)
            ).dataConvert()
        }
    }
}
