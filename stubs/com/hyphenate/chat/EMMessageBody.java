// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.chat): the body of a message (custom event, command).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
