/*
 * Main-thread Handler that passes any message whose obj is a List to onMsgReceive; list element
 * types go unchecked, and other objects are ignored.
 */
package com.valtemex.melody.utils.ui.detail

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.detail.net.CommentItem

class MsgHandler : Handler(Looper.getMainLooper()) {


    var onMsgReceive: ((list: List<CommentItem>) -> Unit) = {  }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        (msg.obj as? List<CommentItem>)?.let {
            onMsgReceive.invoke(it)
        }
    }

}
