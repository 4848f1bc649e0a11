/*
 * Maps custom message kinds to their wire names and back. fromName scans the constants in
 * declaration order and compares by content with TextUtils.equals, so a null or unknown name
 * returns null.
 */
package com.valtemex.melody.im.em;

import android.text.TextUtils;

public enum EmCustomMsgType {
    CHATROOM_GIFT("chatroom_gift"),//礼物消息
    CHATROOM_PRAISE("chatroom_praise"),//点赞消息
    CHATROOM_NORMAL("chatroom_normal");//普通弹幕消息

    private String name="";

    EmCustomMsgType(String name){
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public static EmCustomMsgType fromName(String name) {
        for (EmCustomMsgType item : values()) {
            if (TextUtils.equals(item.getName(), name)) {
                return item;
            }
        }
        return null;
    }
}
