/*
 * Open base for statistics items that passes 4 to MultiItemEntity and holds timestamp and
 * year/month fields.
 */
package com.valtemex.melody.api.restapi.model.staistics

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

open class StatisticsBaseData : MultiItemEntity(4) {
    var timestamp: Long? = 0L
    var showMonth = false
    var monthData = 0
    var yearData = 0

    /**
     * Only year and month count, so items with yearData 2023 and monthData 5 match whatever their
     * timestamps.
     */
    fun sameDate(data: StatisticsBaseData): Boolean {
        return data.yearData == yearData && monthData == data.monthData
    }
}
