/*
 * Shows one video full screen from intent extras, behind a postponed shared-element enter
 * transition. doInit reads the extras, sizes the player and thumbnail views to the video's aspect
 * ratio, then loads the cover; the transition starts and the player is built only once the cover
 * has loaded or failed, or at once when there is no cover. When the player reports state 3 it sets
 * the time bar duration, shows the player view and starts a 200 ms position poll, and the first
 * rendered frame hides the thumbnail. Scrubbing seeks, and lifecycle callbacks play, pause or stop
 * and release the same player.
 */
package com.valtemex.melody.ui.web.video

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.android.exoplayer2.ui.DefaultTimeBar
import com.google.android.exoplayer2.ui.PlayerView
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.exoplayer2.SimpleExoPlayer

import app.api.IntentKeys
import app.dialog3.LoadingView
import app.widget.player.PlayerUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import kotlin.math.min

class VideoWatcherActivity : AppCompatActivity() {

    /**
     * Filled from intent extras in doInit; videoUrl and coverUrl may be null.
     */
    private var videoUrl: String? = null
    private var coverUrl: String? = null
    /**
     * Width and height fall back to WRAP_CONTENT when the extra is absent.
     */
    private var width: Int? = null
    private var height: Int? = null
    /**
     * Both ids default to 0 when the extra is absent, which keeps the origin link hidden.
     */
    private var spaceId: Long? = null
    private var originId: Long? = null

    /**
     * Built by initPlayer, which stops and releases any previous instance before replacing it.
     */
    var player: SimpleExoPlayer? = null

    private var transitionFinished = false
    var progressDialog: LoadingView? = null
    /**
     * Handle of the polling coroutine, kept so a new poll cancels the old one.
     */
    var progressJob: Job? = null

    /**
     * Stops and releases an existing player first, then gets a new one from
     * PlayerUtils.createPlayer bound to the fvv view, the video URL and both listeners below.
     */
    private fun initPlayer() {
        if (player != null) {
            player?.stop()
            player?.release()
        }
        player =
            PlayerUtils.createPlayer(
                this,
                findViewById(R.id.fvv),
                player,
                videoUrl,
                true,
                false,
                object : Player.EventListener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        when (playbackState) {
                            // On state 3 the duration is known, so the time bar gets its full
                            // range before polling starts moving its position.
                            3 -> {
                                this@VideoWatcherActivity
                                    .findViewById<View>(R.id.layout_progress)
                                    .findViewById<DefaultTimeBar>(R.id.exo_progress)
                                    .setDuration(
                                        this@VideoWatcherActivity.player!!.getDuration()
                                    )
                                this@VideoWatcherActivity
                                    .findViewById<PlayerView>(R.id.fvv)?.visibility =
                                    View.VISIBLE
                                beginProgressUpdates()
                                findViewById<ImageView>(R.id.iv_video_thumb)?.apply {
                                    // post queues the dismissal on the thumbnail view's message
                                    // queue, so it runs after the current UI work.
                                    post() {
                                        progressDialog?.dismiss()
                                    }

                                }
                            }
                        }
                    }

                    override fun onPlayerError(error: ExoPlaybackException) {
                        super.onPlayerError(error)
                        TrendLog.i("ExoVideoPlayer", "errorType:" + error.type + ",error:" + error.message)
                        // Only type 1 errors also log the renderer exception's message.
                        if (error.type == 1) {
                            TrendLog.i("ExoVideoPlayer", "error:" + error.rendererException.message)
                        }
                    }
                },
                object : AnalyticsListener {
                    // Fading the thumbnail waits for a real frame, so the cover stays visible
                    // until video is drawn over it.
                    override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
                        super.onRenderedFirstFrame(eventTime, output, renderTimeMs)
                        Log.i("TAG", "Thread = " + Thread.currentThread())
                        this@VideoWatcherActivity.findViewById<ImageView>(R.id.iv_video_thumb)?.apply {
                            // post moves the alpha change onto the view's UI thread, whatever
                            // thread delivers this callback.
                            post {
                                this@VideoWatcherActivity.findViewById<ImageView>(R.id.iv_video_thumb)?.alpha =
                                    0f
                            }
                        }
                    }

                }
            )
    }

    /**
     * Fits the video inside the screen keeping its aspect ratio, giving the player view and the
     * thumbnail the same size.
     */
    private fun adjustVideoSize(width: Int, height: Int) {
        Log.i("TAG", "width = $width , height = $height")
        val screenWidth = DisplayUtil.getScreenWidth(this)
        val screenHeight = DisplayUtil.getScreenHeight(this)
        // Portrait: full screen width, height scaled and capped at screen height. Example: screen
        // 1080x2340, video 1920x1080 gives 1080 / 1920 * 1080 = 607.5, truncated to 607, so both
        // views become 1080x607.
        if (screenWidth < screenHeight) {
            this@VideoWatcherActivity.findViewById<PlayerView>(
                R.id.fvv,
            ).layoutParams.width = screenWidth
            this@VideoWatcherActivity.findViewById<PlayerView>(
                R.id.fvv
            ).layoutParams.height =
                min(
                    (screenWidth.toFloat() / width.toFloat() * height).toInt(),
                    screenHeight
                )
            Log.i(
                "TAG",
                "width = math = " + this@VideoWatcherActivity.findViewById<PlayerView>(
                    R.id.fvv
                ).layoutParams.width + " , height = " + this@VideoWatcherActivity.findViewById<PlayerView>(
                    R.id.fvv
                ).layoutParams.height
            )
            this@VideoWatcherActivity.findViewById<ImageView>(R.id.iv_video_thumb).layoutParams.width =
                screenWidth
            this@VideoWatcherActivity.findViewById<ImageView>(R.id.iv_video_thumb).layoutParams.height =
                min(
                    (screenWidth.toFloat() / width.toFloat() * height).toInt(),
                    screenHeight
                )
        } else if (screenWidth > screenHeight) {
            this@VideoWatcherActivity.findViewById<PlayerView>(
                R.id.fvv
            ).layoutParams.height = screenHeight

            this@VideoWatcherActivity.findViewById<PlayerView>(
                R.id.fvv
            ).layoutParams.width =
                min(
                    (screenHeight.toFloat() / height.toFloat() * width).toInt(),
                    screenWidth
                )
            Log.i(
                "TAG",
                "width = math = " + this@VideoWatcherActivity.findViewById<PlayerView>(
                    R.id.fvv
                ).layoutParams.width + " , height = " + this@VideoWatcherActivity.findViewById<PlayerView>(
                    R.id.fvv
                ).layoutParams.height
            )
            this@VideoWatcherActivity.findViewById<ImageView>(R.id.iv_video_thumb)
                .layoutParams.height =
                screenHeight
            this@VideoWatcherActivity.findViewById<ImageView>(R.id.iv_video_thumb)
                .layoutParams.width =
                min(
                    (screenHeight.toFloat() / height.toFloat() * width).toInt(),
                    screenWidth
                )
        }

        this@VideoWatcherActivity.findViewById<PlayerView>(
            R.id.fvv
        ).requestLayout()
    }

    // Polls the player position every 200 ms to drive the time bar.
    private fun beginProgressUpdates() {
        // Cancelling first means only one poll loop updates the time bar even if state 3 is
        // reported again.
        progressJob?.cancel()
        progressJob = CoroutineScope(Dispatchers.Main).launch {
            // The loop ends when the coroutine is cancelled, the activity is destroyed or player
            // is null.
            while (player != null && this.isActive && !this@VideoWatcherActivity.isDestroyed) {
                Log.i("TAG", "progress = ${player!!.currentPosition}")
                this@VideoWatcherActivity.findViewById<View>(R.id.layout_progress)
                    .findViewById<DefaultTimeBar>(R.id.exo_progress)
                    .setPosition(player!!.currentPosition)
                delay(200)
            }
        }
    }

    /**
     * Runs once from onCreate after setContentView, since every step looks up views from that
     * layout.
     */
    fun doInit() {
        setFitSystemForTheme(false)
        // The enter transition waits until one of the three cover paths below calls
        // startPostponedEnterTransition.
        postponeEnterTransition()
        with(IntentKeys) {
            videoUrl = getIntent().getStringExtra(picUrl)
            coverUrl = getIntent().getStringExtra(picThumb)
            this@VideoWatcherActivity.width = getIntent().getIntExtra(picWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            this@VideoWatcherActivity.height = getIntent().getIntExtra(picHeight, ViewGroup.LayoutParams.WRAP_CONTENT)
            spaceId = getIntent().getLongExtra("space_id", 0L)
            originId = getIntent().getLongExtra(roomPostId, 0L)
        }
        // These !! cannot throw, because getIntExtra always returns a value. Sizing runs before
        // the URL check, so it also happens for a video that is then closed.
        adjustVideoSize(width!!, height!!)
        // Only an empty URL closes the screen here; a null URL makes the comparison false and
        // carries on.
        if (videoUrl?.isEmpty() == true) {
            finishAfterTransition()
            return
        }
        progressDialog = LoadingView(this).apply {
            setDimAmount(0.2f)
        }
        // The origin link is shown only when both ids are positive.
        if ((spaceId ?: 0L) > 0L && (originId ?: 0L) > 0L) {
            this@VideoWatcherActivity.findViewById<TextView>(R.id.tv_origin_page).visibility =
                View.VISIBLE
        }
        findViewById<ImageView>(R.id.iv_video_thumb)
            .apply {
                if (!coverUrl.isNullOrEmpty()) {
                    loadImage(coverUrl!!, R.mipmap.placeholder_picture)
                    // The player is created once the cover has loaded or failed to load.
                    com.bumptech.glide.Glide.with(this@VideoWatcherActivity).load(coverUrl)
                        .addListener(object : RequestListener<Drawable> {
                            // Returning false lets Glide still set the drawable on the target
                            // view.
                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: com.bumptech.glide.request.target.Target<Drawable>?,
                                dataSource: com.bumptech.glide.load.DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                this@VideoWatcherActivity.startPostponedEnterTransition()
                                // The player is created 300 ms after the transition starts, and
                                // only if the activity is still alive by then.
                                CoroutineScope(Dispatchers.Main).launch {
                                    delay(300)
                                    if (!this@VideoWatcherActivity.isDestroyed) {
                                        initPlayer()
                                    }
                                }
                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: com.bumptech.glide.request.target.Target<Drawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                // On failure the transition starts and the player is created at
                                // once, with no delay.
                                this@VideoWatcherActivity.startPostponedEnterTransition()
                                if (!this@VideoWatcherActivity.isDestroyed) {
                                    initPlayer()
                                }
                                return false
                            }

                        }).into(findViewById<ImageView>(R.id.iv_video_thumb))
                } else {
                    // Without a cover there is nothing to wait for, so the transition and the
                    // player start immediately.
                    this@VideoWatcherActivity.startPostponedEnterTransition()
                    initPlayer()
                }

            }

        findViewById<FrameLayout>(R.id.fl_cover).apply {
            // Tapping the cover area stops and releases the player before running the exit
            // transition.
            setOnSingleClickListener {
                player?.stop()
                player?.release()
                finishAfterTransition()
            }
        }

        findViewById<View>(R.id.layout_progress).findViewById<DefaultTimeBar>(R.id.exo_progress)
            .addListener(object : TimeBar.OnScrubListener {
                // Seeking happens only when the drag ends; start and move do nothing, so playback
                // jumps once to the released position.
                override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                    player?.seekTo(position)
                }

                override fun onScrubStart(timeBar: TimeBar, position: Long) {
                }

                override fun onScrubMove(timeBar: TimeBar, position: Long) {
                }
            })

        findViewById<TextView>(R.id.tv_origin_page).apply {
            setOnSingleClickListener {
                // Playback is paused before leaving, and the route needs both ids to be non-null.
                player?.pause()
                spaceId?.let { spaceId ->
                    originId?.let { originId ->
                        Routers.toDorsaRenPage(
                            this@VideoWatcherActivity,
                            spaceId,
                            postId = originId,
                            from = TrackingSource.FROM_STATISTICS
                        )
                    }
                }
            }
        }
    }

    /**
     * Before the shared-element exit, the thumbnail is shown again and the player view made
     * transparent, so the transition animates the still image and not the video surface.
     */
    override fun finishAfterTransition() {
        this@VideoWatcherActivity.findViewById<ImageView>(R.id.iv_video_thumb).apply {
            alpha = 1f;
        }

        this@VideoWatcherActivity.findViewById<PlayerView>(R.id.fvv).apply {
            alpha = 0f
        }

        // Hide the player shortly after the exit transition starts.
        CoroutineScope(Dispatchers.Main).launch {
            delay(100)
            this@VideoWatcherActivity.findViewById<PlayerView>(R.id.fvv).visibility =
                View.INVISIBLE
        }
        transitionFinished = true
        super.finishAfterTransition()
    }

    /**
     * The release runs after the default back handling; onDestroy stops and releases the same
     * player reference again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        player?.stop()
        player?.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_watcher)
        doInit()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.stop()
        player?.release()
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback on return; before initPlayer has run, player is null and nothing
        // happens.
        player?.play()
    }

    override fun onStop() {
        super.onStop()
        // Pauses on stop without releasing, so onResume can continue from the same position.
        player?.pause()
    }

    /**
     * Applies the fit-system setting with a transparent status bar colour and a light status bar.
     */
    fun setFitSystemForTheme(fitSystemForTheme: Boolean) {
        setFitSystemForTheme(
            fitSystemForTheme,
            android.R.color.transparent
        )
        StatusBarCompat.setLightStatusBar(
            this,
            true
        )
    }

    /**
     * The colour resource is resolved through the application instance before being passed to
     * StatusBarCompat.
     */
    fun setFitSystemForTheme(fitSystemForTheme: Boolean, colorId: Int) {
        StatusBarCompat.setFitSystemForTheme(
            this,
            fitSystemForTheme,
            androidx.core.content.ContextCompat.getColor(
                MainApplication.getInstance(),
                colorId
            )
        )
    }


}
