/*
 * Loads payment, coin, bonus-task and ad-completion data from the API service and publishes each
 * result through its own LiveData. Every public method passes one API call, wrapped in
 * dataConvert, to the request helper together with the LiveData paired with it. The methods share
 * no other state, and they can be called in any order or repeatedly.
 */
package app.pay.cash

import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.AccountCoinBean
import com.valtemex.melody.api.restapi.model.BonusTaskListBean
import com.valtemex.melody.api.restapi.model.PayCoinList
import com.valtemex.melody.api.restapi.model.ai.PayHisListBean
import com.valtemex.melody.api.restapi.model.vip_member.SVIPPaymentListInfoBean
import com.valtemex.melody.api.restapi.requestbody.CashReqBody
import com.valtemex.melody.api.restapi.requestbody.PageInfoBody
import com.valtemex.melody.api.restapi.requestbody.VideoFinishBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request

class PayCashViewModel: MelodyBaseViewModel() {

    /**
     * Only loadWCoinPayList targets this holder, so its value comes from whichever type was last
     * requested.
     */
    val wCoinPayList = MutableLiveData<WrapResult<PayCoinList>>()

    val coinAccount = MutableLiveData<WrapResult<AccountCoinBean>>()
    val svipPaymentList = MutableLiveData<WrapResult<SVIPPaymentListInfoBean>>()

    val bonusTaskList = MutableLiveData<WrapResult<BonusTaskListBean>>()

    val payHistList = MutableLiveData<WrapResult<PayHisListBean>>()

    /**
     * Typed as Any because nothing here reads the response body of the ad-finish call.
     */
    val finishAdResult = MutableLiveData<WrapResult<Any>>()

    fun finishAd() {
        request(viewModel = this, liveData = finishAdResult) {
            // The same fixed VideoFinishBody arguments are sent on every call, so callers cannot
            // vary them.
            dataConvert(RequestManager.getInstance().apiService.getAdVideoFinish(VideoFinishBody(1, 0)))
        }
    }

    fun loadBonusTaskList() {
        request(viewModel = this, liveData = bonusTaskList) {
            dataConvert(RequestManager.getInstance().apiService.getBonusTaskList())
        }
    }

    fun loadCoinAccountInfo() {
        request(viewModel = this, liveData = coinAccount) {
            dataConvert(RequestManager.getInstance().apiService.getTrueCoinLeft())
        }
    }

    fun loadSvipPaymentList() {
        request(viewModel = this, liveData = svipPaymentList) {
            dataConvert(RequestManager.getInstance().apiService.aiPointList())
        }
    }

    /**
     * before is handed to PageInfoBody unchanged, and a null value is not filtered here.
     */
    fun loadPayHistList(before: String?) {
        request(viewModel = this, liveData = payHistList) {
            dataConvert(RequestManager.getInstance().apiService.getAiPayList(PageInfoBody(before)))
        }
    }

    /**
     * type is wrapped in CashReqBody without any range check.
     */
    fun loadWCoinPayList(type: Int) {
        request(viewModel = this, liveData = wCoinPayList) {
            dataConvert(RequestManager.getInstance().apiService.getWCoinList(CashReqBody(type)))
        }
    }

}
