/*
 * A FrameLayout header for a space detail screen. It inflates its layout, wires click listeners,
 * fills title, description, owner avatar, subscribe state and counters from a SzoneDetailBean, and
 * derives a color theme from the background image. Hosts react to user actions through the lambda
 * properties, which default to no-ops. Filter state is held in currentFilterSelection,
 * mSelectedTime and mSelectedFilterData, while post and idea counts are kept locally and adjusted
 * step by step. All view lookups go through findCachedViewById, which memoizes views by id.
 */
package com.valtemex.melody.ui.dorsaren

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lxj.xpopup.core.BasePopupView
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.detail.FILTER_TYPE_PREMIUM
import com.valtemex.melody.api.restapi.model.detail.FILTER_TYPE_TAG
import com.valtemex.melody.api.restapi.model.detail.FilterData
import app.api.AppConstants.PrivacyScope
import app.ui.base.BaseActivity2
import app.share.space.TypeFilterDialog
import app.comment.input.BelvaNiaHeader
import app.comment.input.SzoneMeHeader
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImageWithoutPlaceHolder
import com.valtemex.melody.utils.extension.setOnDoubleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.weiget.ui.detail.FilterPopup
import com.valtemex.melody.weiget.ui.detail.SortView
import com.valtemex.melody.weiget.ui.detail.widget.WoodenFishView
import com.valtemex.melody.weiget.urltext.UrlEmojiTextView

import lib.time.picker.TimePicker

import java.text.SimpleDateFormat

/**
 * Open class: getLayoutRes, bindListeners, getTheirText and several count hooks can be overridden,
 * and updateHeader branches on whether this instance is a SzoneMeHeader or a BelvaNiaHeader.
 */
open class SzoneHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Maps view id to view; only non-null lookups are stored, and entries persist until
     * clearCachedViews, even if the view leaves the hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Passed to the type-filter dialog as its initial filter when non-null;
     * setCurrentFilterSelection nulls it for every value except 4.
     */
    var mSelectedFilterData: FilterData? = null

    var mDetailData: SzoneDetailBean? = null
    /**
     * Selection index: 0 to 3 are privacy-scope tabs, 4 is a picked date, 5 the type filter and 7
     * premium. FilterPopup receives it to mark the current entry, and value 2 makes onIdeaAdded
     * and onIdeaRemoved leave listNum unchanged.
     */
    private var currentFilterSelection = 0
    private var popupView: BasePopupView? = null
    /**
     * Stays null until applyColorTheme runs; the Glide listener extracts a color from the
     * background only while this is null or 0.
     */
    private var mainColor: Int? = null //主题颜色 是int类型
    /**
     * Post count shown in tv_post_count; 0 is rendered as an empty label.
     */
    private var listNum = 0

    /**
     * Callbacks start as no-ops, so the header works before a host assigns any of them.
     */
    var onFilterChoose: (FilterData) -> Unit = {}

    var onBookOrStartClick: () -> Unit = {}

    var onSubscribeClick: () -> Unit = {}
    var onTopDoubleClick: () -> Unit = {}

    var mViewModel: SilentZoneViewModel? = null

    /**
     * 0 means no date is chosen; the date picker then opens at the current time instead.
     */
    var mSelectedTime: Long = 0
    var onUserAvatarClick: () -> Unit = {}
    var onFilterClick: (Int) ->Unit = {}
    var onFilterShow: (Boolean) -> Unit = {}
    var onPostTitleUpdate: (String, String) -> Unit = { _, _ -> }
    var onTimeSelected: (Long) -> Unit = {}
    var onTimeCancel: () -> Unit = {}
    var onInnerShareClick : () -> Unit = {}
    var onStaticsClick: () -> Unit = {}

    /**
     * bindListeners runs inside the constructor, so a subclass override of it or of getLayoutRes
     * executes before the subclass's own property initializers.
     */
    init {
        // Inflated with no parent and then added as the single child of this FrameLayout.
        val layout = inflate(context, getLayoutRes(), null)
        addView(layout)
        bindListeners(layout)
    }

    /**
     * Subclasses return a different layout; it must still contain every id that init and
     * bindListeners cast with as, or construction throws.
     */
    open fun getLayoutRes(): Int {
        return R.layout.layout_pzone_header
    }

    /**
     * Stores the color, then tints the follow button, background, radio buttons and gradient
     * overlay from it; it is reached from setMainColor and the first successful background load.
     */
    private fun applyColorTheme(color: Int) {
        this.mainColor = color
        // The list color derived from the main color is the base for the follow text, the icon
        // tint and the cl_bg background.
        val spaceColor = BitmapUtil.genAppointmentListColor(color)
        (findCachedViewById(R.id.tv_btn_follow) as TextView).setTextColor(BitmapUtil.handleMainColor(spaceColor))

        (findCachedViewById(R.id.iv_follow) as ImageView).imageTintList = ColorStateList.valueOf(BitmapUtil.handleMainColor(spaceColor))

        (findCachedViewById(R.id.cl_bg) as ConstraintLayout).setBackgroundColor(spaceColor)

        // Receives the raw color, not spaceColor, so a transparent input gives unchecked buttons a
        // null background.
        updateRadioButtonBg(color)

        // The overlay fades from the list color at 30% alpha in night mode (0% in day mode) to
        // fully opaque; the default GradientDrawable orientation runs top to bottom.
        val v_iv_alpha_bg = findCachedViewById(R.id.v_iv_alpha_bg) as View
        v_iv_alpha_bg.background = GradientDrawable().apply {
            gradientType = GradientDrawable.LINEAR_GRADIENT
            this.colors = intArrayOf(
                genColorWithAlpha(BitmapUtil.genAppointmentListColor(color), if (CommonUtil.isNightMode()) .3f else .0f),
                genColorWithAlpha(BitmapUtil.genAppointmentListColor(color), 1f)
            )
        }
    }


    /**
     * The context must be a BaseActivity2, or the cast throws. The max time is now, so future
     * dates cannot be picked, and the chosen time goes to onTimeChosen.
     */
    private fun showDatePicker() {

        (TimePicker.Builder().setCallBack { _, time -> onTimeChosen(time) }
                .setTitle("选择日期")
                .setTitleColor(context.resources.getColor(R.color.color_221f30)).setCancelText(context.getString(R.string.cancel)).setCyclic(false).setSubmitText(context.getString(R.string.confirm))
                .setBackground(R.drawable.bg_shape_time_dialog).setCurrentTime(if (mSelectedTime == 0L) System.currentTimeMillis() else mSelectedTime)
                .setMaxTime(System.currentTimeMillis())
                .setWheelColor(genColorWithAlpha(context.resources.getColor(R.color.color_221f30), 0.4f)).setWheelSize(14).setTextColor(context.resources.getColor(R.color.color_221f30))
                .setDividerColor(context.resources.getColor(R.color.white_daynight))
                .setType(lib.time.picker.data.PickerType.YEAR_MONTH_DAY).build()).showNow((context as BaseActivity2).supportFragmentManager, "")
    }

    /**
     * The dialog is configured only when the bean and its id are both present, but it is shown in
     * every case. The context must be a BaseActivity2.
     */
    private fun showFilterPicker(bean: SzoneDetailBean?) {

        val dialog = TypeFilterDialog()
        val spaceId = bean?.id

        if (bean != null && spaceId != null) {
            Log.e("keke", "showTypeFilterPicker: 这里传入的spaceId=$spaceId")
            dialog.spaceId = spaceId
            // Privacy options are visible only when the current user owns the space, and hidden
            // when the space is not public.
            dialog.privacyVisible = bean.owner.userId == AccountManager.currentUserInfo.userId
            dialog.privacyHidden = !bean.isPublic()
            this.mSelectedFilterData?.let { dialog.setInitialFilter(it) }
            // For FILTER_TYPE_TAG the label uses tagName, falling back to the all_tag string when
            // empty; other filter types use contentName.
            dialog.filterCallback = { filter ->
                this.mSelectedFilterData = filter
                setCurrentFilterSelection(5)
                onFilterChoose(filter)
                val tabId = filter.filter
                if (tabId != null && tabId == FILTER_TYPE_TAG) {
                    (findCachedViewById(R.id.tv_post) as TextView).text = if (filter.tagName.isNullOrEmpty()) dialog.getString(R.string.all_tag) else filter.tagName
                } else {
                    (findCachedViewById(R.id.tv_post) as TextView).text = filter.contentName
                }
            }
        }
        (context as BaseActivity2).supportFragmentManager.let { dialog.showNow(it, "") }
    }

    private fun buildBackgroundDrawable() {
        val targetColor = BitmapUtil.genBackgroundByMainColor(mainColor!!)
        GradientDrawable().apply {
            setColor(targetColor)
            cornerRadius = com.valtemex.melody.utils.DimenUtil.dpToPx(20f)
        }
    }

    /**
     * Formats with the pattern from the time_sort_msg resource in the default locale, then selects
     * index 4, which keeps mSelectedFilterData.
     */
    fun onTimeChosen(time: Long) {
        (findCachedViewById(R.id.tv_post) as TextView).text = SimpleDateFormat(context.getString(R.string.time_sort_msg)).format(time)
        // The host is notified before mSelectedTime is updated, so during this callback the field
        // still holds the previous time.
        this.onTimeSelected(time)
        this.mSelectedTime = time
        setCurrentFilterSelection(4)
    }

    /**
     * Used as the prefix of the tab 1 label and passed to FilterPopup; subclasses override it to
     * change the wording.
     */
    open fun getTheirText(): String = context.getString(R.string.their)

    fun setCoverVisible(visible: Boolean) {
        if (visible) {
            (findCachedViewById(R.id.view_cover) as View).visibility = View.VISIBLE
        } else {
            (findCachedViewById(R.id.view_cover) as View).visibility = View.GONE
        }
    }

    /**
     * Does nothing until updateHeader has stored data. Both sort views are dimmed to 0.5 while the
     * popup is open and restored on its ON_STOP.
     */
    fun showSortPopup(view: ImageView?) {
        if (mDetailData == null) return
        (findCachedViewById(R.id.tv_sort) as TextView).post {
            (findCachedViewById(R.id.tv_sort) as? TextView)?.alpha = 0.5f
            (findCachedViewById(R.id.iv_sort) as? ImageView)?.alpha = 0.5f
        }
        // Anchored at the given view, shifted 32dp left and 2dp up; with no theme color yet, 0 is
        // passed to the color helpers. Picking an entry routes through onFilterTabSelected, then
        // dismisses the popup.
        this.popupView = com.lxj.xpopup.XPopup.Builder(context).atView(view).offsetX(-com.valtemex.melody.utils.DimenUtil.dpToPx(32)).offsetY(-com.valtemex.melody.utils.DimenUtil.dpToPx(2)).hasShadowBg(false).hasStatusBarShadow(false).navigationBarColor(BitmapUtil.genAppointmentStatusBarColor(this.mainColor ?: 0)).asCustom(FilterPopup(context, BitmapUtil.genAppointmentListColor(this.mainColor ?: 0), currentFilterSelection, mDetailData ?: return, mDetailData?.owner?.userId == AccountManager.currentUserInfo.userId, getTheirText()) { id, _ ->
            this.onFilterTabSelected(id)
            popupView?.dismiss()
        }).show()
        // The observer removes itself on ON_STOP, so each popup restores alpha and calls
        // onFilterShow(false) once.
        this.popupView?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    this@SzoneHeader.onFilterShow(false)
                    (findCachedViewById(R.id.tv_sort) as? TextView)?.post {
                        (findCachedViewById(R.id.tv_sort) as? TextView)?.alpha = 1f
                        (findCachedViewById(R.id.iv_sort) as? ImageView)?.alpha = 1f
                    }
                    popupView?.lifecycle?.removeObserver(this)
                }
            }
        })
        // Called after show(); a host that tracks popup visibility sees true here and false when
        // the popup stops.
        this@SzoneHeader.onFilterShow(true)
    }



    fun updateAddIcon(isAdded: Boolean) {
        if (!isAdded) {
            context.getDrawable(R.mipmap.icon_small_add).also {
                it?.setTint(Color.WHITE)
                it?.setBounds(0, 0, com.valtemex.melody.utils.DimenUtil.dpToPx(16), com.valtemex.melody.utils.DimenUtil.dpToPx(16))
            }

        } else {
            context.getDrawable(R.mipmap.icon_small_tick).also {
                it?.setTint(Color.WHITE)
                it?.setBounds(0, 0, com.valtemex.melody.utils.DimenUtil.dpToPx(13), com.valtemex.melody.utils.DimenUtil.dpToPx(13))
            }

        }
    }

    /**
     * Stores data, refreshes the widget and the text views, shows the follow button or the
     * subscriber count, and then loads the background image. A theme color is extracted from the
     * image only the first time; later calls pass the cached color to onColorSet.
     */
    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    open fun updateHeader(data: SzoneDetailBean, onColorSet: (Int) -> Unit = {}) {
        Log.i("TAG", "updateHeader: updateHeader")
        mDetailData = data
        updateWoodenFish(data)
        (findCachedViewById(R.id.tv_pzone_title) as TextView).text = data.title

        // An empty or null description is replaced by the default_terrible_comment string before
        // renderText runs.
        if (data.description.isNullOrEmpty()) {
            (findCachedViewById(R.id.tv_w_speak) as UrlEmojiTextView).text = context.getString(R.string.default_terrible_comment)
        } else {
            (findCachedViewById(R.id.tv_w_speak) as UrlEmojiTextView).text = data.description
        }
        (findCachedViewById(R.id.tv_w_speak) as UrlEmojiTextView).renderText()
        (findCachedViewById(R.id.iv_user_avatar) as ImageView).loadAvatar(data.owner.avatar)
        // The avatar frame is loaded only outside SzoneMeHeader and only when the owner has a
        // non-empty frame; otherwise the previous image is left as is.
        if (this !is SzoneMeHeader)
            if (!data.owner?.avatarFrame.isNullOrEmpty()) {
                (findCachedViewById(R.id.iv_user_frame) as ImageView).loadImageWithoutPlaceHolder(data.owner.avatarFrame)
            }
        // A BelvaNiaHeader never shows the badge. Other headers show it only for authType 1 on
        // someone else's space.
        if (this !is BelvaNiaHeader) {
            if (data.owner.authType == 1 && data.owner.userId != AccountManager.currentUserInfo.userId) {

                (findCachedViewById(R.id.iv_vip) as ImageView).visibility = VISIBLE
            } else {
                (findCachedViewById(R.id.iv_vip) as ImageView).visibility = GONE
            }
        } else {
            (findCachedViewById(R.id.iv_vip) as ImageView).visibility = GONE
        }
        (findCachedViewById(R.id.tv_host_name) as TextView).text = "" + data.owner.nickname
        Log.e("keke", "updateHeader: " + data.id)
        Log.e("keke", "updateHeader: " + AccountManager.currentSpaceData?.id)
        // On the current user's space the follow button is hidden and the subscriber count shown;
        // on any other space it is the reverse.
        if (data.id == AccountManager.currentSpaceData?.id) {
            (findCachedViewById(R.id.btn_follow) as LinearLayout).visibility = GONE
            // A count of zero or below is shown as 0; for example, -1 renders the same as 0.
            if (data.subscriberNum > 0) {
                (findCachedViewById(R.id.tv_subscribe_count) as TextView).visibility = VISIBLE
                (findCachedViewById(R.id.tv_subscribe_count) as TextView).text = NumberUtils.simplifyNumber(data.subscriberNum) + context.getString(R.string.subscribe)

            } else {
                (findCachedViewById(R.id.tv_subscribe_count) as TextView).visibility = VISIBLE
                (findCachedViewById(R.id.tv_subscribe_count) as TextView).text = NumberUtils.simplifyNumber(0L) + context.getString(R.string.subscribe)

            }
        } else {
            (findCachedViewById(R.id.btn_follow) as LinearLayout).visibility = VISIBLE
            (findCachedViewById(R.id.tv_subscribe_count) as TextView).visibility = GONE
        }

        // Also posts the ON_USER_SUB_SZONE event, so every header refresh emits it.
        updateSubscribeButton()
        (findCachedViewById(R.id.tv_posts) as TextView).text = context.getString(R.string.num_of_idea, data.ideaNum.toString())
        (findCachedViewById(R.id.real_post_action_bar) as View).findViewById<TextView>(R.id.pab_title).text = String.format(context.getString(R.string.idea_new_), data.ideaNum)

        // Without an Activity context the method returns here: the background is not loaded and
        // onColorSet is never called.
        val activity = context as? Activity ?: return
        Glide.with(activity).load(data.bgPic).listener(object : RequestListener<Drawable> {

            // Runs when the image is ready. With mainColor at 0 or null, the color is taken from
            // the bitmap and applied before the caller is told.
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Once a color is set, later loads keep it even if the space's background image
                // changes.
                if (mainColor == null || mainColor == 0) {
                    mainColor = BitmapUtil.getMainColor(resource?.toBitmap())
                    applyColorTheme(mainColor!!)
                    onColorSet(mainColor!!)
                } else {
                    onColorSet(mainColor!!)
                }

                return false // return true if you want to prevent the ImageView from being updated
            }

            // Returning false lets Glide handle the failure itself; onColorSet is not called in
            // this case.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                return false
            }
        }).into(findCachedViewById(R.id.iv_pic_bg) as ImageView)


    }

    /**
     * Expects subscribed to be flipped already: the count goes up by 1 when subscribed and down by
     * 1 otherwise (5 becomes 6 on subscribe, then 5 again on unsubscribe). Does nothing without
     * data.
     */
    fun toggleSubscribeCount() {
        val data = mDetailData
        if (data != null && data.subscribed) {
            data.subscriberNum = data.subscriberNum + 1
        } else {
            data?.let { data.subscriberNum = data.subscriberNum - 1 }
        }
    }

    /**
     * Walks every RadioGroup child and gives the checked one the checked background and the rest
     * the unchecked one; run it again after the checked id changes.
     */
    fun updateRadioButtonBg(color: Int = mainColor ?: 0) {
        val rg = (findCachedViewById(R.id.real_post_action_bar) as View).findViewById(R.id.rg_topic_group) as RadioGroup
        val count = rg.childCount
        repeat(count) {
            val child = rg.getChildAt(it)
            if (child.id == (findCachedViewById(R.id.real_post_action_bar) as View).findViewById<RadioGroup>(R.id.rg_topic_group).checkedRadioButtonId) {
                child.background = genRadioCheckedBg(color)
            } else {
                child.background = genRadioUncheckedBg(color)
            }
        }
    }

    /**
     * Renders the subscribed or unsubscribed look (text, 0.5 or 1 alpha, tick or add icon),
     * refreshes the count and posts ON_USER_SUB_SZONE on every call.
     */
    fun updateSubscribeButton() {
        val subscribed = mDetailData != null && this.mDetailData!!.subscribed
        if (subscribed) {
            (findCachedViewById(R.id.tv_btn_follow) as TextView).text = context.getString(R.string.subscribed)
            (findCachedViewById(R.id.btn_follow) as LinearLayout).alpha = .5f
            (findCachedViewById(R.id.iv_follow) as ImageView).setImageResource(R.mipmap.icon_small_tick)

            setSubscribeNum(mDetailData?.subscriberNum?.toInt() ?: 0)
        } else {
            (findCachedViewById(R.id.tv_btn_follow) as TextView).text = context.getString(R.string.subscribe)
            (findCachedViewById(R.id.btn_follow) as LinearLayout).alpha = 1f

            (findCachedViewById(R.id.iv_follow) as ImageView).setImageResource(R.mipmap.icon_small_add)
            // Only on the unsubscribed path is a negative count clamped to 0 in the stored data
            // before display.
            if (mDetailData != null && mDetailData!!.subscriberNum < 0) {
                mDetailData?.let { detail -> detail.subscriberNum = 0 }
            }

            setSubscribeNum(mDetailData?.subscriberNum?.toInt() ?: 0)

        }
        LiveEventBus.get().with("ON_USER_SUB_SZONE").post()
    }

    /**
     * Both labels show ideaNum + 1 before the field is updated; for example, 9 is shown as 10 and
     * then stored as 10. tv_posts uses the simplified number, pab_title the raw one.
     */
    open fun onIdeaAdded() {
        (findCachedViewById(R.id.tv_posts) as? TextView)?.let { tv -> tv.text = context.getString(R.string.num_of_idea, NumberUtils.simplifyNumber((mDetailData?.ideaNum ?: 0) + 1.toLong())) }
        (findCachedViewById(R.id.real_post_action_bar) as View).findViewById<TextView>(R.id.pab_title).text = String.format(context.getString(R.string.idea_new_), (mDetailData?.ideaNum ?: 0) + 1)
        mDetailData?.let {
            it.ideaNum = (it.ideaNum ?: 0) + 1    }
        // While tab 2 is selected, a newly added idea leaves the list count unchanged.
        if (currentFilterSelection != 2) {
            listNum++
            setListNum(listNum)
        }
    }

    fun release() = stopWoodenFish()
    fun updateSubscribeState() = updateSubscribeButton()
    /**
     * The caller must flip subscribed first, because toggleSubscribeCount chooses the direction
     * from it.
     */
    fun updateSubscribeCount() {
        toggleSubscribeCount()
        setSubscribeNum(mDetailData?.subscriberNum?.toInt() ?: 0)
    }

    /**
     * Does nothing when the wfv view is not found, for example when its stub was never inflated.
     */
    fun stopWoodenFish() {
        (findCachedViewById(R.id.wfv) as WoodenFishView?)?.destroy()
    }

    /**
     * A white fill at 20% alpha with 11dp corners.
     */
    fun genRadioCheckedBg(color: Int = mainColor ?: 0): Drawable? {
        return GradientDrawable().apply {
            this.setColor(ColorStateList.valueOf(genColorWithAlpha(Color.WHITE, 0.2f)))
            cornerRadius = com.valtemex.melody.utils.DimenUtil.dpToPx(11f)
        }
    }

    /**
     * A transparent input returns null, which removes the background; any other color returns a
     * transparent ColorDrawable.
     */
    fun genRadioUncheckedBg(color: Int = mainColor ?: 0): Drawable? {
        if (color == Color.TRANSPARENT) {
            return null
        }
        return ColorDrawable(Color.TRANSPARENT)
    }

    fun hideBottomLayout() {
        findCachedViewById(R.id.layout_bottom)?.visibility = View.GONE
    }

    /** 上锁空间：访客看不到帖子栏与筛选 */
    fun showLockedState() {
        findCachedViewById(R.id.real_post_action_bar)?.visibility = View.GONE
        hideBottomLayout()
    }

    /** 回到“全部帖子”，清掉时间和筛选条件，不触发回调 */
    fun resetTopicFilter() {
        mSelectedTime = 0
        setCurrentFilterSelection(0)
        (findCachedViewById(R.id.tv_post) as? TextView)?.text = context.getString(R.string.all_post)
        (findCachedViewById(R.id.tv_post_count) as? TextView)?.text = ""
    }

    /**
     * Called once from init. It binds copy-on-long-press, subscribe toggling, avatar and
     * subscriber-count navigation, and the sort popup.
     */
    open fun bindListeners(view: View) {

        (findCachedViewById(R.id.real_post_action_bar) as View).setBackgroundColor(Color.TRANSPARENT)

        (findCachedViewById(R.id.tv_w_speak) as UrlEmojiTextView).setOnLongClickListener {

            // Copies the text as currently shown, which may be the default placeholder.
            CommonUtil.copyToClipboard(context, (findCachedViewById(R.id.tv_w_speak) as UrlEmojiTextView).text.toString())
            Toast.makeText(context, context.getString(R.string.has_copy_to_clipboard), Toast.LENGTH_SHORT).show()
            true
        }

        (findCachedViewById(R.id.btn_follow) as? LinearLayout)?.setOnSingleClickListener {
            //  如果是未关注 点击要关注
            if (this@SzoneHeader.mDetailData != null && !this.mDetailData!!.subscribed) {
                // The local state flips before the request is sent, and the id falls back to 0
                // when missing. toggleSubscribeCount then reads this new state.
                mDetailData?.subscribed = true
                mViewModel?.requestSzoneOwner(mDetailData?.id ?: 0L)
            } else {
                mDetailData?.subscribed = false
                mViewModel?.requestSzoneRemove(mDetailData?.id ?: 0L)
            }
            // Order matters: the count changes first so updateSubscribeButton shows the new
            // number, and the host is called last.
            toggleSubscribeCount()
            updateSubscribeButton()
            onSubscribeClick()
        }

        (findCachedViewById(R.id.iv_user_avatar) as ImageView).setOnSingleClickListenerWithAnim {
            onUserAvatarClick()
        }

        (findCachedViewById(R.id.tv_subscribe_count) as TextView).setOnSingleClickListenerWithAnim {
            val context = context ?: return@setOnSingleClickListenerWithAnim
            // No navigation happens until detail data with an id exists.
            val szoneId = mDetailData?.id ?: return@setOnSingleClickListenerWithAnim
            Routers.toSzoneSubscribersActivity(context, szoneId)
        }

        (findCachedViewById(R.id.iv_pic_bg) as ImageView).setOnDoubleClickListener {
        }
        (findCachedViewById(R.id.view_cover) as View).setOnSingleClickListener {
        }

        (findCachedViewById(R.id.tv_sort) as? TextView)?.setOnSingleClickListener { this.showSortPopup((findCachedViewById(R.id.iv_sort) as? ImageView)) }
        (findCachedViewById(R.id.iv_sort) as? ImageView)?.setOnSingleClickListener { this.showSortPopup((findCachedViewById(R.id.iv_sort) as? ImageView)) }
    }

    fun setBlockVisibility(visible: Boolean) {
        if (visible) {
            (findCachedViewById(R.id.iv_blocked) as ImageView).visibility = VISIBLE
        } else {
            (findCachedViewById(R.id.iv_blocked) as ImageView).visibility = GONE
        }
    }

    fun setBtnFollowVisibility(visible: Boolean) {
        if (visible) {
            (findCachedViewById(R.id.btn_follow) as LinearLayout).visibility = VISIBLE
        } else {
            (findCachedViewById(R.id.btn_follow) as LinearLayout).visibility = GONE
        }
    }

    /**
     * Sets only tv_posts with the raw number; mDetailData and pab_title are not changed.
     */
    fun setIdeaNum(num: Int) {
        (findCachedViewById(R.id.tv_posts) as? TextView)?.let { tv -> tv.text = context.getString(R.string.num_of_idea, num.toLong().toString()) }
    }

    /**
     * Stores the count and shows a blank label for 0. The host still receives "0" together with
     * the current title text.
     */
    fun setListNum(count: Int) {
        listNum = count
        if (count == 0) {
            (findCachedViewById(R.id.tv_post_count) as TextView).apply { text = "" }
        } else {
            (findCachedViewById(R.id.tv_post_count) as TextView).apply { text = count.toString() }
        }
        // Passes the visible title and count to the host, for example when the post bar title
        // needs mirroring.
        this.onPostTitleUpdate((findCachedViewById(R.id.tv_post) as TextView).text.toString(), count.toString())
    }

    /**
     * 0 is ignored, so mainColor stays unset and a later background load can still extract a
     * color.
     */
    fun setMainColor(mainColor: Int) {
        if (mainColor == 0) {
            return
        }
        this.applyColorTheme(mainColor)
    }

    /**
     * Hidden on the current user's own space. Level 0 or below hides the badge, 1 shows the vip
     * icon and 2 or more the svip icon.
     */
    open fun setMemberLevel(level: Int) {
        if ((mDetailData?.owner?.userId == AccountManager.currentUserInfo.userId)) {
            (findCachedViewById(R.id.iv_member) as ImageView).visibility = GONE
            return
        }
        if (level <= 0) {
            (findCachedViewById(R.id.iv_member) as ImageView).visibility = GONE
        } else {
            (findCachedViewById(R.id.iv_member) as ImageView).visibility = VISIBLE
            // Values above 1 all fall to the svip icon.
            if (level == 1) {
                (findCachedViewById(R.id.iv_member) as ImageView).setImageResource(R.mipmap.ic_vip)
            } else {
                (findCachedViewById(R.id.iv_member) as ImageView).setImageResource(R.mipmap.ic_svip)
            }
        }
        (findCachedViewById(R.id.iv_member) as ImageView).setOnSingleClickListener() { if (AccountManager.currentUserInfo.getVipLevelInfo() <= 0) Routers.toMemberPage(context, 11) else Routers.toMemberCenterPage(context) }
    }

    fun setPeopleComing(num: Long) {
        (findCachedViewById(R.id.tv_coming) as TextView).text = NumberUtils.simplifyNumber(num) + "次到访"
    }

    /**
     * The parameter means hide: true removes both the visitor count and its dot.
     */
    fun setPvVisibility(invisible: Boolean) {
        if (!invisible) {
            (findCachedViewById(R.id.tv_coming) as TextView).visibility = VISIBLE
            (findCachedViewById(R.id.tv_dot) as TextView).visibility = VISIBLE
        } else {
            (findCachedViewById(R.id.tv_coming) as TextView).visibility = GONE
            (findCachedViewById(R.id.tv_dot) as TextView).visibility = GONE
        }
    }

    /**
     * Only 1 and 0 map to images. Any other value clears and hides the view, and the 1 and 0
     * branches do not make it visible again.
     */
    fun setSex(sex: Int) {
        when (sex) {
            1 -> (findCachedViewById(R.id.iv_sex) as ImageView).setImageResource(R.mipmap.ic_man_dialog)
            0 -> (findCachedViewById(R.id.iv_sex) as ImageView).setImageResource(R.mipmap.ic_woman_dialog)
            else -> {
                (findCachedViewById(R.id.iv_sex) as ImageView).setImageDrawable(null)
                (findCachedViewById(R.id.iv_sex) as ImageView).visibility = GONE
            }
        }
    }

    /**
     * Prefixes the id with "ID:" and does nothing when the view is absent.
     */
    @SuppressLint("SetTextI18n")
    fun setSlothId(slothId: String) {
        (findCachedViewById(R.id.tv_sloth_id) as? TextView)?.apply { (findCachedViewById(R.id.tv_sloth_id) as? TextView)?.text = "ID:" + slothId }
    }

    /**
     * As with setPvVisibility, true hides the subscribe count and its dot.
     */
    fun setSubVisibility(invisible: Boolean) {
        if (!invisible) {
            (findCachedViewById(R.id.tv_subscribe) as TextView).visibility = VISIBLE
            (findCachedViewById(R.id.tv_dot_one) as TextView).visibility = VISIBLE
        } else {
            (findCachedViewById(R.id.tv_subscribe) as TextView).visibility = GONE
            (findCachedViewById(R.id.tv_dot_one) as TextView).visibility = GONE

        }
    }

    /**
     * Open so subclasses can render the count differently; the value is simplified before
     * formatting.
     */
    open fun setSubscribeNum(num: Int) {
        (findCachedViewById(R.id.tv_subscribe) as? TextView)?.let { tv -> tv.text= StringManifest.toXmlString(R.string.num_of_subscribe, NumberUtils.simplifyNumber(num.toLong())) }
    }

    /**
     * Mirrors onIdeaAdded: labels show ideaNum - 1 and then it is stored, so 10 becomes 9, and tab
     * 2 leaves listNum alone.
     */
    open fun onIdeaRemoved() {
        (findCachedViewById(R.id.tv_posts) as? TextView)?.let { tv -> tv.text = context.getString(R.string.num_of_idea, NumberUtils.simplifyNumber((mDetailData?.ideaNum ?: 0) - 1.toLong())) }
        (findCachedViewById(R.id.real_post_action_bar) as View).findViewById<TextView>(R.id.pab_title).text = String.format(context.getString(R.string.idea_new_), (mDetailData?.ideaNum ?: 0) - 1)
        mDetailData?.let { it.ideaNum = (it.ideaNum ?: 0) - 1 }
        if (currentFilterSelection != 2) {
            listNum--
            setListNum(listNum)
        }
    }

    /**
     * Subtracts from the local count; only exactly 0 shows blank, and any other value, including a
     * negative one, is shown as a number.
     */
    fun reduceListNum(reduceNum: Int) {
        listNum = listNum - reduceNum
        // The host is then given the updated count as text.
        if (listNum == 0) {
            (findCachedViewById(R.id.tv_post_count) as TextView).apply { text = "" }
        } else {
            (findCachedViewById(R.id.tv_post_count) as TextView).apply { text = listNum.toString() }
        }
        this.onPostTitleUpdate((findCachedViewById(R.id.tv_post) as TextView).text.toString(), listNum.toString())
    }

    /**
     * Unlike onIdeaAdded, the stored value is updated first and both labels then read it back.
     */
    fun reduceIdeaNum(reduceNum: Int) {
        mDetailData?.let { it.ideaNum = (it.ideaNum ?: 0) - reduceNum }

        (findCachedViewById(R.id.tv_posts) as TextView).text = context.getString(R.string.num_of_idea, NumberUtils.simplifyNumber((mDetailData?.ideaNum
                ?: 0).toLong()))
        (findCachedViewById(R.id.real_post_action_bar) as View).findViewById<TextView>(R.id.pab_title).text = String.format(context.getString(R.string.idea_new_), mDetailData?.ideaNum ?: 0)
    }

    /**
     * Indexes 0 to 3 pick a privacy scope, reset the date and notify the host at once; 4 and 5
     * open pickers whose callbacks update the selection later; 6 opens search without changing it;
     * 7 applies the premium filter.
     */
    @SuppressLint("SetTextI18n")
    private fun onFilterTabSelected(i: Int) {
        // Negative indexes also take this branch and reach the else case, which sends ALL without
        // changing the labels; indexes above 7 do nothing.
        if (i <= 3) {
            mSelectedTime = 0
            setCurrentFilterSelection(i)
            onTimeCancel()
            // Each case updates the labels and yields the scope value passed to onFilterClick.
            onFilterClick(when (i) {
                0 -> {
                    (findCachedViewById(R.id.tv_post) as? TextView)?.text = context.getString(R.string.all_post)
                    (findCachedViewById(R.id.tv_post_count) as? TextView)?.text = ""
                    PrivacyScope.ALL.value
                }
                1 -> {
                    (findCachedViewById(R.id.tv_post) as? TextView)?.text = getTheirText() + context.getString(R.string.post)
                    (findCachedViewById(R.id.tv_post_count) as? TextView)?.text = ""
                    PrivacyScope.OWNER.value
                }
                2 -> {
                    (findCachedViewById(R.id.tv_post) as? TextView)?.text = (if (mDetailData?.isPublic() == true) context.getString(R.string.other_chinese_ta) else context.getString(R.string.leave_words)) + context.getString(R.string.post)
                    (findCachedViewById(R.id.tv_post_count) as? TextView)?.text = ""
                    PrivacyScope.OTHER.value
                }
                3 -> {
                    (findCachedViewById(R.id.tv_post) as? TextView)?.text = context.getString(R.string.mine_) + context.getString(R.string.post)
                    (findCachedViewById(R.id.tv_post_count) as? TextView)?.text = ""
                    PrivacyScope.MINE.value
                }
                else -> {
                    PrivacyScope.ALL.value
                }
            })
            (findCachedViewById(R.id.tv_post_count) as TextView).visibility = VISIBLE
            (findCachedViewById(R.id.sv_time_sort) as? SortView)?.visibility = VISIBLE
            this.onPostTitleUpdate((findCachedViewById(R.id.tv_post) as TextView).text.toString(), "")
        } else when (i) {
            // The selection becomes 4 only after a date is picked in onTimeChosen.
            4 -> showDatePicker()
            // The selection becomes 5 only inside the dialog callback.
            5 -> showFilterPicker(mDetailData)
            // Passes the space id (0 when missing), the theme color (0 when unset) and the
            // settings to the search screen.
            6 -> Routers.toPostSearchActivity(context, mDetailData?.id
                    ?: 0L, mainColor ?: 0, mDetailData?.setting)
            // Setting the selection to 7 nulls mSelectedFilterData before the new premium filter
            // is sent to the host.
            7 -> {
                // 精华帖子 premium
                var filter = FilterData()
                filter.filter = FILTER_TYPE_PREMIUM
                setCurrentFilterSelection(i)
                onFilterChoose(filter)
                (findCachedViewById(R.id.tv_post) as TextView).text = context.getString(R.string.essence_post)

            }
        }
    }

    /**
     * Every value except 4 clears mSelectedFilterData; for example, selecting 0 drops a type
     * filter, while picking a date keeps it.
     */
    private fun setCurrentFilterSelection(value: Int) {
        this.currentFilterSelection = value
        // Values 0 to 3, 5 and 7 all reach this branch.
        if (value != 4) {
            mSelectedFilterData = null
        }
    }

    /**
     * With a widget in the settings, the stub is inflated once and the widget is reset and
     * reconfigured on each call; without one, an already inflated wfv is hidden.
     */
    @SuppressLint("SetTextI18n")
    private fun updateWoodenFish(szoneDetailBean: SzoneDetailBean) {
        // The widget's text, image, counts, ids, audio and animation all come from this object,
        // with 0 or empty-string fallbacks.
        val widget = szoneDetailBean.setting?.widget
        if (widget != null) {
            // After inflation a ViewStub removes itself from its parent; the cache still returns
            // it, so a non-null parent means it has not been inflated yet.
            if (findCachedViewById(R.id.wfv_stub) as? ViewStub != null) {
                // This check stops a second inflate() call on an already inflated stub.
                if ((findCachedViewById(R.id.wfv_stub) as ViewStub).parent != null) {
                    (findCachedViewById(R.id.wfv_stub) as? ViewStub)?.inflate()
                }
            }
            (findCachedViewById(R.id.wfv) as? WoodenFishView)?.reset()
            (findCachedViewById(R.id.wfv) as? WoodenFishView)?.visibility = VISIBLE
            (findCachedViewById(R.id.wfv) as? WoodenFishView)?.text = (widget.text)
            (findCachedViewById(R.id.wfv) as? WoodenFishView)?.image = (widget.image)
            (findCachedViewById(R.id.wfv) as? WoodenFishView)?.clickNum = (szoneDetailBean.setting?.widget?.count
                    ?: 0)
            (findCachedViewById(R.id.wfv) as? WoodenFishView)?.spaceId = (szoneDetailBean.id)
            (findCachedViewById(R.id.wfv) as? WoodenFishView)?.widgetId = (szoneDetailBean.setting?.widget?.id
                    ?: 0)
            (findCachedViewById(R.id.wfv) as? WoodenFishView)?.totalClickNum = (szoneDetailBean.setting?.widget?.clickNum
                    ?: 0L)
            (findCachedViewById(R.id.wfv) as? WoodenFishView)?.audio = (szoneDetailBean.setting?.widget?.audio
                    ?: "")
            (findCachedViewById(R.id.wfv) as? WoodenFishView)?.animation = (szoneDetailBean.setting?.widget?.animation
                    ?: "")

        } else {
            (findCachedViewById(R.id.wfv) as? FrameLayout)?.visibility = GONE
        }
    }


    /**
     * Open for subclasses. Clear the cache when views are replaced, or stale views keep being
     * returned.
     */
    open fun clearCachedViews() {
        viewCache.clear()
    }

    /**
     * The cast is unchecked, so a wrong type fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedViewAs(id: Int): T = findCachedViewById(id) as T

    /**
     * Returns the cached view if present; otherwise it falls back to findViewById and caches any
     * hit.
     */
    open fun findCachedViewById(id: Int): View? {
        // A missing view is not cached, so a view that appears later, such as one inflated from a
        // stub, is found on the next call.
        return viewCache[id] ?: findViewById<View?>(id)?.apply {
            viewCache[id] = this
        }
    }
}
