/*
 * Lists like styles from `SilentZoneViewModel`, always starting with two built-in entries (ids 0
 * and 1). The entry whose id equals `selectedStyle` is flagged as chosen. Failed or empty
 * responses show an error toast instead. Selection reaches the caller through `onSelect`, which
 * the adapter captures when it is created.
 */
package app.jalmerio

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.api.IntentKeys
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseListFragment
import com.valtemex.melody.api.restapi.model.JalmeRioBean
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder

class PostJalmeRioListFragment : BaseListFragment<JalmeRioBean>() {

    private var viewModel: SilentZoneViewModel? = null

    /**
     * This comes from `key_current_like_style` and defaults to 0, which selects the first built-in
     * entry.
     */
    var selectedStyle = 0

    override fun loadData() {
        viewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)

        viewModel?.jalmeRioList?.observe(this) {
            if (it.isSuccess && it.result != null) {
                val bgs = it.result
                bgs?.let {
                    val list = arrayListOf<JalmeRioBean>()
                    // Entry 0 is chosen only through the `selectedStyle == 0` check below.
                    list.add(JalmeRioBean().apply {
                        id = 0
                        owned = true
                    })

                    list.add(JalmeRioBean().apply {
                         id = 1
                        owned = true
                        if (selectedStyle == 1) {
                            isChoosed = true
                        }
                    })

                    if(selectedStyle==0){
                        list[0].isChoosed = true
                    }

                    // The flag is set both ways, so a bean that arrives already chosen is cleared
                    // unless its id matches. For example, with `selectedStyle` 3, neither built-in
                    // entry is flagged and only the server bean with id 3 is chosen.
                    for (bean in bgs.list) {
                        if(selectedStyle == bean.id){
                            bean.isChoosed = true
                        }
                        else{
                            bean.isChoosed = false
                        }
                        list.add(bean)
                    }
                    handleSuccess(list, false)
                }
            } else {
                // This branch runs when the request fails or succeeds with a null result.
                showErrorToast(it.exception)
            }
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // If the adapter is not yet a `JalmeRioAdapter2`, the color is not applied.
        selectedStyle = arguments?.getInt("key_current_like_style") ?: 0
        (adapter as? JalmeRioAdapter2)?.mainColor = arguments?.getInt(IntentKeys.mainColor) ?: 0
    }

    override fun refreshData() {
        super.refreshData()
        // The response comes back through the `jalmeRioList` observer registered in `loadData`.
        viewModel?.requestJalmeRioList()
    }

    override fun loadMoreData() {
        super.loadMoreData()
    }

    override fun getPageName(): String {
        return "PostJalmeRioListFragment"
    }

    override fun shouldAutoRefresh() = true

    override fun createAdapter(): BaseQuickAdapter<JalmeRioBean, BaseQuickViewHolder> {
        return JalmeRioAdapter2(requireContext()).apply {
            // The adapter keeps the `onSelect` value current at creation. `ChooseJalmeRioDialog`
            // assigns it before committing this fragment.
            onItemClick = onSelect
        }
    }

    override fun isHeaderEnabled() = false

    override fun isFooterEnabled() = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The default does nothing. Replace it before `createAdapter` runs, or clicks are lost.
     */
    var onSelect: (JalmeRioBean) -> Unit = {}
}
