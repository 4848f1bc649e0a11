/*
 * Tracks live ExoAudioPlayers so that one is current: marking a new player pauses the previous
 * one, and pauseAll pauses every player.
 */
package com.valtemex.melody.utils.media.voice

import android.annotation.SuppressLint

object ExoAudioManager {

    val list = ArrayList<ExoAudioPlayer>()

    @SuppressLint("StaticFieldLeak")
    var mCurrentPlaying: ExoAudioPlayer? = null

    fun addInManager(player: ExoAudioPlayer) {
        list.add(element = player)
    }

    fun markPlaying(exoAudioPlayer: ExoAudioPlayer) {
        // Players that are not registered, such as destroyed ones, are ignored and never become
        // current.
        if (list.contains(exoAudioPlayer)) {
            if (mCurrentPlaying != null && mCurrentPlaying != exoAudioPlayer ){
                mCurrentPlaying?.pause()
            }
            mCurrentPlaying = exoAudioPlayer
        }
    }

    fun pauseAll(){
        list.forEach {
            it.pause()
        }
    }

    fun removeFromManager(player: ExoAudioPlayer) {
        list.remove(element = player)
    }

}
