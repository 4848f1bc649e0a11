// Stand-in for Umeng push (com.umeng.message, not served here): the handler of arriving push messages, which the
// app subclasses. No push reaches this app here, so these are never called; the defaults do nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }
}
