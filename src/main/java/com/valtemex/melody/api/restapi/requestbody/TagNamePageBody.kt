/*
 * Immutable holder of a space id, a tag name string and an Int page number.
 */
package com.valtemex.melody.api.restapi.requestbody

data class TagNamePageBody(val spaceId: Long, val tagName: String, val pageNo: Int)
