/*
 * Loads a fixed set of asset sounds into one shared SoundPool on a background coroutine and plays
 * them by app-level id. Each id maps in mIdList to a Sound entry that holds the SoundPool sample
 * id. A play request that arrives before its sample has loaded is flagged, and the load-complete
 * listener plays it once the sample is ready. playOnce drops repeats of the same id for 500 ms.
 * initSoundPool must run first, because play ignores any id that has not been loaded.
 */
package com.valtemex.melody.utils.sound

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.SoundPool
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SoundPoolHelper {
    /**
     * Maps app-level ids to Sound entries. Each entry holds the sample id, a ready flag and a
     * pending-play flag. Writes in load and reads in the listener lock this map.
     */
    private val mIdList = hashMapOf<Int, Sound>()

    /**
     * Allows up to 20 streams to play at the same time.
     */
    private val mPool =
        SoundPool.Builder().setMaxStreams(20).setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()
        ).build()

    fun get() = mPool
    /**
     * Holds the id that playOnce is currently blocking, or -1 when none is blocked.
     */
    private var currentPlayId = -1
    /**
     * Counts playOnce calls so that only the newest delayed reset may clear currentPlayId.
     */
    private var playOnceToken = 0

    fun initSoundPool(context: Context) {
        GlobalScope.launch {
            runCatching {

                // use closes each descriptor after SoundPool.load has taken it. If one asset
                // fails, runCatching silently skips every load after it.
                context.assets.openFd("sound/start_sound.mp3").use { load(SoundId.START, it) }
                context.assets.openFd("sound/send_sound.mp3").use { load(SoundId.SEND, it) }
                context.assets.openFd("sound/like_sound.mp3").use { load(SoundId.LIKE, it) }
                context.assets.openFd("sound/refresh_sound.mp3").use { load(SoundId.REFRESH, it) }
                context.assets.openFd("sound/notification_sound.mp3").use { load(SoundId.NOTIFICATION, it) }
                context.assets.openFd("sound/wooden_fish.wav").use { load(SoundId.WOODEN_FISH, it) }

            }
        }
        // Marks an entry ready only when its sample id matches and status is 0 (success). A
        // pending request then plays at full volume.
        mPool.setOnLoadCompleteListener { soundPool, sampleId, status ->
            synchronized(mIdList) { for (s in mIdList.values) {
                if (s.id == sampleId && status == 0) {
                    s.ready = true
                    if (s.shouldPlayWhenLoad) {
                        s.shouldPlayWhenLoad = false
                        mPool.play(s.id, 1F, 1F, 1, 0, 1F)
                    }
                }
            } }
        }
    }


    fun load(id: Int, afd: AssetFileDescriptor) {
        // SoundPool.load returns a sample id at once. The entry stays not ready until the
        // load-complete listener reports that sample.
        synchronized(mIdList) { mIdList[id] = Sound(mPool.load(afd, 1), false) }
    }

    fun load(id: Int, path: String) {
        synchronized(mIdList) { mIdList[id] = Sound(mPool.load(path, 1), false) }
    }

    fun play(id: Int) {
        play(id, 1f)
    }

    /**
     * soundPercent sets both the left and right volume. SoundPool expects a value from 0.0 to 1.0.
     * An unknown id does nothing.
     */
    fun play(id: Int, soundPercent: Float) {
        if (mIdList[id] != null) {
            if (mIdList[id]!!.ready) {
                mPool.play(mIdList[id]!!.id, soundPercent, soundPercent, 1, 0, 1F)
            } else {
                mIdList[id]!!.shouldPlayWhenLoad = true
            }
        }
    }

    // Ignores repeated requests for the same sound within 500 ms
    fun playOnce(id: Int) {
        // Locks the class object, not mIdList, so currentPlayId and the token change together.
        synchronized(SoundPoolHelper::class.java) {
            if (mIdList[id] != null) {
                if (currentPlayId != id) {
                    currentPlayId = id
                    // Example: A at 0 ms takes token 1. B at 100 ms takes token 2. A's reset at
                    // 500 ms sees a token mismatch and does nothing, so B stays blocked until 600
                    // ms.
                    val token = ++playOnceToken
                    GlobalScope.launch {
                        delay(500)
                        synchronized(SoundPoolHelper::class.java) {
                            if (playOnceToken == token) currentPlayId = -1
                        }
                    }
                    play(id)
                }
            }
        }
    }


    /**
     * Unloads every sample in the background. The map entries are kept.
     */
    fun unload() {
        GlobalScope.launch {
            for (value in mIdList.values) {
                mPool.unload(value.id)
            }
        }
    }

}
