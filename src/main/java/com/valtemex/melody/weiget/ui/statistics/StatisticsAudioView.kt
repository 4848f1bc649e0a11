/*
 * Shows a day's audio clips as a vertical list inside a calendar card. getMediaView builds the
 * RecyclerView and its AudioAdapter, and setItems hands each new list to that adapter. The adapter
 * owns one ExoAudioPlayer and one countdown job shared by all rows. A click stops any playback and
 * starts the clicked clip. A coroutine then counts the clip's process down in 200 ms steps, and
 * afterwards the row is reset and rebound.
 */
package com.valtemex.melody.weiget.ui.statistics

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ui.calendar.CalendarCardView
import com.airbnb.lottie.LottieAnimationView
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.CardMediaBean
import com.valtemex.melody.utils.FixLinearLayoutManager
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.media.voice.ExoAudioPlayer
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StatisticsAudioView : CalendarCardView<CardMediaBean> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * This is assigned only in initRecyclerView, so setItems throws
     * UninitializedPropertyAccessException if it runs before getMediaView.
     */
    lateinit var recyclerView: RecyclerView

    override fun onCheckAllClicked() {
        Routers.toStatisticsList(context, 2, mCurrentSelectedTime)
    }

    override fun getMediaView(): View {
        initRecyclerView()
        return recyclerView
    }

    override fun getTitle(): String {
        return context.getString(R.string.audio_)
    }

    override fun getMediaViewHeight(): Int {
        return RecyclerView.LayoutParams.WRAP_CONTENT
    }

    override fun setItems(mDatas: List<CardMediaBean>, time: Long) {
        super.setItems(mDatas, time)

        // The cast relies on the adapter set in initRecyclerView.
        val adapter = recyclerView.adapter as AudioAdapter
        adapter.setNewData(mDatas)
    }

    private fun initRecyclerView() {
        // Each call creates a new list and adapter, together with that adapter's own player.
        recyclerView = RecyclerView(context)

        recyclerView.layoutManager = FixLinearLayoutManager(context, LinearLayout.VERTICAL, false)
        recyclerView.adapter = AudioAdapter()
    }

    inner class AudioAdapter :
        BaseQuickAdapter<CardMediaBean, BaseQuickViewHolder>(context, R.layout.layout_card_media_audio) {
        /**
         * A single job is shared across all rows, so only the most recently started countdown can
         * be cancelled from here.
         */
        private var countDownJob: Job? = null

        private var minVoiceWidth = DimenUtil.dp(80)
        private var maxVoiceWidth = DimenUtil.dp(250)

        private val audioPlayer = ExoAudioPlayer(context)

        private fun bindVoiceItem(item: CardMediaBean?, holder: BaseQuickViewHolder?) {
            holder?.apply {
                val flContainer = itemView.findViewById<FrameLayout>(R.id.fl_voice_container)
                flContainer.isVisible = true

                item ?: return

                val url = item.url ?: return

                // process is reset to the full duration on every bind, so rebinding a row
                // mid-playback shows its whole length again.
                item.process = item.duration
                val progress = item.process

                // 宽度随时长线性增长，60 秒时达到最大宽度
                val dynamicWidth = ((maxVoiceWidth - minVoiceWidth) / 60 * progress) / 1000
                flContainer.layoutParams.width = (minVoiceWidth + dynamicWidth).toInt().coerceAtMost(maxVoiceWidth)

                val tvCountDown = itemView.findViewById<TextView>(R.id.tv_voice_timer)
                tvCountDown.text = "${item.process / 1000}″"

                // update backgroundColor
                val backgroundDrawable = GradientDrawable()
                backgroundDrawable.setColor(
                    ColorStateList.valueOf(
                        context.resources.getColor(R.color.white)
                    )
                )

                backgroundDrawable.cornerRadius = DimenUtil.dp(5f).toFloat()

                flContainer.background = backgroundDrawable

                val lav = itemView.findViewById<LottieAnimationView>(R.id.lav_voice)
                if (item.isPlaying) {
                    lav.resumeAnimation()
                } else {
                    lav.pauseAnimation()
                    lav.setProgress(0f)
                }

                // play
                flContainer.setOnSingleClickListener {
                    // If the clicked row is the one playing, this toggles it off. If another row
                    // is playing, that row is stopped and the clicked clip starts.
                    if (audioPlayer.isPlaying) {
                        audioPlayer.stop()
                        // Cancelling completes the job, so the invokeOnCompletion handler still
                        // resets the old row and rebinds it.
                        countDownJob?.cancel()

                        if (item.isPlaying) {
                            lav.pauseAnimation()
                            item.isPlaying = false
                            return@setOnSingleClickListener
                        }
                    }

                    audioPlayer.setData(url)
                    audioPlayer.play()

                    lav.playAnimation()

                    item.isPlaying = true

                    // layoutPosition is read at click time, and that position is the one rebound
                    // when the countdown ends.
                    countDownVoice(item, layoutPosition)
                }
            }
        }

        private fun countDownVoice(info: CardMediaBean, pos: Int) {
            countDownJob = CoroutineScope(Dispatchers.Main).launch {
                // The loop follows elapsed time, not the player. For example, 1000 ms runs six
                // steps (1000, 800, 600, 400, 200, 0 down to -200), about 1.2 s.
                while (info.process >= 0) {
                    delay(200)
                    info.process -= 200
                }
            }

            // The handler runs on normal completion and on cancellation alike, and it may run on
            // any thread. Work is therefore moved to Main before touching the item and the
            // adapter.
            countDownJob?.invokeOnCompletion {
                GlobalScope.launch(Dispatchers.Main) {
                    info.process = info.duration
                    info.isPlaying = false

                    notifyItemChanged(pos)
                }
            }
        }

        override fun convert(holder: BaseQuickViewHolder?, item: CardMediaBean?) {
            bindVoiceItem(item, holder)

            holder?.itemView?.apply {
                val layoutParams = layoutParams as ViewGroup.MarginLayoutParams

                // The last row gets no bottom margin, and every other row gets 8dp of spacing.
                layoutParams.bottomMargin =
                    if (holder.layoutPosition == itemCount - 1) 0 else DimenUtil.dp(8)
            }
        }

        /**
         * Stop play audio
         */
        fun stopPlayer() {
            // Only the player is stopped; a running countdown job continues and resets its row
            // when it ends.
            audioPlayer.stop()
        }
    }
}
