/*
 * Carries one required integer platform code as a request body.
 */
package com.valtemex.melody.api.restapi.requestbody

data class CashReqBody(
    // 	0 移动端(包含h5页面)，1代表电脑
//    2：抖音；3：小程序
    val platform: Int
)
