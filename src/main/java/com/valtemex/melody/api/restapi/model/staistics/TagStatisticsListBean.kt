/*
 * Pairs the inherited pageInfo with a nullable list of TagStatisticsData items.
 */
package com.valtemex.melody.api.restapi.model.staistics

class TagStatisticsListBean : BasePageInfo() {
    var list: List<TagStatisticsData>? = null
}
