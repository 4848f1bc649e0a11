/*
 * Supplies a ViewPager with fixed-size cover pages, and reuses page views that destroyItem stores
 * in recycledViews instead of inflating new ones. instantiateItem takes a recycled view or creates
 * one, binds it to the item at position modulo the list size, and adds it to the container.
 * setItems replaces the list and notifies the pager. Because getItemPosition returns
 * POSITION_NONE, the pager rebuilds its pages after such a change.
 */
package app.ui.adapter.choose

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.SzoneCoverListBean
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.utils.extension.loadImage

class CoverPagerAdapter(val context: Context) : PagerAdapter() {

    val items = arrayListOf<SzoneCoverListBean.SzoneBgPicBean>()

    // 回收的页面，供 instantiateItem 复用
    val recycledViews = arrayListOf<View>()

    private fun createPage(): View {
        // The page is inflated without a parent, so its layout params are set here: centered, 240
        // by 172 dp.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_p_zone_cover_pick, null)
        view.layoutParams = ViewPager.LayoutParams().apply {
            gravity = Gravity.CENTER
            width = DimenUtil.dp(240)
            height = DimenUtil.dp(172)
        }
        return view
    }

    private fun bindPage(view: View, position: Int) {
        if (items.size == 0) return
        // The modulo wraps positions past the end. For example, with 3 items, position 4 shows
        // item 1. An empty list leaves the view unbound.
        val szoneBgPic = items[position % items.size]

        Log.i("TAG", "position =" + position % items.size + ",url = " + szoneBgPic.bgPic)
        view.findViewById<ShapeableImageView>(R.id.iv_cover)
            .loadImage(szoneBgPic.bgPic ?: "", 0)
    }


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        recycledViews.add(view)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    fun setItems(list: List<SzoneCoverListBean.SzoneBgPicBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItemPosition(obj: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is removed right after it is taken, so the same recycled view is not handed out
        // twice.
        val i = recycledViews.getOrNull(0) ?: createPage()
        recycledViews.remove(i)
        bindPage(i, position)
        container.addView(i)
        return i
    }
}
