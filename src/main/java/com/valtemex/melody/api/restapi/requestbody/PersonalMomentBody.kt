package com.valtemex.melody.api.restapi.requestbody

/**
 * 个人圈相关
 */
data class PersonalMomentBody(val content: String, val mainColor: Int)
