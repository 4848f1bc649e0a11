/*
 * A refresh header that switches between two Lottie views: a pull animation scrubbed by drag
 * distance and a refreshing animation. The refreshing flag is set in onStartAnim and cleared in
 * onFinishAnim; it decides whether releasing the drag resets the pull view. pullListener gets true
 * on a release while not refreshing, and false when a drag starts or the finish animation runs. A
 * sound plays when the ending animation starts unless suppressSound was called first.
 */
package app.ui.refresh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.sound.SoundPoolHelper
import com.liaoinstan.springview.container.BaseHeader
import com.valtemex.melody.utils.DimenUtil

/**
 * 下拉刷新头部
 */
class PullRefreshHeader(val pullListener: (Boolean) -> Unit = {}) : BaseHeader() {

    //headerView
    private var headerView: View? = null

    //刷新
    private var refreshing = false
    //抑制音效
    private var soundSuppressed = false

    override fun getView(inflater: LayoutInflater, rootView: ViewGroup): View {
        return inflater.inflate(R.layout.layout_melody_header, rootView)
            .also { headerView = it }
    }

    override fun onPreDrag(headerView: View?) {
        super.onPreDrag(headerView)
        pullListener(false)
    }

    override fun onDropAnim(headerView: View, headerHeight: Int) {
        // Progress is the absolute ratio of the drag offset to the header's height; for example,
        // 30 of 120 pixels gives 0.25.
        headerView.findViewById<LottieAnimationView>(ViewIds.lav_refresh)
            .progress = Math.abs(headerHeight / headerView.height.toFloat())
    }

    override fun onFinishDrag(headerView: View?) {
        super.onFinishDrag(headerView)
        // Skips the reset during a refresh, so the refreshing animation stays visible.
        if (!refreshing) {
            this.headerView?.let { header ->
                header.findViewById<LottieAnimationView>(ViewIds.lav_refreshing)
                    .visibility = View.GONE
                header.findViewById<LottieAnimationView>(ViewIds.lav_refresh)
                    .visibility = View.VISIBLE
            }
            pullListener(true)
        }
    }

    override fun onFinishAnim() {
        headerView?.let { header ->
            header.findViewById<LottieAnimationView>(ViewIds.lav_refreshing).cancelAnimation()
            refreshing = false
        }
        pullListener(false)
    }

    override fun onEndingAnimStart() {
        super.onEndingAnimStart()
        if (!soundSuppressed) {
            SoundPoolHelper.playOnce(3)
        }
    }

    // Silences only the next ending animation, because onEndingAnimEnd turns the sound back on.
    fun suppressSound() {
        soundSuppressed = true
    }

    override fun onEndingAnimEnd() {
        super.onEndingAnimEnd()
        soundSuppressed = false
    }

    override fun onStartAnim() {
        headerView?.let { header ->
            header.findViewById<LottieAnimationView>(ViewIds.lav_refreshing).playAnimation()
            header.findViewById<LottieAnimationView>(ViewIds.lav_refreshing).visibility = View.VISIBLE
            header.findViewById<LottieAnimationView>(ViewIds.lav_refresh).visibility = View.GONE
            refreshing = true
        }
    }

    override fun onLimitDes(headerView: View?, state: Boolean) {

    }

    override fun getEndingAnimTime(): Int {
        return 0
    }

    override fun getDragLimitHeight(headerView: View?): Int {
        // The drag limit is 60dp converted to pixels for the current density.
        return DimenUtil.dpToPx(60)
    }
}
