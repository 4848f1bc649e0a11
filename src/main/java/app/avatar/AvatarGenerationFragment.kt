/*
 * Runs a staged avatar-generation animation in step with a scrolling list of voice-detection
 * lines, then plays a second text list and hides every animation when that list ends. onViewReady
 * shows the first stage, gives the voice lines to tsv_view, and advances stages from that view's
 * index callback. The fields stage, isPlaying and isVoiceDone are shared between those callbacks
 * and forwardShowTextList. forwardShowTextList waits for isVoiceDone before it swaps tsv_view to
 * the requested text. Stages only move forward, from STAGE_STAR_WAY to STAGE_DONE.
 */
package app.avatar

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import com.pelroza.space.R
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingType
import app.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_avatar_generation.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class AvatarGenerationFragment : BaseFragment() {
    /**
     * 正在播放中
     */
    private var isPlaying = false

    /**
     * 声音结束了
     */
    private var isVoiceDone = false

    /**
     * 当前动画阶段
     */
    private var stage = STAGE_STAR_WAY

    override fun getLayoutId() = R.layout.fragment_avatar_generation

    override fun getPageName() = "AvatarGenerationFragment"


    /**
     * updateFlowerScale reads the animated fraction, not the animated value, so the open flower
     * scales from 0 to 1 over 3000 ms.
     */
    private val  scaleAnimator = ValueAnimator.ofFloat(0f, 1.5f).apply {
        duration = 3000
        addUpdateListener {
            updateFlowerScale(this, it)
        }
    }

    /**
     * Each call applies the current stage's view changes and then increments stage, so calls must
     * come in order. Once stage reaches STAGE_DONE, further calls do nothing.
     */
    private fun advanceAnimationStage() {
        when(stage) {
            STAGE_STAR_WAY -> {
                // 第一阶段显示星空和花苞
                anim_cover.visibility = View.INVISIBLE
                anim_star_way.visibility = View.VISIBLE
                anim_open_flower.visibility = View.GONE
                anim_flower_bud.visibility = View.VISIBLE
                anim_fireworks.visibility = View.GONE
                anim_flower_bud.playAnimation()
                anim_star_way.playAnimation()
                stage++
            }
            STAGE_OPEN_FLOWER -> {
                // 第二阶段
                scaleAnimator.start()
                anim_open_flower.visibility = View.VISIBLE
                anim_open_flower.playAnimation()

                stage++
            }
            STAGE_FIREWORKS -> {
                // 第三阶段
                anim_cover.visibility = View.VISIBLE
                // The guard keeps a fireworks animation that is already running from being
                // restarted.
                if (!anim_fireworks.isAnimating) {
                    anim_fireworks.playAnimation()
                }
                anim_fireworks.visibility = View.VISIBLE
                stage++
            }
            STAGE_DONE -> {
                // 动画已经完成
            }
        }
    }

    private fun hideAnimationsIfReady() {
        // 如果文字已经播放完了，我们就停止播放动画
        if (!isPlaying) {
            hideAllAnimations()
        }
    }

    private fun showTextList(data: List<String>, onComplete: () -> Unit) {
        // 将文字从头播到尾
        tsv_view?.setDataSource(data)
        // This replaces the voice listener set in onViewReady, so index changes after this point
        // no longer advance animation stages.
        tsv_view?.setListener { index ->
            if (index == data.size - 1) {
                // 停止播放文字
                tsv_view?.stop()
                // The 2000 ms delay keeps the last line on screen before the animations are hidden
                // and the caller's callback runs.
                tsv_view?.postDelayed({
                    onTextDelayDone(onComplete)
                }, 2000)
            }
        }
    }

    private fun onTextDelayDone(onComplete: () -> Unit) {
        // 文字播放完了，停止后面的动画
        isPlaying = false
        // 隐藏所有动画
        hideAnimationsIfReady()
        // 动画结束
        onComplete()
    }

    private fun startTextScroll() {
        tsv_view?.start()
    }

    /**
     * With five voice lines, index 1 moves stage 2 to the open flower. Index 4 marks the voice as
     * done and moves stage 3 to the fireworks. With exactly two lines, index 1 triggers both
     * advances in one call.
     */
    private fun onVoiceIndexChanged(list: Array<String>, index: Int) {
        if (index == 1) {
            advanceAnimationStage()
        }
        if (index == list.size - 1) {
            isVoiceDone = true
            advanceAnimationStage()
        }
    }

    private fun updateFlowerScale(animation: ValueAnimator, scaleAnimator: ValueAnimator) {
        // 更新花朵的缩放
        val scale = animation.animatedFraction
        if (scale <= 1) {
            anim_open_flower?.scaleX = scale
            anim_open_flower?.scaleY = scale
        }
    }

    private fun hideAllAnimations() {
        // 隐藏所有动画
        anim_star_way?.visibility = View.GONE
        anim_flower_bud?.visibility = View.GONE
        anim_open_flower?.visibility = View.GONE
        anim_fireworks?.visibility = View.GONE
        anim_cover?.visibility = View.GONE
    }

    private fun trackSource(source: String) {
        TrackingHelper.event(TrackingEvent.IMP_PROFILE_PIC_PAGE)
            .with(TrackingType.UM)
            .addParams(TrackingKey.SOURCE, source)
            .track()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        isPlaying = true
        // Resetting to the first stage before advancing leaves stage at STAGE_OPEN_FLOWER, ready
        // for voice index 1.
        stage = STAGE_STAR_WAY
        // 开始生成头像的动画流程
        // 根据当前的流程展示相关的动画
        advanceAnimationStage()
        // 播放声音检测
        val voiceArray = resources.getStringArray(R.array.listener_voice_detect)
        tsv_view.setDataSource(voiceArray.toList())
        // Scrolling starts 200 ms after the data is set, posted on the view's own message queue.
        tsv_view.postDelayed({ startTextScroll() }, 200)
        tsv_view.setListener { onVoiceIndexChanged(voiceArray, it) }
        trackSource("")
    }

    /**
     * A call that arrives while the fragment is not attached is dropped without ever running
     * function.
     */
    fun forwardShowTextList(function: () -> Unit) {
        if (isDetached || !isAdded) {
            return
        }
        val voiceTextList = resources.getStringArray(R.array.listener_voice_requested)
        if (isVoiceDone) {
            // 如果声音已经播放完了，就开始显示文字
            showTextList(voiceTextList.toList(), function)
        } else {
            // 间隔 1s 轮询
            GlobalScope.launch(Dispatchers.Main) {
                while (true) {
                    if (!isActive) {
                        showTextList(voiceTextList.toList(), function)
                        break
                    }
                    // Each pass waits 1000 ms on the main thread and gives up if the fragment was
                    // detached or removed. Otherwise it shows the requested text once the last
                    // voice line has set isVoiceDone.
                    delay(1000)
                    if (isDetached || !isAdded) {
                        break
                    }
                    // 如果声音已经播放完了，就开始显示文字
                    if (isVoiceDone) {
                        if (isDetached || !isAdded) {
                            break
                        }
                        showTextList(voiceTextList.toList(), function)
                        break
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The stage values are consecutive, so advanceAnimationStage can move between them with
     * stage++.
     */
    companion object {
        /**
         * 星空和花苞
         */
        const val STAGE_STAR_WAY = 1

        /**
         * 开花
         */
        const val STAGE_OPEN_FLOWER = 2

        /**
         * 烟花
         */
        const val STAGE_FIREWORKS = 3

        /**
         * 完成
         */
        const val STAGE_DONE = 4
    }
}
