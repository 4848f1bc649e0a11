/*
 * Shows one space's detail inside a bottom sheet. silentZoneViewModel loads the detail by postId,
 * and its observer stores it in mDetailData. The observer then passes it to onDetailLoadedBody,
 * which feeds the lazily built SzoneHeader, the title bar, the comment hints and postListFragment.
 * The same bean's settings choose the font, click effect, like style, text frame, screen effect
 * and floating icons, and its ban flags limit what visitors may post, copy, like, tag or share.
 * Views come through findCachedViewById, whose map is emptied in onDestroyView, and
 * currentFrameUrl names the frame whose NinePatchCache link this page holds.
 */
package app.comment.input

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.whenResumed
import androidx.recyclerview.widget.RecyclerView
import com.effective.android.panel.view.PanelSwitchLayout
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.Alias
import com.valtemex.melody.api.restapi.model.CommentsBean
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.model.EmojiGroupVersionBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.ui.dorsaren.DetailSzonePostAdapter
import com.valtemex.melody.ui.dorsaren.DorsaRenActivity
import com.valtemex.melody.ui.dorsaren.SzoneHeader
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.MainViewPagerAdapter
import com.valtemex.melody.utils.base.autosave.AutoSave
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnDoubleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showInTop
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.ui.detail.BaseDownloadManager
import com.valtemex.melody.utils.ui.detail.FontDownloadManager
import com.valtemex.melody.utils.vibrate.VibrateHelper
import com.valtemex.melody.weiget.AutoHidePanelRecyclerView
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.ui.detail.MentionEditText
import com.valtemex.melody.weiget.ui.detail.snow.SnowView
import com.valtemex.melody.weiget.urltext.UrlEmojiTextView
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener
import app.ui.base.BaseActivity2
import app.api.AppConstants
import app.api.IntentKeys
import app.ui.detail.widget.CommentDialogCallback
import app.ui.detail.widget.BannerIndicator
import app.ui.avatarpick.RoleChooseDialog
import app.ui.dialog2.SpaceOwnerBlockDialog
import app.ui.dialog2.UserProfileDialog
import app.share.space.MatureTipDialog
import app.share.space.ShareOptionDialog
import app.share.space.ShareSpaceDialog
import app.jalmerio.NinePatchCache
import app.home.viewmodel.HomeViewModel
import app.home.viewmodel.SzoneDetailHolder
import app.ui.effect.span.FontDownloadFragment
import app.comment.voice.FloatingIconAdapter
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class SzoneFragment : BaseSzoneBottomSheet(), CommentDialogCallback, DialogInterface.OnKeyListener,
    MentionEditText.OnMentionInputListener, MainViewPagerAdapter.OnReplaceable {
    override fun getLayoutId(): Int {
        return R.layout.fragment_szone_appointment_dialog
    }

    override fun getPageName(): String {
        return "SilentZoneFragment"
    }

    override fun isBackPressEnabled(): Boolean {
        return true
    }

    override fun getPageLimit(): Int {
        return 3
    }

    override fun isFooterEnabled(): Boolean {
        return false
    }

    /**
     * Holds the listener that recycleKeyboard took out of PanelSwitchLayout, so rebindKeyboard can
     * put it back; it stays set after rebinding, so rebinding can be repeated.
     */
    var keyboardListener: OnKeyboardStateListener? = null
    /**
     * Built on the first getHeaderView call and kept after the view is destroyed; onDestroyView
     * releases it but does not clear this field. Most updates reach it by safe calls and do
     * nothing before it exists, while selectDefaultTopicTab and onScrolled's layout_bottom lookups
     * dereference with !!.
     */
    var header: SzoneHeader? = null
    /**
     * Activity-scoped HomeViewModel; the detail observer copies each loaded detail into its
     * szoneDetail so the activity's other fragments see the same bean.
     */
    var viewModel: HomeViewModel? = null
    /**
     * Comment sheet for one opened post, created by the first openPostDetail call and reused for
     * later posts; until then every call on it is skipped by the safe calls.
     */
    private var infoAdapter: SzonePostCommentDialog? = null

    /**
     * Saved through AutoSave; set from the detail's main color (0 without detail) and handed to
     * the edit screen by the fl_btn click in updateTitleBar.
     */
    @field:AutoSave
    var mainColor = 0
    var detailData: SzoneDetailBean? = null
    /**
     * Becomes true once the user sends a post or comment on this page; trackStayTime and
     * trackFirstPost report it as RESULT 1, otherwise 0.
     */
    var hasPosted = false
    var jalmeRio = 0//点赞样式id
    var jalmeRioSetting: SzoneDetailBean.JalmeRioSettingBean? = null//点赞样式配置数据

    /**
     * Wall-clock milliseconds taken in onViewReady; trackStayTime measures the stay from here.
     */
    var startTime: Long = 0
    /**
     * The RoleChooseDialog last opened by showAliasDialog, kept so onActivityResult can forward
     * results to it.
     */
    private var shareDialog: RoleChooseDialog? = null
    /**
     * Frame URL whose link count this page currently holds in NinePatchCache. applyTextFrame and
     * the list-load callback in updateTitleBar swap it, and onDestroy drops its count once.
     */
    private var currentFrameUrl: String? = null
    /**
     * Id-to-view map behind findCachedViewById; only lookups that found a view are stored, in
     * insertion order.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val TAG = SzoneFragment::class.java.name
    private var szoneName = ""
    var avatarUrl = ""
    var mTitle = ""
    var mDescription = ""

    /**
     * Saved through AutoSave; the background picture from the detail, passed to the edit screen.
     */
    @field:AutoSave
    var bgPic = ""
    var textFrameUrl = ""
    /**
     * True until applyTextFrame counts its first frame; after that, calls compare against
     * currentFrameUrl instead of counting unconditionally.
     */
    private var shouldRefreshFrame = true
    private var isVisibleFlag = true

    /**
     * Reports false for every comment id and does nothing else.
     */
    override fun onCommentLiked(commentId: Long): Boolean {
        return false
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        // This is shared with other fragments of the hosting activity. The cast fails if the
        // context is not a BaseActivity2.
        viewModel = ViewModelProvider(requireContext() as BaseActivity2).get(HomeViewModel::class.java)
        startTime = System.currentTimeMillis()
        // openCount is shared by every instance and rises on each view setup; trackStayTime sends
        // it as NUMBER.
        openCount++
        Log.i(TAG, "onInit: SzoneFragment : $postId")
        // The detail is requested here only while szoneVisitResult has no value yet; otherwise
        // this request is skipped.
        if (silentZoneViewModel?.szoneVisitResult?.value == null) {
            silentZoneViewModel?.requestSzoneDetail(postId)
        }
        // Read from the arguments under IntentKeys.dataDetail and may be null; the hint choice
        // below reads mDetailData, not this field.
        detailData = arguments?.getParcelable(IntentKeys.dataDetail)
        // First match wins among four hints: a public space that is the user's current space, any
        // other public space, a private space whose profileUserId is not the current user, and
        // otherwise the user's own private space. With no detail yet, both public tests are false,
        // so the choice falls to the profileUserId test. The edit box and the collapsed text view
        // always get the same hint.
        if (mDetailData?.isPublic() == true && AccountManager.getCurrentSpaceData()?.id == postId) {
            (findCachedViewById(com.valtemex.melody.R.id.eet_comment) as MentionEditText?)?.hint =
                getString(R.string.total_is_sloth_mine)
            (findCachedViewById(com.valtemex.melody.R.id.tv_comment) as TextView?)?.hint = getString(
                R.string.total_is_sloth_mine
            )
        } else if (mDetailData?.isPublic() == true) {
            (findCachedViewById(com.valtemex.melody.R.id.eet_comment) as MentionEditText?)?.hint =
                getString(R.string.total_is_sloth)
            (findCachedViewById(com.valtemex.melody.R.id.tv_comment) as TextView?)?.hint = getString(
                R.string.total_is_sloth
            )
        } else if (profileUserId != AccountManager.getCurrentUserInfo().userId) {
            (findCachedViewById(com.valtemex.melody.R.id.eet_comment) as MentionEditText?)?.hint =
                getString(R.string.szone_detail_topic_hint_others)
            (findCachedViewById(com.valtemex.melody.R.id.tv_comment) as TextView?)?.hint =
                getString(R.string.szone_detail_topic_hint_others)
        } else {
            (findCachedViewById(com.valtemex.melody.R.id.eet_comment) as MentionEditText?)?.hint =
                getString(R.string.szone_detail_topic_hint)
            (findCachedViewById(com.valtemex.melody.R.id.tv_comment) as TextView?)?.hint =
                getString(R.string.szone_detail_topic_hint)
        }

        //去掉分享按钮
        (findCachedViewById(com.valtemex.melody.R.id.iv_btn_share) as ImageView).visibility = View.GONE
    }

    /**
     * Runs once per fragment. The default topic tab is picked inside post, after the pending
     * layout pass. A double tap on the status bar scrolls the list to the top and reloads the
     * detail, and dcb_role opens the alias chooser.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreatedOnce() {
        super.onViewCreatedOnce()
        (findCachedViewById(com.valtemex.melody.R.id.fl_post_container) as FrameLayout).post {
            selectDefaultTopicTab()
        }
        (findCachedViewById(com.valtemex.melody.R.id.ll_status_bar) as ConstraintLayout).setOnDoubleClickListener {
            postListFragment?.scrollToTop()
            onDetailRefreshRequest()
        }
        view?.findViewById<View>(R.id.dcb_role)?.setOnSingleClickListener {
            showAliasDialog()
        }
    }

    /**
     * A handleContent type of 4 is tracked as voice, and every other type as words (plain text, which handleContent
     * does not parse, as well).
     */
    override fun onContentChanged(text: String) {
        // When handleContent returns null, the safe call gives a null type, which is not 4 and so
        // is tracked as words.
        val type = SendPostMessageBody.handleContent(text)?.type
        if (type == 4) trackAction("comment_voice") else trackAction("comment_words")
        // hasPosted is set before trackFirstPost so that the first-post event reports RESULT 1.
        hasPosted = true
        trackFirstPost()
        updateReeditMark()
    }

    /**
     * Shows nothing in the user's own current space. In a BelvaNiaFragment or BelvaNiaMeFragment
     * whose owner is the current user, the owner gets SpaceOwnerBlockDialog; every other case gets
     * ShareOptionDialog. The ids fall back to 0 without detail.
     */
    override fun onPostShown() {
        if (!isSelfSpace()) {
            val dialog = if (this is BelvaNiaFragment || this is BelvaNiaMeFragment) {
                if (mDetailData?.owner?.userId == AccountManager.getCurrentUserInfo().userId) SpaceOwnerBlockDialog().apply {
                    userId = mDetailData?.owner?.userId ?: 0L
                    spaceId = mDetailData?.id ?: 0L
                } else ShareOptionDialog().apply {
                    ownerId = mDetailData?.owner?.userId ?: 0L
                    szoneId = mDetailData?.id ?: 0L
                }

            } else
                ShareOptionDialog().apply {
                    ownerId = mDetailData?.owner?.userId ?: 0L
                    szoneId = mDetailData?.id ?: 0L
                }
            // Either choice closes the sheet and opens the screenshot share of the space.
            (dialog as? ShareOptionDialog)?.apply { anonymousAction = KeyboardCallback(this, this@SzoneFragment); unanonymousAction = anonymousAction }
            dialog.showNow(childFragmentManager, "")
        }
    }

    /**
     * getHeaderView builds the header if needed, so the cast to SzoneHeader has an object to work
     * on. The derived button color reaches the host only when it is a DorsaRenActivity.
     */
    override fun updatePageState(color: Int) {
        super.updatePageState(color)
        (getHeaderView() as SzoneHeader).setMainColor(getCurrentMainColor())
        val btnColor = BitmapUtil.genAppointmentBtnColor(color)
        (activity as? DorsaRenActivity)?.setBtnColor(btnColor)
    }

    /**
     * The comment goes through the base handling only when canComment allows it; the identity mark
     * is refreshed in every case.
     */
    override fun onCommentPosted(comment: CommentsBean, isBackendSendFailed: Boolean) {
        if (canComment()) {
            super.onCommentPosted(comment, isBackendSendFailed)
        }
        updateReeditMark()
    }

    /**
     * Compares the loaded space id with the account's current space id. When neither is known,
     * null equals null and this reports true.
     */
    override fun isSelfSpace(): Boolean {
        return mDetailData?.id == AccountManager.getCurrentSpaceData()?.id
    }

    /**
     * Same voice or words split as onContentChanged, with a post_ prefix. After tracking, the
     * profile refresh is broadcast, the list and header learn of the new post, and the first-post
     * event is considered.
     */
    override fun onCommentSent(content: String) {
        if (SendPostMessageBody.handleContent(content)?.type == 4) trackAction("post_voice") else trackAction(
            "post_words"
        )
        hasPosted = true
        LiveEventBus.get().with("refresh_user_profile").post()
        postListFragment?.onPostPublished()
        header?.onIdeaAdded()
        trackFirstPost()
        updateReeditMark()
    }

    /**
     * 是否可以评论
     */
    override fun canComment(): Boolean {
        // Two ban flags, each lifted for the owner and for any nonzero adminId. postBanned makes
        // canPost false for other visitors, and commentBanned makes them fail outright. Example:
        // postBanned false, commentBanned true, visitor with adminId 0 returns false at the second
        // check; the same visitor with adminId 5 passes both checks and gets true. Without detail,
        // neither flag reads true, so the result is true.
        val canPost = if (mDetailData?.ban?.postBanned == true) {
            AccountManager.getCurrentUserInfo().userId == mDetailData?.owner?.userId || adminId != 0L
        } else {
            true
        }
        if (mDetailData?.ban?.commentBanned == true) {
            if (AccountManager.getCurrentUserInfo().userId != mDetailData?.owner?.userId && adminId == 0L) {
                return false
            }
        }
        return canPost
    }

    /**
     * Only switching delete mode on reaches the base; false is ignored here.
     */
    override fun onDeleteSwitch(it: Boolean) {
        if (it) {
            super.onDeleteSwitch(it)
        }
    }

    override fun onAddClick() {
        super.onAddClick()
        // Needs a loaded, non-public detail of the user's own space: a MatureTipDialog then offers
        // the invite screen or continuing to the post dialog, and either button dismisses it. With
        // no detail, isPublic() == false is not met and the post dialog opens directly.
        if (isSelfSpace() && mDetailData?.isPublic() == false) {
            val dialog = MatureTipDialog()
            dialog.setOnInviteClick {
                Routers.toMatureInvite(requireContext())
                dialog.dismissAllowingStateLoss()
            }
            dialog.setOnContinueClick {
                showPostDialog()
                dialog.dismissAllowingStateLoss()
            }
            dialog.showNow(childFragmentManager, "")
            return
        }
        showPostDialog()
    }

    /**
     * With no detail loaded, this returns before showNow and nothing appears.
     */
    internal fun showPostDialog() {
        val dialog = ShareSpaceDialog()
        dialog.arguments = Bundle()
        // The space id goes under belvaNia, 0 without detail; the next line needs the detail
        // itself.
        dialog.arguments?.putLong(IntentKeys.belvaNia, mDetailData?.id ?: 0L)
        dialog.arguments?.putParcelable(IntentKeys.dataDetail, mDetailData ?: return)
        dialog.showNow(childFragmentManager, "")
    }

    /**
     * The runnable is queued on the list view before the immediate branch runs, so when it fires
     * two seconds later shouldRefreshFrame is already false and it takes the comparison branch.
     * First call with frame A: the immediate branch counts A once and records it, and the runnable
     * finds A equal to currentFrameUrl and only records it again. A later call with frame B
     * increments B at once. After two seconds, if currentFrameUrl is still not B, B is
     * incremented, the old frame decremented, and B recorded.
     */
    private fun applyTextFrame(detail: SzoneDetailBean) {
        val setting = detail.setting

        val textFrameUrl = setting?.textFrameUrl

        // If the list view is missing, the safe call skips postDelayed but the immediate branch
        // still runs; exceptions inside are swallowed by runCatching.
        runCatching {
            (postListFragment?.findCachedViewById(com.valtemex.melody.R.id.rv) as AutoHidePanelRecyclerView?)?.postDelayed({
                if (shouldRefreshFrame) {
                    shouldRefreshFrame = false
                    TrendLog.d("frameManager", "handleUiSetting: 增加：$textFrameUrl")
                    NinePatchCache.incrementLinkCount(textFrameUrl)
                } else {
                    if (textFrameUrl != currentFrameUrl) {
                        NinePatchCache.incrementLinkCount(textFrameUrl)
                        TrendLog.d("frameManager", "handleUiSetting: 减去:$currentFrameUrl")
                        NinePatchCache.decrementLinkCount(currentFrameUrl)
                    }
                }
                currentFrameUrl = textFrameUrl
            }, 2000)
            if (shouldRefreshFrame) {
                shouldRefreshFrame = false
                TrendLog.d("frameManager", "handleUiSetting: 增加：$textFrameUrl")
                NinePatchCache.incrementLinkCount(textFrameUrl)
                currentFrameUrl = textFrameUrl
            } else if (textFrameUrl != currentFrameUrl) {
                NinePatchCache.incrementLinkCount(textFrameUrl)
            }
        }
    }

    /**
     * Both subscription events send the owner's user id, or 0 without detail;
     * trackSubscribeSuccess and this one are called from the header's view model observers.
     */
    fun trackCancelSubscribe() {
        TrackingHelper.event("cancel_subscription")
            .addParams(TrackingKey.OWNER, mDetailData?.owner?.userId ?: 0L)
            .track()
    }

    fun trackSubscribeSuccess() {
        TrackingHelper.event("subscription_success")
            .addParams(TrackingKey.OWNER, mDetailData?.owner?.userId ?: 0L)
            .track()
    }

    /**
     * Results are also forwarded to the alias dialog last opened from this page, when there is
     * one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareDialog?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Drops the frame link this page holds before the base teardown; currentFrameUrl may be null,
     * and any error is swallowed.
     */
    override fun onDestroy() {
        runCatching {
            TrendLog.e("frameManager", "onDestroy: 减去一个$currentFrameUrl")
            NinePatchCache.decrementLinkCount(currentFrameUrl)
        }

        super.onDestroy()
    }

    /**
     * Process-wide counters shared by every SzoneFragment: openCount rises in each onViewReady,
     * and totalStayTime adds the seconds of each trackStayTime call.
     */
    companion object Factory {
        @JvmStatic
        var openCount = 0

        @JvmStatic
        var totalStayTime: Long = 0
    }

    /**
     * The cached views belong to the destroyed hierarchy, so the map is emptied; the header object
     * itself stays in its field for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        header?.release()
        clearViewCache()
    }

    override fun isPublic(): Boolean {
        return mDetailData?.isPublic() ?: false
    }

    fun hideKeyboardPanel() {
        panelSwitchHelper?.resetState()
    }

    fun trackStayTime() {
        // Whole seconds, truncated. Example: start at 10_000 ms and end at 73_500 ms gives 63,
        // which is added to totalStayTime. The event carries this stay, the running total, the
        // open count and whether anything was posted.
        val stayTime = (System.currentTimeMillis() - startTime) / 1000
        totalStayTime += stayTime
        runCatching {
            TrackingHelper.event(TrackingEvent.END_SZONE)
                .addParams(TrackingKey.S_ZONE, mDetailData?.title)
                .addParams(TrackingKey.OWNER, mDetailData?.owner?.nickname)
                .addParams(TrackingKey.RESULT, if (hasPosted) 1 else 0)
                .addParams(TrackingKey.NUMBER, openCount)
                .addParams(TrackingKey.TIME, stayTime)
                .addParams(TrackingKey.TOTAL_TIME, totalStayTime)
                .track()
        }
    }

    /**
     * Dereferences mDetailData with !!, so it runs only after the detail is set, as in
     * onDetailLoadedBody.
     */
    private fun trackPageView() {
        TrackingHelper.event(TrackingEvent.IMP_S_ZONE_DETAILS_PAGE)
            .addParams(TrackingKey.TOPIC, mDetailData!!.title)
            .addParams(TrackingKey.SOURCE, sourceType)
            .track()
    }

    /**
     * The base refresh runs first; the new detail comes back through the szoneDetail observer in
     * initObserver.
     */
    override fun onDetailRefreshRequest() {
        super.onDetailRefreshRequest()
        silentZoneViewModel?.requestSzoneDetail(postId)
    }

    /**
     * Fed by szoneVisitResult. Success shows a toast and finishes the host activity; failure shows
     * the exception message or the generic network text.
     */
    private fun onDeleteResult(it: WrapResult<*>) {
        if (it.isSuccess) {
            showToast(getString(R.string.delete_success))
            finishHostActivity()
        } else {
            showToast(it.exception?.message ?: getString(R.string.net_error))
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * A lookup that finds nothing is not stored, so a missing id is searched again on every call.
     * A found view stays cached until clearViewCache.
     */
    override fun findCachedViewById(id: Int): View? {
        val map = viewCache
        var view = map[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                map[id] = view
            }
        }
        return view
    }

    override fun onStop() {
        super.onStop()
        // The post list is told the host stopped after the base handling.
        postListFragment?.onHostStop()
    }

    /**
     * Open hook run after a failed detail load, once the error toast is shown; empty here.
     */
    open fun onLoadFailed() {
    }

    /**
     * Called with 1 when the current user owns the space and 2 for a visitor.
     */
    private fun trackImpression(type: Int) {
        TrackingHelper.event("imp_s_zone")
            .addParams(TrackingKey.CLICK_SOURCE, sourceType)
            .addParams(TrackingKey.TYPE, type)
            .track()
    }

    private fun onPostLikeEvent(msg: Any?) {
        trackAction("like")
    }

    /**
     * Runs on every successful detail load. Only visitors request the action info. The fields
     * copied below are the ones updateTitleBar passes to the edit screen.
     */
    open fun onDetailLoadedBody(it: SzoneDetailBean) {
        if (mDetailData?.owner?.userId != AccountManager.getCurrentUserInfo().userId)
            silentZoneViewModel?.requestSzoneActionInfo(mDetailData?.id ?: 0L)
        infoAdapter?.applySzoneDetail(mDetailData)

        updateReeditMark()

        (findCachedViewById(com.valtemex.melody.R.id.iv_title_bar_avatar) as ImageView?)?.loadAvatar(it.owner.avatar)
        trackPageView()
        // profileUserId follows the owner and is set before the list and the empty-text choice use
        // it.
        profileUserId = mDetailData?.owner?.userId ?: 0L
        postListFragment?.setSzoneId(postId)
        postListFragment?.setProfileUserId(profileUserId)
        mTitle = mDetailData?.title ?: ""
        mDescription = mDetailData?.description ?: ""
        jalmeRio = mDetailData?.setting?.jalmeRio ?: 0
        jalmeRioSetting = mDetailData?.setting?.jalmeRioSetting
        textFrameUrl = mDetailData?.setting?.textFrameUrl ?: ""
        bgPic = mDetailData?.bgPic ?: ""

        //设置标签、字体配置
        applySpaceSettings(it)

        // Visitors and the owner see different empty-list texts.
        if (profileUserId != AccountManager.getCurrentUserInfo().userId) {
            postListFragment?.setEmptyText(
                StringManifest.toXmlString(R.string.empty_page_space)
            )
        } else {
            postListFragment?.setEmptyText(
                StringManifest.toXmlString(R.string.empty_page_suisuinian)
            )
        }
        // postId follows the loaded id, so later requests and the edit button use it.
        postId = mDetailData?.id ?: 0L
        mainColor = mDetailData?.getMainColor() ?: 0

        if (profileUserId != AccountManager.getCurrentUserInfo().userId) {
            trackImpression(2)
        } else {
            trackImpression(1)
        }

        // Same four hint cases as in onViewReady, now decided with the loaded detail.
        if (mDetailData?.isPublic() == true && AccountManager.getCurrentSpaceData()?.id == postId) {
            (findCachedViewById(com.valtemex.melody.R.id.eet_comment) as MentionEditText?)?.hint =
                getString(R.string.total_is_sloth_mine)
            (findCachedViewById(com.valtemex.melody.R.id.tv_comment) as TextView?)?.hint = getString(
                R.string.total_is_sloth_mine
            )
        } else if (mDetailData?.isPublic() == true) {
            (findCachedViewById(com.valtemex.melody.R.id.eet_comment) as MentionEditText?)?.hint =
                getString(R.string.total_is_sloth)
            (findCachedViewById(com.valtemex.melody.R.id.tv_comment) as TextView?)?.hint = getString(
                R.string.total_is_sloth
            )
        } else if (profileUserId != AccountManager.getCurrentUserInfo().userId) {
            (findCachedViewById(com.valtemex.melody.R.id.eet_comment) as MentionEditText?)?.hint =
                getString(R.string.szone_detail_topic_hint_others)
            (findCachedViewById(com.valtemex.melody.R.id.tv_comment) as TextView?)?.hint =
                getString(R.string.szone_detail_topic_hint_others)
        } else {
            (findCachedViewById(com.valtemex.melody.R.id.eet_comment) as MentionEditText?)?.hint =
                getString(R.string.szone_detail_topic_hint)
            (findCachedViewById(com.valtemex.melody.R.id.tv_comment) as TextView?)?.hint =
                getString(R.string.szone_detail_topic_hint)
        }

        // A main color of 0 leaves page colors alone. Otherwise the status bar fades in with
        // scroll: within topSpacing of the top, both alphas are offset divided by topSpacing.
        // Example: topSpacing 300 and offset 150 give a status bar color at alpha 0.5 and title
        // content alpha 0.5. An offset of 300 or more gives the full color and alpha 1.
        if (mDetailData?.getMainColor() != 0) {
            updatePageState(BitmapUtil.handleMainColor(mDetailData!!.getMainColor()))
            postListFragment?.applyMainColor(BitmapUtil.handleMainColor(mDetailData!!.getMainColor()))
            runCatching {
                val rv = postListFragment?.findCachedViewById(com.valtemex.melody.R.id.rv) as AutoHidePanelRecyclerView?
                    ?: return
                val evaluateVerticalRecyclerDistance = rv.computeVerticalScrollOffset()
                val color = BitmapUtil.genAppointmentListColor(getCurrentMainColor())

                if (evaluateVerticalRecyclerDistance < topSpacing) {
                    val colorWithAlpha =
                        genColorWithAlpha(color, evaluateVerticalRecyclerDistance.toFloat() / topSpacing)
                    (findCachedViewById(com.valtemex.melody.R.id.ll_status_bar) as ConstraintLayout).setBackgroundColor(colorWithAlpha)

                    (findCachedViewById(com.valtemex.melody.R.id.ll_title_content) as LinearLayout).alpha =
                        evaluateVerticalRecyclerDistance.toFloat() / topSpacing
                } else {
                    (findCachedViewById(com.valtemex.melody.R.id.ll_status_bar) as ConstraintLayout).setBackgroundColor(color)

                    (findCachedViewById(com.valtemex.melody.R.id.ll_title_content) as LinearLayout).alpha = 1f
                }
            }
        }
        // The header reports the color it settles on: it tints the list background and the comment
        // sheet, and sets the status bar color.
        header?.updateHeader(it) { color ->
            (postListFragment?.findCachedViewById(com.valtemex.melody.R.id.rv) as AutoHidePanelRecyclerView?)
                ?.setBackgroundColor(BitmapUtil.genAppointmentListColor(color))
            infoAdapter?.updateMainColor(color)
            statusBarBgColor = BitmapUtil.genAppointmentStatusBarColor(color)
        }
        header?.run {
            setPeopleComing(mDetailData?.pv ?: 0L)
        }

        // A SzoneMeFragment only toggles view and subscriber counts. Other pages also show the
        // block state and hide the follow button when subscribeBanned is true.
        if (this is SzoneMeFragment) {
            header?.run {
                setPvVisibility(mDetailData?.ban?.pvBanned == true)
                setSubVisibility(mDetailData?.ban?.subscriberNumBanned == true)
            }
        } else {
            header?.run {
                setPvVisibility(mDetailData?.ban?.pvBanned == true)
                setSubVisibility(mDetailData?.ban?.subscriberNumBanned == true)
                setBlockVisibility(mDetailData?.owner?.inBlacklist ?: false)
            }

            val result = mDetailData?.ban?.subscribeBanned == true
            (header?.findCachedViewById(com.valtemex.melody.R.id.btn_follow) as LinearLayout?)?.visibility =
                if (result) View.GONE else View.VISIBLE
        }

        // updateTitleBar may start the list load and add the header, so it runs before the hook,
        // the ban states and the list binding.
        updateTitleBar()
        updateBottomButtons()

        // mDetailData is non-null here because the observer set it before calling.
        onDetailBound(mDetailData!!)

        applyPostBanState(mDetailData!!)

        applyTagBanState(mDetailData!!)
        refreshPostList(mDetailData!!)
    }

    /**
     * Observers bound to viewLifecycleOwner detach with the view and are registered again for each
     * new view.
     */
    override fun initObserver() {
        super.initObserver()
        // A comment sent on the post opened over the list goes into it, and its title counts it.
        emojiViewModel.commentSendResult.observe(viewLifecycleOwner) { result ->
            val sent = result.result?.takeIf { result.isSuccess } ?: return@observe
            // Failed sends and empty results were dropped above; the comment is inserted only
            // while the sheet is attached.
            infoAdapter?.takeIf { it.isAdded }?.insertSentCommentWithScroll(null, sent)
        }
        silentZoneViewModel?.szoneDetail?.observe(viewLifecycleOwner) {
            // Success stores the bean, lets applyDetailId set postId, shares it with the activity
            // view model and SzoneDetailHolder, and only then runs onDetailLoadedBody.
            if (it.isSuccess && it.result != null) {
                mDetailData = it.result as SzoneDetailBean
                applyDetailId(mDetailData!!)
                viewModel?.szoneDetail = mDetailData
                SzoneDetailHolder.szoneDetail = mDetailData
                onDetailLoadedBody(it.result as SzoneDetailBean)
            } else {
                showToast(it.exception?.message ?: getString(R.string.net_error))
                onLoadFailed()
            }
        }
        silentZoneViewModel?.szoneVisitResult?.observe(viewLifecycleOwner) {
            onDeleteResult(it)
        }

        emojiViewModel.emojiGroupVersionResult.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess && result.result != null) {
                val versionBean: EmojiGroupVersionBean? = result.result
                val groups = versionBean?.groups
                // Takes the first group's id. Example: groups with ids 7 and 9 give 7. No groups,
                // a null list or a null first element give 0.
                val id = if ((groups?.size ?: 0) > 0 && groups != null) {
                    groups[0]?.id ?: 0
                } else {
                    0
                }
                emojiGroupId = id
            } else {
                Log.e(TAG, "请求emoji版本接口失败")
            }
        }

        // Bus events: refresh_szone_info reloads once resumed, likes are tracked, subscribe and
        // cancel update the header, and black status changes reload the detail.
        LiveEventBus
            .get()
            .with("refresh_szone_info")
            .observe(viewLifecycleOwner) {
                onRefreshSzoneInfo(it)
            }
        LiveEventBus.get()
            .with("post_or_comment_like")
            .observe(viewLifecycleOwner) {
                onPostLikeEvent(it)
            }
        LiveEventBus.get()
            .with("ON_SZONE_SUBSCRIBE")
            .observe(viewLifecycleOwner) {
                onSubscribeEvent(it)
            }
        LiveEventBus.get()
            .with("ON_SZONE_CANCEL_SUB")
            .observe(viewLifecycleOwner) {
                onCancelSubscribeEvent(it)
            }
        LiveEventBus.get()
            .with("ON_REFRESH_BLACK_STATUS").observe(viewLifecycleOwner) {
                onBlackStatusChanged(it)
            }
    }

    private fun onRefreshSzoneInfo(msg: Any?) {
        // This Main-dispatcher scope is not tied to the fragment.
        CoroutineScope(Dispatchers.Main).launch {
            // whenResumed suspends until the fragment is at least RESUMED, so a refresh that
            // arrives while paused runs on return.
            whenResumed {
                silentZoneViewModel?.requestSzoneDetail(postId)
            }
        }
    }

    private fun onSubscribeEvent(msg: Any?) {
        // The payload must be a Long space id; other types and other spaces are ignored. Only the
        // header's copy of the detail changes, and then its button and count redraw.
        val id = msg as? Long ?: return
        if (mDetailData?.id == id) {
            header?.mDetailData?.apply {
                subscribed = true
            }
            header?.updateSubscribeState()
            header?.updateSubscribeCount()
        }
    }

    /**
     * Mirrors onSubscribeEvent with subscribed set to false.
     */
    private fun onCancelSubscribeEvent(msg: Any?) {
        val id = msg as? Long ?: return
        if (mDetailData?.id == id) {
            header?.mDetailData?.apply {
                subscribed = false
            }
            header?.updateSubscribeState()
            header?.updateSubscribeCount()
        }
    }

    private fun onBlackStatusChanged(msg: Any?) {
        // The payload is cast to Long and compared with postId. A match reloads the detail, whose
        // inBlacklist reaches setBlockVisibility in onDetailLoadedBody.
        if (msg as Long == postId) {
            silentZoneViewModel?.requestSzoneDetail(postId)
        }
    }

    /**
     * Shows the fake action bar once the header's layout_bottom has scrolled above the status bar
     * height.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val header = this.header ?: return
        val location = IntArray(2)

        // A hidden layout_bottom keeps the fake bar hidden too; the !! requires the header layout
        // to contain layout_bottom.
        if (header.findCachedViewById(com.valtemex.melody.R.id.layout_bottom)!!.visibility != View.VISIBLE) {
            findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)?.visibility = View.GONE
            return
        }
        header.findCachedViewById(com.valtemex.melody.R.id.layout_bottom)!!.getLocationOnScreen(location)

        // Example: with detail_status_bar_height at 80 px, a top edge at y 50 shows the fake bar
        // and y 120 hides it.
        if (location[1] < resources.getDimension(R.dimen.detail_status_bar_height)) {
            findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)?.visibility = View.VISIBLE
        } else {
            findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)?.visibility = View.GONE
        }
    }

    /**
     * Creates the header only once. Each call sets the callbacks and click listeners again, so a
     * later call replaces earlier ones.
     */
    override fun getHeaderView(): View? {
        if (header == null) {
            header = SzoneHeader(requireContext())
            header?.mViewModel = ViewModelProvider(this).get(
                SilentZoneViewModel::class.java
            )
            // The header's view model comes from ViewModelProvider(this), and its observers use
            // the fragment's lifecycle, not the view's, so they are registered once together with
            // the header. Success vibrates for 1000 ms and is tracked; failure shows the error.
            header?.mViewModel?.szoneOwnerResult?.observe(this) {
                if (it.isSuccess) {
                    VibrateHelper.doLikeVibrator(1000L)
                    trackSubscribeSuccess()
                } else {
                    showErrorToast(it.exception)
                }
            }
            header?.mViewModel?.szoneRemoveResult?.observe(this) {
                if (it.isSuccess) {
                    trackCancelSubscribe()
                } else {
                    showErrorToast(it.exception)
                }
            }
            // Book or start clicks do nothing on this page.
            header!!.onBookOrStartClick = { }
        }

        // Mirrors the header's post title and count into the fake bar that stands in while the
        // header is scrolled away.
        header?.onPostTitleUpdate = { txt, count ->
            findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)
                ?.findViewById<TextView>(com.valtemex.melody.R.id.tv_post)?.text = txt
            findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)
                ?.findViewById<TextView>(com.valtemex.melody.R.id.tv_post_count)?.text = count
        }

        header?.onSubscribeClick = { trackAction("booking") }
        header?.onTopDoubleClick = {
            postListFragment?.refresh()
        }
        header?.onFilterClick = {
            postListFragment?.setFilter(it)
        }

        // Both sort controls in the fake bar drop to half alpha while the header's filter popup is
        // showing.
        header?.onFilterShow = { isFilerShow ->
            val alpha = if (isFilerShow) 0.5f else 1f
            findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)
                ?.findViewById<TextView>(com.valtemex.melody.R.id.tv_sort)?.alpha = alpha

            findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)
                ?.findViewById<ImageView>(com.valtemex.melody.R.id.iv_sort)?.alpha = alpha
        }

        // The text and the icon of the fake bar both open the same sort popup.
        findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)
            ?.findViewById<TextView>(com.valtemex.melody.R.id.tv_sort)
            ?.setOnSingleClickListener {
                onSortClick()
            }

        findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)
            ?.findViewById<ImageView>(com.valtemex.melody.R.id.iv_sort)
            ?.setOnSingleClickListener {
                onSortClick()
            }

        // The profile dialog opens only after the detail has loaded.
        header?.onUserAvatarClick = {
            mDetailData?.let {
                val dialog = UserProfileDialog(it.owner.toUserInfo(), it, it.id)
                dialog.showNow(childFragmentManager, "")
            }
        }
        return header
    }

    fun onSortClick() {
        // The popup is anchored on the fake bar's sort icon; without a header or that icon,
        // nothing happens.
        val header = this.header ?: return
        val ivSort = findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)
            ?.findViewById<ImageView>(com.valtemex.melody.R.id.iv_sort)
            ?: return
        header.showSortPopup(ivSort)
    }

    fun trackFirstPost() {
        // Sent only while the stored FIRST_POST_IN_SPACE flag reads true, the default when absent.
        // The flag is then set to false, so later posts send nothing.
        if (KVPrefs.getBoolean("FIRST_POST_IN_SPACE", true)) {
            TrackingHelper.event("first_content_success")
                .addParams(TrackingKey.CLICK_SOURCE, sourceType)
                .addParams(TrackingKey.RESULT, if (hasPosted) 1 else 0)
                .track()
            KVPrefs.putBoolean("FIRST_POST_IN_SPACE", false)
        }
    }

    /**
     * Open hook called by onDetailLoadedBody after the title bar and bottom buttons, before the
     * ban states and the list binding; empty here.
     */
    open fun onDetailBound(mDetailData: SzoneDetailBean) {
    }

    private fun refreshPostList(mDetailData: SzoneDetailBean) {
        postListFragment?.bindDetail(mDetailData)
    }

    private fun applyPostBanState(bean: SzoneDetailBean) {
        // The owner may always copy; other users only when copyBanned is not true.
        if (AccountManager.getCurrentUserInfo().userId != bean.owner.userId) {
            postListFragment?.setCopyEnabled(!(bean.ban?.copyBanned ?: false))
        } else {
            postListFragment?.setCopyEnabled(true)
        }
        // Likes follow likeBanned for everyone, the owner included.
        postListFragment?.setLikeEnabled(!(bean.ban?.likeBanned ?: false))
    }

    private fun applyTagBanState(bean: SzoneDetailBean) {
        // Tags follow tagBanned for visitors, while the owner always keeps them.
        if (AccountManager.getCurrentUserInfo().userId != bean.owner.userId) {
            postListFragment?.setTagEnabled(!bean.ban.tagBanned)
        } else {
            postListFragment?.setTagEnabled(true)
        }
    }

    /**
     * Points the fragment and the header at the same bean, so a change through either copy is seen
     * by both.
     */
    private fun updateDetailData(bean: SzoneDetailBean) {
        mDetailData = bean
        header?.mDetailData = bean
    }

    private fun showAliasDialog() {
        // The chooser targets the current space id, 0 without detail.
        val dialog = RoleChooseDialog()
        dialog.targetId = mDetailData?.id ?: 0L
        // A non-null alias replaces the detail's alias and refreshes the identity mark.
        // hidePostFake runs in both cases, and the callback then clears itself so it fires once.
        dialog.aliasCallback = { alias: Alias? ->
            if (alias != null) {
                mDetailData?.alias = alias
                updateReeditMark()
            }
            hidePostFake()
            dialog.aliasCallback = null
        }
        // Kept so onActivityResult can forward results to this dialog.
        shareDialog = dialog
        dialog.showNow(childFragmentManager, "")
    }

    private fun showFontDownload(font: String) {
        // The download progress fragment goes into fl_font_download, and the download starts after
        // the transaction is committed.
        val fragment = FontDownloadFragment()
        fragment.setFont(font)
        // A successful download applies the downloaded file. The container is hidden either way,
        // through a Main-dispatcher coroutine.
        fragment.resultCallback = { success ->
            if (success) {
                applyFont(FontDownloadManager.getDownloadedFile(font).absolutePath)
            }
            CoroutineScope(Dispatchers.Main).launch {
                (findCachedViewById(com.valtemex.melody.R.id.fl_font_download) as FrameLayout?)?.visibility = View.GONE
            }
        }
        // The container is shown after this in a post on the container, once the replace has been
        // queued.
        childFragmentManager.beginTransaction().replace(R.id.fl_font_download, fragment).commit()
        FontDownloadManager.download(font)
        (findCachedViewById(com.valtemex.melody.R.id.fl_font_download) as FrameLayout?)?.post {
            (findCachedViewById(com.valtemex.melody.R.id.fl_font_download) as FrameLayout?)?.visibility = View.VISIBLE
            (findCachedViewById(com.valtemex.melody.R.id.fl_font_download) as FrameLayout?)?.showInTop()
        }
    }

    fun checkFont(font: String) {
        val manager: BaseDownloadManager = FontDownloadManager
        // A font already on disk is applied at once with no UI.
        if (manager.isDownloaded(font)) {
            val file = manager.getDownloadedFile(font)
            applyFont(file.absolutePath)
        } else {
            // The download view waits until the fragment is resumed, since a fragment transaction
            // committed after the state is saved throws IllegalStateException.
            CoroutineScope(Dispatchers.Main).launch {
                whenResumed {
                    showFontDownload(font)
                }
            }
        }
    }

    open fun applyClickEffect(effectId: Int, url: String) {
        // An empty url applies nothing, even for ids 0 and 1.
        if (url.isEmpty()) {
            return
        }
        // Ids 0 and 1 go to setClickAnimId; any other id plays the animation file. Example: (5,
        // url) goes to setClickAnimByFile.
        if (effectId != 0 && effectId != 1) {
            (activity as BaseActivity2).setClickAnimByFile(url)
            return
        }
        (activity as? BaseActivity2)?.setClickAnimId(effectId)
    }

    /**
     * An empty font URL resets the font. With no jalmeRioSetting, a default bean carries
     * jalmeRio as its id, for example 3 becomes 3L. The list is redrawn once the frame bitmap
     * loads.
     */
    private fun applySpaceSettings(bean: SzoneDetailBean) {
        val fontUrl = bean.setting?.fontUrl
        if (!fontUrl.isNullOrEmpty()) {
            checkFont(fontUrl)
        } else {
            // A font worn before: the default reaches the list's recycled rows as a chosen font does.
            if (fontTypeface?.let { it != Typeface.DEFAULT } == true) onFontLoaded(Typeface.DEFAULT)
            resetFont()
        }
        val setting = bean.setting
        // Without a setting, effect 0 and an empty url reach applyClickEffect, which then changes
        // nothing.
        applyClickEffect(setting?.clickEffect ?: 0, setting?.clickEffectSetting?.clickAnimation ?: "")
        var styleSetting = bean.setting?.jalmeRioSetting
        // Example: no jalmeRioSetting and a jalmeRio of 3 give a bean with id 3L, the same as the
        // KDoc's default bean.
        if (styleSetting == null) {
            styleSetting = SzoneDetailBean.JalmeRioSettingBean()
            styleSetting.id = (bean.setting?.jalmeRio ?: 0).toLong()
        }
        // The chosen like style goes to the list.
        postListFragment?.setJalmeRioSetting(styleSetting)
        val frameUrl = bean.setting?.textFrameUrl
        TrendLog.e("frameManager", "handleUiSetting: been handleSetting")
        TrendLog.e("frameManager", "handleUiSetting: been handleSetting")
        // The list gets the URL before the bitmap loads; a null frame skips the load, but
        // applyTextFrame still runs below.
        postListFragment?.setTextFrameUrl(frameUrl)
        if (frameUrl != null) {
            // Once the nine-patch bitmap arrives, the whole list is redrawn so visible rows pick
            // up the frame; a null bitmap changes nothing.
            NinePatchCache.loadBitmap(requireContext(), frameUrl) { bitmap ->
                runCatching {
                    if (bitmap != null) {
                        postListFragment?.listAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
        applyTextFrame(bean)
        // A present screenEffect makes the snow view visible first.
        if (bean.setting?.screenEffect != null) {
            (findCachedViewById(com.valtemex.melody.R.id.snow) as SnowView).visibility = View.VISIBLE
            val snowView = findCachedViewById(com.valtemex.melody.R.id.snow) as SnowView
            // Any missing field returns from applySpaceSettings. The snow view then stays visible
            // without loadAndShow, and the floating icon banner below is not set up.
            val image = bean.setting?.screenEffect?.image ?: return
            val screenWidth = DisplayUtil.getScreenWidth(context)
            val count = bean.setting?.screenEffect?.count ?: return
            val minWidth = bean.setting?.screenEffect?.minWidth ?: return
            val maxWidth = bean.setting?.screenEffect?.maxWidth ?: return
            snowView.loadAndShow(image, screenWidth, count, minWidth, maxWidth)
        } else {
            (findCachedViewById(com.valtemex.melody.R.id.snow) as SnowView).visibility = View.GONE
        }
        // The banner stub is inflated and bound to postId and a weak reference to this fragment;
        // errors are printed instead of thrown.
        if (!bean.floatingIcons.isNullOrEmpty()) {
            try {
                (findCachedViewById(com.valtemex.melody.R.id.banner_stub) as ViewStub?)?.inflate()
                val banner = findCachedViewById(com.valtemex.melody.R.id.banner) as? Banner<Any, BannerAdapter<Any, *>>
                    ?: return
                val context = context ?: return
                banner.setAdapter(FloatingIconAdapter(context, postId, WeakReference(this)) as BannerAdapter<Any, *>)
                banner.adapter.setDatas(bean.floatingIcons as List<Any>)
                // More than one icon gets an indicator: 3 icons show one, a single icon removes
                // it.
                if ((bean.floatingIcons?.size ?: 0) > 1) {
                    banner.setIndicator(BannerIndicator(getContext()))
                } else {
                    banner.removeIndicator()
                }
                (findCachedViewById(com.valtemex.melody.R.id.iv_close) as ImageView).setOnSingleClickListener {
                    (findCachedViewById(com.valtemex.melody.R.id.banner_root) as LinearLayout).visibility = View.GONE
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Open so subclasses can take postId from the detail differently; called before
     * onDetailLoadedBody.
     */
    open fun applyDetailId(detailData: SzoneDetailBean) {
        postId = detailData.id
    }

    /**
     * False when no detail is loaded.
     */
    fun isBottomAvailable(): Boolean {
        return mDetailData?.bottomAvailable ?: false
    }

    /** 剩余可置顶的位置数 */
    fun getCurrent(): Int = mDetailData?.remainedTopNum ?: 0

    // 通过反射取回并解绑 PanelSwitchLayout 内部的键盘监听
    fun recycleKeyboard() {
        // Copies the private keyboardStateListener into keyboardListener and nulls it in the
        // layout. Calls must alternate with rebindKeyboard: a second recycle in a row reads the
        // already cleared field and stores null. Reflection errors are swallowed.
        runCatching {
            Log.e("keyboard", "recycleKeyboard: 回收键盘")
            val declaredField = PanelSwitchLayout::class.java.getDeclaredField("keyboardStateListener")
            declaredField.isAccessible = true
            keyboardListener = declaredField.get(findCachedViewById(com.valtemex.melody.R.id.psl) as PanelSwitchLayout?) as? OnKeyboardStateListener
            declaredField.set(findCachedViewById(com.valtemex.melody.R.id.psl) as PanelSwitchLayout?, null)
        }
    }

    // 通过反射把之前取回的键盘监听重新设置到 PanelSwitchLayout
    fun rebindKeyboard() {
        // Without a stored listener, nothing is set. Reflection errors here propagate to the
        // caller, since no runCatching wraps them.
        if (keyboardListener == null) {
            return
        }
        Log.e("keyboard", "rebindKeyboard: 重新绑定键盘")
        val declaredField = PanelSwitchLayout::class.java.getDeclaredField("keyboardStateListener")
        declaredField.isAccessible = true
        declaredField.set(findCachedViewById(com.valtemex.melody.R.id.psl) as PanelSwitchLayout?, keyboardListener)
    }

    /**
     * The typeface reaches recycled rows 200 ms later, posted on the list view; the step is
     * skipped when the list is missing.
     */
    override fun onFontLoaded(tf: Typeface) {
        super.onFontLoaded(tf)
        runCatching {
            (postListFragment?.findCachedViewById(com.valtemex.melody.R.id.rv) as AutoHidePanelRecyclerView?)?.postDelayed({
                (postListFragment?.listAdapter as? DetailSzonePostAdapter)?.applyTypefaceToRecycled(tf)
            }, 200L)
        }
    }

    override fun onCommentInputClick() {
        super.onCommentInputClick()
        // The base click handling has already run; this only adds a toast explaining that
        // commenting is closed.
        if (!canComment()) {
            showToast(StringManifest.toXmlString(R.string.this_space_disallow_comment))
        }
    }

    fun setNewData(id: Long) {
        Log.i(TAG, "setNewData: setNewData")
        // postId is set before resetData and the requests, so all of them use the new id.
        postId = id
        resetData()
        silentZoneViewModel?.requestSzoneDetail(id)
        postListFragment?.loadSzone(id)
        postListFragment?.refresh()
    }

    override fun onPublishSuccess() {
        super.onPublishSuccess()
        // Owners get the scheduled-post toast when scheduledTime is above 0 and the plain success
        // toast otherwise; visitors get their own text.
        if (AccountManager.getCurrentUserInfo().userId == mDetailData?.owner?.userId) {
            if (scheduledTime > 0L) {
                showToast(getString(R.string.send_timing_post_success))
            } else {
                showToast(R.string.my_own_publish_topic_success)
            }
        } else {
            showToast(R.string.other_own_publish_topic_success)
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateReeditMark() {

        // A loaded private detail hides both identity marks and stops. A public detail, or none at
        // all, shows them.
        if (mDetailData != null && !mDetailData!!.isPublic()) {
            (findCachedViewById(com.valtemex.melody.R.id.tv_reedit_mark) as TextView?)?.visibility = View.GONE
            (findCachedViewById(com.valtemex.melody.R.id.tv_reedit_mark_fix) as TextView?)?.visibility = View.GONE
            return
        } else {
            (findCachedViewById(com.valtemex.melody.R.id.tv_reedit_mark) as TextView?)?.visibility = View.VISIBLE
            (findCachedViewById(com.valtemex.melody.R.id.tv_reedit_mark_fix) as TextView?)?.visibility = View.VISIBLE
        }

        // Uses the alias name, or the account nickname when the alias or its name is null; both
        // mark views get the identical text.
        val aliasName = if (mDetailData?.alias?.name == null) {
            AccountManager.getCurrentUserInfo().nickname
        } else mDetailData?.alias?.name

        (findCachedViewById(com.valtemex.melody.R.id.tv_reedit_mark) as TextView?)?.text = "- 当前身份：$aliasName -"
        (findCachedViewById(com.valtemex.melody.R.id.tv_reedit_mark_fix) as TextView?)?.text = "- 当前身份：$aliasName -"
    }

    /**
     * Shared action event; the title and host are null without detail.
     */
    fun trackAction(action: String) {
        TrackingHelper.event(TrackingEvent.ACTION_IN_S_ZONE_DETAILS_PAGE)
            .addParams(TrackingKey.TOPIC, mDetailData?.title)
            .addParams(TrackingKey.HOST, mDetailData?.owner?.nickname)
            .addParams(TrackingKey.SOURCE, sourceType)
            .addParams(TrackingKey.ACTION, action)
            .track()
    }

    private fun hideBottomButtons() {
        if (isSelfSpace()) {
            (findCachedViewById(com.valtemex.melody.R.id.fl_btn) as LinearLayout).visibility = View.GONE
        } else {
            (findCachedViewById(com.valtemex.melody.R.id.fl_btn) as LinearLayout).visibility = View.GONE
        }
    }

    fun selectDefaultTopicTab() {
        // 0 checks the hottest tab and 1 the newest; any other value leaves the group as it is.
        // The header must exist for this !!.
        if (defaultTopicType == 0) {
            (header!!.findCachedViewById(com.valtemex.melody.R.id.rg_topic_group) as RadioGroup).check(R.id.rb_hottest)
        } else if (defaultTopicType == 1) {
            (header!!.findCachedViewById(com.valtemex.melody.R.id.rg_topic_group) as RadioGroup).check(R.id.rb_newest)
        }
    }

    /**
     * Sets the title, hides the more button in the user's own space and wires the edit button. The
     * share icon is shown only when ban info exists with shareBanned false, which can undo
     * onViewReady hiding it.
     */
    open fun updateTitleBar() {
        (findCachedViewById(com.valtemex.melody.R.id.tv_titlebar_title) as TextView).text = mDetailData?.title
        if (isSelfSpace()) {
            (findCachedViewById(com.valtemex.melody.R.id.iv_btn_more) as ImageView).visibility = View.GONE
        }
        (findCachedViewById(com.valtemex.melody.R.id.fl_btn) as LinearLayout).setOnSingleClickListener {

            // A postId of 0 means no space id is known, so a toast replaces the edit screen.
            if (postId == 0L) {
                showToast("个人空间信息无法正常获取")
                return@setOnSingleClickListener
            }
            Routers.toEditSzoneActivity(
                requireActivity(),
                bgPic,
                mDescription,
                mainColor,
                postId,
                mTitle,
                mDetailData?.setting?.fontUrl,
                jalmeRio,
                textFrameUrl,
                AccountManager.getCurrentUserInfo().avatarFrame, // 自己的头像框
                jalmeRioSetting
            )
            trackAction("edit")
        }
        val imageView = findCachedViewById(com.valtemex.melody.R.id.iv_btn_share) as ImageView
        imageView.visibility = if (mDetailData?.ban?.shareBanned == false) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // A locked space shows the locked text in the list. Visitors also get the header's locked
        // state, and the fake bar, follow button and comment bar are hidden; the owner keeps them.
        if (mDetailData?.locked == true) {
            postListFragment?.showLocked(mDetailData?.lockedText)
            if (mDetailData?.owner?.userId != AccountManager.getCurrentUserInfo().userId) {
                header?.showLockedState()
                findCachedViewById(com.valtemex.melody.R.id.fake_post_action_bar)?.visibility = View.GONE
                header?.setBtnFollowVisibility(false)
                (findCachedViewById(com.valtemex.melody.R.id.cl_comment) as ConstraintLayout?)?.visibility = View.GONE
            }
        } else {
            // Public spaces load by update order and others by newest; the callback runs after the
            // load.
            postListFragment?.loadWithSort(
                if (mDetailData?.isPublic() == true) AppConstants.SortOrder.UPDATE else AppConstants.SortOrder.NEWEST
            ) {
                // If the frame changed since it was counted, the old frame's link is dropped and
                // currentFrameUrl is updated, both on the list's queue.
                if (currentFrameUrl != mDetailData?.setting?.textFrameUrl) {
                    (postListFragment?.findCachedViewById(com.valtemex.melody.R.id.rv) as AutoHidePanelRecyclerView?)?.post {
                        TrendLog.d("frameManager", "handleUiSetting: 减去:$currentFrameUrl")
                        NinePatchCache.decrementLinkCount(currentFrameUrl)
                        currentFrameUrl = mDetailData?.setting?.textFrameUrl
                    }
                }
                // This callback needs postListFragment and its list view, which the !! require.
                val adapter =
                    (postListFragment!!.findCachedViewById(com.valtemex.melody.R.id.rv) as AutoHidePanelRecyclerView).adapter
                // The header is added only once: later loads find headerLayoutCount at 1 or more
                // and stop. Adding it is posted to the list's queue.
                if ((adapter as BaseQuickAdapter<*, *>).headerLayoutCount >= 1) {
                    return@loadWithSort
                }
                (postListFragment!!.findCachedViewById(com.valtemex.melody.R.id.rv) as AutoHidePanelRecyclerView).post {
                    postListFragment!!.addHeader(header)
                }
            }
        }
        bindHeaderInfo()
    }

    /**
     * Needs a loaded detail for the !!. The description is always bound, while the rest only for a
     * detail with fromServer set.
     */
    @SuppressLint("SetTextI18n")
    fun bindHeaderInfo() {
        (header?.findCachedViewById(com.valtemex.melody.R.id.tv_w_speak) as UrlEmojiTextView?)?.setText(mDetailData!!.description)
        (header?.findCachedViewById(com.valtemex.melody.R.id.tv_w_speak) as UrlEmojiTextView?)?.refreshEmoji()

        if (!mDetailData!!.fromServer) return

        // Every path takes the else branch. Removing the change listener before check keeps
        // RadioGroup.check from calling it, and the header's topic filter is then reset.
        when {
            else -> {
                (header?.findCachedViewById(com.valtemex.melody.R.id.rg_topic_group) as RadioGroup?)?.setOnCheckedChangeListener(null)
                (header?.findCachedViewById(com.valtemex.melody.R.id.rg_topic_group) as RadioGroup?)?.check(R.id.rb_newest)
                header?.resetTopicFilter()
            }
        }
        header?.setIdeaNum(mDetailData?.ideaNum ?: 0)
        header?.setMemberLevel(mDetailData?.owner?.vipLevel ?: 0)
        // A missing gender is passed as 2; the subscriber count is narrowed to Int.
        header?.setSex(mDetailData?.owner?.gender ?: 2)
        header?.setSlothId(mDetailData?.owner?.slothId ?: "")
        header?.setSubscribeNum(mDetailData?.subscriberNum?.toInt() ?: 0)
        if (header is SzoneMeHeader) {
            (header as SzoneMeHeader?)?.setVipIcon(mDetailData?.owner?.vipLevel)
        }
    }

    /**
     * The header and avatar take the detailData argument; everything from profileUserId on reads
     * mDetailData, which this method does not set.
     */
    fun bindDetailData(detailData: SzoneDetailBean) {
        header?.mDetailData = detailData
        (findCachedViewById(com.valtemex.melody.R.id.iv_title_bar_avatar) as ImageView?)?.loadAvatar(detailData.owner.avatar)

        // profileUserId, the copied fields and postId fall back to 0 or "" when mDetailData is
        // null.
        profileUserId = mDetailData?.owner?.userId ?: 0L

        postListFragment?.setProfileUserId(profileUserId)

        mTitle = mDetailData?.title ?: ""
        mDescription = mDetailData?.description ?: ""
        bgPic = mDetailData?.bgPic ?: ""

        postId = mDetailData?.id ?: 0L
        mainColor = mDetailData?.getMainColor() ?: 0

        header?.updateHeader(detailData) { color ->
            (postListFragment?.findCachedViewById(com.valtemex.melody.R.id.rv) as AutoHidePanelRecyclerView?)
                ?.setBackgroundColor(BitmapUtil.genAppointmentListColor(color))
            infoAdapter?.updateMainColor(color)
            statusBarBgColor = BitmapUtil.genAppointmentStatusBarColor(color)
        }
        header?.setPeopleComing(mDetailData?.pv ?: 0L)
        if (this is SzoneMeFragment) {
            header?.run {
                setPvVisibility(mDetailData?.ban?.pvBanned == true)
                setSubVisibility(mDetailData?.ban?.subscriberNumBanned == true)
            }
        } else {
            header?.run {
                setPvVisibility(mDetailData?.ban?.pvBanned == true)
                setSubVisibility(mDetailData?.ban?.subscriberNumBanned == true)
                setBlockVisibility(mDetailData?.owner?.inBlacklist ?: false)
            }

            val result = mDetailData?.ban?.subscribeBanned == true
            (header?.findCachedViewById(com.valtemex.melody.R.id.btn_follow) as LinearLayout?)?.visibility =
                if (result) View.GONE else View.VISIBLE
        }
        (header?.findCachedViewById(com.valtemex.melody.R.id.tv_w_speak) as UrlEmojiTextView?)?.setText(mDetailData!!.description)
        (header?.findCachedViewById(com.valtemex.melody.R.id.tv_w_speak) as UrlEmojiTextView?)?.refreshEmoji()
        when {
            else -> {
                (header?.findCachedViewById(com.valtemex.melody.R.id.rg_topic_group) as RadioGroup?)?.setOnCheckedChangeListener(null)
                (header?.findCachedViewById(com.valtemex.melody.R.id.rg_topic_group) as RadioGroup?)?.check(R.id.rb_newest)
                header?.resetTopicFilter()
            }
        }
        header?.setIdeaNum(mDetailData?.ideaNum ?: 0)
        header?.setMemberLevel(mDetailData?.owner?.vipLevel ?: 0)
        header?.setSex(mDetailData?.owner?.gender ?: 2)
        header?.setSlothId(mDetailData?.owner?.slothId ?: "")
        header?.setSubscribeNum(mDetailData?.subscriberNum?.toInt() ?: 0)
        if (header is SzoneMeHeader) {
            (header as SzoneMeHeader?)?.setVipIcon(mDetailData?.owner?.vipLevel)
        }
    }

    fun getRemainedTopNum(): Int {
        return mDetailData?.remainedTopNum ?: 0
    }

    /**
     * Used by queryAndUpdateData to store the fetched count; it does nothing without detail.
     */
    private fun updateRemainedTopNum(remainedTopNum: Int) {
        mDetailData?.remainedTopNum = remainedTopNum
    }

    /**
     * Fetches the remaining pin count for the current postId in a Main-dispatcher coroutine not
     * tied to the lifecycle. Exceptions, failures and empty results leave the count unchanged.
     */
    fun queryAndUpdateData() {
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                RequestManager.getInstance()
                    .getApiService()
                    .getRemainedTopNumber(postId)
                    .dataConvert()
            }.onSuccess {
                if (it.isSuccess && it.result != null) {
                    // Stores the returned value only for a successful result with a body.
                    val bean = it.result ?: return@launch
                    updateRemainedTopNum(bean.value)
                }
            }
        }
    }

    override fun onDeleteContentClicked() {
        super.onDeleteContentClicked()
    }

    override fun getStatus(): Int {
        // Needs a loaded detail; its status is narrowed to Int.
        return mDetailData!!.status.toInt()
    }

    fun showOwnerInfo(user: Long) {
        runCatching {
            // The dialog gets a bare UserInfo carrying only the id. Without detail it returns
            // before any dialog, and errors are swallowed.
            val dialog = UserProfileDialog(UserInfo().apply {
                userId = user
            }, mDetailData ?: return, mDetailData?.id ?: return)
            dialog.showNow(childFragmentManager, "")
        }
    }

    /**
     * A tapped post opens over the list with its comments (infoAdapter, in fl_post_detail); tapping the post there
     * replies to it, tapping a comment replies to that comment. commentId: the comment to bring into view, or 0.
     */
    fun openPostDetail(post: PostListBean.PostsBean, commentId: Long) {
        val container = findCachedViewById(com.valtemex.melody.R.id.fl_post_detail) ?: return
        // One comment sheet is reused for every opened post.
        val detail = infoAdapter ?: SzonePostCommentDialog().also { infoAdapter = it }
        // commitNow attaches the sheet synchronously, so it is added before initWithData runs
        // below.
        if (!detail.isAdded) childFragmentManager.beginTransaction().replace(container.id, detail).commitNowAllowingStateLoss()
        container.visibility = View.VISIBLE
        detail.applySzoneDetail(mDetailData)
        // The listeners are replaced on each open, so replies always target the post opened last.
        detail.topCommentClickListener = { top, _ -> replyToPost(post, 0L, top) }
        detail.replyClickListener = { comment, _ -> replyToPost(post, comment.commentId ?: 0L, comment) }
        // Dismissing only hides the container; the sheet stays added for the next open.
        detail.dismissCallback = { container.visibility = View.GONE }
        detail.initWithData(post.toComment(), postId, post.postId ?: 0L, post.commentNum ?: 0, commentId, 1)
    }

    /** A comment was sent: the list shows the post's new count. */
    override fun bindComment(comment: CommentsBean, isBackendSendFailed: Boolean) {
        super.bindComment(comment, isBackendSendFailed)
        // After the base binding, the list refreshes its posts to show the new comment count.
        postListFragment?.refreshPosts()
    }
}
