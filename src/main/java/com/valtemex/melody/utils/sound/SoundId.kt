/*
 * Fixed integer ids for individual sound effects, kept as companion constants.
 */
package com.valtemex.melody.utils.sound

class SoundId {
    companion object {
        const val LIKE = 0
        const val SEND = 1
        const val START = 2
        const val REFRESH = 3
        const val NOTIFICATION = 4
        const val WOODEN_FISH = 100
    }
}
