package app.comment.input

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.api.restapi.model.SentCommentsBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.OSSUploadHelper
import com.valtemex.melody.utils.media.voice.VoiceRecorder
import app.comment.voice.VoiceRecorderFragment
import app.picker.grid.EmojiPanelFragment
import app.picker.grid.GifGridFragment
import com.valtemex.melody.api.restapi.requestbody.EmojiGroupVersionBody
import app.picker.grid.MoodGridFragment
import androidx.fragment.app.Fragment
import com.valtemex.melody.utils.extension.hide
import com.valtemex.melody.utils.extension.show
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.router.Routers
import app.ui.dialog.ai.AiSendPermissionDialog
import app.ui.dialog.VipBaseTipsDialog
import com.valtemex.melody.utils.DimenUtil
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comment.voice.MediaSelectAdapter
import com.luck.picture.lib.config.SelectLimitType
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.get
import com.valtemex.melody.utils.log.StringManifest
import app.api.AppConstants.PrivacyScope
import app.api.IntentKeys
import app.detail.net.DetailViewModel
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.home.viewmodel.HomeViewModel
import app.share.card.ShareCardDialog
import app.share.space.ParseWebCardDialog
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.ui.detail.widget.CommentDialogCallback
import app.ui.dialog2.UserAtChooseDialog
import com.effective.android.panel.PanelSwitchHelper
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.lxj.xpopup.core.BasePopupView
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.CommentsBean
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.model.StateInfoBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.model.WebData
import com.valtemex.melody.api.restapi.requestbody.MentionUser
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.ui.dorsaren.SzonePostListFragment
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.ad.ADManager
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.pic.GlideEngine
import com.valtemex.melody.utils.ui.detail.FontUtil
import com.valtemex.melody.weiget.loadingbutton.LoadingTextButton
import com.valtemex.melody.weiget.ui.detail.MentionEditText
import com.valtemex.melody.weiget.ui.detail.MoodBtn
import java.io.File
import kotlinx.coroutines.launch
import com.valtemex.melody.utils.web.WebUtil

class PictureSelectCallback(
    private val panel: BaseSzoneBottomSheet,
) : OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {
        // Reopens the comment panel 200 ms after the picker is cancelled, on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            panel.openCommentPanel(true)
        }, 200)
    }

    override fun onResult(result: ArrayList<LocalMedia>?) {
        // A null result is ignored and the media list stays unchanged.
        result ?: return
        val newPhotos = ArrayList<Photo>().also { list ->
            for (media in result) {
                list += Photo.toPhoto(media)
            }
        }
        // Photos are passed in the same order the picker returned them.
        panel.updateMediaList(newPhotos, true)
    }
}

class RefreshAction(
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        panel.refreshAdRewardInfo()
    }
}

class AdOutToastAction(
    private val dialog: AiSendPermissionDialog,
) : () -> Unit {
    override fun invoke() {
        dialog.showToast(dialog.getString(R.string.ad_rang_out))
    }
}

class OpenBonusPageAction(
    private val dialog: AiSendPermissionDialog,
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        Routers.openPayBonusPage(dialog.requireContext())
        // Reward info is refreshed after the page is opened, so the panel is updated once the user
        // returns.
        panel.refreshAdRewardInfo()
    }
}

class SentCommentsCoroutine(
    private val panel: BaseSzoneBottomSheet,
    private val commentsBean: WrapResult<SentCommentsBean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        panel.handleSentComments(commentsBean)
    }
}

class ShowKeyboardCoroutine(
    private val panel: BaseSzoneBottomSheet,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        panel.openCommentPanel()
    }
}

class OpenBonusPageAction2(
    private val dialog: AiSendPermissionDialog,
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        Routers.openPayBonusPage(dialog.requireContext())
        panel.refreshAdRewardInfo()
    }
}

class RefreshAction2(
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        panel.refreshAdRewardInfo()
    }
}

class OpenBonusPageAction3(
    private val dialog: AiSendPermissionDialog,
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        Routers.openPayBonusPage(dialog.requireContext())
        panel.refreshAdRewardInfo()
    }
}

class RefreshAction3(
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        panel.refreshAdRewardInfo()
    }
}

class ShowKeyboardAction(
    private val panel: BaseSzoneBottomSheet,
    private val dialog: AiSendPermissionDialog,
) : () -> Unit {
    override fun invoke() {
        // The keyboard is shown before the reward info is refreshed.
        panel.showKeyboardNow(dialog, dialog.activity)
        panel.refreshAdRewardInfo()
    }
}

class MemberPageDismissAction(
    private val context: Context,
    private val from: Int,
    private val dialog: VipBaseTipsDialog,
) : () -> Unit {
    override fun invoke() {
        Routers.toMemberPage(context, from)
        // Dismisses even after the state has been saved, where a plain dismiss would throw.
        dialog.dismissAllowingStateLoss()
    }
}

class FinishAndMemberPageAction(
    private val context: Context,
    private val dialog: VipBaseTipsDialog,
) : () -> Unit {
    override fun invoke() {
        // The picker activity is finished first, so it does not stay on the back stack behind the
        // member page.
        if (context is PictureSelectorSupporterActivity) {
            context.finish()
        }
        // Opens the member page with source value 2.
        Routers.toMemberPage(context, 2)
        dialog.dismissAllowingStateLoss()
    }
}

// Saves the loaded bitmap, uploads it and resumes with the upload result.
class BitmapUploadTarget(
    private val data: Photo,
    private val panel: BaseSzoneBottomSheet,
    private val continuation: CancellableContinuation<Boolean>,
) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The size is read from the decoded bitmap before it is saved, so the photo keeps the
        // loaded dimensions.
        data.width = resource.width
        data.height = resource.height
        val localPath = BitmapUtil.saveBitmap(resource)
        OSSUploadHelper().uploadImageBeforeZip(
            localPath,
            { cur, total ->
                panel.onUploadProgress(cur, total)
            },
            { success, url ->
                data.uri = Uri.parse(url)
                // The continuation may already be cancelled; resuming only while active avoids
                // resuming it twice.
                if (continuation.isActive) {
                    continuation.resume(success, null)
                }
            },
            true
        )
    }
}

class ShowAdOutToastAction(
    private val dialog: AiSendPermissionDialog,
) : () -> Unit {
    override fun invoke() {
        dialog.showToast(dialog.getString(R.string.ad_rang_out))
    }
}

class ImageLoadListener(
    private val continuation: CancellableContinuation<Boolean>,
) : RequestListener<Bitmap> {
    /**
     * Returning false lets Glide deliver the bitmap to the target, which does the upload and
     * resumes the continuation.
     */
    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean,
    ): Boolean = false

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean,
    ): Boolean {
        // The isActive check keeps a second resume from throwing when the load fails after the
        // coroutine has already been resumed or cancelled.
        if (continuation.isActive) {
            continuation.resume(false, null)
        }
        // Returning false lets Glide also notify the target's own failure callback.
        return false
    }
}

// Shows the parse card after a short delay unless a popup is open, then hides it again after six seconds.
class ParseWebCardCoroutine(
    private val panel: BaseSzoneBottomSheet,
    private val parser: FrameLayout?,
    private val prompt: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(300)
        val popup = panel.currentPopup()
        // When the current popup reports g() as true, the card is not shown at all.
        if (popup != null && popup.isShow()) {
            return
        }
        parser?.visibility = View.VISIBLE
        parser?.show()
        // Any failure building or committing the transaction is swallowed, including a null card
        // dialog, and the steps below still run.
        runCatching {
            panel.childFragmentManager.beginTransaction()
                .replace(R.id.parse_dialog_content, panel.parseWebCardDialog()!!)
                .commitNow()
        }
        // Recorded even when the card transaction failed.
        BaseSzoneBottomSheet.lastParseText = prompt
        val moodLayout = panel.view?.findViewById<FrameLayout>(com.valtemex.melody.R.id.fl_mood)
        // The card sits at -22 over a visible mood layout and at 16 otherwise.
        if (moodLayout != null && moodLayout.visibility == View.VISIBLE) {
            (parser?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DimenUtil.dpToPx(-22)
        } else {
            (parser?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DimenUtil.dpToPx(16)
        }
        delay(6000)
        // Hides only a card still fully shown; one already hidden or mid-fade is left alone.
        if (parser != null && parser.visibility == View.VISIBLE && parser.alpha == 1.0f) {
            parser.hide(isGone = true)
        }
    }
}

/**
 * The space page with its composer at the bottom (PAN): the base of SzoneFragment and the pages
 * built on it (SzoneMeFragment, BelvaNia*, the AI spaces). It holds the space shown (its detail
 * and id), hosts the post list (SzonePostListFragment) under the space header, loads the detail,
 * and runs the input panel: writing a post or a reply, with pictures / video, mood, tags, a link
 * card, a visible scope and a publish time, and sending it.
 *
 * Subclasses shape the page through the open hooks (onDetailLoaded, onKeyboardShow, ...).
 */
abstract class BaseSzoneBottomSheet : BaseFragment(), CommentDialogCallback, DialogInterface.OnKeyListener {

    companion object {
        /** Text of the last link shown as a card, so the same link is not offered twice. */
        @JvmStatic
        var lastParseText: String = ""

        private const val TAG = "BaseSzoneBottomSheet"
        private const val TAG_POST_LIST = "szone_post_list"
        private const val TAG_VOICE = "szone_voice_recorder"
        private const val TAG_MOOD = "szone_mood_grid"
        private const val TAG_EMOJI = "szone_emoji_panel"
        private const val TAG_GIF = "szone_gif_grid"
    }

    // ---- the space shown ----

    /** Detail of the space shown; null until loaded (or restored from the cache). */
    var mDetailData: SzoneDetailBean? = null

    @get:JvmName("szoneDetailValue")
    val szoneDetail: SzoneDetailBean?
        get() = mDetailData

    fun getSzoneDetail(): SzoneDetailBean? = mDetailData

    fun setSzoneDetail(detail: SzoneDetailBean?) {
        mDetailData = detail
    }

    /** Id of the space shown (0 until known). */
    var postId: Long = 0L

    @get:JvmName("spaceIdValue")
    val spaceId: Long
        get() = postId

    fun getSpaceId(): Long = postId

    fun getPostId2(): Long = postId

    /** User id of the space owner. */
    var profileUserId: Long = 0L

    /** Id of the admin viewing the space (0 for a normal user). */
    var adminId: Long = 0L

    /** Where the page was opened from, for the tracking events. */
    var sourceType: String? = ""

    /** Topic tab selected first: 0 hottest, 1 newest, -1 none. */
    var defaultTopicType: Int = -1

    /** Scroll distance over which the title bar fades in. */
    var topSpacing: Int = 0

    /** Status bar colour derived from the space's main colour. */
    var statusBarBgColor: Int = 0

    private var currentMainColor: Int = 0
    private var embedded = false
    private var viewCreatedOnce = false

    @get:JvmName("descriptionValue")
    val description: String
        get() = mDetailData?.description ?: ""

    @get:JvmName("titleValue")
    val title: String
        get() = mDetailData?.title ?: ""

    val themeColor: Int
        get() = getCurrentMainColor()

    // ---- view models and the post list ----

    @get:JvmName("silentZoneViewModelValue")
    var silentZoneViewModel: SilentZoneViewModel? = null
        private set

    fun getSilentZoneViewModel(): SilentZoneViewModel? = silentZoneViewModel

    private var homeViewModelRef: HomeViewModel? = null

    fun getHomeViewModel(): HomeViewModel? = homeViewModelRef

    fun setHomeViewModel(model: HomeViewModel?) {
        homeViewModelRef = model
    }

    /** Requests of the composer (send, comment, emoji, gifs). */
    val emojiViewModel: DetailViewModel by lazy { ViewModelProvider(this)[DetailViewModel::class.java] }

    fun getCommentViewModel(): DetailViewModel = emojiViewModel

    /** First emoji (GIF) group the server reports; the GIF panel shows it. */
    var emojiGroupId: Int = 0

    /** GIF group shown in the GIF panel. */
    val currentPosition: Int
        get() = emojiGroupId

    @get:JvmName("postListFragmentValue")
    var postListFragment: SzonePostListFragment? = null
        private set

    fun getPostListFragment(): SzonePostListFragment? = postListFragment

    // ---- the composer ----

    var panelSwitchHelper: PanelSwitchHelper? = null
        private set

    /** Post replied to (0: a new post is written). */
    private var targetPostId: Long = 0L

    /** Comment replied to and its author (0 when replying to the post itself). */
    private var replyCommentId: Long = 0L
    private var replyToUserId: Long = 0L

    /** What is replied to (the post's own row or the comment), shown by the voice panel's recorder. */
    private var replyComment: CommentsBean? = null

    /** AI points the answer of each AI @-ed in the input costs, by its user id. */
    private val aiCosts = mutableMapOf<Long, Int>()

    /** Post being re-edited, else null. */
    private var editPostId: Long? = null

    /** Post whose content is re-edited (the id sent to the server). */
    var replyTargetId: Long = 0L

    /** Post pinned while re-editing it, else null. */
    var pinnedPostId: Long? = null

    /** Publish time of a timed post (ms), 0 to publish now. */
    var scheduledTime: Long = 0L

    /** Publish time kept when a post is re-edited (sent back unchanged). */
    var topicId: Long = 0L

    /** Visible scope chosen for the post: 0 open, 1 subscribers, 2 friends, 3 only me. */
    var requestCode: Int = 0

    /** Mood (state card) attached to the post. */
    var appointmentState: StateInfoBean.State? = null

    /** Upload progress of the media being sent, 0 to 100. */
    var maxInputLength: Int = 0

    private var draftPhotos: MutableList<Photo> = mutableListOf()
    private var tagList: MutableList<String>? = null
    private var webData: WebData? = null
    private var pendingFont: String? = null
    private var webCardDialog: ParseWebCardDialog? = null
    private var panelWasShowing = false

    /** The popup shown over the input (link card), if any. */
    @get:JvmName("topicCardValue")
    var topicCard: BasePopupView? = null

    fun getTopicCard(): BasePopupView? = topicCard

    fun currentPopup(): BasePopupView? = topicCard

    /** The comment input as a popup: open while the input bar has the keyboard or a panel. */
    inner class CommentPopup {
        fun isShowing(): Boolean = isInputShowing()

        fun dismiss() = dismissWithDefault()

        /** Opens the input again if it was open when the page state was saved. */
        fun restore() {
            if (panelWasShowing) {
                panelWasShowing = false
                openCommentPanel(false)
            }
        }
    }

    private val commentPopup = CommentPopup()

    fun getCommentPopup(): CommentPopup? = if (view != null) commentPopup else null

    // ---- page set-up ----

    override fun onViewReady(savedInstanceState: Bundle?) {
        val args = arguments
        postId = args?.getLong(IntentKeys.roomIdAlt, 0L)?.takeIf { it > 0L }
            ?: args?.getLong(IntentKeys.SPACE_ID_KEY, 0L)?.takeIf { it > 0L }
            ?: postId
        if (postId == 0L && args?.getBoolean(IntentKeys.KEY_FROM_MAIN, false) == true) {
            postId = AccountManager.getCurrentUserInfo().spaceId
        }
        sourceType = args?.get(IntentKeys.trackingSource)?.toString() ?: ""
        topSpacing = DimenUtil.dp2px(200)
        silentZoneViewModel = ViewModelProvider(this)[SilentZoneViewModel::class.java]
        attachPostList()
        onInit(savedInstanceState)
        initViews()
        getHeaderView()?.let { postListFragment?.addHeader(it) }
        initObserver()
        if (!viewCreatedOnce) {
            viewCreatedOnce = true
            onViewCreatedOnce()
        }
        val targetPost = args?.getLong(IntentKeys.roomPostId, 0L) ?: 0L
        if (targetPost > 0L) {
            postListFragment?.setTargetPost(targetPost, args?.getLong(IntentKeys.roomCommentId, 0L) ?: 0L)
        }
        if (args?.getBoolean(IntentKeys.showKeyboard, false) == true) {
            lifecycleScope.launch(block = ShowKeyboardCoroutine(this))
        }
    }

    /** First set-up step, before the post list and the views. */
    open fun onInit(bundle: Bundle?) {
    }

    /** Once per fragment instance, after the first view was set up. */
    open fun onViewCreatedOnce() {
    }

    /** Hooks the composer's views. */
    open fun initViews() {
        view?.findViewById<View>(com.valtemex.melody.R.id.tv_comment)?.setOnSingleClickListener {
            openCommentPanel(true)
        }
        view?.findViewById<View>(com.valtemex.melody.R.id.tv_send)?.setOnSingleClickListener {
            submitInput()
        }
        view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment)?.let { edit ->
            edit.setOnMentionInputListener(MentionEditText.OnMentionInputListener { onMentionTrigger() })
            edit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    onContentEdited(s?.toString() ?: "")
                }
            })
        }
        view?.findViewById<View>(com.valtemex.melody.R.id.iv_btn_back)?.setOnSingleClickListener {
            finishHostActivity()
        }
        view?.findViewById<View>(com.valtemex.melody.R.id.iv_btn_share)?.setOnSingleClickListener { onAddClick() }
        // The voice panel's recorder sends the clip, the emoji panel writes into the input, the mood grid picks the post's mood.
        panelFragment(com.valtemex.melody.R.id.panel_voice, TAG_VOICE) { VoiceRecorderFragment() }?.apply {
            keyboardClickListener = { openCommentPanel(false) }
            tickListener = { millis -> sendVoice(millis) }
            cancelReplyListener = { resetCommentState() }
        }
        panelFragment(com.valtemex.melody.R.id.panel_emoji, TAG_EMOJI) { EmojiPanelFragment() }?.apply {
            onEmojiSelected = { emoji -> insertIntoInput(emoji) }
        }
        setSelectedMood(appointmentState)
        panelFragment(com.valtemex.melody.R.id.panel_mood_select, TAG_MOOD) { MoodGridFragment() }?.apply {
            stateClickListener = { state ->
                setSelectedMood(state.takeUnless { it.close })
                openCommentPanel(false)
            }
        }
        // The GIF panel shows the first group of those the server reports.
        if (view?.findViewById<View>(com.valtemex.melody.R.id.panel_gif_select) != null) {
            emojiViewModel.loadEmojiGroupVersion(EmojiGroupVersionBody(0, 0, emptyList()))
        }
    }

    /** The GIF panel opened: its grid (made once) loads the group; a GIF tapped joins the post's pictures. */
    fun showGifGroup() {
        panelFragment(com.valtemex.melody.R.id.panel_gif_select, TAG_GIF) { GifGridFragment() }?.apply {
            urlClickListener = { url -> updateMediaList(listOf(Photo.toPhoto(SendPostMessageBody.MediaBean(url))), true) }
        }
    }

    /** Writes text into the input where its cursor is. */
    private fun insertIntoInput(text: String) {
        val edit = view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment) ?: return
        edit.text?.insert(edit.selectionStart.coerceAtLeast(0), text)
    }

    /** The fragment a panel of the input holds (where the page has that panel), made once. */
    private fun <T : Fragment> panelFragment(panelId: Int, tag: String, create: () -> T): T? {
        val panel = view?.findViewById<View>(panelId) ?: return null
        @Suppress("UNCHECKED_CAST")
        return childFragmentManager.findFragmentByTag(tag) as? T
            ?: create().also { childFragmentManager.beginTransaction().replace(panel.id, it, tag).commitNowAllowingStateLoss() }
    }

    /** Uploads the recorded clip, then sends it as a voice post or reply (AudioFileReadyCallback). */
    private fun sendVoice(millis: Long) {
        val file = VoiceRecorder.recordFile
        if (!file.exists() || file.length() == 0L) {
            showToast(getString(com.pelroza.space.R.string.record_time_too_short))
            return
        }
        showLoading()
        OSSUploadHelper().upload(file.absolutePath, callback = AudioFileReadyCallback(this, millis), needFullUrl = true)
    }

    /** Observes the space detail; subclasses add their own observers after super. */
    open fun initObserver() {
        silentZoneViewModel?.szoneDetail?.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess && result.result != null) {
                setDetailCallback(result.result as SzoneDetailBean)
            } else {
                handleFail()
            }
        }
        @Suppress("UNCHECKED_CAST")
        emojiViewModel.sendPostResult.observe(viewLifecycleOwner) { lifecycleScope.launch(block = SentCommentsCoroutine(this, it as WrapResult<SentCommentsBean>)) }
        emojiViewModel.scheduledPostResult.observe(viewLifecycleOwner) { handleSentComments(it) }
        emojiViewModel.commentSendResult.observe(viewLifecycleOwner) { result ->
            view?.findViewById<LoadingTextButton>(com.valtemex.melody.R.id.tv_send)?.showText()
            val bean = result.result
            if (result.isSuccess && bean != null) {
                val comment = bean.toComments(mDetailData?.alias)
                onCommentPosted(comment, false)
                bindComment(comment, false)
            } else {
                showErrorToast(result.exception)
            }
        }
    }

    /** The space's post list under the header, in fl_post_container. */
    private fun attachPostList() {
        val existing = childFragmentManager.findFragmentByTag(TAG_POST_LIST) as? SzonePostListFragment
        if (existing != null) {
            postListFragment = existing
            return
        }
        val container = view?.findViewById<ViewGroup>(com.valtemex.melody.R.id.fl_post_container) ?: return
        val list = SzonePostListFragment.newInstance(postId, getPageLimit())
        childFragmentManager.beginTransaction().replace(container.id, list, TAG_POST_LIST).commitNowAllowingStateLoss()
        postListFragment = list
        list.setProfileUserId(profileUserId)
    }

    override fun getLayoutId(): Int = com.pelroza.space.R.layout.fragment_szone_appointment_dialog

    override fun getPageName(): String = "BaseSzoneBottomSheet"

    /** Number of pages the host pager keeps alive around this one. */
    open fun getPageLimit(): Int = 3

    /** Whether the post list loads more at its end through a footer. */
    open fun isFooterEnabled(): Boolean = true

    /** Whether this page may be written in at all. */
    open fun isInputEnabled(): Boolean = true

    open fun findCachedViewById(id: Int): View? = findCachedView(id)

    /** The header shown above the posts; built by the subclasses. */
    open fun getHeaderView(): View? = null

    /** Scrolling of the post list. */
    open fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
    }

    // ---- the detail ----

    /** Loads the detail again (pull to refresh, after a change). */
    open fun onDetailRefreshRequest() {
    }

    /** A detail arrived (from the server, or the cache while offline): the cache does not move the page off its space. */
    open fun setDetailCallback(it: SzoneDetailBean) {
        mDetailData = it
        if (it.id > 0L && (it.fromServer || postId == 0L)) postId = it.id
        profileUserId = it.owner?.userId ?: profileUserId
        handleSuccess(it)
    }

    open fun handleSuccess(detail: SzoneDetailBean) {
        onDetailLoaded(detail)
    }

    /** Binds the detail to the page: its colour, post list and buttons. */
    open fun onDetailLoaded(it: SzoneDetailBean) {
        postListFragment?.setSzoneId(postId)
        postListFragment?.setProfileUserId(profileUserId)
        loadPostsForDetail(it)
        val color = BitmapUtil.handleMainColor(it.getMainColor())
        if (color != 0) onMainColorChanged(color)
        updateShareButton()
        updateBottomButtons()
        updateOptionButtons(false)
        onDetailShown(it)
    }

    open fun loadPostsForDetail(detailData: SzoneDetailBean) {
        postListFragment?.bindDetail(detailData)
    }

    /** The detail is on screen. */
    open fun onDetailShown(mDetailData: SzoneDetailBean) {
    }

    /** The detail could not be loaded. */
    open fun handleFail() {
    }

    /** Nothing to show in the space. */
    open fun onEmptyState() {
    }

    open fun isSelfSpace(): Boolean =
        mDetailData?.owner?.userId != null && mDetailData?.owner?.userId == AccountManager.getCurrentUserInfo().userId

    open fun isPublic(): Boolean = mDetailData?.isPublic() ?: false

    /** Review status of the space. */
    open fun getStatus(): Int = mDetailData?.status?.toInt() ?: 0

    /** Space changed (another space chosen): everything of the old one is dropped. */
    open fun resetData() {
        mDetailData = null
        resetInput()
        postListFragment?.loadSzone(postId)
    }

    /** The share button of the title bar follows the space's share ban. */
    open fun updateShareButton() {
        view?.findViewById<View>(com.valtemex.melody.R.id.iv_btn_share)?.visibility =
            if (mDetailData?.ban?.shareBanned == false) View.VISIBLE else View.GONE
    }

    /** The input bar shows only where the viewer may post. */
    open fun updateBottomButtons() {
        setBottomBarVisibility(if (isInputEnabled()) View.VISIBLE else View.GONE)
    }

    /** Timing and privacy are offered for new posts only (hide while replying). */
    open fun updateOptionButtons(hide: Boolean) {
        val show = !hide && !isReplying() && isSelfSpace()
        view?.findViewById<View>(com.valtemex.melody.R.id.fl_btn_timing)?.visibility = if (show) View.VISIBLE else View.GONE
        view?.findViewById<View>(com.valtemex.melody.R.id.fl_btn_privacy)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    open fun hideActionButtons() {
        view?.findViewById<View>(com.valtemex.melody.R.id.fl_btn_timing)?.visibility = View.GONE
        view?.findViewById<View>(com.valtemex.melody.R.id.fl_btn_privacy)?.visibility = View.GONE
    }

    // ---- colours and fonts ----

    override fun updatePageState(value: Int) {
        super.updatePageState(value)
        currentMainColor = value
        onMainColorChanged(value)
    }

    /** Colour from the host (MainActivity) once the user's space is known. */
    fun updateMainColor(color: Int) = updatePageState(color)

    fun getCurrentMainColor(): Int = currentMainColor

    /** The input bar and its panels stand on a dark shade of the space's colour, so their white texts read. */
    open fun onMainColorChanged(color: Int) {
        currentMainColor = color
        view?.findViewById<View>(com.valtemex.melody.R.id.cl_comment)?.setBackgroundColor(BitmapUtil.darkMainColor(color))
        view?.findViewById<View>(com.valtemex.melody.R.id.psl)?.setBackgroundColor(BitmapUtil.darkMainColor(color))
    }

    /** Applies the space font from its file (a downloaded font path). */
    fun applyFont(fontPath: String?) {
        if (fontPath.isNullOrEmpty()) return
        pendingFont = fontPath
        val file = File(fontPath)
        if (!file.exists()) return
        runCatching { FontUtil.loadFont(file.absolutePath) }.getOrNull()?.let { tf ->
            applyFont(tf)
            onFontLoaded(tf)
        }
    }

    fun clearPendingFont() {
        pendingFont = null
        resetFont()
    }

    open fun onFontLoaded(tf: Typeface) {
    }

    open fun setClickAnimation(clickAnim: Int, url: String) {
        val host = activity as? BaseActivity2 ?: return
        if (url.isNotEmpty() && clickAnim != 0 && clickAnim != 1) host.setClickAnimByFile(url) else host.setClickAnimId(clickAnim)
    }

    open fun setTitle(s: String) {
        view?.findViewById<TextView>(com.valtemex.melody.R.id.tv_titlebar_title)?.text = s
    }

    // ---- subscribe / share ----

    /** Follows the header's 订阅 tap, which has subscribed or cancelled and counted already; from is the tracking action. */
    fun goSubscribe(from: String) {
        (this as? SzoneFragment)?.trackAction(from)
    }

    open fun onBookZoneSuccess() {
        showToast(getString(com.pelroza.space.R.string.action_success))
    }

    open fun onRemoveZoneSuccess() {
    }

    open fun onCancelSubscribeSuccess() {
        mDetailData?.subscribed = false
    }

    open fun onLikeSuccess() {
    }

    /** Share of the space (card, link). */
    fun onShareClick() = showShareDialog()

    fun showShareDialog() {
        val detail = mDetailData ?: return
        val dialog = ShareCardDialog()
        dialog.arguments = Bundle().apply {
            putLong(IntentKeys.roomId, detail.id)
            putString(IntentKeys.shareTitle, detail.title)
            putString(IntentKeys.shareDesc, detail.title)
            putString(IntentKeys.shareComment, detail.description)
            putString(IntentKeys.shareThumb, detail.bgPic)
            putInt(IntentKeys.mainColor, detail.mainColor)
            putParcelable(IntentKeys.roomOwner, detail.owner)
            putInt(IntentKeys.roomStatus, detail.status.toInt())
        }
        dialog.showNow(childFragmentManager, "")
    }

    /** The header's share button was used: the space's share card. */
    fun onEditCleared() = showShareDialog()

    // ---- host page (MainActivity pager) ----

    fun setEmbedded(embedded: Boolean) {
        this.embedded = embedded
    }

    fun onMainResume() {
        if (view == null) return
        if (mDetailData != null) onDetailRefreshRequest()
    }

    fun canHandleBackPressed(): Boolean = isInputShowing() || isReplying()

    fun handleBackPressed() {
        if (isReplying()) hideCommentDialog()
        dismissWithDefault()
    }

    fun onPagerScrollStateChanged() {
        panelWasShowing = isInputShowing()
    }

    fun onPagerDragging() {
        panelSwitchHelper?.resetState()
    }

    fun onPageDragStarted() {
        view?.findViewById<View>(com.valtemex.melody.R.id.fl_mood)?.visibility = View.GONE
    }

    fun onPagerIdle() {
        if (panelWasShowing) getCommentPopup()?.restore()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("key_panel_showing", isInputShowing())
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        panelWasShowing = savedInstanceState?.getBoolean("key_panel_showing", false) ?: false
    }

    override fun onDestroyView() {
        panelSwitchHelper = null
        postListFragment = null
        super.onDestroyView()
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP && canHandleBackPressed()) {
            handleBackPressed()
            return true
        }
        return false
    }

    // ---- the input panel ----

    /** Builds the keyboard / panel switching of the input area once the view exists. */
    fun initInputPanel() {
        if (panelSwitchHelper != null || view == null) return
        if (view?.findViewById<View>(com.valtemex.melody.R.id.psl) == null) return
        panelSwitchHelper = runCatching {
            PanelSwitchHelper.Builder(this)
                .addKeyboardStateListener {
                    onKeyboardChange { visible, height ->
                        onKeyboardToggled(visible)
                        KeyboardStateListener(this@BaseSzoneBottomSheet)(visible, height)
                    }
                }
                .addPanelChangeListener {
                    onNone { if (isTextMode()) callResetToKeyboardIcons() }
                    onPanel(PanelSelectionListener(this@BaseSzoneBottomSheet))
                }
                .build(false)
        }.onFailure { TrendLog.e(TAG, "input panel: ${it.message}") }.getOrNull()
    }

    /** Shows the input area (text field with its keyboard / panel switch). */
    fun showInputPanel() {
        if (!isInputEnabled()) return
        view?.findViewById<View>(com.valtemex.melody.R.id.psl)?.visibility = View.VISIBLE
    }

    open fun setCommentBarVisibility(visibility: Int) {
        view?.findViewById<View>(com.valtemex.melody.R.id.cl_comment)?.visibility = visibility
    }

    open fun setBottomBarVisibility(visibility: Int) = setCommentBarVisibility(visibility)

    /** Opens the input with the keyboard; isUserOpen is true when the user asked for it. */
    open fun openCommentPanel(isUserOpen: Boolean = false) {
        if (!isInputEnabled() || view == null) return
        showInputPanel()
        initInputPanel()
        val edit = view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment) ?: return
        edit.requestFocus()
        val helper = panelSwitchHelper
        if (helper != null) helper.toKeyboardState() else KeyboardUtils.showKeyBoard(requireContext(), edit)
        if (isUserOpen) onCommentInputClick()
    }

    fun showKeyboardNow(dialog: AiSendPermissionDialog, activity: FragmentActivity?) {
        dialog.dismissAllowingStateLoss()
        if (activity != null && !activity.isFinishing) openCommentPanel(false)
    }

    /** Closes the keyboard and any panel; a reply in progress stays. */
    fun dismissWithDefault() {
        panelWasShowing = false
        panelSwitchHelper?.resetState()
        view?.findViewById<View>(com.valtemex.melody.R.id.eet_comment)?.let {
            KeyboardUtils.hideKeyBoard(requireContext(), it)
        }
        view?.findViewById<View>(com.valtemex.melody.R.id.v_keyboard_cover)?.visibility = View.GONE
        if (!isReplying()) updateBottomButtons()
    }

    fun isTextMode(): Boolean = isInputEnabled() && view != null

    private fun isInputShowing(): Boolean {
        val helper = panelSwitchHelper ?: return false
        return !helper.isResetState()
    }

    fun isReplying(): Boolean = targetPostId != 0L

    fun getTargetPostId(): Long = targetPostId

    fun getEditPostId(): Long? = editPostId

    fun getTimingValue(): Long = scheduledTime

    fun setSelectedTime(millis: Long) {
        scheduledTime = millis
    }

    fun getPrivacyScope(): Int = requestCode

    /** A visible scope was chosen for the post. */
    fun onPrivacyClicked(scope: Int) {
        requestCode = scope
        updatePrivacyButton(scope)
    }

    fun updatePrivacyButton(scope: Int) {
        // The same choices as PrivacyScopeDialog: open, subscribers, friends, only me.
        val (label, icon) = when (scope) {
            1 -> getString(com.pelroza.space.R.string.privacy_subscribe) to com.pelroza.space.R.mipmap.ic_subscribe_lock
            2 -> getString(com.pelroza.space.R.string.privacy_friend) to com.pelroza.space.R.mipmap.ic_friend_lock
            3 -> getString(com.pelroza.space.R.string.privacy_only_me) to com.pelroza.space.R.mipmap.ic_privacy_lock
            else -> getString(com.pelroza.space.R.string.privacy_open) to com.pelroza.space.R.mipmap.ic_open_lock
        }
        view?.findViewById<MoodBtn>(com.valtemex.melody.R.id.iv_btn_privacy)?.setMoodText(label, icon)
    }

    /** The privacy settings changed: the post scope goes back to open. */
    open fun reloadPrivacy() {
        onPrivacyClicked(PrivacyScope.ALL.value)
    }

    /** The post's mood: the mood button reads it (心情 while none is chosen), the row above the input shows it. */
    fun setSelectedMood(state: StateInfoBean.State?) {
        appointmentState = state
        view?.findViewById<MoodBtn>(com.valtemex.melody.R.id.iv_btn_mood)?.setMoodText(state?.name ?: getString(com.pelroza.space.R.string.input_btn_mood))
        view?.findViewById<TextView>(com.valtemex.melody.R.id.tv_chosen_mood)?.let {
            it.text = state?.name
            it.visibility = if (state == null) View.GONE else View.VISIBLE
        }
    }

    fun getDraftPhotos(): List<Photo> = draftPhotos

    fun setDraftPhotos(photos: List<Photo>?) {
        draftPhotos = photos?.toMutableList() ?: mutableListOf()
        updateMediaSection()
    }

    /** Pictures / video picked for the post; append adds them to those already chosen. */
    fun updateMediaList(photos: List<Photo>, append: Boolean) {
        if (!append) draftPhotos.clear()
        draftPhotos.addAll(photos)
        updateMediaSection()
        updateEditBar()
        openCommentPanel(false)
    }

    /**
     * The picked media area shows while media are chosen: MediaSelectAdapter lists them, five to a row, with the add
     * cell (an empty Photo) while more may be picked; X takes one out of what is sent.
     */
    fun updateMediaSection() {
        val area = view?.findViewById<FrameLayout>(com.valtemex.melody.R.id.fl_edit_media) ?: return
        area.visibility = if (draftPhotos.isEmpty()) View.GONE else View.VISIBLE
        val list = area.getChildAt(0) as? RecyclerView ?: RecyclerView(area.context).also { list ->
            list.layoutManager = GridLayoutManager(area.context, 5)
            list.adapter = MediaSelectAdapter(area.context).apply {
                onAddClick = { startChoosePhoto(false) }
                setOnItemChildClickListener { _, _, position ->
                    draftPhotos.removeAt(position)
                    updateMediaSection()
                    updateEditBar()
                }
            }
            area.addView(list)
        }
        val adapter = list.adapter as MediaSelectAdapter
        adapter.setItemWidthValue(area.width)
        adapter.setNewData(draftPhotos + listOfNotNull(Photo().apply { isEmpty = true }.takeIf { draftPhotos.size < pictureLimit() }))
    }

    /** The send button is usable once there is text or media. */
    fun updateEditBar() {
        val text = view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment)?.text?.toString().orEmpty()
        view?.findViewById<View>(com.valtemex.melody.R.id.tv_send)?.isEnabled =
            text.isNotBlank() || draftPhotos.isNotEmpty()
    }

    fun getTagList(): List<String>? = tagList

    fun updateTags(tags: List<String>?) {
        tagList = tags?.toMutableList()
    }

    fun applyTagList(tags: List<String>?) {
        val label = tags?.joinToString(" ") { "#$it" }.orEmpty()
        view?.findViewById<TextView>(com.valtemex.melody.R.id.tv_reedit_mark)?.let {
            if (label.isNotEmpty() && !isReplying()) {
                it.visibility = View.VISIBLE
                it.text = label
            }
        }
    }

    fun getWebData(): WebData? = webData

    fun getWebCardDialog(): ParseWebCardDialog? = webCardDialog

    /** The card that previews a pasted link. */
    fun parseWebCardDialog(): ParseWebCardDialog? {
        if (webCardDialog == null) webCardDialog = ParseWebCardDialog()
        return webCardDialog
    }

    /** Hides the preview of the post being written. */
    fun hidePostFake() {
        view?.findViewById<View>(com.valtemex.melody.R.id.fl_item_topic_fake_content)?.visibility = View.GONE
    }

    /** "@" typed in the input: the user to mention is chosen. */
    fun onMentionTrigger() {
        val edit = view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment) ?: return
        val dialog = UserAtChooseDialog { user ->
            if (user.costAiPoints > 0) aiCosts[user.userId] = user.costAiPoints
            edit.insertMentionUser(MentionUser(user.userId, user.nickname, user.avatar, user.slothId))
        }
        dialog.showNow(childFragmentManager, "")
    }

    open fun onKeyboardShow() {
        view?.findViewById<View>(com.valtemex.melody.R.id.v_keyboard_cover)?.visibility = View.GONE
        setCommentBarVisibility(View.VISIBLE)
        updateOptionButtons(false)
        updateEditBar()
    }

    open fun onKeyboardHide() {
    }

    open fun onKeyboardToggled(visible: Boolean) {
        onTopicContentChange(visible)
    }

    fun resetPanelAfterKeyboardShow() {
        view?.findViewById<View>(com.valtemex.melody.R.id.v_keyboard_cover)?.visibility = View.GONE
        callResetToKeyboardIcons()
    }

    /** The preview of the post being written follows the keyboard. */
    open fun onTopicContentChange(show: Boolean) {
        view?.findViewById<View>(com.valtemex.melody.R.id.fl_item_topic_fake_content)?.visibility =
            if (show && !isReplying()) View.VISIBLE else View.GONE
    }

    fun callResetToKeyboardIcons() {
        view?.findViewById<View>(com.valtemex.melody.R.id.v_keyboard_cover)?.visibility = View.GONE
    }

    fun callClearTopic() {
        hidePostFake()
    }

    /** The mood panel opened: the mood row shows for a new post only. */
    fun callSelectMood() {
        view?.findViewById<View>(com.valtemex.melody.R.id.fl_mood)?.visibility =
            if (isReplying()) View.GONE else View.VISIBLE
    }

    /** Opens the picture / video picker (images only when the space allows no video). */
    fun startChoosePhoto(fromPanel: Boolean) {
        val act = activity ?: return
        if (fromPanel) panelSwitchHelper?.resetState()
        val picture9 = AccountManager.getCurrentUserInfo().privileges?.picture9 == true
        val max = pictureLimit() - draftPhotos.size
        if (max <= 0) {
            if (picture9) showToast("最多只能选择${draftPhotos.size}张")
            else showPictureLimitTip(childFragmentManager) { MemberPageDismissAction(requireContext(), 2, it) }
            return
        }
        PictureSelector.create(act)
            .openGallery(SelectMimeType.ofAll())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setMaxSelectNum(max)
            // The picker's limit hit without the 9-picture privilege: the member tip over the picker, which leaves it for the member page.
            .setSelectLimitTipsListener { context, _, _, limitType ->
                val tip = !picture9 && limitType == SelectLimitType.SELECT_MAX_SELECT_LIMIT && context is FragmentActivity
                if (tip) showPictureLimitTip((context as FragmentActivity).supportFragmentManager) { FinishAndMemberPageAction(context, it) }
                tip
            }
            .forResult(PictureSelectCallback(this))
    }

    /** Pictures a post may have: 9 with the privilege, else 4. */
    private fun pictureLimit(): Int = if (AccountManager.getCurrentUserInfo().privileges?.picture9 == true) 9 else 4

    /** The member tip at the picture limit; its confirm is the action made for the dialog. */
    private fun showPictureLimitTip(manager: androidx.fragment.app.FragmentManager, confirm: (VipBaseTipsDialog) -> () -> Unit) {
        val red = resources.getColor(com.pelroza.space.R.color.red_dot_ff4b87)
        VipBaseTipsDialog().apply {
            title = StringManifest.toXmlString(com.pelroza.space.R.string.member_privilege_rights)
            subTitle = "树懒提供了".beginAppend().append("4张", color = red).append("图片的免费发布。若想一次发布")
                .append("9张", color = red).append("需开通会员功能。点击可查看详细会员特权").get()
            confirmText = StringManifest.toXmlString(com.pelroza.space.R.string.check_member_privilege)
            confirmAction = confirm(this)
        }.showNow(manager, "")
    }

    /** The input was tapped. */
    open fun onCommentInputClick() {
    }

    open fun onAddClick() {
    }

    open fun onPostShown() {
    }

    open fun onDeleteContentClicked() {
        resetInput()
    }

    /** Delete mode of the post list switched: on, the board of the chosen posts covers the bottom bar. */
    open fun onDeleteSwitch(it: Boolean) {
        if (it) showMultiEditBoard() else postListFragment?.exitMultiMode()
    }

    /** The board (add tag, clear tag, delete, cancel) in fl_multi_edit, its buttons acting on the list's chosen posts. */
    private fun showMultiEditBoard() {
        val list = postListFragment ?: return
        val container = view?.findViewById<ViewGroup>(com.valtemex.melody.R.id.fl_multi_edit) ?: return
        val board = MultiEditBoard().also { list.bindMultiEditBoard(it) }
        childFragmentManager.beginTransaction().replace(container.id, board).commitNowAllowingStateLoss()
        container.visibility = View.VISIBLE
    }

    /** The list left select mode: the bottom bar shows again. */
    fun hideMultiEditBoard() {
        view?.findViewById<View>(com.valtemex.melody.R.id.fl_multi_edit)?.visibility = View.GONE
    }

    /** The text of the input changed. */
    open fun onContentEdited(content: String) {
        updateEditBar()
        offerWebCard(content)
    }

    /** A link written or pasted into the input is offered as a card (each link once); its tap fetches the page. */
    private fun offerWebCard(content: String) {
        val link = Regex("https?://\\S+").find(content)?.value ?: return
        if (link == lastParseText || webData?.url == link) return
        webCardDialog = ParseWebCardDialog().apply {
            arguments = Bundle().apply { putString(IntentKeys.urlKey, link) }
            collectAction = {
                WebUtil.genWebCardWithUrl(link, content) { _, data ->
                    lifecycleScope.launch {
                        webData = data
                        view?.findViewById<View>(R.id.parse_dialog_content)?.hide(isGone = true)
                    }
                }
            }
        }
        lifecycleScope.launch(block = ParseWebCardCoroutine(this, view?.findViewById(R.id.parse_dialog_content), link))
    }

    /** The text of a sent comment (the reply path). */
    open fun onContentChanged(text: String) {
    }

    // ---- sending ----

    private var lastSentText = ""

    /**
     * Send button: a reply, a re-edit or a new post, with its media uploaded first. What @-s an AI is paid with AI
     * points: a user holding fewer than its answer costs is asked first (AiSendPermissionDialog).
     */
    private fun submitInput() {
        val edit = view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment) ?: return
        val content = edit.text?.toString()?.trim().orEmpty()
        if (content.isEmpty() && draftPhotos.isEmpty()) {
            showToast("写点什么吧")
            return
        }
        view?.findViewById<LoadingTextButton>(com.valtemex.melody.R.id.tv_send)?.showLoading()
        val cost = edit.mentionUserList.sumOf { aiCosts[it.id] ?: 0 }
        if (cost == 0) return sendInput()
        lifecycleScope.launch { if (aiPointsHeld() >= cost) sendInput() else showAiSendPermission() }
    }

    /** What is written goes out. */
    private fun sendInput() {
        val edit = view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment) ?: return
        val content = edit.text?.toString()?.trim().orEmpty()
        lastSentText = content
        when {
            isReplying() -> sendReply(content, edit.mentionUserList)
            editPostId != null -> lifecycleScope.launch {
                sendReeditPostCoroutine(content, mediaOf(false), mediaOf(true), this@BaseSzoneBottomSheet, editPostId ?: 0L, tagList?.let { ArrayList(it) })
            }
            draftPhotos.isNotEmpty() -> lifecycleScope.launch { runMediaUpload(draftPhotos.toList(), content) }
            else -> sendPost(content)
        }
    }

    private fun mediaOf(video: Boolean): List<SendPostMessageBody.MediaBean> =
        draftPhotos.filter { it.isVideo() == video }.map { photo ->
            SendPostMessageBody.MediaBean(photo.uploadUrl ?: photo.uri?.toString(), photo.height, photo.width)
        }

    private fun sendReply(content: String, atUsers: List<MentionUser>?, audio: SendPostMessageBody.Audio? = null) {
        onContentChanged(content)
        emojiViewModel.sendPostWithMedia(
            postId, targetPostId, content, replyCommentId, audios = audio?.let { listOf(it) },
            atUsers = atUsers, state = null, type = 0
        )
    }

    /** Publishes a new post in this space; a voice clip recorded while replying goes out as the reply. */
    fun sendPost(content: String, audio: SendPostMessageBody.Audio? = null) {
        lastSentText = content
        val atUsers = view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment)?.mentionUserList
        if (isReplying()) return sendReply(content, atUsers, audio)
        emojiViewModel.sendPostMessage(
            postId, content,
            audios = audio?.let { listOf(it) },
            atUsers = atUsers,
            state = appointmentState,
            link = webData,
            tags = tagList,
            type = 0,
            futurePostTime = scheduledTime,
            visibleScope = requestCode
        )
    }

    /** The media are uploaded: the post goes out with them. */
    fun publishMedias(medias: List<Photo>, content: String) {
        lastSentText = content
        val images = medias.filter { !it.isVideo() }.map { photo ->
            SendPostMessageBody.MediaBean(photo.uploadUrl ?: photo.uploadOriginUrl, photo.height, photo.width).apply {
                origin = photo.uploadOriginUrl
            }
        }
        // A video's cover was uploaded first and kept in uri, the thumb (BitmapUploadTarget).
        val videos = medias.filter { it.isVideo() }.map { photo -> SendPostMessageBody.MediaBean(photo) }
        val atUsers = view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment)?.mentionUserList
        emojiViewModel.sendPostMessage(
            postId, content, atUsers = atUsers, images = images, videos = videos,
            state = appointmentState, link = webData, tags = tagList, type = 0,
            futurePostTime = scheduledTime, visibleScope = requestCode
        )
    }

    /** Result of a published or scheduled post. */
    fun handleSentComments(result: WrapResult<*>) {
        view?.findViewById<LoadingTextButton>(com.valtemex.melody.R.id.tv_send)?.showText()
        if (result.isSuccess) {
            onCommentSent(lastSentText)
            onPublishSuccess()
            resetInput()
            dismissWithDefault()
            onPostShown()
        } else {
            showErrorToast(result.exception)
        }
    }

    fun onUploadProgress(current: Long, total: Long) {
        if (total > 0L) setUploadProgress((current * 100 / total).toInt())
    }

    fun updateProgress(current: Long, total: Long) = onUploadProgress(current, total)

    fun setUploadProgress(progress: Int) {
        maxInputLength = progress.coerceIn(0, 100)
        updateProgress(maxInputLength)
    }

    fun hideUploadProgress() {
        maxInputLength = 0
        hideLoading()
    }

    open fun onCommentSent(content: String) {
    }

    /** A comment (reply) was posted; isBackendSendFailed when only shown locally. */
    open fun onCommentPosted(comment: CommentsBean, isBackendSendFailed: Boolean) {
        hideCommentDialog()
    }

    open fun bindComment(comment: CommentsBean, isBackendSendFailed: Boolean) {
    }

    open fun onPublishSuccess() {
    }

    /** Everything written is dropped: text, media, mood, tags, link, time and scope. */
    fun resetInput() {
        view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment)?.setText("")
        draftPhotos.clear()
        tagList = null
        webData = null
        setSelectedMood(null)
        scheduledTime = 0L
        editPostId = null
        requestCode = 0
        updateMediaSection()
        updateEditBar()
    }

    fun resetCommentInput() = resetInput()

    fun clearReeditMode() {
        editPostId = null
        replyTargetId = 0L
    }

    /** Leaves the reply mode, back to writing a post. */
    open fun resetCommentState() {
        targetPostId = 0L
        replyCommentId = 0L
        replyToUserId = 0L
        replyComment = null
        updateVoiceReply()
        view?.findViewById<LoadingTextButton>(com.valtemex.melody.R.id.tv_send)?.textView?.text = getString(com.pelroza.space.R.string.send)
    }

    /** The voice panel's recorder shows what the clip answers while replying (its 取消 leaves the reply), else records a post. */
    private fun updateVoiceReply() {
        (childFragmentManager.findFragmentByTag(TAG_VOICE) as? VoiceRecorderFragment)?.takeIf { it.view != null }
            ?.updateReplyState(replyComment != null, replyComment)
    }

    /** Starts re-editing a post: its text comes into the input. */
    fun reeditPost(item: PostListBean.PostsBean) {
        resetCommentState()
        editPostId = item.postId
        replyTargetId = item.postId ?: 0L
        topicId = item.richContentBody?.futurePostTime ?: 0L
        requestCode = item.richContentBody?.visibleScope ?: 0
        tagList = item.richContentBody?.tags?.toMutableList()
        val text = item.richContentBody?.text ?: item.content.orEmpty()
        view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment)?.setText(text)
        view?.findViewById<TextView>(com.valtemex.melody.R.id.tv_btn)?.text = getString(com.pelroza.space.R.string.send2)
        openCommentPanel(true)
    }

    /** Starts a reply to a post (commentId 0) or to one of its comments (comment: the one tapped, if at hand). */
    fun replyToPost(post: PostListBean.PostsBean, commentId: Long, comment: CommentsBean? = null) {
        targetPostId = post.postId ?: 0L
        replyCommentId = commentId
        replyToUserId = post.comments?.firstOrNull { it.commentId == commentId }?.user?.userId ?: 0L
        replyComment = comment ?: post.comments?.firstOrNull { it.commentId == commentId } ?: post.toComment()
        updateVoiceReply()
        view?.findViewById<LoadingTextButton>(com.valtemex.melody.R.id.tv_send)?.textView?.text = getString(com.pelroza.space.R.string.send2)
        openCommentPanel(true)
    }

    /** A comment was deleted or added in the post detail: the list shows it. */
    fun refreshPostList(postId: Long, commentCount: Int) {
        val list = postListFragment ?: return
        val data = list.listAdapter?.getData() ?: return
        val index = data.indexOfFirst { it.postId == postId }
        if (index >= 0) {
            data[index].commentNum = commentCount
            list.listAdapter?.notifyItemChanged(index + (list.listAdapter?.headerLayoutCount ?: 0))
        }
    }

    /** Refreshes the space and its posts (after points or a reward changed). */
    fun refreshPage() {
        onDetailRefreshRequest()
        ReloadPostLambda(this)()
    }

    /** The AI points the user holds, read again (after the send's dialog, an ad or the point shop) into the account's info. */
    fun refreshAdRewardInfo() {
        lifecycleScope.launch { AccountManager.getCurrentUserInfo().aiPoint = aiPointsHeld(AccountManager.getCurrentUserInfo().aiPoint) }
    }

    private suspend fun aiPointsHeld(orElse: Int = 0): Int =
        runCatching { RequestManager.getInstance().apiService.getMyAiPoint().dataConvert() }.getOrNull()?.result?.value ?: orElse

    // ---- AI send (points or a rewarded ad) ----

    /** The AI @-ed costs more points than the user holds: an ad or bought points first; 关闭 goes back to the input. */
    private fun showAiSendPermission() {
        view?.findViewById<LoadingTextButton>(com.valtemex.melody.R.id.tv_send)?.showText()
        val dialog = AiSendPermissionDialog()
        dialog.watchAdAction = FragmentRefreshAction(this, dialog)
        dialog.buyDirectAction = OpenPayBonusAction(dialog, this)
        dialog.closeAction = ShowKeyboardAction(this, dialog)
        dialog.showNow(childFragmentManager, "")
    }

    /** Watching an ad pays for the AI send: once the server has granted its reward, what is written goes out. */
    fun watchAdForSend(dialog: AiSendPermissionDialog, activity: FragmentActivity?) {
        val act = activity ?: return
        showLoading()
        ADManager.beginSendTimeAd(act) { callback ->
            callback.onAdStartPlay { hideLoading() }
            callback.onAdError(AdPlayFailLambda(this))
            callback.onAdCancel(CancelAdLambda(this))
            callback.onAdFinishPlay {
                ADManager.notifyServerReward(onDone = {
                    FinishAdToastLambda()
                    SendFinishAction(this, dialog)()
                })
            }
        }
    }

    /** The AI send was allowed: what is written goes out. */
    fun handleAiSend(dialog: AiSendPermissionDialog, activity: FragmentActivity?) {
        dialog.dismissAllowingStateLoss()
        if (activity == null || activity.isFinishing || view == null) return
        sendInput()
    }

    fun finishAiSend() {
        hideLoading()
        dismissWithDefault()
    }

    // ---- CommentDialogCallback ----

    override fun isCommentLiked(commentUid: Long): Boolean = onCommentLiked(commentUid)

    open fun onCommentLiked(commentId: Long): Boolean = false

    override fun canLike(): Boolean = mDetailData?.ban?.likeBanned != true

    override fun canComment(): Boolean = isInputEnabled()

    /** Opens the reply input for a comment of a post. */
    override fun showCommentDialog(
        comment: CommentsBean,
        commentCid: Long,
        commentUid: Long,
        commentPosition: Int,
        isReply: Boolean,
        isNestedReply: Boolean,
        commentJalmeRio: SzoneDetailBean.JalmeRioSettingBean,
        nickName: String,
        replyCid: Long,
        index: Int,
        fromDetail: Boolean
    ) {
        targetPostId = comment.postId ?: replyCid
        replyCommentId = commentCid
        replyToUserId = commentUid
        replyComment = comment
        updateVoiceReply()
        val hint = if (nickName.isNotEmpty()) "回复 $nickName" else ""
        view?.findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment)?.hint = hint
        view?.findViewById<LoadingTextButton>(com.valtemex.melody.R.id.tv_send)?.textView?.text = getString(com.pelroza.space.R.string.send2)
        setBottomBarVisibility(View.VISIBLE)
        openCommentPanel(true)
    }

    /** Leaves the reply input. */
    open fun hideCommentDialog() {
        resetCommentState()
        dismissWithDefault()
    }

    override fun getCommentCount(): Int = 0
}

fun getWebData(sheet: BaseSzoneBottomSheet): WebData? = sheet.getWebData()

fun onReeditSuccess(sheet: BaseSzoneBottomSheet) {
    sheet.postListFragment?.listAdapter?.notifyDataSetChanged()
    sheet.dismissWithDefault()
}

fun reloadPost(sheet: BaseSzoneBottomSheet) {
    sheet.postListFragment?.refreshPosts()
}
