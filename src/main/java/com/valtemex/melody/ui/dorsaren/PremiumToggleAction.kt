/*
 * Toggles a post's premium flag from a list-row action. Invoking it reads the bean at position and
 * launches a request on the IO dispatcher. It calls setPremium when the flag is 0 and
 * cancelPremium for any other value. A successful response updates the flag and refreshes the row
 * on the main dispatcher. An unsuccessful response shows an error toast, and a thrown request
 * exception is dropped without any message.
 */
package com.valtemex.melody.ui.dorsaren

import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.requestbody.SpacePostIdBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PremiumToggleAction(
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int,
    private val fragment: SzonePostListFragment
) : () -> Unit {
    override fun invoke() {
        // The adapter must be a DetailSzonePostAdapter whose item at position is a PostsBean;
        // otherwise the cast throws.
        val bean = (adapter as DetailSzonePostAdapter).data[position] as PostListBean.PostsBean
        if (bean.premium == 0) {
            // The coroutine belongs to the fragment view's lifecycle scope, so it is cancelled
            // when the view is destroyed.
            fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val opResult = runCatching {
                    RequestManager.getInstance().apiService.setPremium(
                        SpacePostIdBody(
                            fragment.spaceId,
                            bean.postId
                        )
                    ).dataConvert()
                }.getOrNull() ?: return@launch
                if (opResult.isSuccess) {
                    launch(Dispatchers.Main) {
                        bean.premium = 1
                        // Adapter positions count header rows, so the data position is offset by
                        // headerLayoutCount.
                        adapter.notifyItemChanged(position + (adapter as DetailSzonePostAdapter).headerLayoutCount)
                    }
                } else {
                    fragment.showErrorToast(opResult.exception)
                }
            }
        } else {
            fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                runCatching {
                    RequestManager.getInstance().apiService.cancelPremium(
                        SpacePostIdBody(
                            fragment.spaceId,
                            bean.postId
                        )
                    ).dataConvert()
                }.onSuccess { opResult ->
                    if (opResult.isSuccess) {
                        launch(Dispatchers.Main) {
                            bean.premium = 0
                            adapter.notifyItemChanged((adapter as DetailSzonePostAdapter).headerLayoutCount + position)
                        }
                    } else {
                        fragment.showErrorToast(opResult.exception)
                    }
                }
            }
            bean.premium = 0
        }
    }
}
