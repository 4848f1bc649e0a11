/*
 * Shows a bottom dialog for picking a user to mention, with tabs for recent picks from the local
 * database, followed users from the server, and AI users paged by a cursor. `tabType` chooses
 * which source `refresh` and `loadMoreData` query, and every source feeds its rows back through
 * `handleSuccess`. A search box sets `keyword`, which filters the database query and both server
 * requests. Tapping a user or AI row passes it to `chooseCallback` as an FFBean and closes the
 * dialog.
 */
package app.ui.dialog2

import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.comment.voice.UserAtAdapter
import app.home.tab.HomeTabFactory
import app.ui.base.BaseListDialogFragment
import app.user.viewmodel.FansViewModel
import com.airbnb.lottie.LottieAnimationView
import com.pelroza.space.R as SpaceR
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.FFBean
import com.valtemex.melody.api.restapi.model.MultiTypeTitleItem
import com.valtemex.melody.api.restapi.model.ai.AiUserAtBean
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.ui.search.SearchUtil
import com.valtemex.melody.weiget.CommentPanelFrameLayout
import com.valtemex.melody.weiget.CustomEmojiEditText
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.valtemex.melody.weiget.adapter.loadmore.EmptyBottomLoadMoreView
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * `chooseCallback` always receives an FFBean; AI rows are converted before the call, so callers
 * handle a single type.
 */
class UserAtChooseDialog(val chooseCallback: (ffBean: FFBean) -> Unit = {}) :
    BaseListDialogFragment<MultiItemEntity>() {

    // Created in `initData`, so it stays null until then and every use goes through a safe call.
    private var viewModel: FansViewModel? = null

    override fun getLayoutId() = SpaceR.layout.dialog_user_at_choose

    override fun createAdapter(): BaseQuickAdapter<MultiItemEntity, BaseQuickViewHolder> =
        UserAtAdapter(requireContext())


    // While true, `handleSuccess` drops the results it receives and only clears the search state.
    private var searching = false
    // 0 loads recent picks from the database, 1 loads followed users, and any other value loads
    // the AI user list.
    private var tabType = 0
    private var searchUtil = SearchUtil()
    // Current search text; when empty, the database returns all recent entries instead of calling
    // `query`.
    private var keyword = ""
    // Paging token for the AI list: `refresh` clears it, the AI observer stores the returned
    // `pageInfo`, and `loadMoreData` sends it with the next request.
    private var cursor = ""

    override fun getDialogHeight(): Int {
        // Example: on a 2400 px screen at density 3, 150 dp is 450 px, so the dialog is 1950 px
        // tall.
        return DisplayUtil.getScreenHeight(context) - DimenUtil.dp2px(150)
    }

    override fun onDataFailed() {
        super.onDataFailed()
        // Stops the search state and hides the loading animation, so a failed load does not leave
        // the spinner running.
        searchUtil.setSearching(false)
        view?.findViewById<LottieAnimationView?>(R.id.loading)?.visibility = View.GONE
    }

    override fun getEmptyText(): String {
        return getString(SpaceR.string.no_guest)
    }

    override fun handleSuccess(originList: List<MultiItemEntity?>, hasMore: Boolean?, pageParam: Int) {
        if (keyword.isNotEmpty())
            // The loading animation is shown only by the search callback, so it is hidden only
            // when a keyword is set.
            view?.findViewById<LottieAnimationView?>(R.id.loading)?.visibility =
                View.GONE
        if (searching) {
            searchUtil.setSearching(false)
            return
        }
        searchUtil.setSearching(false)
        // A search with no matches on the first page shows a not-found message and returns early,
        // so the empty list never reaches the base class.
        if (page == 1 && keyword.isNotEmpty() && originList.isEmpty()) {
            if (view?.findViewById<TextView?>(R.id.tv_empty_text) == null) {
                return
            }
            view?.findViewById<TextView?>(R.id.tv_empty_text)?.visibility = View.VISIBLE
            val textView = view?.findViewById<TextView?>(R.id.tv_empty_text)
            textView?.let {
                val notFoundText =
                    context?.resources?.getString(SpaceR.string.not_found_search, keyword)
                val spannableStringBuilder = SpannableStringBuilder(notFoundText)
                val render = context?.resources?.getColor(SpaceR.color.main_color_purple_694bff)
                render?.let {
                    // Colors the keyword starting at character 5 of the formatted message; for
                    // keyword "abc" the span covers 5 to 8.
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(it),
                        5,
                        5 + keyword.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The text is set only when the color resolves, so without a context the empty
                    // view stays visible but keeps its old text.
                    textView.text = spannableStringBuilder
                }

            }
            return
        }
        super.handleSuccess(originList, hasMore, pageParam)
    }


    override fun initView() {
        super.initView()
        if (isLoadMoreEnabled) {
            adapter.setLoadMoreView(EmptyBottomLoadMoreView())
        }
        adapter.setOnItemClickListener(this::onItemClick)
        // The recent-entry count is read off the main thread to decide the tab set; the tabs are
        // then built on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val tagList =
                MainApplication.getInstance().getDatabase2().recentAtDao().getAllQuery()
            withContext(Dispatchers.Main) {
                val tabList = if (tagList.isNotEmpty())
                    listOf("最近", "全部", "AI助手")
                else
                    listOf("全部", "AI助手")
                // Stops here if the view was destroyed before the database read finished.
                val mi = view?.findViewById<MagicIndicator>(R.id.mi) ?: return@withContext
                mi.navigator = HomeTabFactory.createCallbackListNavigator(
                    context,
                    tabList,
                ) {
                    // Without recent entries the "最近" tab is missing, so the clicked index is
                    // shifted by one: index 0 becomes tabType 1 and index 1 becomes tabType 2.
                    tabType = if (tagList.isEmpty())
                        it + 1
                    else
                        it
                    refresh()
                }
                tabType = if (tagList.isEmpty())
                    1
                else
                    0
                // Selects the first visible tab and loads it; because `isAutoLoad` returns false,
                // this is where this file issues its first load.
                refresh()
            }
        }
        requireView().findViewById<CommentPanelFrameLayout>(R.id.cpf)
            .setChildRecyclerView(requireView().findViewById<RecyclerView?>(R.id.rv))
        requireView().findViewById<CommentPanelFrameLayout>(R.id.cpf)
            .setOnCommentPanelSlideListener(object : CommentPanelFrameLayout.OnCommentPanelSlideListener {
                override fun onSlideStart() {}

                override fun onSlide(distance: Int, percent: Float) {}

                override fun onDismiss() {
                    // Sliding the panel away closes the dialog.
                    dismiss()
                }

                override fun onSlideCancel() {}
            })

        requireView().findViewById<RecyclerView?>(R.id.rv).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Hides the keyboard as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    KeyboardUtils.hideKeyBoard(
                        context ?: return,
                        view?.findViewById<CustomEmojiEditText?>(R.id.et_input)
                    )
                }
            }
        })
        bindSearch()
    }

    private fun bindSearch() {
        searchUtil.bindSearchContent(requireView().findViewById<LinearLayout>(R.id.ll_search_content),
            {
                // A new search stores the keyword, reloads the current tab and hides any earlier
                // not-found message.
                keyword = it
                refresh()
                view?.findViewById<TextView?>(R.id.tv_empty_text)?.visibility =
                    View.GONE
            },
            {
                // Clearing the search resets the keyword and reloads the tab without a filter.
                keyword = ""
                refresh()
                view?.findViewById<TextView?>(R.id.tv_empty_text)?.visibility =
                    View.GONE
            },
            {
                // Shows the loading animation; it is hidden again in `handleSuccess` or
                // `onDataFailed`.
                view?.findViewById<LottieAnimationView?>(R.id.loading)?.visibility =
                    View.VISIBLE
            })
    }

    private fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        i: Int
    ) {
        // Title rows and other view types match no branch, so tapping them does nothing.
        when (this.adapter.getItemViewType(i)) {
            UserAtAdapter.TYPE_USER_ALT, UserAtAdapter.TYPE_USER -> {
                chooseCallback((this.adapter.data[i] as FFBean))
                dismiss()
            }
            UserAtAdapter.TYPE_AI_USER -> {
                val item = this.adapter.data[i] as AiUserAtBean
                chooseCallback(item.toFFBean())
                dismiss()
            }
        }
    }

    override fun initData() {
        // Scoped to this fragment, so the observers registered next receive only this dialog's
        // requests.
        viewModel = ViewModelProvider(this).get(FansViewModel::class.java)
        observeViewModel()
    }

    private fun loadRecentAtFromDb() {
        CoroutineScope(Dispatchers.IO).launch {
            val result = ArrayList<MultiItemEntity>()
            // Without a keyword every recent entry is read; with one, only the entries returned by
            // `query(keyword)` are read.
            val tagList = if (keyword.isEmpty())
                MainApplication.getInstance().getDatabase2().recentAtDao().getAllQuery()
            else
                MainApplication.getInstance().getDatabase2().recentAtDao().query(keyword)
            if (tagList.isNotEmpty())
                // The "recent" title row is added only when at least one entry exists, so an empty
                // result produces an empty list.
                result.add(MultiTypeTitleItem(UserAtAdapter.TYPE_TITLE, MainApplication.getInstance().getString(SpaceR.string.recent_at)))
            result.addAll(
                tagList
                    .let {
                        if (it.size > 5)
                            // At most five recent entries are shown; for example, eight stored
                            // entries yield only the first five.
                            it.subList(0, 5)
                        else
                            it
                    }
                    .map {
                        // Entries with a positive `aiPoint` become AI rows carrying the cost; all
                        // others become plain user rows.
                        if (it.aiPoint > 0) {
                            val aiUserAtBean = AiUserAtBean()
                            aiUserAtBean.userId = it.userId
                            aiUserAtBean.nickname = it.nickname
                            aiUserAtBean.avatar = it.avatar
                            aiUserAtBean.slothId = it.slothId
                            aiUserAtBean.costAiPoints = it.aiPoint
                            aiUserAtBean
                        } else {
                            val ffBean = FFBean()
                            ffBean.userId = it.userId
                            ffBean.nickname = it.nickname
                            ffBean.avatar = it.avatar
                            ffBean.slothId = it.slothId
                            ffBean
                        }
                    }
            )
            withContext(Dispatchers.Main) {
                // The database returns everything at once, so `hasMore` is false; `page` is then
                // set back to 1.
                handleSuccess(result.toList(), false)
                page = 1
            }
        }
    }

    private fun observeViewModel() {
        viewModel?.follows?.observe(this) {
            if (it.isSuccess && it.result != null) {
                it.result?.let { followsBean ->
                    handleSuccess(followsBean.list.toList(), followsBean.hasNext, followsBean.pageNo ?: 0)
                    // The next page number follows the returned one; when `pageNo` is null this
                    // gives 2, while `handleSuccess` was given 0.
                    page = (followsBean.pageNo ?: 1) + 1
                }
            } else {
                onDataFailed()
                showToast(it.exception?.message ?: getString(SpaceR.string.net_error))
            }
        }
        viewModel?.aiUserAtList?.observe(this) {
            if (it.isSuccess && it.result != null) {
                it.result?.let { result ->
                    if (result.list == null) {
                        return@let
                    }
                    // More AI pages exist only while `pageInfo` is non-null and non-empty; if
                    // `list` is null nothing is delivered and the loading state is left unchanged.
                    handleSuccess(result.list!!.toList(), !result.pageInfo.isNullOrEmpty())
                    cursor = result.pageInfo
                }
            } else {
                onDataFailed()
                showToast(it.exception?.message ?: getString(SpaceR.string.net_error))
            }
        }
    }

    override fun refresh() {
        // The cursor is cleared before the request so that an AI refresh always starts from an
        // empty cursor.
        super.refresh()
        cursor = ""
        when (tabType) {
            0 -> loadRecentAtFromDb()
            1 -> viewModel?.requestFollows(AccountManager.getCurrentUserInfo().userId, page, keyword)
            else -> viewModel?.requestAiUserAtList("", keyword)
        }
    }

    // Invoked only from `onCancel` here, so it does not run when `dismiss` is called after a pick.
    var dismissCallback:()->Unit = {
        // 默认一个空函数
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissCallback()
    }

    override fun loadMoreData() {
        super.loadMoreData()
        when (tabType) {
            // On the recent tab this reruns the full database read, because that source has no
            // paging.
            0 -> loadRecentAtFromDb()
            1 -> viewModel?.requestFollows(AccountManager.getCurrentUserInfo().userId, page, keyword)
            else -> viewModel?.requestAiUserAtList(cursor, keyword)
        }
    }

    override fun isAutoLoad(): Boolean {
        // Returning false keeps loading off until the tab setup in `initView` calls `refresh`.
        return false
    }
}
