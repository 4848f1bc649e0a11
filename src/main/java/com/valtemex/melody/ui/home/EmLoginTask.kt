/*
 * Keeps the stored chat account id and password in line with the given user, then logs in through
 * EmHelper. A different stored id logs the old account out first; a matching id changes nothing.
 */
package com.valtemex.melody.ui.home

import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.im.em.EmHelper
import com.valtemex.melody.utils.KVPrefs

class EmLoginTask(private val userInfo: UserInfo) {
    fun run() {
        val preHxId = KVPrefs.getString("em_chat_id", "")

        // With no stored id, the user's id is saved, or an empty string when ext is null.
        if (preHxId.isNullOrEmpty()) {
            KVPrefs.putString("em_chat_id", userInfo.ext?.hxUid ?: "")
            KVPrefs.putString("em_chat_pwd", userInfo.ext?.hxPassword)
            EmHelper.getInstance().login(userInfo.ext?.hxUid, userInfo.ext?.hxPassword)
        } else {
            if (preHxId != userInfo.ext?.hxUid) {

                EmHelper.getInstance().logout()

                KVPrefs.putString("em_chat_id", userInfo.ext.hxUid)
                KVPrefs.putString("em_chat_pwd", userInfo.ext.hxPassword)
                EmHelper.getInstance().login(userInfo.ext.hxUid, userInfo.ext.hxPassword)
            }
        }
    }
}
