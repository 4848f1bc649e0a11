/*
 * A tappable "wooden fish" widget: each tap animates a fish image or Lottie animation, may play a
 * sound, shows floating text and raises a displayed running total. Taps are also counted in
 * pendingClickCount and sent in batches, posted with spaceId and widgetId by a coroutine started
 * on the first tap after a ten-second wait. bindContent instead sets up a small preview that
 * replays the tap effects every second without sound or counting. destroy stops both coroutines
 * and posts whatever taps are still pending, so it should be called when the view closes.
 */
package com.valtemex.melody.weiget.ui.detail.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.WidgetClickBody
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.scaleOnce
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.sound.SoundPoolHelper
import com.valtemex.melody.utils.ui.detail.WidgetSoundDownloadManager
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WoodenFishView : FrameLayout {
    /**
     * Rewrites the floating label as text, sign and multiplier, e.g. text "功德" with clickNum 1
     * gives "功德 +1".
     */
    var text: String = "功德 +1"
        set(value) {
            field = value
            findViewById<WoodenFishText>(R.id.wft).text = "$value ${clickPrefix()}$clickNum"
        }

    /**
     * 点击音频文件地址
     */
    var audio: String = ""
        set(value) {
            field = value
            // loadAudio registers the sound under audio.hashCode(), the same key handleClick
            // plays.
            loadAudio(value)
        }

    /**
     * Always shows the ImageView and hides the Lottie view, even for an empty value, so whichever
     * of image and animation is set last decides what is visible.
     */
    var image: String = ""
        set(value) {
            field = value
            findViewById<ImageView>(R.id.iv_fish)?.loadImage(value)
            findViewById<LottieAnimationView>(R.id.lav_fish)?.visibility = GONE
            findViewById<ImageView>(R.id.iv_fish)?.visibility = VISIBLE
        }
    /**
     * An empty value returns before touching visibility, leaving whatever image last showed.
     */
    var animation: String = ""
        set(value) {
            field = value
            if (value.isEmpty()) {
                return
            }
            findViewById<LottieAnimationView>(R.id.lav_fish)?.setAnimationFromUrl(value)
            findViewById<LottieAnimationView>(R.id.lav_fish)?.visibility = VISIBLE
            findViewById<ImageView>(R.id.iv_fish)?.visibility = GONE
        }
    /**
     * Multiplier for the shown total, which is totalClickNum * clickNum; e.g. 1500 taps at
     * clickNum 2 pass 3000 to simplifyNumber.
     */
    var clickNum = 1
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_wooden_fish_total_count)
                .setText("${text} ${clickPrefix()}${NumberUtils.simplifyNumber(totalClickNum * value)}")

            findViewById<WoodenFishText>(R.id.wft).text = "$text ${clickPrefix()}$value"
        }

    /**
     * Raw tap count; the label is recomputed with the current multiplier on every change.
     */
    var totalClickNum: Long = 0L
        set(value) {
            field = value
            findViewById<TextView>(R.id.tv_wooden_fish_total_count)
                .setText("${text} ${clickPrefix()}${NumberUtils.simplifyNumber(value * clickNum)}")
        }

    var widgetId: Int = 0

    var spaceId: Long = 0L

    /**
     * Preview loop started by bindContent; isRunningPreview is the flag that loop checks each
     * second.
     */
    var mJob: Job? = null
    var isRunningPreview = false

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Property initializers do not run setters, so the defaults are applied here by hand;
     * animation is still empty at this point, so the image branch is the one taken.
     */
    init {
        val view = FrameLayout.inflate(context, R.layout.layout_wooden_fish, null)
        addView(view)
        findViewById<WoodenFishText>(R.id.wft).text = text
        if (animation.isEmpty()) {
            findViewById<ImageView>(R.id.iv_fish).loadImage(image)
            findViewById<LottieAnimationView>(R.id.lav_fish).visibility = GONE
            findViewById<ImageView>(R.id.iv_fish).visibility = VISIBLE
        } else {
            findViewById<LottieAnimationView>(R.id.lav_fish).setAnimationFromUrl(animation)
            findViewById<LottieAnimationView>(R.id.lav_fish).visibility = VISIBLE
            findViewById<ImageView>(R.id.iv_fish).visibility = GONE
        }
        // The whole frame is the tap target, not just the fish.
        setOnClickListener {
            handleClick(it)
        }

        findViewById<TextView>(R.id.tv_wooden_fish_total_count)
            .setText("${text} ${clickPrefix()}${NumberUtils.simplifyNumber(totalClickNum * clickNum)}")
    }

    /**
     * Order per tap: visual feedback, optional sound, floating text, queue for upload, then bump
     * and redraw the total.
     */
    private fun handleClick(view: View) {
        if (findViewById<ImageView>(R.id.iv_fish).visibility == VISIBLE) {
            findViewById<ImageView>(R.id.iv_fish).scaleOnce(0.8f)
        } else if (findViewById<LottieAnimationView>(R.id.lav_fish).visibility == VISIBLE) {
            findViewById<LottieAnimationView>(R.id.lav_fish).playAnimation()
        }
        // Sound plays unless the stored preference is false; with no stored value it plays.
        if (KVPrefs.getBoolean(
                "KEY_SOUND_EFFECT", true
            )
        ) {
            if (this.audio.isEmpty()) {
                // With no audio URL the fixed sound id 100 is played; otherwise the hash key
                // registered by loadAudio is used.
                SoundPoolHelper.play(100)
            } else {
                SoundPoolHelper.play(this.audio.hashCode())
            }
        }

        findViewById<WoodenFishText>(R.id.wft).showFloatText()


        // The queued count is raw taps, not multiplied by clickNum.
        pendingClickCount++
        startAutoUpload()

        totalClickNum += 1
        findViewById<TextView>(R.id.tv_wooden_fish_total_count)
            .setText("${text} ${clickPrefix()}${NumberUtils.simplifyNumber(totalClickNum * clickNum)}")
    }

    /**
     * Shared by taps, the upload coroutine, destroy and reset, all of which touch it on the main
     * thread.
     */
    private var pendingClickCount = 0
    private var uploadJob: Job? = null

    /**
     * 延迟10秒自动上传点击
     */
    private fun startAutoUpload() {
        if (uploadJob != null) return
        uploadJob = CoroutineScope(Dispatchers.Main).launch {
            // Only the wait runs off the main thread; the count is read and reset on it, where the
            // taps add to it.
            withContext(Dispatchers.IO) { delay(10000) }
            // Skips sending when destroy or reset cancelled the job during the wait.
            if (!isActive) return@launch

            val temp = pendingClickCount
            pendingClickCount = 0
            // Any exception from the request becomes null and is treated as a failure.
            val response = runCatching {
                withContext(Dispatchers.IO) {
                    RequestManager.getInstance().apiService.postSpaceWidgetClick(
                        WidgetClickBody(
                            spaceId, widgetId, temp
                        )
                    ).dataConvert()
                }
            }.getOrNull()
            // Adds the batch back rather than restoring it, so taps made during the request are
            // kept; e.g. 7 failed while 2 arrived leaves 9 for the next window.
            if (response == null || !response.isSuccess) {
                pendingClickCount += temp
            }

            uploadJob = null
        }
    }

    /**
     * Empty URLs are ignored. A downloaded file loads at once; otherwise the download starts and
     * the sound loads only when the listener's second argument is 1.
     */
    private fun loadAudio(audio: String) {
        if (audio.isEmpty()) {
            return
        }
        val downloadManager = WidgetSoundDownloadManager
        if (downloadManager.isDownloaded(audio)) {
            SoundPoolHelper.load(
                audio.hashCode(), WidgetSoundDownloadManager
                    .getDownloadedFile(audio)
                    .absolutePath
            )
        } else {
            downloadManager
                .download(audio)
            downloadManager.addListener(audio) { _: Int, download: Int ->
                if (download == 1) {
                    SoundPoolHelper.load(
                        audio.hashCode(), WidgetSoundDownloadManager
                            .getDownloadedFile(audio)
                            .absolutePath
                    )
                }
            }
        }
    }

    /**
     * No sign is added for negative multipliers, since the number prints its own minus.
     */
    private fun clickPrefix() = if (clickNum >= 0) "+" else ""

    /**
     * Compact preview: 30dp icons, no total label and smaller, faster floating text. If both image
     * and animation are given, the animation wins; if neither is, both views are hidden.
     */
    fun bindContent(text: String, image: String, animation: String) {

        findViewById<ImageView>(R.id.iv_fish).apply {
            this.layoutParams.width = DimenUtil.dpToPx(30)
            layoutParams.height = DimenUtil.dpToPx(30)
            setOnSingleClickListener { }
        }
        findViewById<LottieAnimationView>(R.id.lav_fish).apply {
            layoutParams.width = DimenUtil.dpToPx(30)
            layoutParams.height = DimenUtil.dpToPx(30)
            setOnSingleClickListener { }
        }
        findViewById<TextView>(R.id.tv_wooden_fish_total_count).visibility = GONE
        findViewById<WoodenFishText>(R.id.wft).apply {
            this.text = text
            speed = 3
            textSize = DimenUtil.dpToPx(6f)
        }

        if (image.isNotEmpty()) {
            findViewById<ImageView>(R.id.iv_fish).loadImage(image)
            findViewById<ImageView>(R.id.iv_fish).visibility = VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_fish).visibility = GONE
        } else {
            findViewById<ImageView>(R.id.iv_fish).visibility = GONE
        }

        if (animation.isNotEmpty()) {
            findViewById<LottieAnimationView>(R.id.lav_fish).setAnimationFromUrl(animation)
            findViewById<LottieAnimationView>(R.id.lav_fish).visibility = VISIBLE
            findViewById<ImageView>(R.id.iv_fish).visibility = GONE
        } else {
            findViewById<LottieAnimationView>(R.id.lav_fish).visibility = GONE
        }

        // Ends any earlier loop first so only one preview loop runs at a time.
        mJob?.let {
            isRunningPreview = false
            it.cancel()

        }
        // After one second, replays the tap visuals every second, using the animation parameter
        // rather than the property, until the flag is cleared or the job is cancelled.
        mJob = CoroutineScope(Dispatchers.Main).launch {
            isRunningPreview = true
            delay(1000)
            while (isRunningPreview) {
                if (animation.isEmpty()) {
                    findViewById<ImageView>(R.id.iv_fish)?.scaleOnce(0.8f)
                } else {
                    findViewById<LottieAnimationView>(R.id.lav_fish).playAnimation()
                }

                findViewById<WoodenFishText>(R.id.wft)?.showFloatText()
                delay(1000)
            }

        }
    }

    /**
     * 关闭时，结束异步上传功能
     */
    fun destroy() {
        uploadJob?.cancel()
        isRunningPreview = false
        mJob?.cancel()

        // Nothing to send, so no request is made.
        if (pendingClickCount == 0) return

        CoroutineScope(Dispatchers.Main).launch {
            val temp = pendingClickCount
            pendingClickCount = 0
            val response = runCatching {
                RequestManager.getInstance().apiService.postSpaceWidgetClick(
                    WidgetClickBody(
                        spaceId, widgetId, temp
                    )
                ).dataConvert()
            }.getOrNull()
            if (response == null || !response.isSuccess) {
                pendingClickCount += temp
            }
            uploadJob = null
        }
    }

    /**
     * 重置功德数量
     */
    fun reset() {
        clickNum = 1
        totalClickNum = 0
        uploadJob?.cancel()
        uploadJob = null
    }

    /**
     * 结束预览状态
     */
    fun stopPreview() {
        isRunningPreview = false
    }

}
