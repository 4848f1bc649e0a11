/*
 * Unlike its sibling bodies, all three properties are var, so callers can reassign them after
 * construction.
 */
package com.valtemex.melody.api.restapi.requestbody

data class OrderByListBody(var pageNo: Int, var orderBy: Int, var tab: Long)
