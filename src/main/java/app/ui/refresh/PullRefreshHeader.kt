package app.ui.refresh

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.sound.SoundPoolHelper
import f.s.a.b.c_2
import f.z.a.a.b

/**
 * 下拉刷新头部
 */
class PullRefreshHeader(val pullListener: (Boolean) -> Unit = {}) : c_2() {

    //headerView
    private var headerView: View? = null

    //刷新
    private var refreshing = false
    //抑制音效
    private var soundSuppressed = false

    override fun p(inflater: LayoutInflater, rootView: ViewGroup): View {
        // Passing rootView as the parent attaches the layout to it, and inflate then returns
        // rootView itself, so headerView holds the container rather than the inflated layout.
        return inflater.inflate(R.layout.layout_melody_header, rootView)
            .also { headerView = it }
    }

    override fun a(headerView: View?) {
        super.a(headerView)
        pullListener(false)
    }

    override fun e(headerView: View, headerHeight: Int) {
        headerView.findViewById<LottieAnimationView>(ViewIds.lav_refresh)
            .progress = Math.abs(headerHeight / headerView.height.toFloat())
    }

    override fun j(headerView: View?) {
        super.j(headerView)
        // While the refreshing animation shows, the views stay as they are and no pull is
        // reported.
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

    override fun f() {
        headerView?.let { header ->
            header.findViewById<LottieAnimationView>(ViewIds.lav_refreshing).cancelAnimation()
            // refreshing is cleared only when headerView was set, but the listener always gets
            // false.
            refreshing = false
        }
        pullListener(false)
    }

    override fun h() {
        super.h()
        // Suppression lasts until o() runs again.
        if (!soundSuppressed) {
            SoundPoolHelper.playOnce(3)
        }
    }

    fun suppressSound() {
        soundSuppressed = true
    }

    override fun o() {
        super.o()
        soundSuppressed = false
    }

    override fun b() {
        headerView?.let { header ->
            header.findViewById<LottieAnimationView>(ViewIds.lav_refreshing).playAnimation()
            header.findViewById<LottieAnimationView>(ViewIds.lav_refreshing).visibility = View.VISIBLE
            header.findViewById<LottieAnimationView>(ViewIds.lav_refresh).visibility = View.GONE
            // Set only when headerView exists, so without it the refresh never counts as running.
            refreshing = true
        }
    }

    override fun n(headerView: View?, state: Boolean) {

    }

    override fun d(): Int {
        return 0
    }

    override fun c(headerView: View?): Int {
        return b.c(60)
    }
}
