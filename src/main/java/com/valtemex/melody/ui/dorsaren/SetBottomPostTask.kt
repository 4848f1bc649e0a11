/*
 * Asks the server to set a post as the space's bottom item and, on success, updates the adapter so
 * this post is the only one with positionType 2. If the fragment reports more pages, the post is
 * removed from the loaded list; otherwise it is moved to the end. A refresh_home_data event is
 * then posted. A thrown request shows the net_error toast, and an unsuccessful response shows its
 * own error.
 */
package com.valtemex.melody.ui.dorsaren

import android.util.Log
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.requestbody.SpacePostIdBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter

class SetBottomPostTask(
    private val fragment: SzonePostListFragment,
    private val adapter: BaseQuickAdapter<*, *>,
    private val bean: PostListBean.PostsBean,
    private val position: Int,
) {
    suspend operator fun invoke() {
        runCatching {
            RequestManager.getInstance().apiService.setBottomPost(
                SpacePostIdBody(
                    fragment.spaceId, bean.postId.toLong()
                )
            ).dataConvert()
        }.onSuccess {
            if (it.isSuccess) {
                fragment.showToast(StringManifest.toXmlString(R.string.make_bottom_success))
                (adapter as DetailSzonePostAdapter).data.forEach {
                    // Any other post previously marked 2 is reset to 0 before this bean is marked,
                    // so at most one loaded item carries 2.
                    if (it.positionType == 2) it.positionType = 0
                }
                bean.positionType = 2
                if (fragment.isHasNextPage)// 如果有下一页,先将这条数据remove掉
                {
                    Log.e("chuli", "onItemLongClick:首先将这条数据remove掉")
                    adapter.remove(position)
                } else { // 然后将这条数据add进去
                    Log.e("chuli", "onItemLongClick: 然后将这条数据add进去")
                    val datas = adapter.data
                    val dataSize: Int = datas?.size ?: 0
                    if (dataSize > 0) {
                        datas.removeAt(position)
                        // addPosition comes from the size before removal, and after removeAt the
                        // list is one shorter, so this index is its end: with 5 items and position
                        // 1, the item is removed and reinserted at index 4, the last slot.
                        val addPosition = dataSize - 1
                        datas.add(addPosition, bean) // remove和add的顺序不能变
                        adapter.notifyItemMoved(position, addPosition)
                        adapter.notifyDataSetChanged()
                    }
                }
                LiveEventBus.get().with("refresh_home_data").post()
            } else fragment.showErrorToast(it.exception)
        }.onFailure {
            fragment.showToast(StringManifest.toXmlString(R.string.net_error))
        }
    }
}
