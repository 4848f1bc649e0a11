/*
 * Ignores the throwable it receives and, on the main thread, rewinds the audio's progress to its
 * full duration, clears its playing flag and refreshes the row at position.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ResetAudioCallback(private val audio: SendPostMessageBody.Audio, private val adapter: DetailSzonePostAdapter, private val position:Int):(Throwable?)->Unit{

  override fun invoke(p1: Throwable?) {
    GlobalScope.launch(Dispatchers.Main) {
      audio.process = (audio.duration)
      audio.isPlaying = (false)
      adapter.notifyItemChanged(position)
    }
  }

}
