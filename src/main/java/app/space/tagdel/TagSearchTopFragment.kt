/*
 * Runs a tag search screen: typed text is queued, debounced and sent to a child result list that
 * implements SearchCallback, and a tapped result becomes a tag through tagAddCallback or
 * tagChangeCallback. The parent TagSearchDialogFragment supplies selectedTags and is asked to show
 * its selected-tag list when the field is emptied, the cancel icon is tapped or a tag already
 * chosen is tapped. onViewReady reads spaceId before setupSearchFragment passes it on. The
 * debounce state (searchPending, searchingList) is touched from the text watcher and the
 * main-looper handler.
 */
package app.space.tagdel

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import app.search.fragment.SearchCallback
import app.ui.base.BaseFragment
import app.ui.dialog.VipBaseTipsDialog
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.get
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.router.Routers
import java.util.LinkedList

/**
 * 标签搜索页面，
 * 并通过回调返回选中的标签。
 */
class TagSearchTopFragment : BaseFragment() {
    /**
     * Created only once, in setupSearchFragment; typed text reaches it only if it implements
     * SearchCallback.
     */
    private var searchResultFragment: BaseFragment? = null

    /**
     * Read from the arguments in onViewReady and handed to the result fragment under the same key.
     */
    private var spaceId = 0L

    /**
     * True from posting a delayed search until that search reports completion; while true,
     * triggerSearch returns at once, so at most one search is pending.
     */
    private var searchPending = false
    /**
     * Trimmed inputs typed since the last search; only the last one is searched and the rest are
     * dropped when the list is cleared.
     */
    private val searchingList: LinkedList<String> = LinkedList()
    private val debounceDelay = 500L
    private val handler = Handler(Looper.getMainLooper())



    override fun getLayoutId(): Int {
        return R.layout.fragment_tag_search_top_page
    }

    override fun getPageName(): String {
        return "TagSearchTopFragment"
    }

    /**
     * Taken from the parent in onViewReady; null is treated as zero selected tags.
     */
    var selectedTags : List<String>? = null
    private fun setupSearchFragment() {
        val manager = childFragmentManager
        val transaction = manager.beginTransaction()
        if (searchResultFragment == null) {
            searchResultFragment = TagSearchListFragment().also {
                // Example: with 3 tags selected anyone gets the toast; a multiTag user with 2 gets
                // the tag added; a user without multiTag gets it added only when none are
                // selected, and with 1 selected sees the membership dialog instead.
                it.itemClickListener = { tag ->
                    // 如果已经选取过该标签，跳转到已选标签页面
                    if (selectedTags?.contains(tag.name) == true) {
                        (parentFragment as? TagSearchDialogFragment)?.showTagSelectList()
                    } else if ((selectedTags?.size?:0) >= 3) {
                        // 如果已经有3个标签，显示toast
                        showToast(StringManifest.toXmlString(R.string.tag_just_support_as_much_as_three))
                    } else {
                        // 添加之前先 看看用户是否是vip
                        if (AccountManager.getCurrentUserInfo().privileges?.multiTag == true) {
                            // 会员可以直接添加多个标签
                            tagAddCallback(tag.name)
                        } else {
                            // 非VIP只能添加一个标签，否则做会员判断提示
                            if ((selectedTags?.size?:0) < 1) {
                                tagAddCallback(tag.name)
                            } else {
                                val vipBaseTipsDialog = VipBaseTipsDialog()
                                vipBaseTipsDialog.title = (StringManifest.toXmlString(R.string.member_privilege_rights))
                                vipBaseTipsDialog.subTitle = (("树懒提供了".beginAppend()
                                    .append("1个", color = resources.getColor(R.color.red_dot_ff4b87))
                                    .append("免费的标签分类功能。若想标注")
                                    .append("3个", color = resources.getColor(R.color.red_dot_ff4b87))
                                    .append("需开通会员功能。点击可查看详细会员特权")
                                ).get())
                                vipBaseTipsDialog.confirmText = (StringManifest.toXmlString(R.string.check_member_privilege))

                                vipBaseTipsDialog.cancelText = (StringManifest.toXmlString(R.string.change_the_tag))
                                vipBaseTipsDialog.confirmAction = {
                                    // 点击查看特权
                                    Routers.toMemberPage(requireContext(), 4)
                                    vipBaseTipsDialog.dismissAllowingStateLoss()
                                }
                                // Choosing to change passes the tapped tag to tagChangeCallback,
                                // so the owner can replace a tag rather than add one.
                                vipBaseTipsDialog.cancelAction = {
                                    // 点击更换标签
                                    tagChangeCallback(tag.name)
                                }
                                vipBaseTipsDialog.showNow(childFragmentManager, "")
                            }
                        }
                    }
                }
            }
        }
        // Arguments are set on every call, so the result fragment gets the current spaceId before
        // it replaces the content of fl_search_page.
        searchResultFragment?.setArguments(Bundle().also {
            it.putLong("key_space_id", spaceId)
        })
        searchResultFragment?.let {
            transaction.replace(R.id.fl_search_page, it)
            transaction.commit()
        }
    }

    private fun setupSearchBar() {
        val imgSendCancel = requireView().findViewById<ImageView>(com.valtemex.melody.R.id.iv_cancel)
        imgSendCancel.setOnSingleClickListenerWithAnim {
            (parentFragment as? TagSearchDialogFragment)?.showTagSelectList()
        }

        // The keyboard is opened only when it is not already showing for the search field.
        if (!KeyboardUtils.isShowKeyboard(requireContext(), requireView().findViewById(com.valtemex.melody.R.id.et_search))) {
            KeyboardUtils.showKeyBoard(requireContext(), requireView().findViewById<EditText>(com.valtemex.melody.R.id.et_search))
        }

    }

    // 防抖：延迟后只搜索最后一次输入的内容
    private fun triggerSearch() {
        // Example: typing "a", "ab", "abc" quickly queues all three, but only the first call posts
        // a search; the later calls stop here.
        if (searchPending) {
            return
        }
        if (searchingList.isEmpty()) {
            return
        }
        try {
            val searchCallback = searchResultFragment
            if (searchCallback is SearchCallback) {
                searchPending = true
                // After 500 ms the newest queued text is searched, so "abc" is sent once and "a"
                // and "ab" are never searched.
                handler.postDelayed({
                    if (searchingList.isEmpty()) {
                        return@postDelayed
                    }
                    // The completion clears searchPending and calls triggerSearch again, so text
                    // queued while the search ran gets its own delayed search.
                    searchCallback.search(searchingList.last()) {
                        searchPending = false
                        triggerSearch()
                    }
                    searchingList.clear()
                }, debounceDelay)
            }
        } catch (e: Throwable) {
            e.printStackTrace()

        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Defaults to 0 when there are no arguments or no key.
        spaceId = arguments?.getLong("key_space_id") ?: 0L

        selectedTags = (parentFragment as? TagSearchDialogFragment)?.selectedTags
        // Focus is requested before setupSearchBar, which opens the keyboard for this field.
        requireView().findViewById<EditText>(com.valtemex.melody.R.id.et_search).requestFocus()
        setupSearchFragment()
        setupSearchBar()
        requireView().findViewById<EditText>(com.valtemex.melody.R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    val searchCallback = searchResultFragment
                    val searchContentStr = s.toString()
                    val hasSearchText = searchContentStr.isNotEmpty()
                    // Emptying the field clears the results and returns to the parent's
                    // selected-tag list, but only once the result fragment exists.
                    if (!hasSearchText) {
                        if (searchCallback != null) {
                            if (searchCallback is SearchCallback) {
                                searchCallback.clear()
                            }
                            (parentFragment as? TagSearchDialogFragment)?.showTagSelectList()
                        }
                    } else {
                        // Whitespace-only text passes the isNotEmpty check above, so it is caught
                        // here and logged without queuing a search.
                        if (s.toString().trim().isNullOrEmpty()) {
                            TrendLog.d("tagSearch", "searchContent is Empty with space.")
                            return
                        }
                        // Queued trimmed, so leading or trailing spaces never reach the search.
                        searchingList.add(s.toString().trim())
                        triggerSearch()
                    }
                } catch (e: Throwable) {
                }
            }
        })
    }

    /**
     * Assigned by the owner; the default does nothing, so taps add no tag until it is set.
     */
    var tagAddCallback : (String)->Unit = {}

    /**
     * Called only from the membership dialog's cancel action, with the tapped tag name.
     */
    var tagChangeCallback : (String) ->Unit = {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
