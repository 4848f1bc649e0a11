/*
 * User entry for a multi-item list. The no-arg constructor sets item type 1, and toAiUserAtBean
 * copies the entry's identity and cost fields into an AiUserAtBean.
 */
package com.valtemex.melody.api.restapi.model

import com.valtemex.melody.api.restapi.model.ai.AiUserAtBean
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

class FFBean : MultiItemEntity {
    var userId: Long = 0
    var nickname: String? = null
    var avatar: String? = null
    var resume: String? = null
    var relationType = 0
    var slothId: String? = null
    var costAiPoints = 0

    /**
     * Uses item type 1 when no type is given.
     */
    constructor() : super(1)

    constructor(type: Int) : super(type)

    /**
     * Leaves out resume and relationType, which the AiUserAtBean does not receive.
     */
    fun toAiUserAtBean(): AiUserAtBean {
        val aiUserAtBean = AiUserAtBean()
        aiUserAtBean.userId = userId
        aiUserAtBean.nickname = nickname
        aiUserAtBean.avatar = avatar
        aiUserAtBean.slothId = slothId
        aiUserAtBean.costAiPoints = costAiPoints
        return aiUserAtBean
    }
}
