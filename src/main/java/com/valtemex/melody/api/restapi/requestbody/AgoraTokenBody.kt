/*
 * Request body for an Agora token: the channel, the RTC and RTM uids, and the role.
 */
package com.valtemex.melody.api.restapi.requestbody

data class AgoraTokenBody(val channelName: String, val rtcUid: Long, val rtmUid: String, val rtcRole: Int)
