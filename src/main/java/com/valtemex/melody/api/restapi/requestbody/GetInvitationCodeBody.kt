/*
 * Holds one anonymous flag, and the data class supplies equality and copy.
 */
package com.valtemex.melody.api.restapi.requestbody

data class GetInvitationCodeBody(
    val anonymous: Boolean
)
