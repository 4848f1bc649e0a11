/*
 * Controls playback of a recorded voice clip through send, play/pause and cancel buttons, and
 * reports each action to the host through assignable callback properties. Playback itself goes
 * through the shared VoiceRecorder, which the fragment stops on send, on cancel and on detach.
 * isPaused holds the toggle state. The two UI helpers keep that state, the button label, the icon
 * and onPlayStateChanged in step.
 */
package app.comment.voice

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.api.restapi.model.CommentsBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.media.voice.VoiceRecorder

class VoiceReplayFragment : BaseFragment() {

    /**
     * Starts true, so the first tap on the pause button begins playback.
     */
    var isPaused: Boolean = true
    /**
     * The click handlers read these when a button is tapped, so the host can assign them any time
     * before then; the defaults do nothing.
     */
    var onSendClick: () -> Unit = {}
    var onPlayStateChanged: (Boolean) -> Unit = {}
    var onCancelClick: () -> Unit = {}
    /**
     * Checked only once, in onViewReady, to pick the send label, so it must be set before the view
     * is created.
     */
    var comments: CommentsBean? = null

    override fun getPageName(): String = "VoiceReplayFragment"

    override fun getLayoutId(): Int = R.layout.fragment_voice_replay
    override fun onViewReady(saveInstanceState: Bundle?) {
        // Send and cancel both notify the host first and then stop playback, so the clip halts
        // once either action is chosen.
        requireView().findViewById<LinearLayout>(MelodyR.id.ll_send).setOnSingleClickListener {
            onSendClick.invoke()
            VoiceRecorder.stopPlay()
        }
        requireView().findViewById<LinearLayout>(MelodyR.id.ll_pause).setOnSingleClickListener {
            if (isPaused) {
                showPlayingUi()
            } else {
                showPausedUi()
            }
        }

        requireView().findViewById<LinearLayout>(MelodyR.id.ll_cancel).setOnSingleClickListener {
            onCancelClick.invoke()
            VoiceRecorder.stopPlay()
        }

        if (comments == null) {
            requireView().findViewById<TextView>(MelodyR.id.tv_publish).text = getString(R.string.send)
        } else {
            requireView().findViewById<TextView>(MelodyR.id.tv_publish).text = getString(R.string.send2)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Stops playback when the fragment leaves its host, which covers exits that bypass send
        // and cancel.
        VoiceRecorder.stopPlay()
    }

    private fun showPausedUi() {
        isPaused = true;
        view?.findViewById<TextView>(MelodyR.id.tv_pause)?.apply {
            text = getString(R.string.play)
        }

        view?.findViewById<ImageView>(MelodyR.id.iv_play)?.apply {
            setImageResource(R.mipmap.ic_play)
        }

        onPlayStateChanged.invoke(false)
        VoiceRecorder.pausePlay()
    }


    private fun showPlayingUi() {
        isPaused = false;
        view?.findViewById<TextView>(MelodyR.id.tv_pause)?.apply {
            text = getString(R.string.pause)
        }
        onPlayStateChanged.invoke(true)

        view?.findViewById<ImageView>(MelodyR.id.iv_play)?.apply {
            setImageResource(R.mipmap.ic_pause)
        }

        // When playback finishes, switch back to the paused state
        VoiceRecorder.startPlay {
            // The completion callback may run after the fragment is detached, when getString would
            // throw IllegalStateException; runCatching absorbs that. view is null by then, so the
            // UI updates are skipped.
            kotlin.runCatching {
                isPaused = true;
                onPlayStateChanged.invoke(false)
                view?.findViewById<TextView>(MelodyR.id.tv_pause)?.apply {
                    text = getString(R.string.play)
                }

                view?.findViewById<ImageView>(MelodyR.id.iv_play)?.apply {
                    setImageResource(R.mipmap.ic_play)
                }
            }
        }
    }
}
