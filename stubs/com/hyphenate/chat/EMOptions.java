// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.chat): the options EMClient.init takes.
package com.hyphenate.chat;

public class EMOptions {
    private boolean autoLogin = true;

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }
}
