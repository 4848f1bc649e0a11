/*
 * One page of audio items, adding a tab number to the inherited paging fields.
 */
package com.valtemex.melody.api.restapi.model

class AudioListBean : BaseListBean() {
    var list: List<AudiosBean>? = null
    var tab: Int? = null
}
