/*
 * Receives the messages EmHelper forwards: normal chat room custom messages and plain text
 * messages.
 */
package com.valtemex.melody.im.em;

import com.hyphenate.chat.EMMessage;

/**
 * 自定义消息的监听，包括txt
 */
public interface OnCustomMsgReceiveListener {

     void onReceiveNormalMsg(EMMessage message);

    void onReceiveTextMsg(EMMessage message);
}
