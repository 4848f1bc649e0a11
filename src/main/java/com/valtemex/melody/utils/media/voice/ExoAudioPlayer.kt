/*
 * Wraps one SimpleExoPlayer for a single audio URL and registers itself with ExoAudioManager on
 * creation. setData builds and prepares the source. play, pause and stop drive the player and
 * forward to exoListener. destroy releases the player and unregisters it, after which the object
 * cannot play again.
 */
package com.valtemex.melody.utils.media.voice

import android.content.Context

import com.valtemex.melody.utils.log.TrendLog

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.SimpleExoPlayer

import java.lang.ref.WeakReference

/**
 * 使用ExoPlayer 播放音频文件
 */
class ExoAudioPlayer(context: Context): Player.EventListener {

    /**
     * Held weakly; setData does nothing once the context is collected or destroy has cleared it.
     */
    private var mContext: WeakReference<Context>? = null

    private val player: SimpleExoPlayer

    var exoListener: ExoListener? = null

    init {
        player = SimpleExoPlayer.Builder(context).build()
        mContext = WeakReference(context)
        ExoAudioManager.addInManager(this)
    }


    fun destroy() {
        this.exoListener = null
        this.player.release()
        this.mContext = null
        ExoAudioManager.removeFromManager(this)
    }

    val currentPosition: Long
        get() = player.currentPosition

    val duration: Long
        get() = player.duration

    val isPlaying: Boolean
        get() = try {
            player.isPlaying
        } catch (e: Throwable) {
            false
        }


    override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        // 4：播放结束
        if (state == Player.STATE_ENDED) {
            exoListener?.onFinish()
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        TrendLog.i("ExoAudioPlayer", "error = ${error.message}")
    }



    fun pause() {
        player.pause()
        exoListener?.onPause()
    }


    fun play() {
        player.play()
        // Marking comes after play, so the manager pauses the previously current player, whose
        // exoListener then gets onPause.
        ExoAudioManager.markPlaying(this)
        exoListener?.onStart()
    }


    fun seekTo(time: Long) {
        player.seekTo(time)
    }


    /**
     * 设置音频来源为线上
     */
    fun setData(
        url: String?,
        listener: Player.EventListener = this
    ) {
        if (url.isNullOrEmpty()) {
            return
        }
        mContext?.get()?.let {
            val defaultDataSourceFactory = DefaultDataSourceFactory(it, "audio/mpeg")
            val mediaSource = ConcatenatingMediaSource()
            val source = ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(MediaItem.fromUri(url))
            mediaSource.addMediaSource(source)
            // The single source is wrapped in a ConcatenatingMediaSource, and setMediaSource
            // replaces any earlier source.
            player.setMediaSource(mediaSource)
            player.prepare()
            player.addListener(listener)
        }

    }

    fun stop() {
        player.stop()
        exoListener?.onStop()
    }


}
