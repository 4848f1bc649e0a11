/*
 * Builds banner pages for a space's floating icons, each an 80dp square image loaded with 4dp
 * rounded corners. Tapping a page routes the icon's scheme through SchemeRouter. It passes a
 * FloatingImageBean that carries the space id, the icon and a weak fragment reference. It then
 * reports the click to the server without waiting for the result.
 */
package app.comment.voice

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.comment.input.SzoneFragment
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.SpaceIconBody
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.detail.FloatingImageBean
import com.valtemex.melody.utils.extension.loadRoundCornerImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import lib.banner.BaseAdapter
import com.valtemex.melody.utils.DimenUtil
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FloatingIconAdapter(val context: Context, val spaceId: Long, val fragmentRef: WeakReference<SzoneFragment>) : BaseAdapter<SzoneDetailBean.FloatingIcon, ItemHolder>(emptyList()) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemHolder {
        // The container fills the page, while the image inside stays fixed at 80dp.
        val container = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val img = ImageView(context).apply {
            setPadding(0,0,0,DimenUtil.dp2px(0))
        }
        container.addView(img, FrameLayout.LayoutParams(DimenUtil.dp2px(80), DimenUtil.dp2px(80)))
        // Convert looks up this id to find the image.
        img.id = R.id.iv_cover
        img.scaleType = ImageView.ScaleType.CENTER_CROP
        return ItemHolder(container)
    }

    override fun convert(
        holder: ItemHolder?,
        item: SzoneDetailBean.FloatingIcon?,
        position: Int,
        size: Int
    ) {
        val img = holder?.rootView?.findViewById<ImageView>(R.id.iv_cover)
        img?.loadRoundCornerImage(item?.icon ?: "", DimenUtil.dp2px(4))
        holder?.rootView?.setOnSingleClickListener {
            // With no item or scheme the tap returns early, skipping both routing and the click
            // report; context must be a BaseActivity2 for the cast to succeed.
            SchemeRouter.handleScheme(context as BaseActivity2, item?.scheme?.let { Uri.parse(it) } ?: return@setOnSingleClickListener, "Banner", FloatingImageBean().also {
                it.spaceId = spaceId
                it.floatingIcon = item
                // Missing ids and loading times fall back to 0.
                it.iconId = item?.iconId ?: 0L
                it.loadingTime = item?.loadingTime ?: 0L
                it.fragment = fragmentRef
            })
            reportIconClick(item?.iconId ?: 0L, spaceId)
        }
    }

    /**
     * 上报按钮点击事件
     */
    private fun reportIconClick(iconId: Long, spaceId: Long) {
        // Runs on the main dispatcher, and runCatching discards any request failure so a failed
        // report never breaks the click.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                RequestManager.getInstance().apiService.postFloatingBtnClick(SpaceIconBody(iconId, spaceId))
            }
        }
    }
}
