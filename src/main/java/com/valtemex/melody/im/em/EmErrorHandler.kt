/*
 * Recovers from failed chat-room joins and failed message sends by chaining re-login, rejoin and
 * resend through callbacks. Which chain runs depends on the error code. Each step's failure is
 * only logged, so a chain ends after one attempt. bindHelper must run before any login path uses
 * mHelper.
 */
package com.valtemex.melody.im.em

import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.valtemex.melody.utils.log.TrendLog

object EmErrorHandler {
    /**
     * Lateinit: reading it before bindHelper throws UninitializedPropertyAccessException, and only
     * the login and reLogin paths read it.
     */
    lateinit var mHelper : EmHelper
    internal val TAG = EmErrorHandler::class.java.simpleName

    // 加入房间失败。需要重新加入房间
    internal fun reJoinChatRoom(doOnSuccess: () -> Unit = {}) {
        // Joins through EmHelper.getInstance() rather than mHelper, so this needs no bindHelper;
        // doOnSuccess runs only after a successful join.
        EmHelper.getInstance().joinChatRoom(object : EmJoinChatRoomCallback {
            override fun onSuccess() {
                TrendLog.i(TAG, "重新加入房间成功")
                doOnSuccess()
            }

            override fun onFail(errorCode: Int) {
                TrendLog.e(TAG, "重新加入房间后失败！！errorCode = $errorCode")
            }
        })
    }

    // 重新登录。并且加入房间
    private fun reLoginToJoinChatRoom(msg:EMMessage? = null) {
        // The order is login, then rejoin, then resend, and the resend happens only when a message
        // was given.
        mHelper.reLogin(object :EmHelper.EmLoginCallback{
            override fun onSuccess() {
                reJoinChatRoom { if (msg != null) reSendMsg(msg) }
                TrendLog.i(TAG, "发送消息失败后，尝试登录成功")
            }

            override fun onFail() {
                TrendLog.e(TAG, "发送消息失败后，尝试登录失败")
            }
        })
    }

    // 重新发送消息
    internal fun reSendMsg(msg: EMMessage) {
        // The callback is set before sendMessage, so this send's result is logged.
        msg.setMessageStatusCallback(object : EMCallBack{
            override fun onSuccess() {
                TrendLog.i(TAG, "加入房间后，重新发送消息成功！！msg = ${msg.msgId}")
            }

            override fun onError(code: Int, error: String?) {
                TrendLog.e(TAG, "加入房间后，重新发送消息失败！！msg = ${msg.msgId},errorCode:$code")
            }

            override fun onProgress(progress: Int, status: String?) {
            }

        })
        EMClient.getInstance().chatManager().sendMessage(msg)
        TrendLog.i(TAG, "加入房间后，重新发送消息！！msg = ${msg.msgId}")
    }

    fun bindHelper(helper: EmHelper) {
        mHelper = helper
    }

    fun handleJoinChatRoomError(error : Int) {

        TrendLog.e(TAG, "加入房间失败：" + error)
        // Code 201 logs in before rejoining; every other code rejoins directly.
        if (error == 201) {
            mHelper.login(object : EmHelper.EmLoginCallback{
                override fun onSuccess() {
                    // 加入房间失败后，重新加入房间
                    reJoinChatRoom()
                    TrendLog.i(TAG, "加入房间失败后，尝试登录成功")
                }

                override fun onFail() {
                    TrendLog.e(TAG, "加入房间失败后，尝试登录失败")
                }

            })
        } else {
            // 加入房间失败后，重新加入房间
            reJoinChatRoom()
        }
    }

    fun handleMessageError(error : Int, msg:EMMessage) {
        TrendLog.i(TAG, "发送消息错误，error:$error")
        // Codes 201, 303 and 602 run the full re-login chain, 702 rejoins then resends, and any
        // other code, such as 500, resends at once.
        when(error){
            // 这些错误码需要重新登录后再加入房间
            201, 303, 602 ->
                reLoginToJoinChatRoom(msg)

            702 -> {
                reJoinChatRoom {
                    reSendMsg(msg)
                }
            }

            else -> reSendMsg(msg)
        }
    }

}
