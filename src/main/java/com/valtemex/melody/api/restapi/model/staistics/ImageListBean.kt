/*
 * Pairs the inherited pageInfo with a nullable list of ImageStatisticsData items.
 */
package com.valtemex.melody.api.restapi.model.staistics

class ImageListBean :BasePageInfo(){
    var list:List<ImageStatisticsData>? = null
}
