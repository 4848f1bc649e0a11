/*
 * Shows the screen that ends a question flow. Its confirm button closes the host activity, which
 * must be a BaseActivity2 because the context is cast to it.
 */
package app.exam.manquestion

import android.os.Bundle
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import kotlinx.android.synthetic.main.fragment_man_quest_success.*

class ManQuestSuccessFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_man_quest_success

    override fun onViewReady(savedInstanceState: Bundle?) {

        // The single-click listener keeps repeated taps from calling finish twice.
        tv_confirm
            .setOnSingleClickListener { (requireContext()as BaseActivity2).finish() }
    }

    override fun getPageName(): String = "ManQuestSuccessFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
