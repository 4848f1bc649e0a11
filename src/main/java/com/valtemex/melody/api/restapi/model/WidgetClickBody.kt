/*
 * Groups the space id, the widget id and the click count before this click, all required; as a
 * data class, equality compares all three.
 */
package com.valtemex.melody.api.restapi.model

data class WidgetClickBody(
    val spaceId: Long,   //专属空间（用户）id
    val widgetId: Int,   //组件id
    val clickNum: Int    //本次点击前的点击次数，如果不累加则是非正数
)
