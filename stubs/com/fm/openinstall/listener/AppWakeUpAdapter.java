// Stand-in for OpenInstall (com.fm.openinstall.listener, not served here): told the parameters of the link that
// woke the app up.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {
    public abstract void onWakeUp(AppData appData);
}
