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
import com.valtemex.melody.utils.log.StringManifest

/**
 * Second step of the home guide: points to the right, where the discover page is. Confirming
 * goes on to the last step. It must be a child of SzoneMeFragment.
 */
class HomeGuideFragment2 : BaseFragment() {

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(ViewIds.cl_final_change).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_user_guide).visibility = View.GONE
        requireView().findViewById<ImageView>(ViewIds.iv_user_guide_right).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ViewIds.tv_guide_text).apply {
            visibility = View.VISIBLE
            text = StringManifest.toXmlString(R.string.click_here_to_meet_others)
        }
        requireView().findViewById<TextView>(ViewIds.tv_confirm).apply {
            visibility = View.VISIBLE
            setOnSingleClickListener {
                (parentFragment as? SzoneMeFragment)?.showThirdGuide()
            }
        }
        // Clicks on the dimmed background are swallowed.
        requireView().findViewById<ConstraintLayout>(ViewIds.cl_all).setOnSingleClickListener { }
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_guide

    override fun getPageName(): String = "HomeGuideFragment2"
}
