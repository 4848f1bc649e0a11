package com.valtemex.melody.utils.media.voice

/**
 * Playback events of an ExoAudioPlayer; override the ones needed.
 */
abstract class ExoListener {
    open fun onStart() {}

    open fun onPause() {}

    open fun onStop() {}

    open fun onFinish() {}
}
