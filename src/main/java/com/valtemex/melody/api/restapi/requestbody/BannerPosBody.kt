/*
 * Request body that carries only an integer banner location.
 */
package com.valtemex.melody.api.restapi.requestbody

data class BannerPosBody(val location: Int)
