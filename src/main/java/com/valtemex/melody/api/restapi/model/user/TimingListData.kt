/*
 * Adds a nullable TimingData list to the fields inherited from BaseListBean.
 */
package com.valtemex.melody.api.restapi.model.user

import com.valtemex.melody.api.restapi.model.BaseListBean

class TimingListData : BaseListBean() {

    var list: List<TimingData>? = null

}
