package com.valtemex.melody.utils.media.voice

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.valtemex.melody.MainApplication
import java.io.File
import kotlin.math.log10

/**
 * Records one voice clip (AAC in an MP4 file in the cache folder) and plays it back. A new
 * recording replaces the previous clip.
 */
object VoiceRecorder {

    private const val TAG = "VoiceRecorder"
    private const val DB_INTERVAL_MS = 100L

    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    private var onDb: ((Int) -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())

    val recordFile: File
        get() = File(MainApplication.getApplicationInstance().cacheDir, "voice_record.m4a")

    private val dbTask = object : Runnable {
        override fun run() {
            val current = recorder ?: return
            val amplitude = runCatching { current.maxAmplitude }.getOrDefault(0)
            val db = if (amplitude > 1) (20 * log10(amplitude.toDouble())).toInt() else 0
            onDb?.invoke(db)
            handler.postDelayed(this, DB_INTERVAL_MS)
        }
    }

    /**
     * Called about every 100 ms while recording with the input level in dB (0 for silence).
     */
    fun setOnDbListener(listener: (Int) -> Unit) {
        onDb = listener
    }

    /**
     * Starts recording; false when the microphone could not be started.
     */
    fun startRecord(): Boolean {
        stopPlay()
        releaseRecorder()
        val file = recordFile
        file.parentFile?.mkdirs()
        val mediaRecorder = MediaRecorder()
        return try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
            recorder = mediaRecorder
            handler.post(dbTask)
            true
        } catch (e: Exception) {
            Log.e(TAG, "startRecord failed: ${e.message}")
            mediaRecorder.release()
            false
        }
    }

    fun stopRecord() {
        handler.removeCallbacks(dbTask)
        val mediaRecorder = recorder ?: return
        try {
            mediaRecorder.stop()
        } catch (e: RuntimeException) {
            // stop right after start has no data: the clip is unusable
            Log.e(TAG, "stopRecord: ${e.message}")
            recordFile.delete()
        }
        releaseRecorder()
    }

    private fun releaseRecorder() {
        handler.removeCallbacks(dbTask)
        recorder?.release()
        recorder = null
    }

    /**
     * Plays the recorded clip, or resumes it after pausePlay. onComplete runs when it ends.
     */
    fun startPlay(onComplete: () -> Unit) {
        player?.let {
            it.setOnCompletionListener { _ ->
                stopPlay()
                onComplete()
            }
            it.start()
            return
        }
        val file = recordFile
        if (!file.exists()) {
            onComplete()
            return
        }
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(file.absolutePath)
            mediaPlayer.setOnCompletionListener {
                stopPlay()
                onComplete()
            }
            mediaPlayer.prepare()
            mediaPlayer.start()
            player = mediaPlayer
        } catch (e: Exception) {
            Log.e(TAG, "startPlay failed: ${e.message}")
            mediaPlayer.release()
            onComplete()
        }
    }

    fun pausePlay() {
        player?.takeIf { it.isPlaying }?.pause()
    }

    fun stopPlay() {
        val mediaPlayer = player ?: return
        player = null
        runCatching { mediaPlayer.stop() }
        mediaPlayer.release()
    }
}
