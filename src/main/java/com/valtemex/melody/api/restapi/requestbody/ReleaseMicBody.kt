/*
 * Holds roomId and msg in the constructor, plus a settable userId declared outside it.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ReleaseMicBody(
    val roomId: Long,
    val msg: String,
) {
    /**
     * Starts null and is left out of equals, hashCode, toString and copy.
     */
    var userId: Long? = null
}
