// Stand-in for OpenInstall (com.fm.openinstall.listener, not served here): told the parameters the install carried.
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppInstallAdapter {
    public abstract void onInstall(AppData appData);
}
