/*
 * Carries an optional jump scheme and its button text, both null by default.
 */
package com.valtemex.melody.api.restapi.model.vip

class RewardActivityBean {
    /**
     * 跳转url
     */
    var scheme: String? = null

    /**
     * 跳转文本
     */
    var jumpText: String? = null
}
