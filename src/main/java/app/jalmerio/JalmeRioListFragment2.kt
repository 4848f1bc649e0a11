/*
 * List fragment that fills its adapter from the shared SilentZoneViewModel's screen-effect state.
 * It prepends a local "none" entry with id 0. The entry whose id matches the
 * key_current_screen_anim argument is marked chosen. The mainColor argument sets the adapter's
 * tint index. Refreshing asks the view model for effects, and clicks reach onEffectSelected
 * through the adapter.
 */
package app.jalmerio

import android.os.Bundle
import app.api.IntentKeys
import app.comment.input.EditPzoneFragment
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseListFragment
import com.valtemex.melody.api.restapi.model.ScreenEffectBean
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class JalmeRioListFragment2 : BaseListFragment<ScreenEffectBean.EffectBean>() {
    /**
     * Must be set before createAdapter runs, because the adapter receives the value itself, not a
     * link to this property.
     */
    var onEffectSelected: (ScreenEffectBean.EffectBean) -> Unit = {}
    /**
     * When this is null, no state is observed and refreshData requests nothing, so the list stays
     * empty.
     */
    var viewModel: SilentZoneViewModel? = EditPzoneFragment.viewModel

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // Defaults to 0, which matches the prepended "none" entry, so that entry is chosen when no
        // effect is given.
        val current = arguments?.getInt("key_current_screen_anim") ?: 0
        (adapter as? JalmeRioAdapter3)?.selectedIndex = arguments?.getInt(IntentKeys.mainColor) ?: 0
        arguments?.getParcelableArrayList<ScreenEffectBean.EffectBean>(IntentKeys.screenEffectList)?.forEach {
            it.isChoosed = (it.id == current)
        }
        viewModel?.let { vm ->
            vm.screenEffect?.observeState(this) {
                onSuccess {
                    // A null list becomes empty, so the "none" entry still shows. Example: current
                    // 5 and ids [3, 5] give [none(0), 3, 5] with only id 5 chosen.
                    val list = it.list?.toMutableList() ?: mutableListOf()
                    val none = ScreenEffectBean.EffectBean().apply {
                        local = true
                        owned = true
                        this.id = 0
                    }
                    list.add(0, none)
                    list.forEach {
                        it.isChoosed = (it.id == current)
                    }
                    handleSuccess(list, false)
                }
                onError {
                    showErrorToast(it)
                }
            }
        }
    }

    override fun isHeaderEnabled() = false

    override fun isFooterEnabled() = false

    override fun shouldAutoRefresh(): Boolean = true

    override fun getPageName(): String = "PostJalmeRioListFragment"

    override fun refreshData() {
        super.refreshData()
        // This is the only data source; loadData is empty, and results arrive through the observer
        // above.
        viewModel?.requestScreenEffect()
    }
    override fun loadData() {}

    override fun loadMoreData() {
        super.loadMoreData()
    }
    override fun createAdapter(): BaseQuickAdapter<ScreenEffectBean.EffectBean, BaseQuickViewHolder> {
        // The lambda assigned here is whatever onEffectSelected holds at adapter creation time.
        return JalmeRioAdapter3(requireContext()).apply {
            onItemClick = onEffectSelected
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
