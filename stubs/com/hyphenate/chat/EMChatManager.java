// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.chat): the chat manager with no server behind it.
// The message listeners the app registers are kept. A message sent while signed in (and, for a chat room, after
// joining it) is stamped, its status callback is told it went out, and it is then handed to the registered
// listeners as a received message: command bodies to onCmdMessageReceived, the rest to onMessageReceived.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void sendMessage(EMMessage message) {
        final EMCallBack callback = message.getMessageStatusCallback();
        final int code;
        final String error;
        if (client.getCurrentUser() == null) {
            code = EMClient.USER_NOT_LOGIN;
            error = "User is not logged in";
        } else if (message.getTo() == null || message.getTo().isEmpty()) {
            code = EMClient.GENERAL_ERROR;
            error = "The message has no receiver";
        } else if (message.getChatType() == EMMessage.ChatType.ChatRoom
                && !client.chatroomManager().isJoined(message.getTo())) {
            code = EMChatRoomManager.CHATROOM_NOT_JOINED;
            error = "The chat room is not joined";
        } else {
            message.setMsgTime(System.currentTimeMillis());
            client.post(() -> {
                if (callback != null) {
                    callback.onSuccess();
                }
                received(Collections.singletonList(message));
            });
            return;
        }
        client.post(() -> {
            if (callback != null) {
                callback.onError(code, error);
            }
        });
    }

    /** Hands messages to the listeners as received ones: command bodies to onCmdMessageReceived, the rest to onMessageReceived. */
    void received(List<EMMessage> messages) {
        List<EMMessage> commands = new ArrayList<>();
        List<EMMessage> others = new ArrayList<>();
        for (EMMessage message : messages) {
            (message.getBody() instanceof EMCmdMessageBody ? commands : others).add(message);
        }
        for (EMMessageListener listener : messageListeners) {
            if (!commands.isEmpty()) {
                listener.onCmdMessageReceived(commands);
            }
            if (!others.isEmpty()) {
                listener.onMessageReceived(others);
            }
        }
    }
}
