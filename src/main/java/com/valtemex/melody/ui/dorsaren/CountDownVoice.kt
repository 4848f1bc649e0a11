package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import kotlinx.coroutines.delay

// Counts the remaining playback progress down in 200 ms steps until it drops below zero.
suspend fun countDownVoice(audio: SendPostMessageBody.Audio) {
  // Example: 400 loops three times (400, 200, 0, then -200), about 600 ms.
  while (audio.process >= 0) {
    delay(200)
    audio.process -= (200)
  }
}
