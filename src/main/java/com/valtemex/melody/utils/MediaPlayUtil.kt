/*
 * Plays one audio url at a time through a shared ExoAudioPlayer and tracks a MediaState in status.
 * play stores the url and callbacks, then passes the url and stateListener to the player.
 * stateListener runs onStart and starts playback on READY, and runs onCompletion on ENDED. The
 * pause, resume and stop methods and the player's pause callback update status, and status decides
 * whether READY may start playback.
 */
package com.valtemex.melody.utils

import android.annotation.SuppressLint
import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.media.voice.ExoAudioPlayer
import com.valtemex.melody.utils.media.voice.ExoListener
import com.google.android.exoplayer2.Player

object MediaPlayUtil {

    @SuppressLint("StaticFieldLeak")
    val player: ExoAudioPlayer = ExoAudioPlayer(MainApplication.requireInstance())

    init {
        player.exoListener = object : ExoListener() {
            override fun onPause() {
                status = MediaState.STATE_PAUSE
                mOnPause.invoke()
            }
        }
    }

    val stateListener: Player.EventListener = object : Player.EventListener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            when (playbackState) {
                // ready
                Player.STATE_READY -> if (status != MediaState.STATE_PAUSE) {
                    mOnStart.invoke()
                    player.play()
                }
                // ended
                Player.STATE_ENDED -> {
                    mOnCompletion?.invoke()
                }
            }
        }
    }
    var status: MediaState = MediaState.STATE_IDEL
    var mCurrentPlayUrl: String = ""
    var mOnCompletion: (() -> Unit)? = {}
    var mOnStart: () -> Unit = {}
    var mOnPause: () -> Unit = {}

    fun play(
        url: String,
        onStart: () -> Unit = {},
        onPause: () -> Unit = {},
        onCompletion: (() -> Unit)?
    ) {
        if (player.isPlaying) {
            player.stop()
        }
        // These are stored before setData so replay can repeat the call. They are replaced even if
        // setData throws, while status then keeps its previous value.
        mCurrentPlayUrl = url
        mOnStart = onStart
        mOnPause = onPause
        mOnCompletion = onCompletion
        try {
            player.setData(url, stateListener)
            status = MediaState.STATE_PLAYING
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun replay() {
        play(mCurrentPlayUrl, mOnStart, mOnPause, mOnCompletion)
    }

    fun resume() {
        try {
            player.play()
            status = MediaState.STATE_PLAYING
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun pause() {
        try {
            player.pause()
            status = MediaState.STATE_PAUSE
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun seekTo(progress: Long) {
        // This is the only player call here without a try, so its exceptions reach the caller.
        player.seekTo(progress)
    }

    fun stop() {
        try {
            player.stop()
            status = MediaState.STATE_IDEL
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
