package app.widget.player

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Makes and frees the ExoPlayer of a video page.
 */
object PlayerUtils {

    /**
     * A new player showing in [playerView] and loading [url]; the previous [player], if any, is freed.
     * It starts by itself once buffered when [playWhenReady] is set, and plays the video over and over
     * when [loop] is set. The listeners hear its state changes and errors, and its first frame.
     */
    fun createPlayer(
        context: Context,
        playerView: PlayerView,
        player: SimpleExoPlayer?,
        url: String?,
        playWhenReady: Boolean,
        loop: Boolean,
        eventListener: Player.EventListener,
        analyticsListener: AnalyticsListener
    ): SimpleExoPlayer {
        player?.release()
        val newPlayer = SimpleExoPlayer.Builder(context).build()
        playerView.player = newPlayer
        newPlayer.addListener(eventListener)
        newPlayer.addAnalyticsListener(analyticsListener)
        newPlayer.repeatMode = if (loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        if (!url.isNullOrEmpty()) {
            newPlayer.setMediaItem(MediaItem.fromUri(url))
            newPlayer.prepare()
        }
        newPlayer.playWhenReady = playWhenReady
        return newPlayer
    }

    /** Stops and frees the player; nothing happens for null. */
    fun release(player: SimpleExoPlayer?) {
        player ?: return
        player.stop()
        player.release()
    }
}
