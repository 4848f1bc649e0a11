/*
 * Describes one user entry that a list adapter can show as a multi-item entity, with id, avatar,
 * nickname, slothId and reply points cost, and converts itself into an FFBean.
 */
package com.valtemex.melody.api.restapi.model.ai

import com.valtemex.melody.api.restapi.model.FFBean
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class AiUserAtBean : MultiItemEntity(3) {

    /* 用户ID */
    var userId = 0L

    /* 用户头像 */
    var avatar: String? = null

    /* 用户昵称 */
    var nickname: String? = null

    /* 用户slothId */
    var slothId: String? = null

    /**
     * 回复AI，消耗的积分
     */
    var costAiPoints = 1
    /**
     * Builds a new FFBean on each call and copies the five fields, so later reassignments here do
     * not change a bean already returned.
     */
    fun toFFBean() : FFBean {
        val bean = FFBean()
        bean.userId = userId
        bean.nickname = nickname
        bean.avatar = avatar
        bean.slothId = slothId
        bean.costAiPoints = costAiPoints
        return bean
    }
}
