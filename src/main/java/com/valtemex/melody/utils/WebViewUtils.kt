/*
 * Appends app and user attributes to a WebView's user-agent string so loaded pages can read them.
 * Each attribute becomes a "/name:value" segment after the existing agent. The values are the
 * night-mode flag, screen size, the current user's gender and active days, a stored first-enter
 * flag and the install channel read by Walle.
 */
package com.valtemex.melody.utils

import android.webkit.WebSettings
import android.webkit.WebView
import com.meituan.android.walle.WalleChannelReader
import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.AccountManager

object WebViewUtils {

    /**
     * Runs once, on first use of the object, and turns off WebView remote debugging for the
     * process.
     */
    init {
        WebView.setWebContentsDebuggingEnabled(false)
    }

    /**
     * Null settings are ignored. The segments are appended to the current agent string, so calling
     * this twice on the same settings adds them again.
     */
    fun bindUA(settings: WebSettings?) {
        if (settings == null) return
        val uA = settings.userAgentString
        val dark = "/isNightMode:${if (CommonUtil.isNightMode()) 1 else 0}"
        val width = "/screenWidth:${DisplayUtil.getScreenWidth(MainApplication.requireInstance())}"
        val height =
            "/screenHeight:${DisplayUtil.getScreenHeight(MainApplication.requireInstance())}"
        val gender = "/gender:${AccountManager.currentUserInfo.gender}"
        val isFirstEnterSpace =
            "/first_enter:${if (KVPrefs.getBoolean("KEY_IS_FIRST_ENTER_SPACE", false)) 1 else 0}"
        val installs = "/installSource:${WalleChannelReader.getChannel(MainApplication.requireInstance())}"
        val activeTime = "/activeTime:${AccountManager.currentUserInfo.activeDays}"
        val newUA = uA +
                "/appVersionCode:71" +
                "/appVersionName:3.4.4" +
                dark +
                width +
                height +
                gender +
                isFirstEnterSpace +
                installs +
                activeTime

        settings.userAgentString = newUA
    }

}
