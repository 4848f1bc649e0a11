/*
 * Request body that holds two Boolean flags, avatar and nickname.
 */
package com.valtemex.melody.api.restapi.requestbody

data class AvatarQueryBody(val avatar: Boolean, val nickname: Boolean)
