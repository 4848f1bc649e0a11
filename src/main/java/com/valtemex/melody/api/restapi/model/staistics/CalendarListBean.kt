/*
 * Wraps a nullable CalendarData list together with a ratio and day counters, which all start at
 * zero.
 */
package com.valtemex.melody.api.restapi.model.staistics

class CalendarListBean {
    var list:List<CalendarData>? = null
    var defeatRatio = 0f // 打败了多少用户
    var maxContinuousDays = 0// 最大连续日子
    var currentContinuousDays = 0// 目前连续日子
    var postDays = 0
    var qrCode: String = ""
}
