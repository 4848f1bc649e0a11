/*
 * Web view fragment that keeps looked-up views in its own map instead of the base class's map.
 * Because both cache methods are overridden, the base map stays unused, and destroying the view
 * clears this map.
 */
package app.webview.fragment

import android.view.View
import java.util.LinkedHashMap

class ViewCacheWebViewFragment: BaseWebViewFragment(){
    private val fragmentViewCache = LinkedHashMap<Int, View>()
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache(){
        fragmentViewCache.clear()
    }

    override fun findCachedView(viewId: Int): View? {
        var view = fragmentViewCache[viewId]
        if (view == null) {
            view = getView()?.findViewById(viewId)
            if (view != null) {
                fragmentViewCache[viewId] = view
            }
        }
        return view
    }
}
