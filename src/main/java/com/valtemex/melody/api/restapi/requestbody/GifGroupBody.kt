/*
 * Pairs a groupId with a pageNo, both as Int values.
 */
package com.valtemex.melody.api.restapi.requestbody

data class GifGroupBody(val groupId: Int, val pageNo: Int)
