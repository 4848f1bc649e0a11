/*
 * A dialog whose confirm text simply dismisses it; views found by id are cached in a map and
 * dropped when the view is destroyed.
 */
package app.ui.dialog2

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.base.BaseDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.extension.setOnSingleClickListener

class KickDialog : BaseDialogFragment() {
    private val views = mutableMapOf<Int, View>()
    override fun getLayoutId(): Int {
        return R.layout.dialog_kick
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        (findCachedView(ViewIds.tv_confirm) as TextView).setOnSingleClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        views.clear()
    }

    /**
     * Serves a cache hit first, else looks the id up in the current view and stores it; null
     * results, before the view exists or for an absent id, are not cached.
     */
    override fun findCachedView(resId: Int): View? {
        return views[resId] ?: view?.findViewById<View>(resId)?.also { views[resId] = it }
    }
}
