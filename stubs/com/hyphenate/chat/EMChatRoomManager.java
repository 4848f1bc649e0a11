// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.chat): the chat room manager with no server behind
// it. Rooms are kept in memory; a signed-in user joins a room by its id and leaves it again.
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EMChatRoomManager {
    // EMError codes of the SDK
    static final int CHATROOM_INVALID_ID = 701;
    static final int CHATROOM_NOT_JOINED = 702;

    private final EMClient client;
    private final Map<String, EMChatRoom> rooms = new ConcurrentHashMap<>();
    private final Set<String> joined = ConcurrentHashMap.newKeySet();

    EMChatRoomManager(EMClient client) {
        this.client = client;
    }

    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        String user = client.getCurrentUser();
        if (user == null) {
            client.post(() -> callback.onError(EMClient.USER_NOT_LOGIN, "User is not logged in"));
            return;
        }
        if (roomId == null || roomId.isEmpty()) {
            client.post(() -> callback.onError(CHATROOM_INVALID_ID, "Invalid chat room id"));
            return;
        }
        EMChatRoom room = rooms.computeIfAbsent(roomId, EMChatRoom::new);
        room.addMember(user);
        joined.add(roomId);
        client.post(() -> callback.onSuccess(room));
    }

    public void leaveChatRoom(String roomId) {
        if (roomId == null) {
            return;
        }
        EMChatRoom room = rooms.get(roomId);
        String user = client.getCurrentUser();
        if (room != null && user != null) {
            room.removeMember(user);
        }
        joined.remove(roomId);
    }

    boolean isJoined(String roomId) {
        return joined.contains(roomId);
    }

    void leaveAll(String user) {
        for (String roomId : joined) {
            EMChatRoom room = rooms.get(roomId);
            if (room != null) {
                room.removeMember(user);
            }
        }
        joined.clear();
    }
}
