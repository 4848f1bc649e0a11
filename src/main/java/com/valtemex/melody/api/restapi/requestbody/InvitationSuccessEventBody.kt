package com.valtemex.melody.api.restapi.requestbody

/**
 * 邀请成功事件
 */
data class InvitationSuccessEventBody(
    val platform: Int, // 广播平台
    val invitationType: Int, // 邀请方式
)
