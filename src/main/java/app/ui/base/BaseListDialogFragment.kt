package app.ui.base

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.liaoinstan.springview.widget.SpringView
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.DefaultEmptyView
import com.valtemex.melody.weiget.adapter.loadmore.DefaultLoadMoreView

/**
 * 列表弹窗基类（底部弹出）
 *
 * The subclass layout holds the list as R.id.rv and, optionally, a SpringView R.id.srl for pull
 * to refresh. initData runs first (observers), then initView, then refresh unless isAutoLoad is
 * false. Results come back through handleSuccess or onDataFailed; page is the next page to ask
 * for.
 */
abstract class BaseListDialogFragment<T : Any> : BaseDialogFragment() {

    lateinit var adapter: BaseQuickAdapter<T, BaseQuickViewHolder>

    var emptyView: DefaultEmptyView? = null

    // 下一次请求的页码, refresh 时回到 1
    var page: Int = 1

    // true while the awaited result replaces the list rather than appending to it
    var refreshing: Boolean = true

    var isLoadMoreEnabled: Boolean = true

    abstract fun createAdapter(): BaseQuickAdapter<T, BaseQuickViewHolder>

    /**
     * Called first in onViewReady, before the views exist: observe the data here.
     */
    open fun initData() {}

    open fun isRefreshEnabled(): Boolean = true

    open fun isAutoLoad(): Boolean = true

    open fun getEmptyText(): String {
        return getString(com.pelroza.space.R.string.no_data)
    }

    open fun getDialogHeight(): Int {
        return DisplayUtil.getScreenHeight(requireContext()) / 2
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        initData()
        initView()
        if (isAutoLoad()) {
            refresh()
        }
    }

    open fun initView() {
        adapter = createAdapter()
        val empty = DefaultEmptyView(
            requireContext(),
            com.pelroza.space.R.mipmap.empty_page,
            com.pelroza.space.R.mipmap.error_page,
            getEmptyText()
        ) {
            refresh()
        }
        emptyView = empty
        adapter.emptyView = empty
        // Hidden until a result says the list is empty or failed.
        adapter.emptyViewLayout.visibility = View.INVISIBLE

        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        val srl = view?.findViewById<SpringView>(R.id.srl)
        if (isRefreshEnabled()) {
            srl?.setListener(object : SpringView.OnFreshListener {
                override fun onRefresh() {
                    refresh()
                }

                override fun onLoadmore() {}
            })
        } else {
            srl?.setEnableHeader(false)
        }
        // Paging goes through the adapter's load-more footer.
        srl?.setEnableFooter(false)

        if (isLoadMoreEnabled) {
            adapter.setOnLoadMoreListener({ loadMoreData() }, rv)
            adapter.setLoadMoreView(DefaultLoadMoreView())
        }
    }

    /**
     * Starts again from the first page; subclasses call super and then request page 1.
     */
    open fun refresh() {
        refreshing = true
        page = 1
        if (this::adapter.isInitialized) {
            adapter.emptyViewLayout.visibility = View.GONE
        }
    }

    /**
     * The next result is appended; subclasses call super and then request the next page.
     */
    open fun loadMoreData() {
        refreshing = false
    }

    /**
     * Null items are dropped. hasMore null means "more while the page is not empty". pageParam 0
     * moves page on by one, otherwise page becomes pageParam + 1.
     */
    open fun handleSuccess(originList: List<T?>, hasMore: Boolean? = null, pageParam: Int = 0) {
        if (!this::adapter.isInitialized) return
        view?.findViewById<SpringView>(R.id.srl)?.onFinishFreshAndLoad()
        val list = originList.filterNotNull()
        val noMore = (hasMore != null && !hasMore) || (hasMore == null && list.isEmpty())
        if (refreshing) {
            if (list.isEmpty()) {
                showEmpty()
            } else {
                adapter.emptyViewLayout.visibility = View.GONE
                adapter.setNewData(list.toMutableList())
            }
        } else {
            adapter.addData(list)
        }
        if (noMore) {
            // A single page hides the footer; after paging it shows that nothing more is left.
            adapter.loadMoreEnd(refreshing)
        } else {
            adapter.loadMoreComplete()
        }
        page = if (pageParam == 0) page + 1 else pageParam + 1
    }

    /**
     * A failed first page shows the error in the empty view; a failed later page fails the
     * load-more footer so it can be tapped again.
     */
    open fun onDataFailed() {
        if (!this::adapter.isInitialized) return
        view?.findViewById<SpringView>(R.id.srl)?.onFinishFreshAndLoad()
        if (refreshing) {
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            adapter.emptyViewLayout.visibility = View.VISIBLE
            emptyView?.showError()
            emptyView?.showErrorBtn(true)
        } else {
            adapter.loadMoreFail()
        }
    }

    open fun showEmpty() {
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        adapter.emptyViewLayout.visibility = View.VISIBLE
        emptyView?.emptyText = getEmptyText()
        emptyView?.showEmpty()
    }

    /**
     * Bottom sheet window: full width, getDialogHeight tall, slides in from the bottom.
     */
    open fun setupDialogWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.apply {
            setBackgroundDrawableResource(com.pelroza.space.R.drawable.bg_drawable_dialog_transparent)
            decorView.setPadding(0, 0, 0, 0)
            val params = attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = getDialogHeight()
            attributes = params
            setGravity(Gravity.BOTTOM)
            if (CommonUtil.isNightMode()) {
                setDimAmount(0.8f)
            }
            setWindowAnimations(com.pelroza.space.R.style.DialogAnimation)
        }
    }

    override fun dismiss() {
        if (context is Activity && !(context as Activity).isDestroyed) {
            super.dismiss()
        }
    }

    override fun dismissAllowingStateLoss() {
        if (context is Activity && !(context as Activity).isDestroyed) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        try {
            super.showNow(manager, tag)
            // The dialog window exists only after showNow.
            setupDialogWindow()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
