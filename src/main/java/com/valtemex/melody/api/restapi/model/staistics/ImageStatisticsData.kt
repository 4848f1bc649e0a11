/*
 * Adds a nullable CardMediaBean content to the shared year and month statistics fields.
 */
package com.valtemex.melody.api.restapi.model.staistics

import com.valtemex.melody.api.restapi.model.CardMediaBean

class ImageStatisticsData : StatisticsBaseData() {
    var content: CardMediaBean? = null
}
