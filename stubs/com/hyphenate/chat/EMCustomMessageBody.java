// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.chat): the body of a custom message, named by its event.
package com.hyphenate.chat;

public class EMCustomMessageBody extends EMMessageBody {
    private final String event;

    public EMCustomMessageBody(String event) {
        this.event = event;
    }

    public String event() {
        return event;
    }
}
