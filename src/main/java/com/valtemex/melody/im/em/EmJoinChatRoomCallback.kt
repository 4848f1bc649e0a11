/*
 * Result contract for a chat-room join: success, or failure with its code.
 */
package com.valtemex.melody.im.em

interface EmJoinChatRoomCallback {
    fun onSuccess()
    fun onFail(errorCode:Int)
}
