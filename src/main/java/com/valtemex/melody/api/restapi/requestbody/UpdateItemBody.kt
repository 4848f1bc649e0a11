/*
 * Holds an item's id, type, current coin count and ownership flag.
 */
package com.valtemex.melody.api.restapi.requestbody

data class UpdateItemBody(val id: Long,
                          val type: Int,
                          val currentCoin: Int,
                          val owned: Boolean) {

    /**
     * Copies only id and type, so currentCoin and owned are dropped.
     */
    fun toH5NotifyBody(): H5NotifyItemBody {
        return H5NotifyItemBody(id, type)
    }
}
