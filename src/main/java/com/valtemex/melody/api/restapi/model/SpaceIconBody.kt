/*
 * Immutable pair of icon id and space id, both required non-null Longs.
 */
package com.valtemex.melody.api.restapi.model

data class SpaceIconBody(
    //图标id
    val iconId: Long,
    //专属空间id
    val spaceId: Long
)
