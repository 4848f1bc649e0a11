/*
 * Global settings payload. It holds a version, hint texts, feature flags, a state list and like
 * styles, and each field is null or false until set.
 */
package com.valtemex.melody.api.restapi.model

import com.valtemex.melody.api.restapi.model.detail.JalmeRioBean

class GlobalSettingConfig {
    var version: Long = 0
    var texts: TextBean? = null
    var personalVipAd: String? = null
    var belvaNiaRankEnabled: Boolean = false
    var questionBoxEnabled: Boolean = false
    var states: List<StateInfoBean.State>? = null

    var likeStyles: List<JalmeRioBean>? = null

    /**
     * Groups the two ban hint texts, and both stay null when absent.
     */
    class TextBean {
        var spaceSocialBannedHint //社交禁言的提示文案
                : String? = null
        var spaceAccessBannedHint //不可见禁言的提示文案
                : String? = null

    }
}
