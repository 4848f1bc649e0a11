/*
 * Debounces typing in a search view. Each non-empty text change is queued in searchingList, and
 * runSearching posts one delayed main-looper task that passes only the newest queued word to the
 * search callback. isSearching blocks further posts until the caller invokes setSearching(false),
 * which clears the flag and at once retries with whatever was typed meanwhile.
 */
package com.valtemex.melody.utils.ui.search

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView

import com.valtemex.melody.R
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.weiget.CustomEmojiEditText

import java.util.LinkedList

class SearchUtil {

    /**
     * 是否正在搜索
     */
    private var isSearching = false

    /**
     * 用于存放搜索word的队列
     */
    private val searchingList = LinkedList<String>()

    /**
     * 搜索延时
     */
    private val SEARCHING_DELAY = 500L

    /**
     * 搜索回调
     */
    private var mOnSearching:((word:String) -> Unit) = {
    }

    /**
     * handler
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * 搜索内容是否为空
     */
    private var isSearchContentEmpty = true

    /**
     * 去搜索,并设置是否正在搜索标志为true(用于防抖)
     */
    private fun runSearching() {
        // Only one delayed search may be pending or running at a time; new words just queue up
        // until setSearching(false) is called.
        if (isSearching) {
            return
        }
        if (searchingList.isEmpty()) {
            return
        }
        runCatching {
            setSearching(true)
            // After 500 ms only the last word is searched. Typing a, ab and abc within that window
            // queues three words, but the callback runs once with abc.
            mHandler.postDelayed({
                if (searchingList.isEmpty()) {
                    setSearching(false)
                    return@postDelayed
                }
                // If the text was cleared during the delay, skip the callback and release the
                // flag.
                if (isSearchContentEmpty) {
                    setSearching(false)
                    return@postDelayed
                }
                val last = searchingList.last
                mOnSearching(last)
                // isSearching stays true after the callback, so the caller must call
                // setSearching(false) once its search finishes, or later words are never searched.
                searchingList.clear()
            }, SEARCHING_DELAY)
        }.exceptionOrNull()?.printStackTrace()
    }

    /**
     * 绑定搜索view
     */
    fun bindSearchContent(
        searchContent: View,
        onSearching: ((word:String) -> Unit),
        onDeleteClick: (() -> Unit),
        onTextChange: (() -> Unit) = {}
    ) {
        // Binds nothing if the view lacks either the delete icon or the et_input field.
        if(searchContent.findViewById<ImageView>(R.id.iv_search_delete) == null) return
        if(searchContent.findViewById<CustomEmojiEditText>(R.id.et_input) == null) return
        mOnSearching = onSearching
        searchContent.findViewById<CustomEmojiEditText>(R.id.et_input).imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchContent.findViewById<CustomEmojiEditText>(R.id.et_input).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyBoard(searchContent.context, searchContent.findViewById<CustomEmojiEditText>(R.id.et_input))
            }
            // Returning false keeps the default editor-action handling after the keyboard is
            // hidden.
            return@setOnEditorActionListener false
        }
        searchContent.findViewById<CustomEmojiEditText>(R.id.et_input).addTextChangedListener(object:
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text hides the delete icon and calls onDeleteClick instead of queuing a
                // word.
                if(s.toString().isEmpty()) {
                    isSearchContentEmpty = true
                    searchContent.findViewById<ImageView>(R.id.iv_search_delete).visibility = View.GONE
                    onDeleteClick()
                } else {
                    onTextChange()
                    isSearchContentEmpty = false
                    searchingList.add(s?.toString() ?:"")
                    runSearching()
                    searchContent.findViewById<ImageView>(R.id.iv_search_delete).visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        searchContent.findViewById<ImageView>(R.id.iv_search_delete).setOnSingleClickListenerWithAnim {
            runCatching {
                // Setting empty text goes through onTextChanged, which takes its empty branch.
                searchContent.findViewById<CustomEmojiEditText>(R.id.et_input).setText("")
            }
        }
    }

    fun isSearching(): Boolean {
        return isSearching
    }

    fun setSearching(isSearching: Boolean) {
        this.isSearching = isSearching
        // Clearing the flag retries at once, so words typed while a search was running are
        // searched next.
        if(!isSearching) {
            // 如果不是正在搜索,则再次进入方法尝试去搜索
            runSearching()
        }
    }
}
