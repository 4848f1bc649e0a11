// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.chat): the body of a command message, named by its
// action. Command messages go to EMMessageListener.onCmdMessageReceived.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
