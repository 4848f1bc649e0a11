/*
 * Hosts a search bar over a child result fragment for one space and sends it one query at a time.
 * onViewReady reads the space id and theme color, tints the background and navigation bar, embeds
 * PostSearchBottomFragment with the same arguments and then wires the views. Submitting non-empty
 * text queues it and calls tryDispatchSearch. When no search is running, that method waits 300 ms
 * and sends only the newest queued text to the child. The child's completion callback clears the
 * flag and retries, so texts submitted in the meantime collapse into one follow-up query. Empty
 * submits and the close button call the child's clear instead.
 */
package app.postsearch

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.api.IntentKeys
import app.search.fragment.SearchCallback
import app.ui.base.BaseFragment
import com.pelroza.space.R
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import java.util.LinkedList

class PostSearchFragment : BaseFragment() {
    private var spaceId: Long = 0L
    /**
     * Created once and reused, so running initResultFragment again replaces the child with the
     * same instance rather than a new one.
     */
    private var currentFragment: BaseFragment? = null
    private var themeColor: Int = 0
    override fun onViewReady(savedInstanceState: Bundle?) {
        spaceId = arguments?.getLong("space_id", 0) ?: 0


        // A missing theme color falls back to 0 before being turned into the tint.
        themeColor = arguments?.getInt(IntentKeys.mainColor, 0) ?: 0
        requireView().findViewById<ConstraintLayout>(com.valtemex.melody.R.id.cl_all).run {
            setBackgroundColor(BitmapUtil.genAppointmentBtnColor(themeColor))
        }
        com.gyf.immersionbar.ImmersionBar.with(this).apply {
            navigationBarColorInt(BitmapUtil.genAppointmentBtnColor(themeColor))
            init()
        }
        initResultFragment()
        initViews()
    }

    private fun initResultFragment() {
        val beginTransaction = childFragmentManager.beginTransaction()
        if (currentFragment == null) {
            currentFragment = PostSearchBottomFragment()
        }
        // The child gets this fragment's own arguments, including space_id and the detail settings
        // it reads.
        currentFragment?.arguments = arguments
        if (currentFragment != null) {
            beginTransaction.replace(
                R.id.fl_content,
                currentFragment!!
            )
            beginTransaction.commit()
        }


    }

    private fun initViews() {
        val searchEditText = requireView().findViewById<EditText>(com.valtemex.melody.R.id.et_search)
        val tvCancel = requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_cancel)
        tvCancel.setOnSingleClickListener {
            finishHostActivity()
            if (!KeyboardUtils.isShowKeyboard(requireContext(),
                    searchEditText
                )
            ) {
                KeyboardUtils.showKeyBoard(requireContext(), searchEditText)
            }
        }
        val ivClose = requireView().findViewById<ImageView>(com.valtemex.melody.R.id.iv_close)
        // Empties the text, clears the child's list and hides the close button itself.
        ivClose.setOnSingleClickListener {
            searchEditText.setText("")
            val f = currentFragment ?: return@setOnSingleClickListener
            (f as? SearchCallback)?.clear()
            ivClose.visibility = View.GONE
        }

        ivClose.visibility = View.GONE

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The close button is shown only while the field holds text.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    ivClose.visibility = View.GONE
                } else {
                    ivClose.visibility = View.VISIBLE
                }
            }

        })

        searchEditText.requestFocus()

        searchEditText.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    if (KeyboardUtils.isShowKeyboard(requireContext(), searchEditText)) {
                        KeyboardUtils.hideKeyBoard(requireContext(), searchEditText)
                    }
                    val text = searchEditText.text.toString()
                    // Submitting empty text clears the results instead of searching for an empty
                    // keyword.
                    if (text.isEmpty()) {
                        val f = currentFragment ?: return@setOnEditorActionListener false
                        (f as? SearchCallback)?.clear()
                    } else {
                        searchingList.add(searchEditText.text.toString())
                        tryDispatchSearch()
                    }
                }
            }
            // Returning false leaves the editor action unconsumed.
            false
        }
        showKeyboard()
    }

    // 是否正在搜索中
    private var searching: Boolean = false

    // 正在搜索的文字
    private val searchingList = LinkedList<String>()

    /**
     * Delayed dispatches run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun tryDispatchSearch() {
        // While a search is in flight, new submits only queue; the completion callback calls this
        // method again to send them.
        if (searching) return

        if (searchingList.isEmpty()) return

        runCatching {
            val f = currentFragment
            if (f != null && f is SearchCallback) {
                // The flag is set before the delay, so submits during the 300 ms wait also only
                // queue.
                searching = true

                handler.postDelayed({
                    dispatchSearch(f)
                }, 300)

            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    private fun dispatchSearch(f: BaseFragment) {
        if (searchingList.isEmpty()) return
        // Only the newest text is sent: a queue of "a", "ab", "abc" sends "abc".
        val text = searchingList.last
        val s = f as SearchCallback
        s.search(text) {
            searching = false
            tryDispatchSearch()
        }
        // Emptying the queue after the handoff discards the older texts that were skipped.
        searchingList.clear()
    }

    private fun showKeyboardDelayed() {
        val searchEditText = requireView().findViewById<EditText>(com.valtemex.melody.R.id.et_search)
        if (!KeyboardUtils.isShowKeyboard(requireContext(), searchEditText)) {
            KeyboardUtils.showKeyBoard(requireContext(), searchEditText)
        }
    }


    fun showKeyboard() {
        // Posting the keyboard request lets it run after the current main-thread message has
        // finished.
        Handler(Looper.getMainLooper()).post {
            showKeyboardDelayed()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_post_search

    override fun getPageName() = "PostSearchFragment"
}
