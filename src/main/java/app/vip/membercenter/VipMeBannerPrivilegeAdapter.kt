/*
 * Binds a two-type RecyclerView list: a banner carousel row and privilege-info rows. The init
 * block maps each type constant to its layout, and convert dispatches on item.type to a binder
 * that checks the item's concrete class before touching any views. Banner taps route the banner's
 * scheme through the constructor context and post a click report. Privilege rows fill a nested
 * horizontal list through PrivilegeInfoAdapter.
 */
package app.vip.membercenter

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.member.pay.PrivilegeInfoAdapter
import app.scheme.SchemeRouter
import com.bumptech.glide.Glide
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.BannerBean
import com.valtemex.melody.api.restapi.model.BannerIdBody
import com.valtemex.melody.api.restapi.model.BannerListBean
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentPrivilegeListBean
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VipMeBannerPrivilegeAdapter(private val context: Context) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(context, ArrayList()) {
    /**
     * Null items, and types other than the two registered ones, bind nothing, so a recycled row
     * keeps whatever content it showed before.
     */
    override fun convert(holder: BaseQuickViewHolder?, item: MultiItemEntity?) {
        if (item == null) {
            return
        }
        if (item.type == ITEM_BANNER) {
            bindBannerItem(holder, item)
        } else if (item.type == ITEM_PRIVILEGE_INFO) {
            bindPrivilegeInfo(holder, item)
        }
    }

    /**
     * Values compared against MultiItemEntity.type; each one is paired with a layout in init.
     */
    companion object {
        const val ITEM_PRIVILEGE_INFO = 0
        const val ITEM_BANNER = 1
    }

    init {
        addItemType(ITEM_PRIVILEGE_INFO, R.layout.item_vip_privilege_info)
        addItemType(ITEM_BANNER, R.layout.item_vip_banner)
    }

    /**
     * A null cover becomes an empty path; unlike the fragment's carousel adapter, exceptions from
     * the Glide call are not caught here.
     */
    private class VipMeBannerImageAdapter(list: List<BannerBean>) : BannerImageAdapter<BannerBean>(list) {
        override fun onBindView(holder: BannerImageHolder, data: BannerBean?, position: Int, size: Int) {
            val path = data?.cover ?: ""
            Glide.with(holder.itemView).load(path).into(holder.imageView)
        }
    }


    /**
     * Does nothing unless the item is a BannerListBean and the holder exists. Height uses the same
     * 4.2:1 rule as the fragment: a 984 px usable width gives 234 px, and a non-positive width
     * falls back to 80 dp.
     */
    private fun bindBannerItem(holder: BaseQuickViewHolder?, item: MultiItemEntity) {
        if (item !is BannerListBean) {
            return
        }
        val itemView = holder?.itemView ?: return
        // Banner height follows a 4.2:1 ratio of the usable width
        val screenWidth = DisplayUtil.getScreenWidth(context) - DimenUtil.dpToPx(32)
        val defaultHeight = DimenUtil.dpToPx(80)
        val bannerHeight = if (screenWidth > 0) (screenWidth / (840.0 / 200.0)).toInt() else defaultHeight
        itemView.findViewById<Banner<*, *>>(ViewIds.banner).layoutParams.height = bannerHeight
        val bannerView = itemView.findViewById<View>(ViewIds.banner) as? Banner<BannerBean, BannerImageAdapter<BannerBean>>
        bannerView?.let { banner ->
            val adapter = VipMeBannerImageAdapter(item.list)
            // A context that is not an AppCompatActivity hides the whole banner container instead
            // of showing an empty carousel. Each rebind creates a new image adapter and click
            // listener.
            if (context is AppCompatActivity) {
                banner.setAdapter(adapter)
                    .addBannerLifecycleObserver(context as LifecycleOwner)
                    .setBannerRound(DimenUtil.dpToPx(16).toFloat())
                    .setIndicatorRadius(DimenUtil.dpToPx(26))
                    .setIndicator(CircleIndicator(this.context))
                    .setIndicatorWidth(DimenUtil.dpToPx(10), DimenUtil.dpToPx(10))
                    .setIndicatorNormalColor(itemView.resources.getColor(R.color.black))
                    .setIndicatorSelectedColor(itemView.resources.getColor(R.color.white))
                    .setOnBannerListener { _, position ->
                        onBannerItemClicked(item, position)
                    }
            } else {
                itemView.findViewById<ConstraintLayout>(ViewIds.cl_banner).visibility = View.GONE
            }

        }


    }

    /**
     * Returns the constructor context, the same one used for layouts, resources and scheme
     * routing.
     */
    fun getContext() : Context{
        return context
    }

    /**
     * position indexes the same list that was handed to the carousel adapter. Routing casts the
     * constructor context to Activity, so it needs an Activity context, and the click report is
     * sent after routing.
     */
    private fun onBannerItemClicked(item: MultiItemEntity, position: Int) {
        val bannerList = item as BannerListBean
        val scheme = bannerList.list.get(position).scheme
        SchemeRouter.handleScheme(context as Activity,
            Uri.parse(scheme), TrackingSource.OTHER_PAGE)
        reportBannerClick(bannerList.list.get(position))
    }

    /**
     * Skips anything that is not a VipPaymentPrivilegeListBean. Each bind builds a new horizontal
     * layout manager and PrivilegeInfoAdapter for rv_privilege and gives it item.images. The
     * description is hidden when hint is null or empty, and the divider is hidden when notShowGap
     * is true.
     */
    private fun bindPrivilegeInfo(holder: BaseQuickViewHolder?, item: MultiItemEntity) {
        if (item !is VipPaymentPrivilegeListBean) {
            return
        }
        val itemView = holder?.itemView ?: return
        itemView.findViewById<TextView>(ViewIds.tv_pri_title).text = item.name
        if (item.hint.isNullOrEmpty()) {
            itemView.findViewById<TextView>(ViewIds.tv_item_desc).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(ViewIds.tv_item_desc).visibility = View.VISIBLE
            itemView.findViewById<TextView>(ViewIds.tv_item_desc).text = item.hint
        }
        itemView.findViewById<RecyclerView>(ViewIds.rv_privilege).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = PrivilegeInfoAdapter(context)
        itemView.findViewById<RecyclerView>(ViewIds.rv_privilege).adapter = adapter
        adapter.setNewData(item.images)
        itemView.findViewById<View>(ViewIds.view_line).visibility =
            if (item.notShowGap) View.GONE else View.VISIBLE
    }
    /**
     * Same click report as the fragment: nothing is sent for a null banner, the coroutine is
     * detached from any lifecycle, and failures are discarded.
     */
    private fun reportBannerClick(bannerData: BannerBean?) {
        bannerData?.let { banner ->
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    RequestManager.getInstance().getApiService().postBannerClick(BannerIdBody(banner.id))
                } catch (e: Throwable) {
                }
            }
        }
    }

}
