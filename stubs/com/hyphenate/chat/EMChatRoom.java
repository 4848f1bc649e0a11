// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.chat): a chat room, with the members that joined it
// through this client.
package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

public class EMChatRoom {
    private final String id;
    private final Set<String> members = new LinkedHashSet<>();

    EMChatRoom(String id) {
        this.id = id;
    }

    synchronized void addMember(String username) {
        members.add(username);
    }

    synchronized void removeMember(String username) {
        members.remove(username);
    }

    public synchronized int getMemberCount() {
        return members.size();
    }
}
