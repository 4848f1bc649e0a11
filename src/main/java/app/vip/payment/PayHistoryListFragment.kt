/*
 * Cursor-paged list of past purchases built on BaseListFragment. loadData creates the
 * PayCashViewModel and observes its history LiveData. refreshData requests the first page with a
 * null cursor, and loadMoreData passes the saved cursor. Each result updates that cursor and tells
 * the base list whether more pages follow, or reports a failure.
 */
package app.vip.payment

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.pay.cash.PayCashViewModel
import app.ui.base.BaseListFragment
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ai.PayHisBean
import com.valtemex.melody.api.restapi.model.ai.PayHisListBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class PayHistoryListFragment : BaseListFragment<PayHisBean>() {
    private var viewModel : PayCashViewModel?= null
    private var nextPageInfo : String? = null

    override fun setupViews() {
        super.setupViews()
        requireView().findViewById<ConstraintLayout>(com.valtemex.melody.R.id.cl_root).apply {
            // Clears the root background so the host's background shows through.
            setBackgroundColor(resources.getColor(R.color.transparent))
        }
    }
    override fun loadData() {
        // This must run before refresh or load-more, because both calls do nothing while viewModel
        // is still null.
        viewModel = ViewModelProvider(this)[PayCashViewModel::class.java]
        viewModel?.payHistList?.observe(this) {
            onPayHistoryLoaded(it)
        }
    }

    override fun refreshData() {
        super.refreshData()
        viewModel?.loadPayHistList(null)
    }

    override fun createAdapter(): BaseQuickAdapter<PayHisBean, BaseQuickViewHolder> {
        return PayHistoryAdapter(requireContext())
    }


    override fun loadMoreData() {
        super.loadMoreData()
        viewModel?.loadPayHistList(nextPageInfo)
    }

    private fun onPayHistoryLoaded(result: WrapResult<PayHisListBean>) {
        if(result.isSuccess && result.result != null) {
            val bean : PayHisListBean = result.result ?: return
            // The cursor is overwritten on every successful page. A null pageInfo marks the last
            // page, so handleSuccess gets false and the next load-more has no cursor.
            this.nextPageInfo = bean.pageInfo
            if(bean.pageInfo != null) {
                handleSuccess(bean.list, true)
            }else {
                handleSuccess(bean.list, false)
            }
        }else {
            handleFail()
        }
    }

    override fun getNoDataText(): CharSequence {
        return "暂无购买记录"
    }

    override fun getEmptyIconRes(): Int {
        return R.drawable.pay_list_empty_page
    }

    override fun getPageName(): String {
        return "PayHistoryListFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
