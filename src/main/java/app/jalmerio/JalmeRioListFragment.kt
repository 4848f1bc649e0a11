/*
 * Lists click effects from the shared EditPzoneFragment view model, prepends two local effects,
 * marks the one currently in use and hands the list to the base list fragment. A refresh requests
 * the effects; the result arrives through the observer set up in onViewReady.
 */
package app.jalmerio

import android.os.Bundle
import app.api.IntentKeys
import app.comment.input.EditPzoneFragment
import app.ui.base.BaseListFragment
import com.valtemex.melody.api.restapi.model.ClickEffectBean
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class JalmeRioListFragment : BaseListFragment<ClickEffectBean.EffectBean>() {
    override fun getPageName(): String = "PostJalmeRioListFragment"

    var onEffectClick: (ClickEffectBean.EffectBean) -> Unit = {}
    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // Id of the effect in use; with no argument it is 0, which selects the first local entry.
        val currentClickAnim = arguments?.getInt("key_current_click_anim") ?: 0
        (adapter as? JalmeRioAdapter)?.tintColor = arguments?.getInt(IntentKeys.mainColor) ?: 0

        // With no view model nothing is observed and the list stays empty.
        EditPzoneFragment.viewModel?.clickEffect?.observeState(this) {
            onSuccess {
                val list = it.list?.toMutableList() ?: mutableListOf()
                // Two local effects are always offered first: id 0, then id 1
                list.add(0, ClickEffectBean.EffectBean().apply {
                    id = 1
                    local = true
                    owned = true
                })
                list.add(0, ClickEffectBean.EffectBean().apply {
                    id = 0
                    local = true
                    owned = true

                })

                list.forEach { item ->
                    if (item.id == currentClickAnim) {
                        item.isChoosed = true
                    }
                }
                handleSuccess(list, false)
            }
            onError { showErrorToast(it) }
        }
    }

    override fun isFooterEnabled(): Boolean {
        return false
    }

    override fun isHeaderEnabled(): Boolean {
        return false
    }

    override fun shouldAutoRefresh(): Boolean {
        return true
    }


    /**
     * onEffectClick is read once here, so it must be set before the adapter is created.
     */
    override fun createAdapter(): BaseQuickAdapter<ClickEffectBean.EffectBean, BaseQuickViewHolder> {
        return JalmeRioAdapter(requireContext()).apply {
            itemClickListener = onEffectClick
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadMoreData() {
        super.loadMoreData()
    }

    /**
     * Only the request is made here; results come through the clickEffect observer.
     */
    override fun refreshData() {
        super.refreshData()
        EditPzoneFragment.viewModel?.requestClickEffect()
    }

    override fun loadData() {

    }

}
