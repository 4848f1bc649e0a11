/*
 * Start-page fragment where the user picks a gender on one of two buttons. A choice records the
 * pick, sets the player volume from muted and hands the index to the host through onSexSelected.
 * The optional ExoPlayer is paused on pause and after a choice, played on resume if it is stopped,
 * and released on destroy. Every player call is null-safe, so nothing happens while no player is
 * set. A start-page impression is tracked once the view is ready.
 */
package app.avatar

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.FrameLayout
import app.ui.base.BaseFragment
import app.widget.player.PlayerUtils
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.autologin.OneKeyLogin
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.tracking.LoginTrackingNum
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.google.android.exoplayer2.SimpleExoPlayer

class LoginVideoFragment : BaseFragment() {
    var onSexSelected: (Int) -> Unit = {}

    override fun getLayoutId() = R.layout.fragment_login_video

    override fun getPageName(): String = "LoginVideoFragment"

    var player: SimpleExoPlayer? = null
    var sexIndex: Int = 0
    var animator: ValueAnimator? = null
    private val handler = Handler(Looper.getMainLooper())
    var muted: Boolean = true

    /**
     * Stops any running animator, then sets the volume to 0 when muted is true and to 1 otherwise.
     */
    private fun updateVolume() {
        animator?.cancel()
        if (muted) {
            player?.setVolume(0f)
        } else {
            player?.setVolume(1f)
        }
    }

    /**
     * Index 0 comes from tv_next and 1 from tv_next_male. The choice is tracked and stored in
     * OneKeyLogin.choosedSex before the host callback runs.
     */
    private fun chooseSex(index: Int) {
        trackSexClick(index)
        OneKeyLogin.choosedSex = index
        Log.e("trace", "jumpToNext: 当前选择的性别是:${OneKeyLogin.choosedSex}")
        updateVolume()
        // Both buttons are made unclickable so that a second tap cannot choose again after the
        // first.
        requireView().findViewById<FrameLayout>(ViewIds.tv_next).isClickable = false
        requireView().findViewById<FrameLayout>(ViewIds.tv_next_male).isClickable = false
        onSexSelected(index)
        player?.pause()
    }

    private fun trackStartPage() {
        TrackingHelper
            .event(TrackingEvent.IMP_START_PAGE)
            .track()
    }

    private fun trackSexClick(sex:Int){
        TrackingHelper
            .event("click_button_in_start_page")
            .addParams(TrackingKey.TYPE, sex)
            .track()
    }

    override fun onViewReady(bundle: Bundle?) {

        requireView().findViewById<FrameLayout>(ViewIds.tv_next).setOnSingleClickListener {
            chooseSex(0)
        }
        requireView().findViewById<FrameLayout>(ViewIds.tv_next_male).setOnSingleClickListener {
            chooseSex(1)
        }
        StatusBarCompat.setStatusBarColor(activity, resources.getColor(R.color.home_color_694bff))
        trackStartPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Release happens in onDestroy rather than onDestroyView, so the player outlives a view
        // teardown.
        PlayerUtils.release(player)
    }

    override fun onPause() {
        super.onPause()
        player?.pause()

    }

    override fun onResume() {
        super.onResume()
        LoginTrackingNum.recordingTimeNumber = 0
        // Comparing to false skips the call both when player is null and when it is already
        // playing.
        if (player?.isPlaying() == false) {
            player?.play()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
