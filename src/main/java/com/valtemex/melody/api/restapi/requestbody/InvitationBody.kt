package com.valtemex.melody.api.restapi.requestbody

// 使用邀请码
data class InvitationBody(val invitationCode: String)
