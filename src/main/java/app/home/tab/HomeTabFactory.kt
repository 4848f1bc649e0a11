/*
 * Builds MagicIndicator CommonNavigator tab strips and wires page events between them and a
 * ViewPager, a ViewPager2 or a plain index callback. Each create function makes a new
 * CommonNavigator and gives it a private CommonNavigatorAdapter. That adapter supplies the tab
 * count, an indicator or none, and one title view per index. Tapping a title either sets the
 * pager's current item or calls the callback, and the two callback-only adapters also push the
 * selection into their own navigator. The bind functions go the other way: they forward pager
 * scroll and selection events to a MagicIndicator so the strip follows swipes. No navigator is
 * attached to a MagicIndicator here.
 */
package app.home.tab

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.HomeCategoryListBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Holds no fields, so every call builds fresh listeners, navigators and adapters. Nothing is
 * shared between strips except the pager or callback the caller passes in.
 */
object HomeTabFactory {

    /**
     * addOnPageChangeListener appends to the pager's listener list. Calling this twice for the
     * same pair registers two listeners, and the indicator then receives every event twice.
     */
    fun bindPager(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(ViewPagerIndicatorListener(magicIndicator))
    }

    /**
     * The callback object is created here and not returned. The caller therefore has no reference
     * to pass to unregisterOnPageChangeCallback later.
     */
    fun bindPager2(magicIndicator: MagicIndicator, viewPager: ViewPager2) {
        viewPager.registerOnPageChangeCallback(ViewPager2IndicatorListener(magicIndicator))
    }

    /**
     * Differs from bindPager only in its listener's onPageSelected. Scroll state and offsets still
     * reach the indicator, but selection events do not.
     */
    fun bindPagerScroll(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(ViewPagerScrollIndicatorListener(magicIndicator))
    }

    /**
     * A pure pass-through from the ViewPager listener interface to the MagicIndicator methods of
     * the same name. It passes the arguments unchanged, so the indicator sees exactly what the
     * pager reports.
     */
    private class ViewPagerIndicatorListener(
        private val magicIndicator: MagicIndicator
    ) : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
            magicIndicator.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            magicIndicator.onPageSelected(position)
        }
    }

    /**
     * ViewPager2's callback is an abstract class rather than an interface. So this extends it with
     * a constructor call, and it still overrides all three events to forward them unchanged.
     */
    private class ViewPager2IndicatorListener(
        private val magicIndicator: MagicIndicator
    ) : ViewPager2.OnPageChangeCallback() {

        override fun onPageScrollStateChanged(state: Int) {
            magicIndicator.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            magicIndicator.onPageSelected(position)
        }
    }

    /**
     * Forwards only scroll state and scroll offsets. Its empty onPageSelected is what separates it
     * from ViewPagerIndicatorListener.
     */
    private class ViewPagerScrollIndicatorListener(
        private val magicIndicator: MagicIndicator
    ) : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {
            magicIndicator.onPageScrollStateChanged(state)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        // page selection is deliberately not forwarded to the indicator
        override fun onPageSelected(position: Int) {
        }
    }

    /**
     * count appears only inside the label of the second tab. The number of tabs comes from
     * CountTabAdapter.getCount, not from count.
     */
    fun createCountNavigator(context: Context, vp: ViewPager, count: Int): CommonNavigator {
        return CommonNavigator(context).apply {
            adapter = CountTabAdapter(count, vp)
        }
    }

    private class CountTabAdapter(
        private val count: Int,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        /**
         * Always two tabs, whatever count holds.
         */
        override fun getCount(): Int {
            return 2
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            return LinePagerIndicator(context).apply {
                setLineWidth(DimenUtil.dpToPx(16f))
                setLineHeight(DimenUtil.dpToPx(3f))
                setRoundRadius(DimenUtil.dpToPx(1.5f))
                mode = 2
                setColors(context.resources.getColor(R.color.pink_f6a7d7))
            }
        }

        /**
         * Index 0 gets a fixed label. Every other index gets the second label followed by count in
         * parentheses; for example, count 7 gives the label plus "(7)". textColor is the base
         * colour and clipColor the colour ClipPagerTitleView paints over it as the tab becomes
         * selected. A tap sets vp.currentItem to the same index, so tab order must match page
         * order.
         */
        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return ClipPagerTitleView(context).apply {
                setPadding(DimenUtil.dpToPx(28), 0, 0, 0)
                text = if (index == 0) "推荐列表" else "播放列表"+"("+count+")"
                textSize = DimenUtil.dpToPx(14f)
                textColor = context.resources.getColor(R.color.text_color_grey_8F92A1)
                clipColor = context.resources.getColor(R.color.pink_f6a7d7)
                setOnSingleClickListener {
                    vp.currentItem = index
                }
            }
        }
    }

    /**
     * Builds one tab per entry of titles. Each tap sets currentItem to that entry's position, so
     * titles must be in the pager's page order.
     */
    fun createTitleNavigator(context: Context, vp: ViewPager, titles: Array<String>): CommonNavigator {
        return CommonNavigator(context).apply {
            adapter = StringTitleAdapter(titles, vp)
        }
    }

    private class StringTitleAdapter(
        private val titles: Array<String>,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        /**
         * An empty array gives zero tabs, so getTitleView is never called and titles[index] cannot
         * go out of range.
         */
        override fun getCount(): Int {
            return titles.size
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return LinePagerIndicator(context).apply {
                setLineWidth(DimenUtil.dpToPx(16f))
                setLineHeight(DimenUtil.dpToPx(3f))
                setRoundRadius(DimenUtil.dpToPx(1.5f))
                mode = 2
                setColors(context.resources.getColor(R.color.pink_f6a7d7))
            }
        }

        /**
         * Same layout as CountTabAdapter, but the base text colour comes from the black_30alpha
         * resource instead of the grey one.
         */
        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return ClipPagerTitleView(context).apply {
                setPadding(DimenUtil.dpToPx(28), 0, 0, 0)
                text = titles[index]
                textSize = DimenUtil.dpToPx(14f)
                textColor = context.resources.getColor(R.color.black_30alpha)
                clipColor = context.resources.getColor(R.color.pink_f6a7d7)
                setOnSingleClickListener {
                    vp.currentItem = index
                }
            }
        }
    }

    /**
     * isSkimOver is set here and in createSortNavigator only. Tab count and titles are read from
     * the pager's own adapter rather than passed in.
     */
    fun createPagerTitleNavigator(context: Context, vp: ViewPager): CommonNavigator {
        return CommonNavigator(context).apply {
            isSkimOver = true
            adapter = PagerTitleAdapter(vp)
        }
    }

    /**
     * Mirrors whatever adapter the ViewPager holds at the moment the navigator asks. If vp has no
     * adapter then, the count is 0 and the strip is empty.
     */
    private class PagerTitleAdapter(
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            // A null pager adapter gives 0 tabs instead of throwing.
            return vp.adapter?.count ?: 0
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return LinePagerIndicator(context).apply {
                setLineWidth(DimenUtil.dpToPx(16f))
                setLineHeight(DimenUtil.dpToPx(3f))
                setRoundRadius(DimenUtil.dpToPx(1.5f))
                mode = 2
                setColors(context.resources.getColor(R.color.pink_f6a7d7))
            }
        }

        /**
         * The title is the pager adapter's getPageTitle for the same index. Both a missing adapter
         * and a null title become an empty string, so the tab still exists with no text.
         */
        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return ClipPagerTitleView(context).apply {
                setPadding(DimenUtil.dpToPx(28), 0, 0, 0)
                text = vp.adapter?.getPageTitle(index)?.toString() ?: ""
                textSize = DimenUtil.dpToPx(14f)
                textColor = context.resources.getColor(R.color.text_color_grey_8F92A1)
                clipColor = context.resources.getColor(R.color.pink_f6a7d7)
                setOnSingleClickListener {
                    vp.currentItem = index
                }
            }
        }
    }

    /**
     * The ViewPager2 counterpart of createStringTabNavigator. Taps set vp.currentItem. Pair it
     * with bindPager2 so swipes also move the indicator.
     */
    fun createPager2TitleNavigator(
        context: Context,
        vp: ViewPager2,
        titles: Array<String>
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            getLayoutParams()
            this.adapter = Pager2TitleAdapter(titles, vp)
        }
    }

    private class Pager2TitleAdapter(
        private val titles: Array<String>,
        private val vp: ViewPager2
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titles.size
        }

        /**
         * With a single title the line is drawn in Color.TRANSPARENT, so a lone tab shows no
         * underline. For example, titles.size 1 makes the line invisible, while 2 or more makes it
         * pink.
         */
        override fun getIndicator(context: Context): IPagerIndicator? {
            return LinePagerIndicator(context).apply {
                setLineWidth(DimenUtil.dpToPx(16f))
                setLineHeight(DimenUtil.dpToPx(3f))
                setRoundRadius(DimenUtil.dpToPx(1.5f))
                mode = 2
                if (titles.size > 1) {
                    setColors(context.resources.getColor(R.color.pink_f6a7d7))
                } else {
                    setColors(Color.TRANSPARENT)
                }
            }
        }

        /**
         * With more than one title, grey text is clipped to pink as a tab is selected. With
         * exactly one, text and clip are both black, so the lone tab never changes colour. Text
         * size here goes through spToPx, unlike the dpToPx used by the adapters above.
         */
        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return ClipPagerTitleView(context).apply {
                setPadding(DimenUtil.dpToPx(28), 0, 0, 0)
                text = titles[index]
                textSize = DimenUtil.spToPx(14f)
                if (titles.size > 1) {
                    textColor = context.resources.getColor(R.color.text_color_grey_8F92A1)
                    clipColor = context.resources.getColor(R.color.pink_f6a7d7)
                } else {
                    textColor = Color.BLACK
                    clipColor = Color.BLACK
                }
                setOnSingleClickListener {
                    vp.currentItem = index
                }
            }
        }
    }

    /**
     * No pager is involved: a tap only reports its index, 0 to 2, through callback.
     */
    fun createSortNavigator(context: Context, callback: (index: Int) -> Unit): CommonNavigator {
        return CommonNavigator(context).apply {
            isSkimOver = true
            adapter = SortTabAdapter(callback)
        }
    }

    private class SortTabAdapter(private val callback: (index: Int) -> Unit) : CommonNavigatorAdapter() {

        /**
         * Three entries, matching the three labels in getTitleView.
         */
        override fun getCount(): Int {
            return 3
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return LinePagerIndicator(context).apply {
                setLineWidth(DimenUtil.dpToPx(16f))
                setLineHeight(DimenUtil.dpToPx(3f))
                setRoundRadius(DimenUtil.dpToPx(1.5f))
                mode = 2
                setColors(context.resources.getColor(R.color.pink_f6a7d7))
            }
        }

        /**
         * Index 0 and 1 have their own labels, and any other index falls to the third label. The
         * callback receives the raw index. Unlike the callback adapters further down, the tap does
         * not call onPageSelected on a navigator, so the highlight moves only if something else
         * drives the indicator.
         */
        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return ClipPagerTitleView(context).apply {
                setPadding(DimenUtil.dpToPx(28), 0, 0, 0)
                text = when (index) {
                    0 -> "最新"
                    1 -> "最热"
                    else -> "最早"
                }
                textSize = DimenUtil.dpToPx(14f)
                textColor = context.resources.getColor(R.color.text_color_grey_8F92A1)
                clipColor = context.resources.getColor(R.color.pink_f6a7d7)
                setOnSingleClickListener {
                    callback(index)
                }
            }
        }
    }

    /**
     * context may be null and is passed straight to the CommonNavigator constructor. bean may be
     * null, which gives an empty strip.
     */
    fun createBeanTabNavigator(
        context: Context?,
        vp: ViewPager,
        bean: HomeCategoryListBean?
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            this.adapter = BeanTabAdapter(bean, vp)
        }
    }

    /**
     * Tab names come from bean.tabs. getIndicator returns null, so no indicator is drawn and the
     * selected state shows only through the title view's colours.
     */
    private class BeanTabAdapter(
        private val bean: HomeCategoryListBean?,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            // A null bean or null tabs list gives zero entries, so getTitleView is never asked for an index
            // here.
            return bean?.tabs?.size ?: 0
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return null
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return TypefaceSwitchTextView(context).apply {
                // Each null link in bean, tabs or name yields an empty label rather than a crash.
                // getCount already keeps index below tabs.size.
                text = bean?.tabs?.get(index)?.name ?: ""
                textSize = 16f
                setTypeface(null, Typeface.BOLD)
                // The selected and normal colours go to TypefaceSwitchTextView, and the text is
                // always bold from the line above.
                selectedColor = context.resources.getColor(R.color.color_221f30)
                normalColor = context.resources.getColor(R.color.text_color_9699a1)
                // Both branches set the same padding: 14dp left and right and 5dp bottom. So index
                // 0 is laid out like every other tab.
                if (index == 0) {
                    setPadding(DimenUtil.dpToPx(14), 0, DimenUtil.dpToPx(14), DimenUtil.dpToPx(5))
                } else {
                    setPadding(DimenUtil.dpToPx(14), 0, DimenUtil.dpToPx(14), DimenUtil.dpToPx(5))
                }
                setOnSingleClickListener {
                    // The false argument jumps to the page without a smooth scroll. The other bean
                    // adapters assign currentItem, which does scroll smoothly.
                    vp.setCurrentItem(index, false)
                }
            }
        }
    }

    /**
     * Same data source as createBeanTabNavigator. Titles are ZoomTextView and the indicator is
     * EmptyIndicator instead of null.
     */
    fun createBeanTitleNavigator(
        context: Context?,
        vp: ViewPager,
        bean: HomeCategoryListBean?
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            this.adapter = BeanTitleAdapter(bean, vp)
        }
    }

    private class BeanTitleAdapter(
        private val bean: HomeCategoryListBean?,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return bean?.tabs?.size ?: 0
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return EmptyIndicator(context)
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            // Null tabs or names become empty labels. The padding is 10dp on each side and is
            // identical for every index.
            return ZoomTextView(context).apply {
                text = bean?.tabs?.get(index)?.name ?: ""
                textSize = 14f
                selectedColor = context.resources.getColor(R.color.color_221f30)
                normalColor = context.resources.getColor(R.color.text_color_9699a1)
                setOnSingleClickListener {
                    vp.currentItem = index
                }
                if (index == 0) {
                    setPadding(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0)
                } else {
                    setPadding(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0)
                }
            }
        }
    }

    /**
     * If either context or bean is null, no adapter is set and the navigator is returned without
     * one. Otherwise the smart cast lets the non-null bean reach BeanColorTabAdapter.
     */
    fun createBeanColorNavigator(
        context: Context?,
        bean: HomeCategoryListBean?,
        vp: ViewPager
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            if (context != null && bean != null) {
                this.adapter = BeanColorTabAdapter(bean, vp)
            }
        }
    }

    /**
     * bean is non-null by construction, but bean.tabs can still be null; getCount then returns 0.
     */
    private class BeanColorTabAdapter(
        private val bean: HomeCategoryListBean,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return bean.tabs?.size ?: 0
        }

        /**
         * Only the mode and a colour from the transparent resource are set. No line width, height
         * or radius is given here.
         */
        override fun getIndicator(context: Context): IPagerIndicator? {
            return LinePagerIndicator(context).apply {
                mode = 2
                setColors(context.resources.getColor(R.color.transparent))
            }
        }

        /**
         * context is nullable in this override. When it is null, the resource lookups
         * short-circuit and the fallbacks Color.BLACK and Color.GRAY are used.
         */
        override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
            return SimplePagerTitleView(context).apply {
                text = bean.tabs?.get(index)?.name ?: ""
                selectedColor = context?.resources?.getColor(R.color.pink_f6a7d7) ?: Color.BLACK
                normalColor = context?.resources?.getColor(R.color.text_color_grey_8F92A1) ?: Color.GRAY
                textSize = 15f
                // -2 and -1 are the LayoutParams constants WRAP_CONTENT and MATCH_PARENT, so each
                // title is as wide as its text and as tall as the strip. Only index 0 gets a 28dp
                // left margin, which indents the start of the whole row; every later tab has a
                // margin of 0.
                if (index == 0) {
                    val params = LinearLayout.LayoutParams(-2, -1)
                    params.gravity = Gravity.CENTER
                    params.leftMargin = DimenUtil.dpToPx(28)
                    layoutParams = params
                } else {
                    val params = LinearLayout.LayoutParams(-2, -1)
                    params.gravity = Gravity.CENTER
                    params.leftMargin = DimenUtil.dpToPx(0)
                    layoutParams = params
                }
                setOnSingleClickListener {
                    vp.currentItem = index
                }
            }
        }
    }

    /**
     * Builds a BeanPagerTabAdapter. It matches BeanTabAdapter except for EmptyIndicator and a
     * smooth currentItem change on tap.
     */
    fun createBeanPagerNavigator(
        context: Context?,
        vp: ViewPager,
        bean: HomeCategoryListBean?
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            this.adapter = BeanPagerTabAdapter(bean, vp)
        }
    }

    /**
     * Identical in behaviour to BeanIndicatorTabAdapter: same count, indicator, title styling,
     * padding and click.
     */
    private class BeanPagerTabAdapter(
        private val bean: HomeCategoryListBean?,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return bean?.tabs?.size ?: 0
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return EmptyIndicator(context)
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return TypefaceSwitchTextView(context).apply {
                text = bean?.tabs?.get(index)?.name ?: ""
                textSize = 16f
                setTypeface(null, Typeface.BOLD)
                selectedColor = context.resources.getColor(R.color.color_221f30)
                normalColor = context.resources.getColor(R.color.text_color_9699a1)
                setOnSingleClickListener {
                    vp.currentItem = index
                }
                if (index == 0) {
                    setPadding(DimenUtil.dpToPx(14), 0, DimenUtil.dpToPx(14), DimenUtil.dpToPx(5))
                } else {
                    setPadding(DimenUtil.dpToPx(14), 0, DimenUtil.dpToPx(14), DimenUtil.dpToPx(5))
                }
            }
        }
    }

    /**
     * Builds a BeanIndicatorTabAdapter, whose output is the same as createBeanPagerNavigator's for
     * the same bean and pager.
     */
    fun createBeanIndicatorNavigator(
        context: Context?,
        vp: ViewPager,
        bean: HomeCategoryListBean?
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            this.adapter = BeanIndicatorTabAdapter(bean, vp)
        }
    }

    private class BeanIndicatorTabAdapter(
        private val bean: HomeCategoryListBean?,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return bean?.tabs?.size ?: 0
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return EmptyIndicator(context)
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return TypefaceSwitchTextView(context).apply {
                text = bean?.tabs?.get(index)?.name ?: ""
                textSize = 16f
                setTypeface(null, Typeface.BOLD)
                selectedColor = context.resources.getColor(R.color.color_221f30)
                normalColor = context.resources.getColor(R.color.text_color_9699a1)
                setOnSingleClickListener {
                    vp.currentItem = index
                }
                if (index == 0) {
                    setPadding(DimenUtil.dpToPx(14), 0, DimenUtil.dpToPx(14), DimenUtil.dpToPx(5))
                } else {
                    setPadding(DimenUtil.dpToPx(14), 0, DimenUtil.dpToPx(14), DimenUtil.dpToPx(5))
                }
            }
        }
    }

    /**
     * The ViewPager counterpart of createPager2TitleNavigator, including the single-title styling.
     * Pair it with bindPager.
     */
    fun createStringTabNavigator(
        context: Context,
        vp: ViewPager,
        titles: Array<String>
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            getLayoutParams()
            this.adapter = StringTabAdapter(titles, vp)
        }
    }

    private class StringTabAdapter(
        private val titles: Array<String>,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titles.size
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return LinePagerIndicator(context).apply {
                setLineWidth(DimenUtil.dpToPx(16f))
                setLineHeight(DimenUtil.dpToPx(3f))
                setRoundRadius(DimenUtil.dpToPx(1.5f))
                mode = 2
                // A lone title gets a transparent line, so one tab draws no underline, while two
                // or more get the pink line.
                if (titles.size > 1) {
                    setColors(context.resources.getColor(R.color.pink_f6a7d7))
                } else {
                    setColors(Color.TRANSPARENT)
                }
            }
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return ClipPagerTitleView(context).apply {
                setPadding(DimenUtil.dpToPx(28), 0, 0, 0)
                text = titles[index]
                textSize = DimenUtil.spToPx(14f)
                // With one title, text and clip colours are both black, so selection causes no
                // visible colour change.
                if (titles.size > 1) {
                    textColor = context.resources.getColor(R.color.text_color_grey_8F92A1)
                    clipColor = context.resources.getColor(R.color.pink_f6a7d7)
                } else {
                    textColor = Color.BLACK
                    clipColor = Color.BLACK
                }
                setOnSingleClickListener {
                    vp.currentItem = index
                }
            }
        }
    }

    /**
     * Builds a tab per list entry with no indicator. Selection shows only through the white and
     * white_60alpha colour resources on bold text.
     */
    fun createWhiteListNavigator(
        context: Context,
        vp: ViewPager,
        list: List<String>
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            this.adapter = WhiteListTitleAdapter(list, vp)
        }
    }

    private class WhiteListTitleAdapter(
        private val titles: List<String>,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titles.size
        }

        /**
         * Returning null means the navigator draws no indicator for this strip.
         */
        override fun getIndicator(context: Context): IPagerIndicator? {
            return null
        }

        /**
         * The text is vertically centred with 15dp horizontal padding. Both padding branches are
         * identical, and the tap smooth-scrolls the pager to index.
         */
        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return TypefaceSwitchTextView(context).apply {
                text = titles[index] ?: ""
                textSize = 16f
                setTypeface(null, Typeface.BOLD)
                selectedColor = context.resources.getColor(R.color.white)
                normalColor = context.resources.getColor(R.color.white_60alpha)
                gravity = Gravity.CENTER_VERTICAL
                setOnSingleClickListener {
                    vp.setCurrentItem(index)
                }
                if (index == 0) {
                    setPadding(DimenUtil.dpToPx(15), 0, DimenUtil.dpToPx(15), DimenUtil.dpToPx(0))
                } else {
                    setPadding(DimenUtil.dpToPx(15), 0, DimenUtil.dpToPx(15), DimenUtil.dpToPx(0))
                }
            }
        }
    }

    /**
     * Same layout as the white list strip, but with dark text colours and an underline.
     */
    fun createListNavigator(context: Context, vp: ViewPager, list: List<String>): CommonNavigator {
        return CommonNavigator(context).apply {
            this.adapter = ListTitleAdapter(list, vp)
        }
    }

    private class ListTitleAdapter(
        private val titles: List<String>,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titles.size
        }

        /**
         * The line is 30dp wide, 2dp high and has a 5dp corner radius, coloured from
         * home_color_694bff. It is wider and thinner than the 16dp by 3dp line used by most other
         * adapters.
         */
        override fun getIndicator(context: Context): IPagerIndicator? {
            return LinePagerIndicator(context).apply {
                setLineWidth(DimenUtil.dpToPx(30f))
                setLineHeight(DimenUtil.dpToPx(2f))
                setRoundRadius(DimenUtil.dpToPx(5f))
                mode = 2
                setColors(context.resources.getColor(R.color.home_color_694bff))
            }
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return TypefaceSwitchTextView(context).apply {
                text = titles[index] ?: ""
                textSize = 16f
                setTypeface(null, Typeface.BOLD)
                selectedColor = context.resources.getColor(R.color.color_221f30)
                normalColor = context.resources.getColor(R.color.text_color_9699a1)
                gravity = Gravity.CENTER_VERTICAL
                setOnSingleClickListener {
                    vp.setCurrentItem(index)
                }
                if (index == 0) {
                    setPadding(DimenUtil.dpToPx(15), 0, DimenUtil.dpToPx(15), DimenUtil.dpToPx(0))
                } else {
                    setPadding(DimenUtil.dpToPx(15), 0, DimenUtil.dpToPx(15), DimenUtil.dpToPx(0))
                }
            }
        }
    }

    /**
     * No pager here. The navigator passes itself, the this of apply, into the adapter so that a
     * tap can move the highlight directly.
     */
    fun createCallbackListNavigator(
        context: Context?,
        textList: List<String>,
        callback: (index: Int) -> Unit
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            this.adapter = CallbackListTabAdapter(textList, this, callback)
        }
    }

    /**
     * navigator is the same CommonNavigator that owns this adapter. The adapter and navigator
     * reference each other for as long as either is alive.
     */
    private class CallbackListTabAdapter(
        private val list: List<String>,
        private val navigator: CommonNavigator,
        private val callback: (index: Int) -> Unit
    ) : CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return list.size
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return LinePagerIndicator(context).apply {
                setLineWidth(DimenUtil.dpToPx(16f))
                setLineHeight(DimenUtil.dpToPx(4f))
                setRoundRadius(DimenUtil.dpToPx(2f))
                mode = 2
                setColors(context.resources.getColor(R.color.white))
            }
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return SimplePagerTitleView(context).apply {
                text = list[index]
                textSize = 14f
                selectedColor = context.resources.getColor(R.color.text_color_221f30)
                normalColor = context.resources.getColor(R.color.text_color_9699a1)
                // onPageSelected runs before callback, so the highlight has already moved when
                // callback sees the index. If callback throws, the selection stays on the tapped
                // tab.
                setOnSingleClickListener {
                    navigator.onPageSelected(index)
                    callback(index)
                }
                if (index == 0) {
                    setPadding(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0)
                } else {
                    setPadding(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0)
                }
            }
        }
    }

    /**
     * Edits a tab's label after the navigator has built its title views, without rebuilding the
     * adapter.
     */
    class TabTextHolder(val navi: CommonNavigator) {

        /**
         * The cast to TextView throws if the view at index is absent or is not a TextView. Use it
         * only with strips whose title views are TextViews, and only after the titles exist.
         */
        fun setTabText(index: Int, text: String) {
            val titleView = this.navi.getPagerTitleView(index) as TextView
            titleView.text = text
        }
    }

    /**
     * Builds a fixed two-tab strip driven only by callback. It uses the same self-reference
     * pattern as createCallbackListNavigator.
     */
    fun createCallbackNavigator(
        context: Context?,
        callback: (index: Int) -> Unit
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            this.adapter = CallbackTitleAdapter(this, callback)
        }
    }

    private class CallbackTitleAdapter(
        private val navigator: CommonNavigator,
        private val callback: (index: Int) -> Unit
    ) : CommonNavigatorAdapter() {

        /**
         * Two tabs, matching getTitleView: index 0 shows the comment string and any other index
         * shows the interact string.
         */
        override fun getCount(): Int {
            return 2
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return LinePagerIndicator(context).apply {
                setLineWidth(DimenUtil.dpToPx(16f))
                setLineHeight(DimenUtil.dpToPx(4f))
                setRoundRadius(DimenUtil.dpToPx(2f))
                mode = 2
                setColors(context.resources.getColor(R.color.white))
            }
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return SimplePagerTitleView(context).apply {
                text = when (index) {
                    0 -> context.getString(R.string.comment)
                    else -> context.getString(R.string.interact)
                }
                textSize = 14f
                selectedColor = context.resources.getColor(R.color.white)
                normalColor = context.resources.getColor(R.color.white_60alpha)
                // The highlight is moved first, then callback is told the index. The navigator
                // therefore shows the tapped tab even if the caller ignores it.
                setOnSingleClickListener {
                    navigator.onPageSelected(index)
                    callback(index)
                }
                if (index == 0) {
                    setPadding(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0)
                } else {
                    setPadding(DimenUtil.dpToPx(10), 0, DimenUtil.dpToPx(10), 0)
                }
            }
        }
    }

    /**
     * isAdjustMode false keeps each tab at its own width instead of stretching the tabs to share
     * the navigator's width.
     */
    fun createGifTabNavigator(
        context: Context,
        vp: ViewPager,
        titles: Array<String>
    ): CommonNavigator {
        return CommonNavigator(context).apply {
            this.isAdjustMode = false
            this.adapter = GifTabAdapter(titles, vp)
        }
    }

    private class GifTabAdapter(
        private val titles: Array<String>,
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        /**
         * tabView is accepted but never read; only the pager's current item is changed.
         */
        private fun selectPage(vp: ViewPager, position: Int, tabView: View?) {
            vp.currentItem = position
        }

        /**
         * An empty titles array gives one tab, and any non-empty array gives two, whatever its
         * length. For example, five titles still produce 2 tabs.
         */
        override fun getCount(): Int {
            if (titles.isEmpty()) {
                return 1
            }
            return 2
        }

        override fun getIndicator(context: Context?): IPagerIndicator? {
            return null
        }

        /**
         * Each tab is an inflated item_gif_tab layout, not text; titles only affects getCount.
         * Inflating with a null root means the layout's root layout_ attributes are not applied.
         * Both branches set the same icon.
         */
        override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
            return CommonPagerTitleView(context).apply {
                val tabView = LayoutInflater.from(context).inflate(R.layout.item_gif_tab, null)
                val icon = tabView.findViewById<ImageView>(R.id.icon_gif_tab)
                if (titles.isEmpty()) {
                    icon.setImageResource(R.mipmap.icon_emoji_white)
                } else {
                    icon.setImageResource(R.mipmap.icon_emoji_white)
                }
                setContentView(tabView)
                // The tint changes only in onDeselected and onSelected. The two callbacks that take leavePercent leave
                // it untouched, so the icon colour switches at once instead of blending during a
                // drag.
                setOnPagerTitleChangeListener(GifTabColorListener(icon))
                // Uses the platform setOnClickListener rather than the setOnSingleClickListener
                // used by every other title view here.
                setOnClickListener(View.OnClickListener { v ->
                    selectPage(
                        vp,
                        index,
                        v
                    )
                })
            }
        }
    }

    /**
     * Tints the gif tab icon. onDeselected sets cyan and onSelected sets red, and the callbacks taking leavePercent do
     * nothing.
     */
    private class GifTabColorListener(private val icon: ImageView) : CommonPagerTitleView.OnPagerTitleChangeListener {
        override fun onDeselected(index: Int, totalCount: Int) {
            icon.imageTintList = ColorStateList.valueOf(Color.CYAN)
        }

        override fun onEnter(index: Int, totalSize: Int, leavePercent: Float, leftToRight: Boolean) {

        }

        override fun onSelected(index: Int, totalCount: Int) {
            icon.imageTintList = ColorStateList.valueOf(Color.RED)
        }

        override fun onLeave(index: Int, totalSize: Int, leavePercent: Float, leftToRight: Boolean) {

        }
    }

    /**
     * Builds three fixed tabs from string resources. Taps select the pager page equal to the tab's
     * branch.
     */
    fun createThreeTabNavigator(context: Context, vp: ViewPager): CommonNavigator {
        return CommonNavigator(context).apply {
            this.adapter = ThreeTabAdapter(vp)
        }
    }

    private class ThreeTabAdapter(
        private val vp: ViewPager
    ) : CommonNavigatorAdapter() {

        /**
         * Fixed at three entries to match the three branches in getTitleView.
         */
        override fun getCount(): Int {
            return 3
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return LinePagerIndicator(context).apply {
                setLineWidth(DimenUtil.dpToPx(21f))
                setLineHeight(DimenUtil.dpToPx(3f))
                setRoundRadius(DimenUtil.dpToPx(1.5f))
                mode = 2
                setColors(context.resources.getColor(R.color.pink_f6a7d7))
            }
        }

        /**
         * Each branch hard-codes its target page, 0, 1 or 2, rather than using index, so the tabs
         * map to pages even if index were passed differently. Only the middle tab gets 20dp
         * horizontal padding, which spaces it from its neighbours. The underline here is 21dp
         * wide, wider than the 16dp line of most other strips.
         */
        override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
            return when (index) {
                0 -> {
                    ZoomTextView(context).apply {
                        text = context.getString(R.string.record)
                        textSize = 14f
                        selectedColor = context.resources.getColor(R.color.text_color_black_1E1F20)
                        normalColor = context.resources.getColor(R.color.black_30alpha)
                        setOnSingleClickListener {
                            vp.currentItem = 0
                        }
                    }
                }
                1 -> {
                    ZoomTextView(context).apply {
                        text = context.getString(R.string.recommend)
                        textSize = 14f
                        selectedColor = context.resources.getColor(R.color.text_color_black_1E1F20)
                        normalColor = context.resources.getColor(R.color.black_30alpha)
                        setOnSingleClickListener {
                            vp.currentItem = 1
                        }
                        setPadding(DimenUtil.dpToPx(20), 0, DimenUtil.dpToPx(20), 0)
                    }
                }
                else -> {
                    ZoomTextView(context).apply {
                        text = context.getString(R.string.square)
                        textSize = 14f
                        selectedColor = context.resources.getColor(R.color.text_color_black_1E1F20)
                        normalColor = context.resources.getColor(R.color.black_30alpha)
                        setOnSingleClickListener {
                            vp.currentItem = 2
                        }
                    }
                }
            }
        }
    }

}
