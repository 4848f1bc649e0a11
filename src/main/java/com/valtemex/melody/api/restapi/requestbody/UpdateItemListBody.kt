/*
 * Holds a required space id, and every other field, including the decorations list, is nullable.
 */
package com.valtemex.melody.api.restapi.requestbody

data class UpdateItemListBody(
    val spaceId: Long,

    val title: String?,

    val description: String?,

    val bgPicPath: String?,

    val mainColor: Int?,

    val costCoin: Int?,

    val decorations: List<UpdateItemBody>?,
)
