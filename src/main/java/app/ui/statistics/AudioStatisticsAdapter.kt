/*
 * Binds statistics rows whose media entry is a voice clip: a bubble sized by the clip's length, a
 * seconds label and a Lottie wave. The adapter owns one ExoAudioPlayer and one countdown job, so
 * tapping a bubble stops any other clip before playing its own. A tap sets the item's isPlaying
 * flag and starts a countdown over item.process; when that job ends or is cancelled it clears the
 * flag and refreshes the row, which pauses and rewinds the wave.
 */
package app.ui.statistics

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.model.CardMediaBean
import com.valtemex.melody.api.restapi.model.staistics.ImageStatisticsData
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.media.voice.ExoAudioPlayer
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioStatisticsAdapter(context: Context) :
    StatisticsTimeAdapter(context) {

    /**
     * Width bounds in pixels: 80 to 250 dp gives 170/60, about 2.8 dp, per second, so a 30 000 ms
     * clip is about 165 dp wide and anything from 60 s up stays at 250 dp.
     */
    private var minWidth = DimenUtil.dpToPx(80)
    private var maxWidth = DimenUtil.dpToPx(250)

    private var countDownJob: Job? = null

    private val player = ExoAudioPlayer(context)

    /**
     * The base class init calls this before this class's fields are set, so it must not read
     * fields such as player.
     */
    override fun getLayoutId(): Int = R.layout.layout_card_media_audio

    private fun bindVoice(item: CardMediaBean?, holder: BaseQuickViewHolder?) {
        if (holder == null) return
        holder.itemView.findViewById<FrameLayout>(ViewIds.fl_voice_container).visibility =
            View.VISIBLE

        val url = item?.url ?: return

        item.process = item.duration
        // the bubble widens by (maxWidth - minWidth) / 60 for every second of audio
        var width = minWidth + (maxWidth - minWidth) / 60 * item.process / 1000
        holder.itemView.findViewById<FrameLayout>(ViewIds.fl_voice_container).layoutParams.width = width.toInt().coerceAtMost(maxWidth.toInt())

        holder.itemView.findViewById<TextView>(ViewIds.tv_voice_timer)
            .text = "${item.process / 1000}″"
        holder.itemView.findViewById<FrameLayout>(ViewIds.fl_voice_container).background =
            GradientDrawable().apply {
                color = ColorStateList.valueOf(context.resources.getColor(R.color.white))
                cornerRadius = DimenUtil.dpToPx(5f)
            }

        holder.itemView.findViewById<FrameLayout>(ViewIds.fl_voice_container)
            .setOnSingleClickListener {
                // If something is playing, it is stopped and its countdown cancelled; a tap on the
                // item already playing only pauses its wave, while a tap on another item plays
                // that clip instead.
                if (player.isPlaying) {
                    player.stop()
                    countDownJob?.cancel()
                    if (item.isPlaying) {
                        holder.itemView.findViewById<LottieAnimationView>(ViewIds.lav_voice)
                            .pauseAnimation()
                        item.isPlaying = false
                        return@setOnSingleClickListener
                    }

                }

                player.setData(url)
                player.play()
                holder.itemView.findViewById<LottieAnimationView>(ViewIds.lav_voice)
                    .playAnimation()
                item.isPlaying = true
                startCountDown(item, holder.layoutPosition)

            }

        // Recycled holders can keep another item's animation state, so the wave resumes only for
        // the playing item and is otherwise paused at frame 0.
        if (item.isPlaying) {
            holder.itemView.findViewById<LottieAnimationView>(ViewIds.lav_voice)
                .resumeAnimation()
        } else {
            holder.itemView.findViewById<LottieAnimationView>(ViewIds.lav_voice)
                .pauseAnimation()
            holder.itemView.findViewById<LottieAnimationView>(ViewIds.lav_voice).progress = 0f
        }
    }

    // counts the remaining time down in 200 ms steps, then resets the item when the job ends
    private fun startCountDown(item: CardMediaBean, pos: Int) {
        // Runs on the main thread; with process 1000 the loop subtracts 200 six times (down to
        // -200), ending after about 1.2 s.
        countDownJob = CoroutineScope(Dispatchers.Main).launch {
            while (item.process >=0) {
                delay(200)
                item.process -= 200

            }

        }.apply {
            // This fires on normal end and on cancel alike and may run on any thread, so the reset
            // hops back to Dispatchers.Main before touching the item and adapter.
            invokeOnCompletion {
                GlobalScope.launch(Dispatchers.Main) {
                    item.process = item.duration
                    item.isPlaying = false
                    notifyItemChanged(pos)
                }

            }
        }
    }

    override fun convertItem(helper: BaseQuickViewHolder, item: MultiItemEntity) {
        val bean = (item as? ImageStatisticsData)?.content ?: return
        // The last row gets no bottom margin and every other row gets 12 dp; the cast needs
        // MarginLayoutParams on itemView.
        bindVoice(bean, helper)

        (helper.itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            if (helper.layoutPosition == itemCount - 1) 0
            else DimenUtil.dpToPx(12)
    }

    fun stopPlayback(){
        player.stop()
    }
}
