/*
 * Provides the search screen: a text box whose input is debounced and sent to the current page of
 * a one-page ViewPager that implements SearchCallback. Each text change is queued.
 * tryDispatchSearch schedules one delayed runPendingSearch on the main handler, which searches
 * only the newest entry and clears the queue. The searching flag stays set until the page's
 * completion callback runs, and that callback starts the next dispatch. Once the view is ready,
 * the right margin of the search bar is animated out to the cancel button's width.
 */
package app.search.ui

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.discovery.PageVisibleAware
import app.search.fragment.SearchCallback
import app.search.fragment.UserSearchFragment
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import kotlinx.android.synthetic.main.fragment_search.*
import java.util.LinkedList

class SearchFragment : BaseFragment(), PageVisibleAware {

    /**
     * 是否在搜索中
     */
    private var searching = false


    /**
     * 待搜索的输入
     */
    private val searchHistory = LinkedList<String>()

    /**
     * 搜索防抖延迟
     */
    private val debounceDelay = 500L

    /**
     * 用于延迟执行搜索
     */
    private val handler = Handler(Looper.getMainLooper())


    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    override fun finishHostActivity() {
        // The hide_search_ANIM event is posted before the host activity is finished.
        LiveEventBus.get()
            .with("hide_search_ANIM")
            .post()
        super.finishHostActivity()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // The animation is posted first so it runs after layout, while the rest of the setup
        // continues now.
        postSearchBarAnimation()
        et_input.requestFocus()
        vp_search.adapter = SearchPagerAdapter()
        et_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                kotlin.runCatching {
                    // runCatching is inline, so the return leaves onTextChanged; clearing the text
                    // empties the current page's results and hides the delete icon without queuing
                    // a search.
                    if (s.toString().isEmpty()) {
                        val fragment = fragments[vp_search.getCurrentItem()]
                        if (fragment is SearchCallback) {
                            fragment.clear()
                        }
                        iv_search_delete.visibility = View.GONE
                        return
                    }

                    iv_search_delete.visibility = View.VISIBLE
                    // Every change is queued and tryDispatchSearch collapses the queue; for
                    // example, typing a, ab and abc within 500 ms searches only abc.
                    searchHistory.add(s.toString())
                    tryDispatchSearch()
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        iv_search_delete.setOnSingleClickListener {
            kotlin.runCatching {
                // The text change it causes reaches onTextChanged, which does the clearing.
                et_input.setText("")
            }
        }

        tv_cancel.setOnSingleClickListener {
            // runCatching swallows any failure, such as the cast when the page is not a
            // SearchCallback, and every step after the failing one, finishing included, is
            // skipped.
            kotlin.runCatching {
                et_input.setText("")
                hideKeyboard()
                fragments[vp_search.currentItem].let {
                    (it as SearchCallback).clear()
                }
                et_input.clearFocus()
                finishHostActivity()

            }
        }
    }

    fun hideKeyboard() {
        context?.let { KeyboardUtils.hideKeyBoard(it, et_input) }
    }

    private fun postSearchBarAnimation() {
        // Posting waits until the bar has been laid out, so tv_cancel has a measured width to
        // animate towards.
        ll_search_content.post {
            startSearchBarAnimation()
        }
    }

    private fun startSearchBarAnimation() {
        // Returns without animating if the cancel view is not available.
        val cancelWidth = (tv_cancel ?: return).width
        val startMargin =
            context?.resources?.getDimension(R.dimen.home_padding_edge_28) ?: 0f
        // The margin runs from the home_padding_edge_28 dimension, or 0 without a context, to the
        // cancel width over 300 ms.
        ValueAnimator.ofFloat(startMargin, cancelWidth.toFloat()).apply {
            duration = 300
            start()
            addUpdateListener {
                applySearchBarMargin(this)
            }
        }
    }

    private fun applySearchBarMargin(valueAnimator: ValueAnimator) {
        val animatedValue = valueAnimator.animatedValue as Float
        val layoutParams = ll_search_content.layoutParams as ViewGroup.MarginLayoutParams
        // The animated value is truncated to whole pixels, and requestLayout applies it on each
        // frame.
        layoutParams.rightMargin = animatedValue.toInt()
        ll_search_content.requestLayout()
    }

    override fun setPageVisible(visible: Boolean) {

    }


    /**
     * This is created with the fragment, so it exists before onViewReady; its indices match the
     * ViewPager positions used by the text, cancel and search handlers.
     */
    private val fragments = arrayListOf<Fragment>(UserSearchFragment())

    inner class SearchPagerAdapter : FragmentPagerAdapter(childFragmentManager) {


        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }

    override fun getPageName(): String {
        return "SearchFragment"
    }


    private fun tryDispatchSearch() {
        // Returns while a search is pending or running; the completion callback calls this again,
        // so text typed in the meantime is still searched.
        if (searching) {
            return
        }

        if (searchHistory.isEmpty()) {
            return
        }

        try {
            // An exception thrown before scheduling is printed and swallowed, and searching stays
            // false so the next change can retry.
            val fragment = fragments[vp_search.currentItem]
            if (fragment is SearchCallback) {
                searching = true
                handler.postDelayed({
                    runPendingSearch(fragment)
                }, debounceDelay)
            }

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 只搜索最后一次输入，其余待搜索的输入丢弃
     */
    private fun runPendingSearch(fragment: Fragment) {
        if (searchHistory.isEmpty()) {
            return
        }
        val callback = fragment as SearchCallback
        // Only the newest input is searched; its completion clears searching and dispatches again
        // if more input has been queued.
        callback.search(searchHistory.last) {
            searching = false
            tryDispatchSearch()
        }
        // Older inputs are dropped along with the one just searched.
        searchHistory.clear()

    }


}
