package com.valtemex.melody.api.restapi.requestbody

/**
 * 朋友圈相关参数
 */
/**
 * @param momentId  动态ID
 */
data class MomentBody(
    val momentId: Long,
)
