/*
 * Hosts a loading-indicator layout that callers show or hide with showLoading. onViewReady does no
 * setup.
 */
package app.statistics.picture

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR

class LoadingPicFragment: BaseFragment() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_single_pic_loading
    }

    override fun getPageName(): String {
        return "LoadingPicFragment"
    }

    override fun onViewReady(savedInstanceState: Bundle?) {

    }

    /**
     * Does nothing if the view is not created yet or has no ll_loading. GONE takes the block out
     * of layout instead of only hiding it.
     */
    fun showLoading(show: Boolean) {
        if (show) {
            view?.findViewById<LinearLayout>(MelodyR.id.ll_loading)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(MelodyR.id.ll_loading)?.visibility = View.GONE
        }
    }

    var loading: Boolean = false
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
