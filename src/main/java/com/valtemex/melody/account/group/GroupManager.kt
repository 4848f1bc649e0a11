/*
 * Stores a random group under the "group" key only once and reads it back; -1 means no group is
 * stored yet.
 */
package com.valtemex.melody.account.group

import com.valtemex.melody.utils.KVPrefs
import kotlin.random.Random

object GroupManager {
    private const val GROUP_FROM: Int = 0
    private const val GROUP_UNITL: Int = 9
    fun genRandomGroupIfNotExist() {
        if (KVPrefs.getInt("group", -1) == -1) {
            // nextInt excludes its upper bound, so stored groups run from 0 to 8.
            KVPrefs.putInt("group", Random.nextInt(GROUP_FROM, GROUP_UNITL))
        }
    }

    fun getGroup(): Int {
        return KVPrefs.getInt("group", -1)
    }
}
