/*
 * Shows a list of zone entries, each row with a background image, title and owner nickname.
 * Tapping the row content fetches that zone's full detail on the main dispatcher and opens the
 * zone page with it only when the call succeeds with a result. The separate "go space" button only
 * passes the row's bean to the caller-supplied clickHandler.
 */
package app.fans

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.base.BaseActivity2
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SzoneDetailAdapter(context: Context) :
    BaseQuickAdapter<SzoneDetailBean, BaseQuickViewHolder>(
        context,
        R.layout.item_layout_szone_sub
    ) {

    /**
     * Set by the owner before rows are bound; the default empty lambda makes the button a no-op
     * until then.
     */
    var clickHandler: (SzoneDetailBean) -> Unit = {}

    override fun convert(helper: BaseQuickViewHolder?, item: SzoneDetailBean?) {
        // Null items are skipped, so the row keeps whatever views it was last bound with.
        if (item == null) {
            return
        }
        helper?.itemView?.let { itemView ->
            (itemView.findViewById(ViewIds.iv_avatar) as ImageView).apply {
                val url = item.bgPic
                // The avatar loader is fed the zone's background picture, not the owner's avatar.
                loadAvatar(url)
            }
            itemView.findViewById<TextView>(ViewIds.tv_nick_name).text = item.title
            itemView.findViewById<TextView>(ViewIds.tv_desc).text = item.owner.nickname
            itemView.findViewById<ConstraintLayout>(ViewIds.cl_content).setOnSingleClickListener {
                // Load the full zone detail before opening the personal zone page
                CoroutineScope(Dispatchers.Main).launch {
                    // Network or parsing exceptions become null here, so a failed fetch ends
                    // silently with no toast or retry.
                    val rs = kotlin.runCatching {
                        dataConvert(
                            RequestManager.getInstance().apiService.getSzoneDetail(item.id)
                        )
                    }.getOrNull()
                    if (rs != null) {
                        if (rs.isSuccess) {
                            // A successful response with a null result also ends the coroutine
                            // without navigating.
                            val detailData = rs.result ?: return@launch
                            // The cast requires the row's context to be a BaseActivity2.
                            Routers.toDorsaRenPage(
                                itemView.context as BaseActivity2, detailData.id, detailZoneBean = detailData,
                                from = TrackingSource.FROM_MINE_PAGE
                            )
                        }
                    }
                }
            }
            // Each bind replaces this listener, so the lambda always sees the item currently bound
            // to the row.
            itemView.findViewById<TextView>(ViewIds.tv_go_space).setOnSingleClickListener {
                clickHandler(item)
            }
        }
    }
}
