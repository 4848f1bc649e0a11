/*
 * Shows one step of a guide overlay, chosen by guideStep when the view is ready. Steps 1 and 2
 * show a guide image (left or right variant), a text hint and a confirm button. Any other value
 * shows the final panel with an add icon instead. Every visible action calls showSecondGuide on
 * the parent, which must be an SzoneMeFragment, so the parent decides how the guide moves between
 * steps.
 */
package app.discovery

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import app.comment.input.SzoneMeFragment
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest

class HomeGuideFragment : BaseFragment() {
    /**
     * Read only once, in onViewReady, so it must be set before the view is created; changing it
     * later does not update the screen. It defaults to step 1.
     */
    var guideStep = 1

    override fun onViewReady(savedInstanceState: Bundle?) {
        when (guideStep) {
            1 -> {
                requireView().findViewById<LinearLayout>(ViewIds.cl_final_change).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.iv_user_guide_right).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.iv_user_guide).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_guide_text).apply {
                    visibility = View.VISIBLE
                    text = StringManifest.toXmlString(R.string.click_here_check_edit_and_user)
                }
                requireView().findViewById<TextView>(ViewIds.tv_confirm).visibility = View.VISIBLE
                
            }
            2 -> {
                requireView().findViewById<LinearLayout>(ViewIds.cl_final_change).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.iv_user_guide).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.iv_user_guide_right).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_guide_text).apply {
                    visibility = View.VISIBLE
                    text = StringManifest.toXmlString(R.string.click_here_to_meet_others)
                }
                requireView().findViewById<TextView>(ViewIds.tv_confirm).visibility = View.VISIBLE
            }
            else -> {
                requireView().findViewById<LinearLayout>(ViewIds.cl_final_change).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(ViewIds.iv_user_guide).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.iv_user_guide_right).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.tv_guide_text).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.tv_confirm).visibility = View.GONE
                requireView().findViewById<ImageView>(ViewIds.iv_add).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.mipmap.ic_home_add)
                }
                // The cast throws when the parent fragment is missing or is not an
                // SzoneMeFragment, so this fragment must be hosted as a child of that fragment.
                requireView().findViewById<ConstraintLayout>(ViewIds.cl_guide_chat).setOnSingleClickListener {
                    (parentFragment as SzoneMeFragment).showSecondGuide()
                }
                requireView().findViewById<ImageView>(ViewIds.iv_add).setOnSingleClickListener {
                    (parentFragment as SzoneMeFragment).showSecondGuide()
                }
            }
        }
        // This listener is set for every step, although in the final layout tv_confirm is gone and
        // cannot be tapped.
        requireView().findViewById<TextView>(ViewIds.tv_confirm).setOnSingleClickListener {
            (parentFragment as SzoneMeFragment).showSecondGuide()
        }
        // Swallow clicks on the background
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_all).setOnSingleClickListener { }
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_guide

    override fun getPageName(): String = "HomeGuideFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
