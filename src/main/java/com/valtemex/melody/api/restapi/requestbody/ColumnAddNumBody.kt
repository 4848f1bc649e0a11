/*
 * Holds one required Long, liveRoomAudioId, as a request body.
 */
package com.valtemex.melody.api.restapi.requestbody

data class ColumnAddNumBody(
    /**
     * 音频id
     */
    val liveRoomAudioId: Long
)
