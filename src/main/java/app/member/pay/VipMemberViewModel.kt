/*
 * Holds four request live-data fields, one for each kind of data on the membership screen. Each
 * request method calls one apiService endpoint on the shared RequestManager instance. It passes
 * the response through dataConvert inside request, which targets the matching field. The methods
 * are independent, so they can be called in any order, and observers read results from the fields.
 */
package app.member.pay

import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.MutableRequestLiveData
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.BannerListBean
import com.valtemex.melody.api.restapi.model.vip_member.SVIPPaymentListInfoBean
import com.valtemex.melody.api.restapi.model.vip_member.VipMemberPrivilegeListBean
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentListInfoBean
import com.valtemex.melody.api.restapi.requestbody.BannerPosBody
import com.valtemex.melody.api.restapi.requestbody.MdseCodeBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request

class VipMemberViewModel : MelodyBaseViewModel() {
    val vipPrivilegeList = MutableRequestLiveData<VipMemberPrivilegeListBean>()
    val vipPaymentList = MutableRequestLiveData<VipPaymentListInfoBean>()
    val bannerList = MutableRequestLiveData<BannerListBean>()
    val svipPaymentList = MutableRequestLiveData<SVIPPaymentListInfoBean>()
    fun requestVipPrivilege() {
        request(vipPrivilegeList) {
            dataConvert(RequestManager.getInstance().apiService.getPrivilegeVip())
        }
    }

  fun requestSvipPaymentList(){
      request(svipPaymentList){
          dataConvert(RequestManager.getInstance().apiService.aiPointList())
      }
  }

    fun requestBanners(position: Int) {
        request(bannerList) {
            // The banner position is wrapped as the request body, and the local name is kept as it
            // stands.
            val choosedCodes = BannerPosBody(position)
            dataConvert(RequestManager.getInstance().apiService.postGetBannerList(choosedCodes))
        }
    }

    /**
     * The code list is sent unchanged in MdseCodeBody, and an empty list still makes the call.
     */
    fun requestVipPayments(choosedCodes: List<String>) {
        request(vipPaymentList) {
            dataConvert(RequestManager.getInstance().apiService.getMdseByCode(MdseCodeBody(choosedCodes)))
        }
    }
}
