/*
 * Plays a staged Lottie animation while a vertical text ticker scrolls through voice-detection
 * messages, which are picked by invitation type. onViewReady plays the first stage and starts the
 * ticker. When the ticker reaches its last line, it plays the next stage and sets listDone.
 * doFinishAnim is called from outside. Once listDone is set, it swaps in or appends the
 * "requested" messages, which may advance another stage. It then hides every animation view and
 * runs the caller's action. The stage counter and the animating flag are shared by all these
 * callbacks and decide which views show.
 */
package app.avatar

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View

import com.airbnb.lottie.LottieAnimationView
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.weiget.VerticalScrollTextView

import app.api.IntentKeys
import app.ui.base.BaseFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VoiceRecognizeFragment : BaseFragment() {

    /**
     * The STAGE_ values are played in order by playNextStage. The FROM_ values map the
     * invitationType argument to a set of message arrays.
     */
    companion object {
        const val STAGE_STAR_WAY = 1
        const val STAGE_OPEN_FLOWER = 2
        const val STAGE_FIREWORKS = 3
        const val STAGE_DONE = 4


        const val FROM_LISTENER = 0
        const val FROM_GUEST = 1
        const val FROM_EDIT = 2

    }


    private var fromType = 0

    /**
     * The flower's scale follows animatedFraction, which is the eased 0-to-1 fraction of the
     * 3-second run, so the flower grows from nothing to full size. The view is looked up on each
     * frame, and the frame is skipped if the fragment has no view.
     */
    private val scaleAnimator = ValueAnimator.ofFloat(0f, 1.5f).apply {
        duration = 3000L
        addUpdateListener {
            val progress = animatedFraction
            if (progress <= 1) {
                view?.findViewById<LottieAnimationView>(MelodyR.id.anim_open_flower)?.scaleX = progress
                view?.findViewById<LottieAnimationView>(MelodyR.id.anim_open_flower)?.scaleY = progress
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_voice_recogize
    }

    override fun getPageName(): String {
        return "VoiceRecognizeFragment"
    }

    /**
     * This is true from onViewReady until a finish callback runs. While it is true, flower-open
     * lines may advance a stage.
     */
    private var animating = false
    /**
     * This holds the next stage to play. Each playNextStage call plays it and then increments it,
     * up to STAGE_DONE.
     */
    private var stage = STAGE_STAR_WAY
    /**
     * This is set once the detect list shows its last line. doFinishAnim waits for it.
     */
    private var listDone = false


    /**
     * The first call shows the star way and the bud, the second grows and opens the flower, and
     * the third shows the cover and the fireworks. Later calls do nothing. It uses requireView, so
     * it must only run while the view exists.
     */
    private fun playNextStage() {
        when (stage) {
            STAGE_STAR_WAY -> {
                // The cover is hidden and the flower and fireworks are gone, so only the star way
                // and the bud appear at the start.
                requireView().findViewById<View>(MelodyR.id.anim_cover).visibility = View.INVISIBLE
                requireView().findViewById<LottieAnimationView>(MelodyR.id.anim_star_way).visibility = View.VISIBLE
                requireView().findViewById<LottieAnimationView>(MelodyR.id.anim_open_flower).visibility = View.GONE
                requireView().findViewById<LottieAnimationView>(MelodyR.id.anim_flower_bud).visibility = View.VISIBLE
                requireView().findViewById<LottieAnimationView>(MelodyR.id.anim_fireworks).visibility = View.GONE
                requireView().findViewById<LottieAnimationView>(MelodyR.id.anim_flower_bud).playAnimation()
                requireView().findViewById<LottieAnimationView>(MelodyR.id.anim_star_way).playAnimation()

                stage++
            }
            STAGE_OPEN_FLOWER -> {
                // The scale-up starts together with the open-flower animation, so the flower grows
                // while it plays.
                scaleAnimator.start()
                requireView().findViewById<LottieAnimationView>(MelodyR.id.anim_open_flower).visibility =
                    View.VISIBLE
                requireView().findViewById<LottieAnimationView>(MelodyR.id.anim_open_flower).playAnimation()
                stage++
            }
            STAGE_FIREWORKS -> {
                requireView().findViewById<View>(MelodyR.id.anim_cover).visibility = View.VISIBLE
                val anim = requireView().findViewById<LottieAnimationView>(MelodyR.id.anim_fireworks)
                // This avoids restarting fireworks that are already playing.
                if (!anim.isAnimating) {
                    anim.playAnimation()
                }
                anim.visibility = View.VISIBLE
                stage++
            }
            STAGE_DONE -> {

            }
        }
    }

    /**
     * Both finish paths clear animating just before calling this.
     */
    private fun checkHideAnimations() {
        if (!animating) {
            hideAnimViews()
        }
    }

    /**
     * Because of view?., a call after the view is destroyed does nothing.
     */
    private fun hideAnimViews() {
        view?.findViewById<LottieAnimationView>(MelodyR.id.anim_star_way)?.visibility = View.GONE
        view?.findViewById<LottieAnimationView>(MelodyR.id.anim_flower_bud)?.visibility = View.GONE
        view?.findViewById<LottieAnimationView>(MelodyR.id.anim_open_flower)?.visibility = View.GONE
        view?.findViewById<LottieAnimationView>(MelodyR.id.anim_fireworks)?.visibility = View.GONE
        view?.findViewById<View>(MelodyR.id.anim_cover)?.visibility = View.GONE
    }


    override fun onViewReady(savedInstanceState: Bundle?) {
        animating = true
        // The stage is reset so that the first call always plays the star way, even on a
        // re-created view.
        stage = STAGE_STAR_WAY
        playNextStage()
        // With no arguments, the listener texts are used. Any type other than listener or guest
        // picks the edit texts.
        fromType = arguments?.getInt(IntentKeys.invitationType) ?: FROM_LISTENER
        val array = when (fromType) {
            FROM_LISTENER -> resources.getStringArray(R.array.listener_voice_detect)
            FROM_GUEST -> resources.getStringArray(R.array.guest_voice_detect)
            else -> resources.getStringArray(R.array.edit_voice_detect)
        }
        requireView().findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view).setDataSource(array.asList())
        // The ticker starts one second after setup. The callback goes through view?, so it is
        // skipped if the view is gone by then.
        requireView().findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view).postDelayed(
            { view?.findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view)?.start() },
            1000
        )

        requireView().findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view)
            .setListener { index ->
                if (index == array.size - 1) {
                    playNextStage()
                    listDone = true
                }
            }

    }

    /**
     * Ends the sequence and then runs action. If the fragment is not attached, it returns at once
     * and action never runs.
     */
    fun doFinishAnim(action: () -> Unit) {
        if (isDetached || !isAdded) {
            return
        }
        val array = when (fromType) {
            FROM_LISTENER -> resources.getStringArray(R.array.listener_voice_requested)
            FROM_GUEST -> resources.getStringArray(R.array.guest_voice_requested)
            else -> resources.getStringArray(R.array.edit_voice_requested)
        }

        // The detect list has already ended, so the detect texts are replaced and the sequence
        // ends after a fixed 4 seconds, with no flower-open check.
        if (listDone) {
            view?.findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view)?.setDataSource(array.asList())
            view
                ?.findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view)
                ?.postDelayed({
                    animating = false
                    checkHideAnimations()
                    action.invoke()
                }, 4000)

        } else {
            // Poll every second until the detect list has finished scrolling
            GlobalScope.launch {
                delay(1000)
                while (isAdded) {
                    if (listDone) {
                        GlobalScope.launch(Dispatchers.Main) {
                            if (this@VoiceRecognizeFragment.isDetached || !isAdded) {
                                return@launch
                            }
                            view?.findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view)
                                ?.addData(array.asList())
                            view?.findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view)
                                ?.setListener {
                                    // This is true when the shown line contains the flower-open
                                    // string. For example, after the detect list has opened the
                                    // flower (stage now 3), such a line plays the fireworks.
                                    val isFlowerOpenAction =
                                        view?.findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view)?.dataSource
                                            ?.get(it)
                                            ?.contains(resources.getString(R.string.actions_flower_open))
                                            ?: false
                                    if (isFlowerOpenAction && animating) {
                                        playNextStage()
                                    }
                                    // On the last line of the combined list, it waits 1.7 seconds,
                                    // then clears animating, hides the views and runs action.
                                    if (it == (view?.findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view)?.dataSize ?: 0) - 1) {
                                        view
                                            ?.findViewById<VerticalScrollTextView>(MelodyR.id.tsv_view)
                                            ?.postDelayed({
                                                animating = false
                                                checkHideAnimations()
                                                action.invoke()
                                            }, 1700)
                                    }
                                }
                        }
                        // Cancels the polling coroutine. It stops at the next delay, so the
                        // main-thread block is launched only once.
                        this.cancel()
                    }
                    delay(1000)
                }
            }

        }
    }


}
