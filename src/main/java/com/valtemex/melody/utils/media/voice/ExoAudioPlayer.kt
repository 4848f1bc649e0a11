package com.valtemex.melody.utils.media.voice

import android.content.Context

import com.valtemex.melody.utils.log.TrendLog

import f.l.a.a.b1
import f.l.a.a.o1
import f.l.a.a.q0
import f.l.a.a.s2.u_2
import f.l.a.a.s2.v0
import f.l.a.a.w2.x
import f.l.a.a.z1

import java.lang.ref.WeakReference

/**
 * 使用ExoPlayer 播放音频文件
 */
class ExoAudioPlayer(context: Context): o1.f_2 {

    /**
     * The context is held weakly, so setData does nothing once it has been collected or after
     * destroy().
     */
    private var mContext: WeakReference<Context>? = null

    private val player: z1

    var exoListener: ExoListener? = null

    init {
        player = z1.b(context).w()
        mContext = WeakReference(context)
        // Every instance stays registered with ExoAudioManager until destroy() is called.
        ExoAudioManager.addInManager(this)
    }


    fun destroy() {
        this.exoListener = null
        this.player.release()
        this.mContext = null
        // The released player is never recreated, so this instance cannot be reused afterwards.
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
        if (state == 4) {
            exoListener?.onFinish()
        }
    }

    override fun onPlayerError(error: q0) {
        super.onPlayerError(error)
        TrendLog.i("ExoAudioPlayer", "error = ${error.message}")
    }



    fun pause() {
        player.pause()
        exoListener?.onPause()
    }


    fun play() {
        player.o()
        // Marking this player as current pauses whichever player was current before.
        ExoAudioManager.markPlaying(this)
        exoListener?.onStart()
    }


    fun seekTo(time: Long) {
        player.G(time)
    }


    /**
     * 设置音频来源为线上
     */
    fun setData(
        urls: String?,
        listener: o1.f_2 = this
    ) {
        // A null or empty url leaves the current source unchanged.
        if (urls.isNullOrEmpty()) {
            return
        }
        mContext?.get()?.let {
            val defaultDataSourceFactory = x(it, "audio/mpeg")
            val mediaSource = u_2()
            val source = v0.b(defaultDataSourceFactory).c(b1.c(urls))
            mediaSource.O(source)
            player.C(mediaSource)
            player.n()
            player.V0(listener)
        }

    }

    fun stop() {
        player.stop()
        exoListener?.onStop()
    }


}
