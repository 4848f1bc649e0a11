/*
 * Adds a nullable TagBean content to the shared year and month statistics fields.
 */
package com.valtemex.melody.api.restapi.model.staistics

class TagStatisticsData : StatisticsBaseData(){
    var content: TagBean? = null
}
