/*
 * Shows the header for the user's own space, adding its own layout, owner-only buttons and a
 * cached copy of the last header data to SzoneHeader. bindListeners wires each click to the public
 * callback fields and replays the cached SzoneDetailBean from KVPrefs through updateHeader.
 * Because updateHeader writes that cache on every call, the replay shows the last loaded data
 * before any fresh load. bindListeners then starts a coroutine that fetches a space business
 * config and badges the shop and banner icons when the server versions exceed the stored ones. The
 * badge job is cancelled on detach and restarted on the next attach if it was still running.
 */
package app.comment.input

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.imageview.ShapeableImageView
import com.google.gson.Gson
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import app.api.IntentKeys
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.BannerBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import app.ui.base.BaseActivity2
import com.valtemex.melody.ui.dorsaren.create.FirstCreatePzoneActivity
import app.scheme.SchemeRouter
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.ui.detail.SortView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.valtemex.melody.ui.dorsaren.SzoneHeader

open class SzoneMeHeader : SzoneHeader {

    /**
     * The callbacks default to empty lambdas, so a click before the host assigns one does nothing.
     */
    var onShareClick: () -> Unit = {}
    @JvmField var onEditClick: () -> Unit = {}
    fun setOnEditClick(listener: () -> Unit) { onEditClick = listener }
    var onDecorationShopClick: () -> Unit = {}
    var onSortClick: (SortView.SortState) -> Unit = {}
    var onRouteToMultiSpace: (List<SzoneDetailBean>) -> Unit = {}

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getLayoutRes(): Int =
        R.layout.layout_pzone_me_header
    override fun getTheirText(): String =
        context.getString(R.string.mine_)

    override fun updateHeader(data: SzoneDetailBean, onColorSet: (Int) -> Unit) {
        // The bean is serialized on each update so bindListeners can restore it; the key is read
        // back there with a "{}" default.
        KVPrefs.putString("KEY_SELF_DATA_CACHE", Gson().toJson(data))
        super.updateHeader(data, onColorSet)
        // Hidden after super's update, so whatever the base class did with the follow button is
        // overridden here.
        findViewById<TextView>(ViewIds.tv_btn_follow).visibility = View.GONE
    }

    override fun bindListeners(view: View) {
        super.bindListeners(view)
        findViewById<ShapeableImageView>(ViewIds.iv_share_inner).setOnSingleClickListener {
            onShareClick()
        }

        findViewById<ImageView>(ViewIds.iv_decoration_shop).setOnSingleClickListener {
            // Only the visibility changes here; initPicRedDot already stored the newer store
            // version, so its next check keeps the badge hidden until the server version rises
            // again.
            findViewById<ImageView>(ViewIds.iv_shop_icon).visibility = View.GONE
            onDecorationShopClick()
        }
        findViewById<TextView>(ViewIds.tv_pzone_title).setOnSingleClickListener { onEditClick() }
        val svTimeSort = findViewById<SortView>(ViewIds.sv_time_sort)
        // tv_post, tv_post_count and the sort view all toggle the same order, and onSortClick runs
        // only when toggleSortOrder returns a non-null state.
        svTimeSort?.visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.tv_post).setOnSingleClickListener {
            svTimeSort?.toggleSortOrder()?.let { onSortClick(it) }
        }

        findViewById<TextView>(ViewIds.tv_post_count).setOnSingleClickListener {
            svTimeSort?.toggleSortOrder()?.let { onSortClick(it) }
        }

        svTimeSort?.setOnSingleClickListener {
            svTimeSort?.toggleSortOrder()?.let { onSortClick(it) }
        }

        findViewById<TextView>(ViewIds.tv_create_public_space)?.setOnSingleClickListener {
            // 跳转到创建公共空间页面
            val intent = Intent(context, FirstCreatePzoneActivity::class.java).apply {
                putExtra(IntentKeys.enterFrom, "1")
                putExtra(IntentKeys.createBelvaNiaKey, true)
            }
            context.startActivity(intent)
        }
        // With no cache the "{}" default parses to a bean with default fields, which is still
        // passed to updateHeader; that call also rewrites the cache, and any failure is swallowed
        // so binding continues.
        try {
            Gson().fromJson(
                KVPrefs.getString("KEY_SELF_DATA_CACHE", "{}"),
                SzoneDetailBean::class.java
            )?.let {
                updateHeader(it) {}
            }
        } catch (e: Throwable) {
            //ignore
        }
        initPicRedDot()
    }

    /**
     * Holds the running badge request so a new call or a detach can cancel it; picRedDotPending
     * records that a detach cancelled it mid-flight.
     */
    private var picRedDotJob: Job? = null
    private var picRedDotPending = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts only a job that a detach interrupted; a job that finished before detach is not
        // repeated.
        if (picRedDotPending) {
            picRedDotPending = false
            initPicRedDot()
        }
    }

    override fun onDetachedFromWindow() {
        // The job is cancelled before super runs, and the pending flag is set only if it was still
        // active.
        if (picRedDotJob?.isActive == true) {
            picRedDotJob?.cancel()
            picRedDotPending = true
        }
        super.onDetachedFromWindow()
    }

    private fun initPicRedDot() {
        picRedDotJob?.cancel()
        // Each call builds a fresh scope on Dispatchers.Main that is not tied to the view, which
        // is why cancellation is handled by hand; view lookups run on the main thread.
        picRedDotJob = CoroutineScope(Dispatchers.Main).launch {
            // A thrown request or conversion gives null and ends the job; an unsuccessful response
            // or a null result matches no branch and changes nothing.
            val res = runCatching {
                dataConvert(RequestManager.getInstance().getApiService().getSpaceBizConfig())
            }.getOrNull() ?: return@launch

            when {
                res.isSuccess && res.result != null -> {
                    val data = res.result ?: return@launch
                    val savedStoreVersion = KVPrefs.getInt("KEY_STORE_VERSION", 0)
                    val savedBannerVersion = KVPrefs.getInt("KEY_HOME_BANNER_VERSION", 0)

                    // Example: stored 3, server 4 shows the icon, loads storeBadge if non-empty
                    // and stores 4, so the next check hides it; server 3 hides it. The default 0
                    // means any positive version shows the badge on first run.
                    if (data.storeVersion > savedStoreVersion) {
                        findViewById<ImageView>(ViewIds.iv_shop_icon).visibility = View.VISIBLE
                        if (!data.storeBadge.isNullOrEmpty()) {
                            findViewById<ImageView>(ViewIds.iv_shop_icon).loadImage(data.storeBadge)
                        }
                        KVPrefs.putInt("KEY_STORE_VERSION", data.storeVersion)
                    } else {
                        findViewById<ImageView>(ViewIds.iv_shop_icon)?.visibility = View.GONE
                    }

                    // Same comparison for the banner badge on iv_player_icon, which the activity
                    // button's click also hides.
                    if (data.homeBannerVersion > savedBannerVersion) {
                        findViewById<ImageView>(ViewIds.iv_player_icon)?.visibility = View.VISIBLE
                        if (!data.homeBannerBadge.isNullOrEmpty()) {
                            findViewById<ImageView>(ViewIds.iv_player_icon)?.loadImage(data.homeBannerBadge)
                        }
                        KVPrefs.putInt("KEY_HOME_BANNER_VERSION", data.homeBannerVersion)
                    } else {
                        findViewById<ImageView>(ViewIds.iv_player_icon)?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Clicking hides the banner badge and routes bean.scheme through SchemeRouter, which casts
     * this view's context to BaseActivity2; a null cover loads an empty string.
     */
    fun setHomeActivityButton(bean: BannerBean) {
        val ivActivity = findViewById<ShapeableImageView>(ViewIds.iv_activity)
        ivActivity.visibility = View.VISIBLE
        ivActivity.setOnSingleClickListener {
            val dot = findViewById<ImageView>(ViewIds.iv_player_icon)
            dot.visibility = View.GONE
            SchemeRouter.handleScheme(
                context as BaseActivity2,
                Uri.parse(bean.scheme),
                ""
            )
        }
        ivActivity.loadImage(bean.cover ?: "")
    }

    /**
     * Formats the count with NumberUtils.simplifyNumber into the num_of_subscribe string.
     */
    override fun setSubscribeNum(num: Int) {
        val tvSubscribe = findViewById<TextView>(ViewIds.tv_subscribe)
        tvSubscribe?.text = StringManifest.toXmlString(
            R.string.num_of_subscribe, NumberUtils.simplifyNumber(num.toLong())
        )
    }

    fun setVipIcon(vipLevel: Int?) {
        val tvDotVip = findViewById<TextView>(ViewIds.tv_dot_vip)
        val ivVipMe = findViewById<ImageView>(ViewIds.iv_vip_me)
        // Null or non-positive hides both views; 1 shows ic_vip and any higher level shows
        // ic_svip.
        if (vipLevel != null && vipLevel > 0) {
            if (vipLevel == 1) {
                // 普通vip
                tvDotVip.visibility = View.VISIBLE
                ivVipMe.visibility = View.VISIBLE
                ivVipMe.setImageResource(R.mipmap.ic_vip)
            } else {
                tvDotVip.visibility = View.VISIBLE
                ivVipMe.visibility = View.VISIBLE
                ivVipMe.setImageResource(R.mipmap.ic_svip)
            }
        } else {
            // 非 vip 用户
            tvDotVip.visibility = View.GONE
            ivVipMe.visibility = View.GONE
        }

        // vip 图标点击事件
        ivVipMe.setOnSingleClickListener {
            // The route depends on AccountManager's vipLevelInfo at click time, not on the
            // vipLevel passed in, so the two can disagree.
            if (AccountManager.currentUserInfo.vipLevelInfo <= 0) {
                // 非VIP用户，跳转开通VIP
                Routers.toMemberPage(context, 11)
            } else {
                // VIP用户，跳转VIP信息页面
                Routers.toMemberCenterPage(context)
            }
        }
    }
}
