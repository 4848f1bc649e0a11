/*
 * Base for search result lists hosted inside a SearchFragment. Results are shown only while the
 * parent's input field still holds text, and starting a drag on the list asks the parent to hide
 * the keyboard.
 */
package app.search.fragment

import androidx.recyclerview.widget.RecyclerView
import app.search.ui.SearchFragment
import app.ui.base.BaseListFragment
import com.valtemex.melody.R
import com.valtemex.melody.weiget.CustomEmojiEditText

abstract class BaseSearchFragment<BEAN : Any>: BaseListFragment<BEAN>() {

    override fun handleSuccess(originList: List<BEAN>, isIncrement: Boolean?) {
        // The unchecked cast and requireView throw unless this fragment sits under a
        // SearchFragment whose view exists. A response that arrives after the user cleared the
        // input is dropped instead of refilling the list.
        if (((parentFragment as SearchFragment).requireView().findViewById(R.id.et_input) as CustomEmojiEditText).text.isNullOrEmpty()) {
            // 搜索框已清空,丢弃本次结果
        } else
        super.handleSuccess(originList, isIncrement)

    }

    override fun setupViews() {
        super.setupViews()
        val mRecyclerRV = requireView().findViewById<RecyclerView>(R.id.rv)
        mRecyclerRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the start of a user drag triggers this, so settling and idle states leave
                // the keyboard as it is.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    val fragment = parentFragment as? SearchFragment

                    fragment?.hideKeyboard()

                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
