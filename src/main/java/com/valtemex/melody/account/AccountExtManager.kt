/*
 * Caches the user's profile extension data in memory and persists it as JSON under MY_EXT_INFO in
 * KVPrefs. Reads load lazily from storage; writes update both.
 */
package com.valtemex.melody.account

import android.util.Log
import com.google.gson.Gson
import com.valtemex.melody.utils.KVPrefs

object AccountExtManager {
    private var mSelfExtInfo: UserProfileExtBean? = null

    fun getCurrentExtInfo(): UserProfileExtBean {
        if (mSelfExtInfo == null) {
            val extInfo = KVPrefs.getString("MY_EXT_INFO", null)
            mSelfExtInfo = Gson().fromJson(
                extInfo,
                UserProfileExtBean::class.java
            )
        }

        // When nothing is stored, Gson yields null, so a new default is returned without caching
        // and the next call rereads storage.
        return mSelfExtInfo ?: UserProfileExtBean.genDefaultExtBean()
    }

    fun setCurrentExtInfo(userProfileExtBean: UserProfileExtBean) {
        Log.i(
            "TAG",
            "setCurrentExtInfo: ${userProfileExtBean.coinAgent} - ${userProfileExtBean.needCoinAgent}"
        )
        mSelfExtInfo = userProfileExtBean
        KVPrefs.putString("MY_EXT_INFO", Gson().toJson(userProfileExtBean))
    }
}
