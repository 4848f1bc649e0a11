/*
 * Feeds a RecyclerView on a membership purchase screen with a mixed list of rows: user headers,
 * VIP and SVIP price lists, privilege strips, a banner carousel and a footer of agreement links.
 * convert reads each item's type code and passes the item to one bind method, which fills that
 * row's inflated layout. The price-list binds build a nested horizontal list and report the chosen
 * plan through onPaymentSelected or onSvipPaymentSelected. They report on every bind as well as on
 * every tap. Header and user-data rows read the signed-in user from AccountManager at bind time,
 * not from the item.
 */
package app.member.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.BannerBean
import com.valtemex.melody.api.restapi.model.BannerIdBody
import com.valtemex.melody.api.restapi.model.BannerListBean
import com.valtemex.melody.api.restapi.model.vip_member.SVIPPaymentListInfoBean
import com.valtemex.melody.api.restapi.model.vip_member.SVipPaymentInfoBean
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentInfoBean
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentListInfoBean
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentPrivilegeListBean
import com.valtemex.melody.api.restapi.model.vip_member.VipPaymentTopInfoBean
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity
import com.youth.banner.Banner
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.youth.banner.adapter.BannerImageAdapter
import com.valtemex.melody.utils.DimenUtil
import app.api.DevConfig
import app.scheme.SchemeRouter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * ctx supplies resources and the nested adapters' context, and the banner only gets its adapter,
 * lifecycle binding and click routing when ctx is an AppCompatActivity.
 */
class VipPayAdapter(val ctx: Context) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(ctx, ArrayList()) {

    /**
     * Row type codes returned by each MultiItemEntity's type. Each code must be registered in
     * init, and convert has one branch per code.
     */
    companion object {
        const val TYPE_HEAD = 0
        const val TYPE_PAYMENT_INFO = 1
        const val TYPE_PRIVILEGE_INFO = 2
        const val TYPE_HEAD_SVIP = 3
        const val TYPE_BOTTOM = 4
        const val TYPE_SIMPLE_HEAD = 5
        const val TYPE_BANNER = 6
        const val TYPE_SIMPLE_USER_DATA = 7
        const val TYPE_SVIP_SIMPLE_HEAD = 8
        const val TYPE_SVIP_SIMPLE_USER_DATA = 9
        const val TYPE_SVIP_PAYMENT_INFO = 10
    }

    /**
     * Receives the VIP plan the user picked. It starts as a no-op, so nothing is reported until
     * the host screen assigns it. It also fires on every bind of a VIP price row, not only on
     * taps.
     */
    var onPaymentSelected : ((VipPaymentInfoBean) -> Unit) = {}

    /**
     * SVIP counterpart of onPaymentSelected, fired under the same rules from bindSvipPaymentList.
     */
    var onSvipPaymentSelected : ((SVipPaymentInfoBean) -> Unit) = {}

    /**
     * Maps each type code to its layout. TYPE_SVIP_PAYMENT_INFO reuses the VIP payment layout,
     * which lets bindSvipPaymentList find the same rv_pay_info list.
     */
    init {
        addItemType(TYPE_HEAD, R.layout.item_vip_head_layout)
        addItemType(TYPE_PAYMENT_INFO, R.layout.item_vip_payment_info)
        addItemType(TYPE_PRIVILEGE_INFO, R.layout.item_vip_privilege_info)
        addItemType(TYPE_HEAD_SVIP, R.layout.item_vip_head_layout_svip)
        addItemType(TYPE_BOTTOM, R.layout.item_vip_bottom_layout)
        addItemType(TYPE_SIMPLE_HEAD, R.layout.item_vip_simple_head_layout)
        addItemType(TYPE_SIMPLE_USER_DATA, R.layout.item_vip_simple_user_data_layout)
        addItemType(TYPE_BANNER, R.layout.item_vip_banner)
        addItemType(TYPE_SVIP_SIMPLE_HEAD,R.layout.item_svip_simple_head_layout_svip)
        addItemType(TYPE_SVIP_SIMPLE_USER_DATA, R.layout.item_svip_simple_user_data_layout)
        addItemType(TYPE_SVIP_PAYMENT_INFO, R.layout.item_vip_payment_info)
    }


    /**
     * A null item binds nothing, and a type code with no branch binds nothing. A null helper is
     * passed on, and each bind method returns early on it.
     */
    override fun convert(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {
        if (null == item) {
            return
        }
        when (item.type) {
            TYPE_HEAD -> {
                bindUserInfo(helper, item)
            }

            TYPE_SVIP_PAYMENT_INFO -> {
                // A row whose type code and class disagree is left unbound rather than cast.
                if (item !is SVIPPaymentListInfoBean) {
                    return
                }
                bindSvipPaymentList(helper, item)
            }

            TYPE_PAYMENT_INFO -> {
                if (item !is VipPaymentListInfoBean) {
                    return
                }
                bindPaymentList(helper, item)
            }

            TYPE_PRIVILEGE_INFO -> {
                if (item !is VipPaymentPrivilegeListBean) {
                    return
                }
                bindPrivilegeList(helper, item)
            }

            TYPE_HEAD_SVIP -> {
                bindSvipHeadUserInfo(helper, item)
            }

            TYPE_BOTTOM -> {
                bindProtocolLinks(helper, item)
            }

            TYPE_SIMPLE_HEAD -> {
                bindSimpleHead(helper, item)
            }

            TYPE_SIMPLE_USER_DATA -> {
                bindUserData(helper, item)
            }

            TYPE_BANNER -> {
                bindBannerHolder(helper, item)
            }

            TYPE_SVIP_SIMPLE_HEAD -> {
                bindSvipSimpleHead()
            }

            TYPE_SVIP_SIMPLE_USER_DATA -> {
                bindSvipUserData(helper, item)
            }
        }
    }

    /**
     * Sizes the banner to the card width and binds the carousel. If the screen is 1080 px wide and
     * 32 dp is 96 px, the height is (984 / 4.2).toInt() = 234 px.
     */
    private fun bindBannerHolder(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {
        if (item !is BannerListBean) {
            return
        }
        val itemView = helper?.itemView ?: return
        // Banner height follows the available width at a 4.2:1 ratio
        val screenWidth = DisplayUtil.getScreenWidth(ctx) - DimenUtil.dpToPx(32)
        val defaultHeight = DimenUtil.dpToPx(80)
        // A width of zero or less, once the margin is taken off, uses the fixed 80 dp height
        // instead of a zero or negative one.
        val bannerHeight = if (screenWidth > 0) {
            (screenWidth / 4.2).toInt()
        } else {
            defaultHeight
        }
        // Changes the height on the view's existing layout params object.
        val lp = itemView.findViewById<Banner<*, *>>(ViewIds.banner).layoutParams
        lp.height = bannerHeight
        // Looks up the same view again with the generic types the adapter chain needs.
        val banner = itemView.findViewById<Banner<BannerBean, BannerCoverAdapter>>(ViewIds.banner)
        banner?.let {
            val dataList = item.list
            val adapter = BannerCoverAdapter(dataList)
            // Outside an AppCompatActivity the banner gets no adapter, indicator or click
            // listener. The card background below is still set.
            if (ctx is AppCompatActivity) {
                banner.setAdapter(adapter).addBannerLifecycleObserver(ctx as LifecycleOwner)
                    .setBannerRound(DimenUtil.dpToPx(16).toFloat())
                    .setIndicator(com.youth.banner.indicator.CircleIndicator(ctx))
                    .setIndicatorRadius(DimenUtil.dpToPx(26))
                    .setIndicatorWidth(DimenUtil.dpToPx(10), DimenUtil.dpToPx(10))
                    .setIndicatorNormalColor(ctx.resources.getColor(R.color.black_40alpha))
                    .setIndicatorSelectedColor(ctx.resources.getColor(R.color.white))
                    .setOnBannerListener { _, position ->
                        val scheme = item.list[position].scheme
                        // The cast to Activity holds because this runs only inside the
                        // AppCompatActivity branch.
                        SchemeRouter.handleScheme(
                            ctx as Activity,
                            Uri.parse(scheme),
                            TrackingSource.OTHER_PAGE
                        )
                        // The click report is sent after routing starts and does not block it.
                        reportBannerClick(item.list[position])
                    }
            }
            itemView.findViewById<ConstraintLayout>(ViewIds.cl_banner)
                .setBackgroundResource(R.drawable.shape_dialog_back_lrt_16dp_with_dark)
        }
    }

    // Reports the clicked banner to the server; failures are ignored
    private fun reportBannerClick(bannerBean: BannerBean?) {
        // A null banner is not reported.
        if (bannerBean == null) {
            return
        }
        // Each click builds a fresh IO scope. runCatching keeps a failed request from throwing out
        // of the coroutine.
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            runCatching {
                RequestManager.getInstance().apiService.postBannerClick(BannerIdBody(bannerBean.id))
            }
        }
    }

    /**
     * Wires the two agreement links in the footer. The item is not read.
     */
    private fun bindProtocolLinks(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {
        helper ?: return
        helper.itemView?.apply {
            val autoPayLink = findViewById<TextView>(ViewIds.tv_auto_pay_pro)
            autoPayLink.setOnSingleClickListener {
                // DevConfig.isDebugService picks the development or the production page for each
                // tap. The choice is made when the tap happens, not when the row is bound.
                val url = if (DevConfig.isDebugService) {
                    "http://dev.vipapp.example/about/renew"
                } else {
                    "https://www.vipapp.example/about/renew"
                }
                // The string resource becomes the title passed along with the page URL.
                CommonUtil.openUrl(context, url, StringManifest.toXmlString(R.string.auto_pay_protocol))
            }

            val vipService = findViewById<TextView>(ViewIds.tv_service_for_vip)
            vipService.setOnSingleClickListener {
                val url = if (DevConfig.isDebugService) {
                    "http://dev.vipapp.example/about/paid"
                } else {
                    "https://www.vipapp.example/about/paid"
                }
                CommonUtil.openUrl(context, url, StringManifest.toXmlString(R.string.pay_member_service_protocol))
            }
        }
    }

    /**
     * Shows the signed-in user's avatar and nickname. AccountManager is read again on every bind,
     * so a rebind picks up profile changes.
     */
    private fun bindUserInfo(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {
        helper ?: return
        helper.itemView?.apply {
            val avatarImg = findViewById<ImageView>(ViewIds.iv_avatar)
            avatarImg.loadAvatar(AccountManager.getCurrentUserInfo().avatar)

            val nickNameTv = findViewById<TextView>(ViewIds.tv_nick_name)
            nickNameTv.text = AccountManager.getCurrentUserInfo().nickname
        }
    }

    /**
     * Same binding as bindUserInfo, applied to the SVIP header layout.
     */
    private fun bindSvipHeadUserInfo(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {
        helper ?: return
        helper.itemView?.apply {
            val avatarImg = findViewById<ImageView>(ViewIds.iv_avatar)
            avatarImg.loadAvatar(AccountManager.getCurrentUserInfo().avatar)

            val nickNameTv = findViewById<TextView>(ViewIds.tv_nick_name)
            nickNameTv.text = AccountManager.getCurrentUserInfo().nickname
        }
    }

    /**
     * Binds no data; the simple head layout shows as inflated.
     */
    private fun bindSimpleHead(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {

    }
    /**
     * Binds no data for the SVIP simple head.
     */
    private fun bindSvipSimpleHead() {}

    /**
     * Each bind creates a new horizontal layout manager and a new PaymentInfoAdapter2. Selection
     * state lives in the plan beans, so it survives a rebind.
     */
    private fun bindPaymentList(helper: BaseQuickViewHolder?, bean: VipPaymentListInfoBean) {
        helper ?: return
        helper.itemView?.apply {
            findViewById<RecyclerView>(ViewIds.rv_pay_info).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val paymentInfoAdapter = PaymentInfoAdapter2(context)
            // Reports the tapped plan first, then marks only the plan with the same id as chosen.
            // With plans of ids 1, 2 and 3, tapping 2 leaves only 2 chosen. The whole nested list
            // is then redrawn.
            paymentInfoAdapter.clickListener = {
                onPaymentSelected (it)
                paymentInfoAdapter.data?.forEach {itemData ->
                    if (it.id != itemData.id) {
                        itemData.choosed = false
                    } else {
                        itemData.choosed = true
                    }
                }
                paymentInfoAdapter.notifyDataSetChanged()
            }
            findViewById<RecyclerView>(ViewIds.rv_pay_info).adapter = paymentInfoAdapter
            // The data is set before the default selection below. This means the selection works
            // on the same bean objects the nested adapter shows.
            paymentInfoAdapter.setNewData(bean.list)

            // The option already chosen, or else the first, is marked chosen and reported on every
            // bind, so the caller has a selection without a tap. A null or empty list selects and
            // reports nothing.
            (bean.list?.firstOrNull { it.choosed == true } ?: bean.list?.getOrNull(0))?.apply {
                this.choosed = true
                onPaymentSelected.invoke(this)
            }
        }
    }

    /**
     * SVIP twin of bindPaymentList, using PaymentInfoAdapter and its onItemClick hook.
     */
    private fun bindSvipPaymentList(helper: BaseQuickViewHolder?, bean: SVIPPaymentListInfoBean) {
        helper ?: return
        helper.itemView?.apply {
            findViewById<RecyclerView>(ViewIds.rv_pay_info).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val paymentInfoAdapter = PaymentInfoAdapter(context)
            paymentInfoAdapter.onItemClick = {
                onSvipPaymentSelected(it)
                paymentInfoAdapter.data?.forEach { itemData ->
                    itemData.choosed = it.productId == itemData.productId
                }
                paymentInfoAdapter.notifyDataSetChanged()
            }
            findViewById<RecyclerView>(ViewIds.rv_pay_info).adapter = paymentInfoAdapter
            paymentInfoAdapter.setNewData(bean.list)

            // Same rule as the plain list: the option already chosen, or else the first, is chosen
            // and reported on every bind, and an empty list reports nothing.
            (bean.list?.firstOrNull { it.choosed == true } ?: bean.list?.getOrNull(0))?.apply {
                this.choosed = true
                onSvipPaymentSelected.invoke(this)
            }
        }
    }

    /**
     * Fills one privilege group: its title, an optional hint line, and a horizontal strip of its
     * images.
     */
    private fun bindPrivilegeList(helper: BaseQuickViewHolder?, bean: VipPaymentPrivilegeListBean) {
        helper ?: return
        helper.itemView?.apply {
            findViewById<TextView>(ViewIds.tv_pri_title).text = bean.name
            // A null or empty hint hides the line with GONE, so it takes no space. Otherwise the
            // line is made visible again, which matters when a recycled view had hidden it.
            when (bean.hint.isNullOrEmpty()) {
                true -> findViewById<TextView>(ViewIds.tv_item_desc).visibility = View.GONE
                else -> {
                    findViewById<TextView>(ViewIds.tv_item_desc).visibility = View.VISIBLE
                    findViewById<TextView>(ViewIds.tv_item_desc).text = bean.hint
                }
            }
            findViewById<RecyclerView>(ViewIds.rv_privilege).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val privilegeInfoAdapter = PrivilegeInfoAdapter(context)
            findViewById<RecyclerView>(ViewIds.rv_privilege).adapter = privilegeInfoAdapter
            privilegeInfoAdapter.setNewData(bean.images)
        }
    }

    /**
     * The lint suppression covers the getDrawable call that has no theme argument.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun bindUserData(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {
        helper ?: return
        helper.itemView?.apply {
            val avatarImg = findViewById<ImageView>(ViewIds.iv_avatar)
            avatarImg.loadAvatar(AccountManager.getCurrentUserInfo().avatar)

            val nickNameTv = findViewById<TextView>(ViewIds.tv_nick_name)
            nickNameTv.text = AccountManager.getCurrentUserInfo().nickname
            // The rounded dark drawable is used only for a VipPaymentTopInfoBean with isTop true.
            // Any other item, including a different class, gets the white_daynight color. Both
            // branches set a background, so recycled views never keep a stale one.
            if ((item as? VipPaymentTopInfoBean)?.isTop == true) {
                findViewById<ConstraintLayout>(ViewIds.cl_user_info).background =
                    context.resources.getDrawable(R.drawable.shape_dialog_back_lrt_16dp_with_dark)
            } else {
                findViewById<ConstraintLayout>(ViewIds.cl_user_info).setBackgroundColor(context.resources.getColor(R.color.white_daynight))
            }
        }
    }

    /**
     * SVIP copy of bindUserData: same avatar, nickname and background rule on the SVIP layout.
     */
    private fun bindSvipUserData(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {
        helper ?: return
        helper.itemView?.apply {
            val avatarImg = findViewById<ImageView>(ViewIds.iv_avatar)
            avatarImg.loadAvatar(AccountManager.getCurrentUserInfo().avatar)

            val nickNameTv = findViewById<TextView>(ViewIds.tv_nick_name)
            nickNameTv.text = AccountManager.getCurrentUserInfo().nickname
            if ((item as? VipPaymentTopInfoBean)?.isTop == true) {
                findViewById<ConstraintLayout>(ViewIds.cl_user_info).background =
                    context.resources.getDrawable(R.drawable.shape_dialog_back_lrt_16dp_with_dark)
            } else {
                findViewById<ConstraintLayout>(ViewIds.cl_user_info).setBackgroundColor(context.resources.getColor(R.color.white_daynight))
            }
        }
    }

    /**
     * Loads each slide's cover image with Glide into the holder's image view. A null bean or null
     * cover falls back to an empty string rather than null.
     */
    class BannerCoverAdapter(list: List<BannerBean>) :
        BannerImageAdapter<BannerBean>(list) {

        override fun onBindView(holder: com.youth.banner.holder.BannerImageHolder, bean: BannerBean?, position: Int, size: Int) {
            com.bumptech.glide.Glide.with(holder.itemView).load(bean?.cover ?: "").into(holder.imageView)
        }

    }

}
