/*
 * Shows the last home-guide step, reusing the layout of the earlier step and turning on only the
 * add-button panel. The add icon and the chat hint both run finishGuide. finishGuide tells the
 * parent SzoneMeFragment, if it is one, and then removes this fragment from its parent's manager.
 */
package app.discovery

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.comment.input.SzoneMeFragment
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener

/**
 * Last step of the home guide: shows the add button. Tapping it, or the chat hint, closes the
 * guide through the host SzoneMeFragment (hideGuideAfterPost).
 */
class HomeGuideWithCallbackFragment : BaseFragment() {

    /**
     * HomeGuideFragment2 inflates the same layout, so each view that step shows is switched off
     * again here, leaving only the final panel visible.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(ViewIds.cl_final_change).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.iv_user_guide).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_user_guide_right).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.tv_guide_text).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.tv_confirm).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_add).apply {
            visibility = View.VISIBLE
            setImageResource(R.mipmap.ic_home_add)
            setOnSingleClickListener { finishGuide() }
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_guide_chat).setOnSingleClickListener {
            finishGuide()
        }
        // Clicks on the dimmed background are swallowed.
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_all).setOnSingleClickListener { }
    }

    private fun finishGuide() {
        (parentFragment as? SzoneMeFragment)?.hideGuideAfterPost()
        // The removal runs even when the parent is not a SzoneMeFragment. Allowing state loss lets
        // a late tap, after the host saved its state, still close the guide without throwing.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_guide

    override fun getPageName(): String = "HomeGuideWithCallbackFragment"
}
