package com.valtemex.melody.api.restapi.requestbody

/**
 * 邀请码参数
 */
data class InviteCodeV2Body(
    val invitationType: Int, // 邀请方式
)
