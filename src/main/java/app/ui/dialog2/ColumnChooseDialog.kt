/*
 * List dialog that shows columns from the shared view model and hands the tapped one back to the
 * caller. initData observes viewModel.columnList, sending successful results to handleSuccess and
 * everything else to onDataFailed. loadMoreData asks the view model for the next page, and that
 * page arrives through the same observer. Pull-to-refresh is turned off.
 */
package app.ui.dialog2

import app.living.create.CreateLivingRoomViewModel
import app.ui.adapter.choose.ColumnAdapter
import app.ui.base.BaseListDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.ColumnListBean
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class ColumnChooseDialog(
    val viewModel: CreateLivingRoomViewModel,
    val chooseCallback: (column: ColumnListBean.ColumnBean) -> Unit,
) : BaseListDialogFragment<ColumnListBean.ColumnBean>() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_column_choose
    }

    override fun isRefreshEnabled(): Boolean {
        return false
    }

    override fun createAdapter(): BaseQuickAdapter<ColumnListBean.ColumnBean, BaseQuickViewHolder> {
        return ColumnAdapter(requireContext()).apply {
            // The position indexes the adapter's current data, and the callback runs before the
            // dialog is dismissed.
            setOnItemClickListener { _, _, position ->
                //选中之后的回调
                chooseCallback(data[position])
                dismiss()
            }
        }
    }

    override fun initData() {
        viewModel.columnList.observe(this) {
            // A success flag with a null result is treated as a failure too.
            if (it.isSuccess && it.result != null) {
                handleSuccess(it.result!!.columns)
            } else {
                onDataFailed()
            }
        }
    }

    override fun loadMoreData() {
        super.loadMoreData()
        viewModel.requestColumnList(isLoadMore = true)
    }

    override fun setupDialogWindow() {
        super.setupDialogWindow()
        dialog?.window?.setBackgroundDrawableResource(R.drawable.shape_bottom_dialog)
    }
}
