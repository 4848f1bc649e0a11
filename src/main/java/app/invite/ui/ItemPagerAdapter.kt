/*
 * Base PagerAdapter that inflates one layout per page and lets subclasses bind data through
 * convertItem. instantiateItem obtains a view, adds it to the container, binds dataList[position]
 * and returns the view itself as the page key. isViewFromObject compares against that key, and
 * destroyItem removes the view again.
 */
package app.invite.ui

import android.content.Context
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

abstract class ItemPagerAdapter<T>(
    val context: Context,
    val layoutId: Int,
    val dataList: List<T>
) : PagerAdapter() {

    abstract fun convertItem(view: View, item: T)

    private var inflater: LayoutInflater? = LayoutInflater.from(context)

    private var viewCache: LruCache<Int, View>? = LruCache(2)

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (obj as? View)?.let { container.removeView(it) }
    }

    /**
     * Returns the cached view for position, or else inflates layoutId without attaching it. The
     * caller adds the view to the container.
     */
    fun obtainView(container: ViewGroup, position: Int): View? {
        val cacheView: View? = viewCache?.get(position)
        // attachToRoot is false, so the container only supplies layout params; instantiateItem
        // does the adding.
        val convertView: View? = cacheView ?: inflater?.inflate(layoutId, container, false)
        // The tag is set on every call, so a view taken from the cache carries the position it is
        // now shown at.
        convertView?.tag = position
        return convertView
    }

    override fun getCount(): Int {
        return dataList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = obtainView(container, position)
        container.addView(view)
        view?.let { convertItem(it, dataList[position]) }
        return view ?: Any()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
