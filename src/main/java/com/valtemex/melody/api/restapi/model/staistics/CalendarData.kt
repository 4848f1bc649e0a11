/*
 * Mutable entry for one calendar day; day starts at 1, flags false, year and month 0.
 */
package com.valtemex.melody.api.restapi.model.staistics

class CalendarData {
    var isToday = false
    var day = 1
    var isFuture = false
    var hasWrite = false
    var year = 0
    var month = 0
    var stateId: Long? = 0L
    var stateColor: Int = 0
}
