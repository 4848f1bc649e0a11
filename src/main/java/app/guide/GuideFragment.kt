/*
 * Shows a guide pager that stays hidden until it is faded in, and fades it out on request.
 * onViewReady builds the pager with a GuidePagerAdapter whose next click runs doneCallback, adds
 * an item decoration, then hides the pager. fadeIn and fadeOut animate the pager's alpha over 400
 * ms. fadeOut hands its onDone to DoneListener, which runs it once the fade has ended.
 */
package app.guide

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.ui.base.BaseFragment
import app.ui.guide.GuidePagerAdapter
import com.valtemex.melody.R.id as ViewIds

class GuideFragment : BaseFragment() {
    /**
     * This is read only once, in onViewReady, and its current value is copied into the adapter. It
     * must be assigned before the view is ready, because later assignments do not reach the pager.
     */
    var doneCallback: ()-> Unit = {}
    override fun getLayoutId(): Int = com.pelroza.space.R.layout.fragment_guide

    override fun getPageName(): String = "GuideFragment"

    override fun onViewReady(savedInstanceState: Bundle?) {
        val viewPager = requireView().findViewById<ViewPager2>(ViewIds.vp_guide)
        // A next click on the guide pages runs whatever doneCallback held at this moment.
        viewPager.adapter = GuidePagerAdapter(requireActivity())
            .apply {
                onNextClick = doneCallback
            }
        requireView().findViewById<ViewPager2>(ViewIds.vp_guide).addItemDecoration(
            w.a.a.b().apply {
                w(
                    w.a.a.d.a().apply {
                        k(ContextCompat.getColor(requireActivity(), com.lxj.xpopup.R.color.design_default_color_primary_dark))
                    }
                )
            }
        )
        // The pager starts hidden, and fadeIn or fadeOut make it visible again.
        requireView().findViewById<ViewPager2>(ViewIds.vp_guide).visibility = View.GONE
    }

    /**
     * Only the end of an animation reaches callback; start, cancel and repeat do nothing here.
     */
    class DoneListener(private val callback: () -> Unit) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            callback()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    fun fadeIn() {
        requireView().findViewById<ViewPager2>(ViewIds.vp_guide).apply {
            visibility = View.VISIBLE
            // Alpha is reset to 0 so the fade always begins fully transparent, even after an
            // interrupted fade.
            alpha = 0f
        }
        val animator = ObjectAnimator.ofFloat(requireView().findViewById<ViewPager2>(ViewIds.vp_guide), "alpha", 0f, 1f)
        animator.duration = 400
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
    }

    fun fadeOut(onDone: () -> Unit) {
        requireView().findViewById<ViewPager2>(ViewIds.vp_guide).apply {
            visibility = View.VISIBLE
            // Alpha is reset to 1 so the fade always starts fully opaque.
            alpha = 1f

        }
        val set = ObjectAnimator.ofFloat(requireView().findViewById<ViewPager2>(ViewIds.vp_guide), "alpha", 1f, 0f)
        set.duration = 400
        set.interpolator = AccelerateDecelerateInterpolator()
        set.start()
        // onDone runs when the fade ends. The pager is then left visible at alpha 0 rather than
        // GONE.
        set.addListener(GuideFragment.DoneListener {
            onDone.invoke()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
