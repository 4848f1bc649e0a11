// Stand-in for the app's one-tap carrier login (OneKeyLogin), which wraps the carrier number
// authentication SDK (Aliyun number auth): that SDK and the carriers' service can't be had here.
// It reports one-tap login as unavailable, so the login screen falls back to SMS / password login.
package com.valtemex.melody.utils.autologin

import android.app.Activity

object OneKeyLogin {

    /** Gender chosen on the intro video; the auth page would carry it to registration. */
    var choosedSex: Int = 0

    /** Would start the SDK and pre-fetch the carrier number; here there is no SDK to start. */
    fun init() {
    }

    /** One-tap login never becomes available without the carrier SDK. */
    fun isAutoLoginAvailable(): Boolean = false

    /** Would open the carrier auth page; unreachable while isAutoLoginAvailable() is false. */
    fun genLoginPage(activity: Activity, sex: Int) {
        choosedSex = sex
    }
}
