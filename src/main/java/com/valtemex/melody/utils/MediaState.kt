/*
 * Enum of three playback states; the constants carry no data.
 */
package com.valtemex.melody.utils

/**
 * MediaPlayUtil 的播放状态
 */
enum class MediaState {
    STATE_IDEL,
    STATE_PLAYING,
    STATE_PAUSE
}
