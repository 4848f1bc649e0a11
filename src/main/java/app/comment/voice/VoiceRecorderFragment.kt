/*
 * Runs a hold-to-talk voice recorder panel. Pressing tv_press checks the microphone permission,
 * starts VoiceRecorder and a once-per-second coroutine that widens a background bar and, near the
 * limit, shows the seconds left. Dragging the finger into the cancel zone marks the press as
 * canceled. Lifting the finger, or reaching maxRecordMs, goes through stopRecording, which either
 * resets the panel (too short or canceled) or swaps in a VoiceReplayFragment to review and send
 * the clip. The recording, canceled, elapsedMillis and suppressTouch fields carry this state
 * across touch events and coroutine ticks, and resetRecordingUi clears the first three and returns
 * the views to idle. A host drives the panel through updateReplyState (plain or reply mode) and
 * updatePageState (theme color), and it listens through the public callback properties.
 */
package app.comment.voice

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.CommentsBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.hide
import com.valtemex.melody.utils.extension.hideInBottom
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.show
import com.valtemex.melody.utils.extension.showInBottom
import com.valtemex.melody.utils.extension.showSnackBar
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.media.voice.VoiceRecorder
import com.valtemex.melody.utils.permission.PermissionUtil
import com.valtemex.melody.weiget.ui.detail.DetailColorBtn
import com.valtemex.melody.weiget.ui.detail.MentionEmojiTextView
import com.valtemex.melody.weiget.ui.detail.VoiceRecorderBazView
import com.valtemex.melody.weiget.voice.VuMeterView
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every view is looked up with requireView each time it is used, so any method that touches views
 * must run only while the fragment has a view. onDestroyView cancels the tick coroutine and the
 * width animator, which would otherwise keep touching views.
 */
class VoiceRecorderFragment : BaseFragment() {

    /**
     * True from a press that passes the permission check until resetRecordingUi, onDestroyView, or
     * 300 ms after showFinishState. While it is true, a new ACTION_DOWN is refused.
     */
    var recording = false
    /**
     * Only the tick coroutine counts this up, in steps of 1000, so it holds whole seconds of
     * recording. stopRecording compares it with tickIntervalMs, and the send callback hands it to
     * tickListener.
     */
    private var elapsedMillis = 0L
    /**
     * The tick coroutine from startCountDown. Cancelling it also cancels the child coroutines it
     * launched.
     */
    private var recordingJob: Job? = null
    /**
     * Set once in onViewReady. startWidthAnimation widens the bar by (availableHeight / 60) / 4
     * pixels per tick.
     */
    private var availableHeight = 0
    /**
     * Each ACTION_MOVE sets this from isInCancelZone, so the last move before release decides
     * whether stopRecording discards the clip.
     */
    private var canceled = false
    /**
     * Only the animator of the latest tick is kept, and that is the one a release cancels.
     */
    private var widthAnimator: ValueAnimator? = null
    /**
     * Set after the recording stopped at maxRecordMs while the finger is still down. The remaining
     * moves of that press are ignored, and its release is refused once, which clears the flag.
     */
    private var suppressTouch = false
    /**
     * stopRecording uses this as the shortest recording it keeps. The tick loop uses its own
     * literal 1000L delay.
     */
    val tickIntervalMs = 1_000
    /**
     * The tick loop ends at this length and stops the recording itself, after 60 ticks of 1000 ms.
     */
    val maxRecordMs = 60_000
    /**
     * From this elapsed time on, each tick shows the seconds left and hides the VU meter. The
     * ticks at 50_000 through 60_000 show 10 down to 0.
     */
    val countDownThresholdMs = 50_000
    /**
     * The comment being replied to, or null in plain mode. showRecordingUi, resetRecordingUi and
     * bindReplyPreview read it, and showFinishState passes it to VoiceReplayFragment.
     */
    private var replyComment: CommentsBean? = null
    /**
     * Both backgrounds are built in applyThemeColor. The default one has rounded top corners and
     * the reply one has square corners. Until applyThemeColor first succeeds, both are null.
     */
    private var defaultBackground: GradientDrawable? = null
    private var replyBackground: GradientDrawable? = null
    /**
     * Hooks the host sets; each one does nothing by default. tickListener receives elapsedMillis
     * when a finished clip is sent.
     */
    var keyboardClickListener: () -> Unit = {}
    var touchRootClickListener: () -> Unit = {}
    var cancelReplyListener: () -> Unit = {}
    var tickListener: (millis: Long) -> Unit = {}

    /**
     * availableHeight is the screen height minus the initial bar width and two edge paddings; for
     * example, 2400 − 160 − 2 × 28 gives 2184. The press listener returns the result of
     * onRecordTouch, which must be true on ACTION_DOWN for the later move and up events to reach
     * it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(bundle: Bundle?) {

        // With pageState 0 no theme is applied here, so updateReplyState would set null
        // backgrounds until updatePageState delivers a color.
        if (pageState != 0) {
            applyThemeColor(pageState)
        }
        availableHeight =
            (DisplayUtil.getScreenHeight(requireContext()) - requireContext().resources.getDimension(
                R.dimen.record_bg_init_width
            ) - (requireContext().resources.getDimension(R.dimen.home_padding_edge_28) * 2)).toInt()
        requireView().findViewById<DetailColorBtn>(R.id.iv_btn_keyboard_in_voice)
            .setOnSingleClickListenerWithAnim {
                keyboardClickListener()
            }
        requireView().findViewById<ConstraintLayout>(R.id.fl_touch_root).setOnSingleClickListener {
            touchRootClickListener()
        }

        requireView().findViewById<TextView>(R.id.tv_press).setOnTouchListener { view, event ->
            onRecordTouch(view, event)
        }
        // Starts the meter in the idle panel. During a recording, the level listener set in
        // showRecordingUi pauses and resumes it.
        requireView().findViewById<VuMeterView>(R.id.vumeter).resume(true)

        val cancelBtn = requireView().findViewById<TextView>(R.id.tv_cancel_reply)
        // Leaves reply mode locally before telling the host, so the panel is plain even if the
        // host does nothing.
        cancelBtn.setOnSingleClickListener {
            updateReplyState(false)
            cancelReplyListener()
        }
    }

    override fun updatePageState(state: Int) {
        super.updatePageState(state)
        // A state change can arrive while the fragment is not attached, and applyThemeColor would
        // then reach for views that may not exist.
        if (isAdded().not() || isDetached) return
        applyThemeColor(state)
    }

    /**
     * Builds both backgrounds from mainColor and paints the idle panel. It sets the default
     * background on ll_voice_content even in reply mode. Any Throwable, for example from
     * requireView when there is no view, is caught and ignored, so the steps before the failure
     * stay applied.
     */
    private fun applyThemeColor(mainColor: Int) {
        try {
            requireView().findViewById<DetailColorBtn>(R.id.iv_btn_keyboard_in_voice).setBgColor(
                BitmapUtil.deepenMainColorDarker(mainColor)
            )
            defaultBackground = GradientDrawable().apply {
                setColor(ColorStateList.valueOf(mainColor))
                cornerRadii = floatArrayOf(
                    DimenUtil.dpToPx(20f), DimenUtil.dpToPx(20f),   // top-left x,y
                    DimenUtil.dpToPx(20f), DimenUtil.dpToPx(20f),   // top-right x,y
                    0f, 0f,          // bottom-right x,y
                    0f, 0f           // bottom-left x,y
                )
            }
            replyBackground = GradientDrawable().apply {
                setColor(ColorStateList.valueOf(mainColor))
            }
            requireView().findViewById<LinearLayout>(R.id.ll_voice_content)
                .background = defaultBackground
            requireView().findViewById<TextView>(R.id.tv_press).setTextColor(
                BitmapUtil.deepenMainColorDarker(mainColor)
            )
            // The lookup is typed as nullable and handled with let, so a layout without this view
            // skips the step.
            val flItemTopicFakeContent = requireView()
                .findViewById<ConstraintLayout?>(R.id.fl_item_topic_fake_content)
            flItemTopicFakeContent?.let {
                val shape = GradientDrawable().apply {
                    val radius = resources.getDimension(R.dimen.dp_20)
                    cornerRadii = floatArrayOf(
                        radius, radius,
                        radius, radius,
                        0f, 0f,
                        0f, 0f
                    )
                    setColor(ColorStateList.valueOf(mainColor))
                }
                flItemTopicFakeContent.background = shape

            }
        } catch (e: Throwable) {

        }
    }


    /**
     * Returns the panel to idle after a short, canceled or sent recording. It clears the press
     * state, hides the overlay, brings back the reply preview if a reply is active, and restores
     * the bar to its initial width and purple tint. suppressTouch is left alone; the next release
     * or onDestroyView clears it.
     */
    private fun resetRecordingUi() {
        canceled = false
        recording = false
        requireView().findViewById<View>(R.id.v_bg).hide(isGone = true)
        requireView().findViewById<FrameLayout>(R.id.voice_container).hide(isGone = true)
        if (replyComment != null) {
            requireView().findViewById<ConstraintLayout>(R.id.fl_item_topic_fake_content)
                .show()
        }
        requireView().findViewById<ImageView>(R.id.iv_cancel).visibility = View.GONE
        requireView().findViewById<VoiceRecorderBazView>(R.id.vrb).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_voice_content).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.fl_finish_content).visibility = View.GONE
        resetCancelIcon()
        // Zeroed here, so a caller that needs the length must read it first, as the send callback
        // does.
        elapsedMillis = 0L
        requireView().findViewById<TextView>(R.id.tv_desc).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_desc2).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_count_down_last).visibility = View.GONE
        requireView().findViewById<VoiceRecorderBazView>(R.id.vrb).setShowCanceling(false)
        requireView().findViewById<ImageView>(R.id.iv_9_bg).layoutParams.width =
            resources.getDimension(R.dimen.record_bg_init_width).toInt()
        requireView().findViewById<ImageView>(R.id.iv_9_bg).requestLayout()
        requireView().findViewById<ImageView>(R.id.iv_9_bg).imageTintList =
            ColorStateList.valueOf(
                resources.getColor(
                    R.color.main_color_purple_694bff
                )
            )
    }


    /**
     * Handles the hold-to-talk gesture on tv_press. Returning true on ACTION_DOWN keeps the rest
     * of the gesture coming to this listener; returning false gives it up.
     */
    private fun onRecordTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                // A second press is refused while recording, including the 300 ms after
                // showFinishState.
                if (recording) return false
                if (PermissionUtil.hasPermissions(
                        requireActivity(), Manifest.permission.RECORD_AUDIO
                    )
                ) {
                    recording = true
                    showRecordingUi()
                    // The overlay is shown before the recorder starts. If startRecord fails, no
                    // ticks run and elapsedMillis stays 0, so the release takes the too-short path
                    // in stopRecording.
                    if (VoiceRecorder.startRecord()) {
                        startCountDown()
                    }
                } else {
                    // The permission callback is empty, so nothing records on this press and the
                    // user must press again after granting.
                    PermissionUtil.requestMicPermission(this) {}
                }
                return true
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // The auto-stop already ran stopRecording for this press, so the release must not
                // run it a second time.
                if (suppressTouch) {
                    // 录音已因达到最大时长自动结束
                    suppressTouch = false
                    return false
                }
                // Nothing was started by this press, for example when the microphone permission
                // was missing.
                if (!recording) return true
                // Stopping the animator and the tick coroutine first keeps a pending tick from
                // widening the bar or triggering the auto-stop after this release.
                widthAnimator?.cancel()
                cancelRecordingJob()
                // 根据按下位置决定是否可上滑取消
                stopRecording()
                TrendLog.i(logTag, "MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP")
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // After the auto-stop the cancel zone no longer matters, so moves change nothing.
                if (suppressTouch) return true
                // Each move checks the zone again, so sliding back out of it undoes the cancel and
                // restores the purple tint and the desc2 hint.
                if (isInCancelZone(motionEvent)) {
                    showCancelIcon()
                    requireView().findViewById<ImageView>(R.id.iv_9_bg).imageTintList =
                        ColorStateList.valueOf(resources.getColor(R.color.red_f6585a))
                    requireView().findViewById<VoiceRecorderBazView>(R.id.vrb)
                        .setShowCanceling(true)
                    requireView().findViewById<TextView>(R.id.tv_desc).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_desc2).visibility =
                        View.GONE
                    canceled = true
                    return true
                } else {
                    resetCancelIcon()
                    requireView().findViewById<ImageView>(R.id.iv_9_bg).imageTintList =
                        ColorStateList.valueOf(
                            resources.getColor(
                                R.color.main_color_purple_694bff
                            )
                        )
                    requireView().findViewById<VoiceRecorderBazView>(R.id.vrb)
                        .setShowCanceling(false)
                    requireView().findViewById<TextView>(R.id.tv_desc).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tv_desc2).visibility =
                        View.VISIBLE
                    canceled = false
                    return true
                }
            }
        }
        return true
    }

    /**
     * Restores the normal cancel icon at scale 1. showCancelIcon swaps in the white icon at 1.2×
     * while the finger is in the cancel zone.
     */
    private fun resetCancelIcon() {
        requireView().findViewById<ImageView>(R.id.iv_cancel).setImageResource(R.mipmap.icon_voice_recorder_cancel)
        requireView().findViewById<ImageView>(R.id.iv_cancel).scaleX = 1f
        requireView().findViewById<ImageView>(R.id.iv_cancel).scaleY = 1f
    }

    private fun showCancelIcon() {
        requireView().findViewById<ImageView>(R.id.iv_cancel)
            .setImageResource(R.mipmap.icon_voice_recorder_cancel_white)
        requireView().findViewById<ImageView>(R.id.iv_cancel).scaleX = 1.2f
        requireView().findViewById<ImageView>(R.id.iv_cancel).scaleY = 1.2f
    }


    /**
     * Ticks once per second on the main thread and runs the UI work in child coroutines.
     * From 50_000 ms on, the label shows the seconds left: at 55_000, (60_000 - 55_000) / 1000 =
     * 5. When elapsedMillis reaches maxRecordMs the loop ends and the recording stops by itself.
     */
    private fun startCountDown() {
        // GlobalScope is not bound to the fragment's lifecycle, so this job has to be cancelled on
        // release and in onDestroyView.
        recordingJob = GlobalScope.launch(Dispatchers.Main) {
            while (elapsedMillis < maxRecordMs) {
                delay(1000L)
                elapsedMillis += 1000
                // Each tick's UI work runs in a child coroutine that the main thread runs after
                // the loop suspends again. Cancelling recordingJob cancels these children too.
                launch {
                    startWidthAnimation()
                    if (elapsedMillis >= countDownThresholdMs) {
                        val remainTime = (maxRecordMs - elapsedMillis) / 1000
                        requireView().findViewById<TextView>(R.id.tv_count_down_last)
                            .visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_count_down_last).text =
                            getString(
                                R.string.finish_record,
                                remainTime
                            )
                        requireView().findViewById<VuMeterView>(R.id.vumeter).visibility =
                            View.GONE
                    }
                }
            }
            // Launched after the last tick's child, which runs first and shows 0 seconds left.
            // suppressTouch is set only once stopRecording has run.
            launch {
                // 达到最大时长，停止录音
                stopRecording()
                suppressTouch = true
            }
        }
    }

    private fun cancelRecordingJob() {
        recordingJob?.cancel()
    }

    /**
     * Switches between reply and plain mode. Reply mode needs both isReply and a non-null comment;
     * isReply with a null comment falls to the plain branch and clears replyComment. The field is
     * set before bindReplyPreview, which reads it with !!.
     */
    @SuppressLint("SetTextI18n")
    fun updateReplyState(
        isReply: Boolean,
        comment: CommentsBean? = null
    ) {
        if (isReply && comment != null) {
            requireView().findViewById<ConstraintLayout>(R.id.fl_item_topic_fake_content)
                .visibility = View.VISIBLE
            replyComment = comment
            requireView().findViewById<LinearLayout>(R.id.ll_voice_content)
                .background = replyBackground
            bindReplyPreview()
            // This local shadows the field and holds the nickname cut to four characters plus an
            // ellipsis. "abcdefg" becomes "abcd...", and "abcd" stays as it is.
            val replyComment =
                if (comment.user.nickname.length > 4) {
                    comment.user.nickname.substring(0, 4) + "..."
                } else {
                    comment.user.nickname
                }
            // The hint joins press_to_talk2 and the formatted reply string with a full-width
            // comma.
            requireView().findViewById<TextView>(R.id.tv_press).text =
                "${
                    resources.getString(
                        R.string.press_to_talk2
                    )
                }，" +
                        resources.getString(R.string.reply, replyComment)
        } else {
            requireView().findViewById<TextView>(R.id.tv_press).text =
                "${
                    resources.getString(
                        R.string.press_to_talk
                    )
                }"
            requireView().findViewById<ConstraintLayout>(R.id.fl_item_topic_fake_content)
                .visibility = View.GONE
            replyComment = null
            requireView().findViewById<LinearLayout>(R.id.ll_voice_content)
                .background = defaultBackground
        }
    }

    /**
     * Fills the reply preview from replyComment, which must be non-null. Plain content is used
     * only when there is no rich body; otherwise the rich text is used, with a label added for its
     * kind.
     */
    private fun bindReplyPreview() {
        requireView().findViewById<ImageView>(R.id.iv_post_header)
            .loadAvatar(replyComment!!.user.avatar)
        val richContentBody = replyComment!!.richContentBody
        val tvContent = requireView().findViewById<MentionEmojiTextView>(R.id.tv_post_content)
        var content = ""
        // With no rich body and empty plain content, neither branch below matches and the preview
        // shows an empty string.
        if (richContentBody == null && replyComment?.content.isNullOrEmpty().not()) {
            content = replyComment?.content ?: let {
                ""
            }
            tvContent.text = content
            return
        }
        when {
            // Type 0 means text plus the image label when images are present. For example, text
            // "hi" with two images shows "hi" followed by image_text.
            richContentBody != null && richContentBody.type == 0 -> {
                content = richContentBody.text ?: ""
                if (richContentBody.images.isNullOrEmpty().not()) {
                    content += context?.getString(R.string.image_text)
                }
            }

            richContentBody != null && richContentBody.type != 0 -> {
                content = richContentBody.text ?: ""
                // Only the first of the checks for 1, 2 and 4 that hasType accepts decides the
                // label. If none accepts, the plain content replaces the rich text.
                when {
                    DimenUtil.hasType(
                        richContentBody.type,
                        1
                    ) -> {
                        // 纯文本
                    }

                    DimenUtil.hasType(
                        richContentBody.type,
                        2
                    ) -> {
                        // 图片
                        content += context?.getString(R.string.image_text)
                    }

                    DimenUtil.hasType(
                        richContentBody.type,
                        4
                    ) -> {
                        // 语音
                        content += context?.getString(R.string.audio)
                    }

                    else -> {
                        content = replyComment?.content ?: ""
                    }
                }
            }
        }
        tvContent.text = content
    }

    /**
     * motionEvent.y is relative to the pressed view, and the threshold is vrb's y minus
     * ll_voice_content's y. For example, with vrb.y 200 and ll_voice_content.y 500 the threshold
     * is −300, so the finger must be more than 300 px above the top of the pressed view.
     */
    private fun isInCancelZone(motionEvent: MotionEvent): Boolean {
        val vrb2CustomY =
            requireView().findViewById<VoiceRecorderBazView>(R.id.vrb).y - requireView().findViewById<LinearLayout>(
                R.id.ll_voice_content
            ).y
        return motionEvent.y < vrb2CustomY
    }

    override fun getPageName(): String {
        return "VoiceRecorderFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_voice_recorder
    }

    override fun onDestroyView() {
        // Without these two cancels, the ticks and the animator would keep calling requireView
        // after the view is gone.
        cancelRecordingJob()
        widthAnimator?.cancel()
        // A press still held when the view goes gets no UP: the microphone is stopped and the
        // press state cleared, so the recreated view accepts the next press.
        if (recording) {
            VoiceRecorder.stopRecord()
            recording = false
            canceled = false
            elapsedMillis = 0L
        }
        // Cleared unconditionally, because a press that hit the time limit loses its release along
        // with the view.
        suppressTouch = false
        super.onDestroyView()
    }

    private val logTag = VoiceRecorderFragment::class.java.simpleName

    /**
     * Swaps the recording overlay for the review screen, which holds a VoiceReplayFragment given
     * the reply comment. recording turns false only 300 ms later, on a separate coroutine, so a
     * press in that window is refused.
     */
    private fun showFinishState() {
        requireView().findViewById<VoiceRecorderBazView>(R.id.vrb).hide(isGone = true)
        requireView().findViewById<LinearLayout>(R.id.ll_voice_content).visibility = View.GONE
        requireView().findViewById<VoiceRecorderBazView>(R.id.vrb).hideInBottom(isGone = true)
        requireView().findViewById<ImageView>(R.id.iv_cancel).hide(isGone = true)
        requireView().findViewById<TextView>(R.id.tv_desc2).visibility = View.GONE
        GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            recording = false
        }

        requireView().findViewById<ConstraintLayout>(R.id.fl_item_topic_fake_content)
            .visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_desc).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_cancel).visibility =
            View.GONE
        requireView().findViewById<VoiceRecorderBazView>(R.id.vrb).visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.tv_desc2).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.fl_finish_content)
            .visibility = View.VISIBLE
        // replace drops any review fragment left in this container by an earlier clip.
        childFragmentManager.beginTransaction().replace(
            R.id.fl_finish_content,
            VoiceReplayFragment().apply {
                comments = replyComment
                // elapsedMillis goes to tickListener before resetRecordingUi zeroes it.
                onSendClick = {
                    tickListener(elapsedMillis)
                    resetRecordingUi()
                }
                onCancelClick = {
                    this.showToast(R.string.already_cancel)
                    resetRecordingUi()
                }
                onPlayStateChanged = {
                    // 录音界面的视图可能已销毁
                    val vumeterView =
                        this@VoiceRecorderFragment.view?.findViewById<VuMeterView>(R.id.vumeter)
                    if (it) {
                        vumeterView?.resume(true)
                    } else {
                        vumeterView?.pause(true)
                    }
                }
            },
        ).commit()
    }

    /**
     * Shows the overlay for an active press. The desc2 hint is loss_to_publish or loss_to_send
     * depending on reply mode, vrb slides up from voice_recorder_height_137, and the reply preview
     * stays hidden until resetRecordingUi shows it again.
     */
    private fun showRecordingUi() {
        requireView().findViewById<VoiceRecorderBazView>(R.id.vrb).show()
        if (replyComment == null) {
            requireView().findViewById<TextView>(R.id.tv_desc2)
                .text = getString(R.string.loss_to_publish)
        } else {
            requireView().findViewById<TextView>(R.id.tv_desc2).text =
                getString(R.string.loss_to_send)
        }
        requireView().findViewById<TextView>(R.id.tv_desc2).show()
        requireView().findViewById<FrameLayout>(R.id.voice_container).show()
        requireView().findViewById<VoiceRecorderBazView>(R.id.vrb)
            .showInBottom(originY = resources.getDimension(R.dimen.voice_recorder_height_137).toInt())
        requireView().findViewById<View>(R.id.v_bg).show()

        requireView().findViewById<ImageView>(R.id.iv_cancel).show()
        // The level listener is replaced on every press. Below 3 the meter is paused, otherwise it
        // is resumed.
        VoiceRecorder.setOnDbListener {
            if (it < 3) {
                requireView().findViewById<VuMeterView>(R.id.vumeter).pause(true)
            } else {
                requireView().findViewById<VuMeterView>(R.id.vumeter).resume(true)
            }
        }
        if (replyComment != null) {
            requireView().findViewById<ConstraintLayout>(R.id.fl_item_topic_fake_content)
                .hide()
        }
    }

    /**
     * Stops the recorder and picks the outcome. A canceled press is discarded with a toast. An
     * uncanceled press with elapsedMillis below tickIntervalMs was released before the first tick,
     * so it resets with a too-short snackbar. Otherwise the review screen opens. For example, a
     * release after 800 ms has elapsedMillis 0 and is too short, while one after 1500 ms has 1000
     * and is kept. The cast needs the host activity to be a BaseActivity2.
     */
    private fun stopRecording() {
        requireView().findViewById<VuMeterView>(R.id.vumeter).pause(true)
        VoiceRecorder.stopRecord()
        if (!canceled) {
            if (elapsedMillis < tickIntervalMs) {
                (requireActivity() as BaseActivity2).showSnackBar(
                    getString(R.string.record_time_too_short),
                    true
                )
                TrendLog.i(logTag, "录音时间过短")
                resetRecordingUi()
            } else {
                TrendLog.i(logTag, "录音完成")
                showFinishState()
            }
        } else {
            this.showToast(R.string.already_cancel)
            resetRecordingUi()
            TrendLog.i(logTag, "取消录音")
        }
    }

    /**
     * Widens iv_9_bg by one step over one second, starting from its current layout width so that
     * the steps add up. With availableHeight 2184, 2184 / 60 = 36 and 36 / 4 = 9, so the bar grows
     * 9 px per tick and about 540 px over 60 ticks.
     */
    private fun startWidthAnimation() {
        widthAnimator = ValueAnimator.ofInt(
            requireView().findViewById<ImageView>(R.id.iv_9_bg).layoutParams.width,
            requireView().findViewById<ImageView>(
                R.id.iv_9_bg
            ).layoutParams.width + ((availableHeight / 60) / 4),
        ).apply {
            // 设置动画时长
            duration = 1000L
            interpolator = LinearInterpolator()
            // 添加更新监听器
            addUpdateListener { animator -> updateRecordWidth(animator) }
            // 启动动画
            start()
        }
    }

    /**
     * Writes the animator's current value into the layout width. requestLayout is needed for the
     * changed params to take effect.
     */
    private fun updateRecordWidth(animation: ValueAnimator) {
        val layoutParams = requireView().findViewById<ImageView>(R.id.iv_9_bg).layoutParams
        // 获取动画的当前值
        val animatedValue = animation.animatedValue as Int
        // 设置背景图的新宽度
        layoutParams.width = animatedValue
        // 请求重新布局
        requireView().findViewById<ImageView>(R.id.iv_9_bg).requestLayout()
    }


    /**
     * Shows the given text in tv_reedit_mark, and hideTimingText removes it again. Neither one
     * depends on the recording state.
     */
    fun showTimingText(timingText: String) {
        requireView().findViewById<TextView>(R.id.tv_reedit_mark).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_reedit_mark).text = timingText
    }

    fun hideTimingText() {
        requireView().findViewById<TextView>(R.id.tv_reedit_mark).visibility = View.GONE
    }

}
