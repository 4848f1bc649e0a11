/*
 * Edits an existing szone. onViewReady copies the current topic, description, cover, text frame,
 * like style and avatar frame from the arguments into working fields and matching original*
 * fields. setupViews does the same for the click and screen effects, reading them from KVPrefs.
 * Picker dialogs report choices through handlers such as EffectSelectHandler, which call the
 * public setters and show*For wrappers to change only working fields and previews. On publish or
 * close, each working value is compared with its original, and only the differences go into
 * SzoneCreateBody; a changed avatar frame is posted separately. The szoneCreateResult observer
 * then stores the effects, posts refresh events, tracks the edit and closes the page.
 */
package app.comment.input

import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.ClickEffectBean
import app.jalmerio.JalmeRioDialog
import com.valtemex.melody.utils.extension.showToast
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.ViewModelProvider
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.AvatarFrameBean
import com.valtemex.melody.api.restapi.model.FontListBean
import com.valtemex.melody.api.restapi.model.JalmeRioBean
import com.valtemex.melody.api.restapi.model.ScreenEffectBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.api.restapi.requestbody.AvatarFrameBody
import com.valtemex.melody.api.restapi.requestbody.SzoneCreateBody
import app.api.IntentKeys
import app.ui.base.BaseFragment
import app.ui.dialog2.ConfirmCenterDialog
import app.ui.dialog2.FontChooseDialog
import app.ui.dialog.VipBaseTipsDialog
import app.jalmerio.AvatarFrameDialog
import app.jalmerio.ChooseJalmeRioDialog
import app.jalmerio.ChoosePostBackgroundDialog
import app.jalmerio.JalmeRioDialog2
import app.jalmerio.NinePatchCache
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.loadImageFullCache
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import app.living.create.CreateLivingRoomViewModel
import app.profile.viewmodel.UserProfileViewModel
import kotlinx.android.synthetic.main.fragment_edit_pzone_dialog.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Turns a pick in JalmeRioDialog into one of three outcomes, reaching back into the fragment for
 * dialogs and state.
 */
class EffectSelectHandler(
    private val fragment: EditPzoneFragment,
    private val styleDialog: JalmeRioDialog
) {
    fun onEffectSelected(effect: ClickEffectBean.EffectBean) {
        // Ownership is checked before the VIP level. An owned effect is applied whatever its
        // vipLevel is. An unowned effect with vipLevel above 0 opens the privilege dialog. An
        // unowned effect with vipLevel 0 or less only shows a toast.
        if (effect.vipLevel > 0 && !effect.owned) {
            val desc = styleDialog.getString(R.string.click_anim_only_for_vip)
            fragment.showPrivilegeDialogFor(desc, 9)
        }
        else if (!effect.owned) {
            val toast = styleDialog.getString(R.string.don_t_have_click_go_to_see)
            styleDialog.showToast(toast)
        }
        else {
            // This changes only clickAnim in memory. Nothing is sent and KVPrefs is not written
            // until a save succeeds.
            fragment.setEffect(effect.id)
            fragment.showEffectInfo(effect)
            styleDialog.dismissAllowingStateLoss()
        }
    }
}

open class EditPzoneFragment : BaseFragment() {

    companion object {
        /**
         * Held in the companion, so every instance shares it and each onViewReady replaces it.
         * CoverChooseDialog receives it with !!, so the cover picker needs onViewReady to have run
         * first.
         */
        var viewModel: SilentZoneViewModel? = null
    }

    /**
     * Kept after the cover dialog is shown so that onActivityResult can pass results on to it.
     */
    private var coverDialog: CoverChooseDialog? = null

    //点赞效果动画
    private var jalmeRio: Int? = null
    /**
     * Baseline for jalmeRio. The like style is sent as jalmeRio in SzoneCreateBody only when the
     * two differ.
     */
    private var originalJalmeRio: Int? = null
    /**
     * Read from the arguments only to give showJalmeRio the bean whose likeImage it loads in
     * setupViews.
     */
    private var jalmeRioSetting: SzoneDetailBean.JalmeRioSettingBean? = null

    /**
     * Image key of the chosen text frame, which is separate from the cover held in postBgUrl. The
     * same key is what NinePatchCache counts links for.
     */
    private var postBgImage: String? = null
    private var originalPostBgImage: String? = null
    /**
     * Id sent as textFrame. It is the id given to updatePostBg, or 0 when applyTextFrameIcon is
     * called from setupViews.
     */
    private var postBgId: Long? = null
    /**
     * The key that applyTextFrameIcon applied last, kept so the next change can release its
     * NinePatchCache link.
     */
    private var lastPostBgImage: String? = null

    //字体
    private var font: FontListBean.FontBean? = null
    private var avatarFrame: AvatarFrameBean? = null
    /**
     * The avatar frame is compared with this by id only. Onboarding gives both the same bean, or
     * the default with id 0.
     */
    private var originalAvatarFrame: AvatarFrameBean? = null
    /**
     * Font URL from the arguments. It preselects the font dialog while no font has been picked.
     */
    private var defaultFontUrl: String? = null

    //点击和屏幕动画
    private var clickAnim = 0
    private var screenAnim = 0

    /**
     * Baselines for clickAnim and screenAnim, both read from KVPrefs in setupViews rather than
     * from the arguments.
     */
    private var originalClickAnim = 0
    private var originalScreenAnim = 0

    /**
     * Only checked for null before the cover dialog opens. onViewReady sets it, so the cover row
     * works once the view is ready.
     */
    var styleViewModel: CreateLivingRoomViewModel? = null

    //会员相关
    var payViewModel: UserProfileViewModel? = null

    /**
     * Filled by the szoneContent observer with addAll. It is only requested while empty, so later
     * taps on ll_topic pick from the cached entries.
     */
    private val topicSuggestions = arrayListOf<String>()


    /**
     * Id of a cover picked from the list. It is sent as bgId only when postBgUrl differs from the
     * original and no local path is pending.
     */
    private var selectedPostBgId: Long = 0L
    /**
     * coverType sent with a local cover upload. A cover picked from the list resets it to 0.
     */
    private var postBgType: Int = 0
    /**
     * Starts from the ext argument and is replaced by updatePageState. Dialogs read it each time
     * they open, and setupViews uses it to tint the picker rows.
     */
    var mainColor = 0

    /**
     * Falls back to 0 when the id argument is missing. It is sent in every SzoneCreateBody.
     */
    private var szoneId: Long = 0


    /**
     * Set only by user actions and read only by trackEdit. coverChanged is set by a listed cover
     * pick, not by a local one.
     */
    private var coverChanged = false
    private var descChanged = false
    private var topicChanged = false

    /**
     * Baseline for postBgUrl. A difference means the cover is sent, either as an id or as a local
     * path.
     */
    private var originalPostBgUrl: String? = null// 原来的封面

    private var originalTopic: String? = null
    private var originalDesc: String? = null

    /**
     * Working values. onCloseRequested and validateAndSave overwrite them with the trimmed field
     * text before any comparison.
     */
    var topicText = ""
    var descText = ""
    var postBgUrl = ""

    /**
     * While this is non-empty, saving takes the upload branch: the cover is sent as bgPicPath plus
     * coverType, and bgId is null.
     */
    private var localPostBgPath = ""//用户选择后本地的背景图地址

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_pzone_dialog
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        title_bar.setBackGroundColor(Color.TRANSPARENT)

        setupStatusBar()
        // The view models are created before the arguments are read. setupViews hands viewModel to
        // CoverChooseDialog, and observeViewModel needs it.
        viewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
        styleViewModel = ViewModelProvider(this).get(CreateLivingRoomViewModel::class.java)
        payViewModel = ViewModelProvider(this).get(UserProfileViewModel::class.java)

        this.szoneId = arguments?.getLong(IntentKeys.id) ?: 0

        this.topicText = arguments?.getString(IntentKeys.topic) ?: ""
        this.originalTopic = topicText
        this.descText = arguments?.getString(IntentKeys.description) ?: ""
        this.originalDesc = descText
        this.postBgUrl = arguments?.getString(IntentKeys.bgPic) ?: ""
        this.originalPostBgUrl = postBgUrl
        // Bundle.getInt returns 0 for a missing key, so mainColor is 0 both without arguments and
        // without the key.
        this.mainColor = arguments?.getInt(IntentKeys.ext) ?: 0
        // getInt returns 0 for a missing key, so jalmeRio starts non-null.
        this.jalmeRio = arguments?.getInt("key_current_like_style") ?: 0
        this.originalJalmeRio = jalmeRio
        this.jalmeRioSetting = arguments?.getParcelable("key_current_like_setting")
        // A missing text frame becomes "", and the same "" becomes the baseline. Setting no frame
        // at all therefore counts as unchanged.
        this.postBgImage = arguments?.getString("key_current_post_bg") ?: ""
        this.originalPostBgImage = postBgImage
        defaultFontUrl = arguments?.getString(IntentKeys.szoneFont) ?: ""
        // Without an avatar frame argument, a bean with id 0 and an empty image is used. "No
        // frame" then compares as id 0, and avatarFrame is never null after this.
        avatarFrame = arguments?.getParcelable("key_current_avatar_frame") ?: AvatarFrameBean().apply {
            id = 0
            image = ""
        }
        originalAvatarFrame = avatarFrame
        Log.e("nemo", "onInit: 这里处理的都是${avatarFrame}")


        // The text is set before setupViews adds the watchers, so this initial fill does not set
        // topicChanged or descChanged.
        et_topic.setText(topicText)
        // The argument text is not cut here. A 25-character topic shows 25/20 until the user edits
        // it and the watcher truncates it.
        tv_topic_count.text = "${topicText.length}/20"
        et_desc.setText(descText)
        tv_desc_count.text = "${descText.length}/200"

        setupViews()
        observeViewModel()

        viewModel?.requestFontList()
        viewModel?.requestClickEffect()
        viewModel?.requestScreenEffect()

    }


    /**
     * The picker backgrounds built in setupViews keep the color they were made with. Dialogs
     * opened later receive this new value.
     */
    override fun updatePageState(mainColor: Int) {
        super.updatePageState(mainColor)
        this.mainColor = mainColor
        TrendLog.i("EditSzone", "获取封面图mainColor:" + mainColor)
    }

    /**
     * Builds the previews from the loaded state, wires every picker and field, and reads the
     * effect baselines from KVPrefs. It is open, so a subclass can replace the whole setup.
     */
    @SuppressLint("ClickableViewAccessibility")
    open fun setupViews() {

        iv_preview_small?.apply {
            loadImage(postBgUrl)
        }


        // A single drawable instance becomes the background of all five picker rows. Its color is
        // mainColor passed through BitmapUtil.darkMainColor, with 4dp corners.
        val drawable = GradientDrawable().apply {
            setColor(ColorStateList.valueOf(BitmapUtil.darkMainColor(mainColor)))
            //圆角弧度
            cornerRadius = DimenUtil.dpToPx(4).toFloat()
        }
        cl_pick_like.apply {
            background = drawable
        }

        cl_pick_click_anim.apply {
            background = drawable
        }

        cl_pick_post_bg.apply {
            background = drawable
        }

        cl_pick_screen_anim.apply {
            background = drawable
        }

        cl_avatar_frame.apply {
            background = drawable
        }

        //点赞效果
        showJalmeRio(jalmeRio ?: 0, jalmeRioSetting?.toJalmeRioBean())

        //评论框图标
        applyTextFrameIcon(postBgImage ?: "")

        // avatarFrame always has a bean after onViewReady. The default one has an empty image, so
        // showAvatarFrame clears the frame view.
        avatarFrame?.apply {
            if (avatarFrame?.image != null)
                showAvatarFrame(this)
        }


        view?.apply {
            // The listener runs on every layout pass of the root. Whatever gap shows while the
            // keyboard is hidden is saved in keyboardOffset and subtracted once the keyboard
            // shows.
            viewTreeObserver?.addOnGlobalLayoutListener {
                getWindowVisibleDisplayFrame(visibleFrame)
                val heightDiff = rootView.height - (visibleFrame.bottom - visibleFrame.top)
                TrendLog.d("orin", "heightDiff $heightDiff")
                // At density 3 the threshold is 300px. For a 2400px root that is 2280px visible
                // with the keyboard hidden, keyboardOffset becomes 120. With 1400px visible, the
                // gap is 1000, so 880 is passed on.
                if (heightDiff > DimenUtil.dpToPx(100)) {
                    // Keyboard is shown
                    onKeyboardShown(heightDiff - keyboardOffset)
                } else {
                    // Keyboard is hidden
                    keyboardOffset = heightDiff.toFloat()
                    resetCoverOverlay()
                }
            }

            // Taps on the page background hide the keyboard.
            setOnClickListener {
                KeyboardUtils.hideKeyBoard(requireContext(), it)
            }
        }

        // Returning true consumes every touch on v_cover, so views beneath it get none while it is
        // visible.
        v_cover.setOnTouchListener { v, event ->
            KeyboardUtils.hideKeyBoard(requireContext(), v)
            true
        }


        tv_page_title.apply {
            text = getString(R.string.edit_szone_info)
        }

        iv_page_back.apply {
            setOnSingleClickListenerWithAnim {
                // The back button goes through the same change check as closing, so unsaved
                // changes prompt for confirmation.
                onCloseRequested()
            }
        }

        ll_pick_cover.apply {
            setOnSingleClickListener {
                if (styleViewModel != null) {
                    // Picking a listed cover clears localPostBgPath, so saving takes the id
                    // branch. The second callback records a local path in localPostBgPath and
                    // postBgUrl and updates the preview.
                    coverDialog = CoverChooseDialog(viewModel!!, szoneId, { result ->
                        //封面选择回调
                        coverChanged = true
                        // Only this callback sets coverChanged. The local-path callback below
                        // leaves it as it was, and so the tracked type does not count a local
                        // cover.
                        postBgUrl = result.bgPic
                        postBgType = 0
                        selectedPostBgId = result.id
                        localPostBgPath = ""

                        iv_preview_small.apply {
                            loadImage(postBgUrl)
                            visibility = View.VISIBLE
                        }
                    }, { path, type ->
                        localPostBgPath = path//用户选择后本地的背景图地址
                        postBgUrl = path
                        postBgType = type

                        iv_preview_small.apply {
                            loadImage(path)
                            visibility = View.VISIBLE
                        }
                    })
                    // showNow adds the dialog right away with an empty tag. The same happens for
                    // every picker dialog in this method.
                    coverDialog?.showNow(childFragmentManager, "")
                }
            }
        }

        ll_text_style.apply {
            setOnSingleClickListenerWithAnim {
                FontChooseDialog().apply {
                    // 将当前字体 URL 预选中
                    setSelectedUrlOrEmpty(this@EditPzoneFragment.font?.fileUrl ?: defaultFontUrl)
                    // The handler receives both this fragment and the dialog.
                    onFontSelected = FontPickHandler(this@EditPzoneFragment, this)
                }.showNow(childFragmentManager, "")
            }
        }

        ll_pick_post_bg.apply {
            setOnSingleClickListener {
                ChoosePostBackgroundDialog().apply {
                    arguments = Bundle()
                    arguments?.putInt(IntentKeys.mainColor, this@EditPzoneFragment.mainColor)
                    // The current text frame key is passed so the dialog can show it as the
                    // current choice.
                    arguments?.putString("key_current_post_bg", this@EditPzoneFragment.postBgImage)
                }.apply {
                    // The card picked becomes the text frame (BgCardPickHandler checks it is owned).
                    onSelect = BgCardPickHandler(this@EditPzoneFragment, this)
                }.showNow(childFragmentManager, "")
            }
        }

        ll_avatar_frame.apply {
            setOnSingleClickListener {
                AvatarFrameDialog().apply {
                    arguments = Bundle()
                    arguments?.putInt(IntentKeys.mainColor, this@EditPzoneFragment.mainColor)
                    // avatarFrame is always set after onViewReady, so the current frame is always
                    // put into the arguments.
                    this@EditPzoneFragment.avatarFrame?.apply {
                        arguments?.putParcelable("key_current_avatar_frame", this)
                    }
                }.apply {
                    frameSelectedListener = AvatarFramePickHandler(this@EditPzoneFragment, this)
                }.showNow(childFragmentManager, "")
            }
        }

        ll_like_style.apply {
            setOnSingleClickListener {
                ChooseJalmeRioDialog().apply {
                    arguments = Bundle()
                    arguments?.putInt("key_current_like_style", this@EditPzoneFragment.jalmeRio ?: 0)
                    arguments?.putInt(IntentKeys.mainColor, this@EditPzoneFragment.mainColor)
                }.apply {
                    onSelect = JalmeRioPickHandler(this@EditPzoneFragment, this)
                }.showNow(childFragmentManager, "")
            }
        }

        // KVPrefs is written only by the szoneCreateResult observer after a successful save. The
        // baselines are therefore the last saved effects.
        clickAnim = KVPrefs.getInt("KEY_CLICK_ANIM", 0)
        screenAnim = KVPrefs.getInt("KEY_SCREEN_ANIM", 0)

        originalClickAnim = clickAnim
        originalScreenAnim = screenAnim

        ll_click_anim.apply {
            setOnSingleClickListener {
                JalmeRioDialog().apply {
                    arguments = Bundle()
                    arguments?.putInt("key_current_click_anim", this@EditPzoneFragment.clickAnim)
                    arguments?.putInt(IntentKeys.mainColor, this@EditPzoneFragment.mainColor)
                }.apply {
                    // A bound method reference: each dialog gets its own EffectSelectHandler tied
                    // to this fragment and that dialog.
                    styleSelectedListener = EffectSelectHandler(this@EditPzoneFragment, this)::onEffectSelected
                }.showNow(childFragmentManager, "")
            }
        }

        ll_screen_anim.apply {
            setOnSingleClickListener {
                // The screen effect dialog gets the current screenAnim and reports through
                // ScreenEffectPickHandler.
                JalmeRioDialog2().apply {
                    arguments = Bundle()
                    arguments?.putInt("key_current_screen_anim", this@EditPzoneFragment.screenAnim)
                    arguments?.putInt(IntentKeys.mainColor, this@EditPzoneFragment.mainColor)
                }.apply {
                    onEffectSelected = ScreenEffectPickHandler(this@EditPzoneFragment, this)
                }.showNow(childFragmentManager, "")
            }
        }

        // Publishing checks that topic and description are non-empty, then saves without a
        // confirmation dialog.
        tv_publish.apply {
            setOnSingleClickListener {
                validateAndSave()
            }
        }

        et_topic.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Any text change sets topicChanged, including one from a random suggestion. The
            // result can also be the original text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                topicChanged = true
                val etTopic = et_topic
                val tvTopicCount = tv_topic_count
                if (s.length > 20) {
                    // The watcher is removed around setText so the truncation does not call
                    // onTextChanged again. Pasting 25 characters keeps the first 20, shows a red
                    // 20/20 and a toast.
                    etTopic.removeTextChangedListener(this)
                    etTopic.setText(etTopic.text.subSequence(0, 20))
                    etTopic.setSelection(20)
                    tvTopicCount.text = "${20}/20"
                    etTopic.addTextChangedListener(this)
                    showToast(getString(R.string.reach_max_topic_count, 20))
                    tvTopicCount.setTextColor(requireActivity().resources.getColor(R.color.red))
                } else {
                    tvTopicCount.text = "${s.length}/20"
                    tvTopicCount.setTextColor(requireActivity().resources.getColor(R.color.text_color_black_1E1F20))
                }


            }

            override fun afterTextChanged(s: Editable?) {}

        })

        et_desc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Same rules as the topic watcher, with a 200-character limit and the descChanged
            // flag.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                descChanged = true
                val etDesc = et_desc
                val tvDescCount = tv_desc_count
                // The length counts UTF-16 chars. A character outside the basic plane uses two of
                // the 200.
                if (s.length > 200) {
                    etDesc.removeTextChangedListener(this)
                    etDesc.setText(etDesc.text.subSequence(0, 200))
                    etDesc.setSelection(200)
                    tvDescCount.text = "${200}/200"
                    etDesc.addTextChangedListener(this)
                    showToast(getString(R.string.reach_max_desc_count, 200))
                    tvDescCount.setTextColor(requireActivity().resources.getColor(R.color.red))
                } else {
                    tvDescCount.text = "${s.length}/200"
                    tvDescCount.setTextColor(requireActivity().resources.getColor(R.color.text_color_black_1E1F20))
                }
            }

            override fun afterTextChanged(s: Editable?) {}

        })


        // Each tap spins iv_suggest. The first tap only sends a request, and the observer fills in
        // a suggestion when it arrives. Later taps fill from the cached list.
        ll_topic.apply {
            setOnSingleClickListener {
                // 开始旋转动画
                val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_rotate_360);
                iv_suggest.startAnimation(animation)
                if (topicSuggestions.isEmpty()) {
                    requestTopicSuggestions()
                    return@setOnSingleClickListener
                }
                fillTopicSuggestions()
            }
        }


        ll_topic.visibility = View.VISIBLE


    }

    /**
     * Closes the page, or asks about saving. An empty topic or description closes at once without
     * saving. Otherwise the same changed-field check as saveSzone runs, and the confirm dialog
     * sends the changes while declining closes.
     */
    fun onCloseRequested() {
        // Here `it` is the trimmed text or null. The return inside let leaves onCloseRequested
        // itself, not only the lambda.
        topicText = et_topic.text?.trim().let {
            if (it.isNullOrEmpty()) {
                TrendLog.e("close", "用户修改没填写title！！直接关闭")
                finishHostActivity()
                return
            }

            et_topic.text.toString().trim()
        }

        descText = et_desc.text?.trim().let {
            if (it.isNullOrEmpty()) {
                TrendLog.e("Create", "用户修改没填写desc！！直接关闭")
                finishHostActivity()
                return
            }
            et_desc.text.toString().trim()
        }


        //判断到底更改啥了，按照用户最终选择来

        if (localPostBgPath.isEmpty()) {
            // Each field becomes null when it equals its original. SzoneCreateBody therefore
            // carries only the changed fields.
            val topic = if (topicText == originalTopic) null else topicText
            val desc = if (descText == originalDesc) null else descText
            val bgUrl = if (postBgUrl == originalPostBgUrl) null else postBgUrl
            // bgId follows the URL comparison. If the user picks cover 7 with URL B and then
            // returns to the original URL A, both bgUrl and bgId are null.
            val bgId =
                if (bgUrl == null) null
                else selectedPostBgId


            // An original of null counts as "". A frame that is changed and then changed back is
            // not sent. A changed frame sends postBgId, not its image key.
            val textFrameId = if (postBgImage == (originalPostBgImage ?: "")) null else if (postBgImage == null) null else postBgId
            val textColorId = if (jalmeRio == originalJalmeRio) null else jalmeRio
            val clickEffect = if (originalClickAnim == clickAnim) null else clickAnim
            val screenEffect = if (originalScreenAnim == screenAnim) null else screenAnim
            // Whole beans are compared by id, so a null id on both sides counts as unchanged. The
            // changed bean itself is passed on.
            val avatarFrameId = if (originalAvatarFrame?.id == avatarFrame?.id) null else avatarFrame

            // font has no baseline. Any font picked in the dialog counts as a change, even the one
            // already in use.
            if (avatarFrameId == null && screenEffect == null && topic == null && desc == null && bgUrl == null && bgId == null && font == null && textColorId == null && textFrameId == null && clickEffect == null) {
                TrendLog.d("close", "all is none null")
                finishHostActivity()
                return
            }

            ConfirmCenterDialog().apply {
                confirmText = StringManifest.toXmlString(R.string.save_change)
                title = StringManifest.toXmlString(R.string.save_this_edit)
                topicVisible = false
                onResult = {
                    if (it == true) {
                        this@EditPzoneFragment.showLoading()
                        // The avatar frame upload starts on its own before the szone request. When
                        // it is the only change, the page closes after the delay without waiting
                        // for its result.
                        uploadAvatarFrame(avatarFrameId)
                        // This repeats the check above without avatarFrameId, so it is true only
                        // when the avatar frame is the only change.
                        if (screenEffect == null && topic == null && desc == null && bgUrl == null && bgId == null && this@EditPzoneFragment.font == null && textColorId == null && textFrameId == null && clickEffect == null) {
                            // 延迟1秒后关闭页面
                            Handler(Looper.getMainLooper()).postDelayed({
                                this@EditPzoneFragment.finishHostActivity()
                            }, 1000)
                        } else //有新更改
                        {
                            // The result arrives through the szoneCreateResult observer, which
                            // hides the loading view and closes the page on success.
                            EditPzoneFragment.viewModel?.requestSzoneCreate(SzoneCreateBody(topic, desc, bgId, this@EditPzoneFragment.szoneId, clickEffect = clickEffect, font = this@EditPzoneFragment.font?.id, jalmeRio = textColorId, textFrame = textFrameId, screenEffect = screenEffect))
                        }

                    } else {
                        this@EditPzoneFragment.finishHostActivity()
                    }
                }
            }.showNow(childFragmentManager, "")
        } else {

            val topic = if (topicText == originalTopic) null else topicText
            val desc = if (descText == originalDesc) null else descText
            // In this branch bgUrl carries localPostBgPath for the upload. After a local pick it
            // equals postBgUrl, so the URL comparison still decides whether the cover is sent.
            val bgUrl = if (postBgUrl == originalPostBgUrl) null else localPostBgPath
            val bgType =
                if (bgUrl == null) null
                else postBgType


            // Same text frame rule as the listed-cover branch.
            val textFrameId = if (postBgImage == (originalPostBgImage ?: "")) null else if (postBgImage == null) null else postBgId
            val textColorId = if (jalmeRio == originalJalmeRio) null else jalmeRio
            val clickEffect = if (originalClickAnim == clickAnim) null else clickAnim
            val screenEffect = if (originalScreenAnim == screenAnim) null else screenAnim
            val avatarFrameId = if (originalAvatarFrame?.id == avatarFrame?.id) null else avatarFrame

            if (avatarFrameId == null && screenEffect == null && topic == null && desc == null && bgUrl == null && bgType == null && font == null && textColorId == null && textFrameId == null && clickEffect == null) {
                finishHostActivity()
                return
            }

            ConfirmCenterDialog().apply {
                confirmText = StringManifest.toXmlString(R.string.save_change)
                title = StringManifest.toXmlString(R.string.save_this_edit)
                topicVisible = false
                onResult = {
                    if (it == true) {
                        this@EditPzoneFragment.showLoading()
                        uploadAvatarFrame(avatarFrameId)
                        if (screenEffect == null && topic == null && desc == null && bgUrl == null && bgType == null && this@EditPzoneFragment.font == null && textColorId == null && textFrameId == null && clickEffect == null) {
                            // 延迟1秒后关闭页面
                            Handler(Looper.getMainLooper()).postDelayed({
                                this@EditPzoneFragment.finishHostActivity()
                            }, 1000)
                        } else //有新更改
                        {
                            // bgId is null here because the cover goes as a local path with its
                            // coverType.
                            EditPzoneFragment.viewModel?.requestSzoneCreate(SzoneCreateBody(topic, desc, null, this@EditPzoneFragment.szoneId, bgPicPath = bgUrl, coverType = bgType, clickEffect = clickEffect, font = this@EditPzoneFragment.font?.id, jalmeRio = textColorId, textFrame = textFrameId, screenEffect = screenEffect))
                        }
                    } else {
                        this@EditPzoneFragment.finishHostActivity()
                    }
                }
            }.showNow(childFragmentManager, "")
        }

    }

    private fun onKeyboardShown(bottomDiff: Float) {
    }

    /**
     * Runs on every layout pass while the keyboard is hidden. The early return makes repeated
     * calls do nothing once v_cover is gone.
     */
    private fun resetCoverOverlay() {
        if (v_cover?.visibility == View.GONE) {
            return
        }
        v_cover?.visibility = View.GONE
        view?.translationY = 0f
    }

    /**
     * One Rect reused by the layout listener, so no Rect is allocated per pass.
     */
    private val visibleFrame = Rect()
    private val location = IntArray(2)
    private var keyboardOffset = 0f

    // 埋点类型：0 无更改，1 仅标题，2 仅描述，3 仅封面，4 多项更改
    private fun trackEdit() {
        // Example: topic and cover both changed falls to the else branch and tracks 4. A
        // description change alone tracks 2.
        val type = if (topicChanged && !coverChanged && !descChanged) {
            1
        } else if (!topicChanged && !coverChanged && !descChanged) {
            0
        } else if (coverChanged && !topicChanged && !descChanged) {
            3
        } else if (descChanged && !topicChanged && !coverChanged) {
            2
        } else {
            4
        }
        TrackingHelper.event("edit_s_zone").addParams(TrackingKey.TYPE, type).track()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Releases the link this page holds on the current text frame, balancing the last increment in
     * applyTextFrameIcon.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        postBgImage?.apply {
            TrendLog.e("frameManager", "onDestroy: remove:${this}")
            NinePatchCache.decrementLinkCount(this)
        }
    }

    /**
     * True until the first applyTextFrameIcon, which only adds a link because there is no earlier
     * frame to release.
     */
    private var first = true
    /**
     * Sets the working text frame, shows it as a nine-patch, and keeps NinePatchCache link counts.
     * Each distinct frame shown holds one link. Sequence "", then "a", then "a" gives +1 "", then
     * +1 "a" and −1 "", then no change.
     */
    private fun applyTextFrameIcon(value: String, frameId: Long = 0) {
        postBgImage = value
        postBgId = frameId
        // The bitmap arrives in a callback. A null bitmap, or one that cannot become a nine-patch,
        // hides the preview.
        NinePatchCache.loadBitmap(requireContext(), value) { bmp ->
            if (bmp == null) {
                iv_pick_post_bg.visibility = View.GONE
                return@loadBitmap
            }
            // runCatching swallows errors from the conversion, and the preview then stays as it
            // was.
            runCatching {
                val nine = NinePatchCache.toNinePatchDrawable(requireContext(), bmp)
                if (nine == null) {
                    iv_pick_post_bg.visibility = View.GONE
                } else {
                    iv_pick_post_bg.apply {
                        visibility = View.VISIBLE
                        background = nine
                    }
                }
            }
        }

        if (first) {
            first = false
            TrendLog.e("frameManager", "setTextFrameIcon: add -$value")
            NinePatchCache.incrementLinkCount(value)
        } else {
            if (lastPostBgImage != postBgImage) {
                TrendLog.e("frameManager", "setTextFrameIcon: add2 -$value")
                NinePatchCache.incrementLinkCount(value)

                TrendLog.e("frameManager", "setTextFrameIcon: remove:${lastPostBgImage}")
                NinePatchCache.decrementLinkCount(lastPostBgImage)
            }
        }
        // Updated on every call, so the next change releases this frame.
        lastPostBgImage = postBgImage
    }

    /**
     * Requires a non-empty topic and description after trimming. Each missing one stops the save
     * with its own toast.
     */
    private fun validateAndSave() {
        val etTopic = et_topic
        val trimmedTopic = etTopic.text?.trim()

        if (trimmedTopic.isNullOrEmpty()) {
            TrendLog.e("Create", "用户修改没填写title！！")
            showToast(getString(R.string.szone_topic_empty))
            return
        }
        // The stored text is trimmed, so surrounding spaces are not compared or sent.
        topicText = et_topic.text.toString().trim()

        val etDesc = et_desc
        val trimmedDesc = etDesc.text?.trim()

        if (trimmedDesc.isNullOrEmpty()) {
            TrendLog.e("Create", "用户修改没填写desc！！")
            showToast(getString(R.string.szone_desc_empty))
            return
        }

        descText = et_desc.text.toString().trim()
        saveSzone()
    }

    /**
     * Shows the member privilege dialog. Confirming opens the member page at toLevel and dismisses
     * the dialog.
     */
    fun showPrivilegeDialogFor(string: CharSequence, toLevel: Int) {
        VipBaseTipsDialog().apply {
            title = this@EditPzoneFragment.getString(R.string.member_privilege_rights)
            subTitle = string
            confirmAction = {
                Routers.toMemberPage(this@EditPzoneFragment.requireContext(), toLevel)
                dismissAllowingStateLoss()
            }
            confirmText = this@EditPzoneFragment.getString(R.string.see_now)
        }.showNow(childFragmentManager, "")
    }


    /**
     * Has the same field comparison as onCloseRequested but no confirmation. With nothing changed,
     * the listed-cover branch shows a toast and stays, while the local-path branch closes the
     * page.
     */
    open fun saveSzone() {

        if (localPostBgPath.isEmpty()) {
            val topic = if (topicText == originalTopic) null else topicText
            val desc = if (descText == originalDesc) null else descText
            val bgUrl = if (postBgUrl == originalPostBgUrl) null else postBgUrl
            val bgId =
                if (bgUrl == null) null
                else selectedPostBgId


            val textFrameId = if (postBgImage == (originalPostBgImage ?: "")) null else if (postBgImage == null) null else postBgId
            val textColorId = if (jalmeRio == originalJalmeRio) null else jalmeRio
            val clickEffect = if (originalClickAnim == clickAnim) null else clickAnim
            val screenEffect = if (originalScreenAnim == screenAnim) null else screenAnim
            val avatarFrameId = if (originalAvatarFrame?.id == avatarFrame?.id) null else avatarFrame

            if (avatarFrameId == null && screenEffect == null && topic == null && desc == null && bgUrl == null && bgId == null && font == null && textColorId == null && textFrameId == null && clickEffect == null) {
                showToast(StringManifest.toXmlString(R.string.please_edit_one_at_first))
                return
            }

            showLoading()

            // When the avatar frame is the only change, the page closes after 1s whatever the
            // upload returns.
            uploadAvatarFrame(avatarFrameId)
            if (screenEffect == null && topic == null && desc == null && bgUrl == null && bgId == null && font == null && textColorId == null && textFrameId == null && clickEffect == null) {
                // 延迟1秒后关闭页面
                Handler(Looper.getMainLooper()).postDelayed({
                    finishHostActivity()
                }, 1000)
            } else {

                viewModel?.requestSzoneCreate(SzoneCreateBody(topic, desc, bgId, szoneId, clickEffect = clickEffect, font = font?.id, jalmeRio = textColorId, textFrame = textFrameId, screenEffect = screenEffect))

            }
        } else {

            val topic = if (topicText == originalTopic) null else topicText
            val desc = if (descText == originalDesc) null else descText
            // A local cover is sent as its path plus the type given by the picker.
            val bgUrl = if (postBgUrl == originalPostBgUrl) null else localPostBgPath
            val bgType =
                if (bgUrl == null) null
                else postBgType


            val textFrameId = if (postBgImage == (originalPostBgImage ?: "")) null else if (postBgImage == null) null else postBgId
            val textColorId = if (jalmeRio == originalJalmeRio) null else jalmeRio
            val clickEffect = if (originalClickAnim == clickAnim) null else clickAnim
            val screenEffect = if (originalScreenAnim == screenAnim) null else screenAnim
            val avatarFrameId = if (originalAvatarFrame?.id == avatarFrame?.id) null else avatarFrame

            if (avatarFrameId == null && screenEffect == null && topic == null && desc == null && bgUrl == null && bgType == null && font == null && textColorId == null && textFrameId == null && clickEffect == null) {
                finishHostActivity()
                return
            }

            showLoading()

            uploadAvatarFrame(avatarFrameId)
            if (screenEffect == null && topic == null && desc == null && bgUrl == null && bgType == null && font == null && textColorId == null && textFrameId == null && clickEffect == null) {
                // 延迟1秒后关闭页面
                Handler(Looper.getMainLooper()).postDelayed({
                    finishHostActivity()
                }, 1000)
            } else {
                viewModel?.requestSzoneCreate(SzoneCreateBody(topic, desc, null, szoneId, bgPicPath = bgUrl, coverType = bgType, clickEffect = clickEffect, font = font?.id, jalmeRio = textColorId, textFrame = textFrameId, screenEffect = screenEffect))
            }
        }
    }

    /**
     * Must run after setupViews, which sets clickAnim and screenAnim. The effect list observers
     * match items against those ids.
     */
    private fun observeViewModel() {
        viewModel?.szoneCreateResult?.observe(this@EditPzoneFragment) {
            hideLoading()
            if (it.isSuccess) {
                // Only a successful save moves the effect baselines in KVPrefs. A failure leaves
                // the previous values for the next visit.
                KVPrefs.putInt("KEY_CLICK_ANIM", clickAnim)
                KVPrefs.putInt("KEY_SCREEN_ANIM", screenAnim)

                LiveEventBus.get().with("refresh_szone_info").post()
                //刷新用户信息
                LiveEventBus.get().with("refresh_user_profile").post()
                LiveEventBus.get().with("refresh_szone_list").post()

                // Tracking uses the flags as they stand at success. The page closes 500ms later.
                trackEdit()
                // 延迟500ms
                tv_publish
                    .postDelayed({
                        finishHostActivity()
                    }, 500)

                showToast("修改成功～！")

            } else {

                showToast(it.exception?.message ?: getString(R.string.net_error))
            }
        }

        viewModel?.szoneContent?.observe(this) {
            ll_topic.isEnabled = true
            // ll_topic is enabled again on both success and failure. A success with an empty list
            // adds nothing and fills nothing.
            if (it.isSuccess && it.result != null) {
                topicSuggestions.addAll(it.result!!.list)
                if (topicSuggestions.isNotEmpty()) fillTopicSuggestions()

            } else {

                showToast(it.exception?.message ?: getString(R.string.net_error))
            }
        }

        // Only fonts marked default update the view. That switches it to the text label, not to a
        // picked font's icon.
        viewModel?.fontList?.observeState(this) {
            onSuccess { data ->
                data?.list?.forEach { bean ->
                    if (bean.default) {
                        applyFontStyleView(bean)
                    }
                }
            }
            onError { }
        }

        // Shows the icon of the effect whose id equals clickAnim. If no id matches, the icon is
        // left as it is.
        viewModel?.clickEffect?.observeState(this) {
            onSuccess { data ->
                data?.list?.forEach { bean ->
                    if (bean.id == clickAnim) {
                        showClickAnim(bean)
                    }
                }
            }
            onError { }
        }

        viewModel?.screenEffect?.observeState(this) {
            onSuccess { data ->
                data?.list?.forEach { bean ->
                    if (bean.id == screenAnim) {
                        showScreenAnim(bean)
                    }
                }
            }
            onError { }
        }

        payViewModel?.getUserInfoResult()?.observe(this@EditPzoneFragment) { }


        // 刷新用户信息
        LiveEventBus.get().with("KEY_REFRESH_USER_PAY_INFO").observe(this@EditPzoneFragment) {
            // Both pay events only re-request the user profile into payViewModel.
            payViewModel?.requestUserProfile(null)
        }

        // 独立套餐购买成功
        LiveEventBus.get().with("KEY_INDIPENDEDT_PAY_SUCCESS").observe(this@EditPzoneFragment) {
            // 刷新用户信息
            payViewModel?.requestUserProfile(null)
        }
    }

    /**
     * Every activity result is forwarded to the cover dialog, if one has been created.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        coverDialog?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Also stores the value into jalmeRio, so showJalmeRioFor changes what gets saved.
     */
    private fun showJalmeRio(it: Int, bean: JalmeRioBean?) {
        jalmeRio = it
        // Values 1 and 0 use bundled icons. Any other value loads the bean's likeImage, or "" when
        // there is no bean.
        if (jalmeRio == 1) {
            iv_pick_like_image.setImageResource(R.mipmap.ic_like_flower)
            return
        }

        if (jalmeRio == 0) {
            iv_pick_like_image.setImageResource(R.mipmap.icon_like)
        } else {
            iv_pick_like_image.apply {
                loadImage(bean?.likeImage ?: "")
            }
        }


    }

    /**
     * A default font shows the text label. Any other font hides it and loads the font's icon.
     */
    private fun applyFontStyleView(bean: FontListBean.FontBean) {
        if (bean.default) {
            iv_text_style_icon.visibility = View.GONE
            tv_text_style.visibility = View.VISIBLE
        } else {
            iv_text_style_icon.visibility = View.VISIBLE
            tv_text_style.visibility = View.GONE
            iv_text_style_icon.apply {
                loadImage(bean.icon)
            }
        }
    }

    /**
     * Local effects hide the icon. Others load their image with loadImageFullCache, or "" when the
     * image is null.
     */
    private fun showScreenAnim(effectBean: ScreenEffectBean.EffectBean) {
        if (effectBean.local) {
            iv_screen_anim.visibility = View.GONE
        } else {
            iv_screen_anim.visibility = View.VISIBLE
            iv_screen_anim.apply {
                loadImageFullCache(effectBean.image ?: "")
            }
        }
    }

    private fun showClickAnim(effectBean: ClickEffectBean.EffectBean) {
        if (effectBean.local) {
            // For local effects, id 1 gets one bundled icon and every other local id gets the
            // fireworks icon.
            when (effectBean.id) {
                1 -> {
                    iv_click_anim.setImageResource(R.mipmap.ic_jinzhua)
                }

                else -> {
                    iv_click_anim.setImageResource(R.mipmap.ic_fireworks)
                }
            }
        } else {
            iv_click_anim.apply {
                loadImageFullCache(effectBean.image ?: "")
            }
        }
    }


    /**
     * Stores the frame as the working selection before showing it. An empty or null image clears
     * the view.
     */
    private fun showAvatarFrame(image: AvatarFrameBean) {
        avatarFrame = image

        if (image.image.isNullOrEmpty()) {
            iv_avatar_frame.setImageDrawable(null)
            return
        }

        iv_avatar_frame.apply {
            loadImage(image.image)
        }
    }


    /**
     * A null frame means it is unchanged and nothing is sent. The launch uses its own scope, so it
     * isn't cancelled with the fragment. Thrown exceptions are reported with a toast.
     */
    fun uploadAvatarFrame(image: AvatarFrameBean?) {
        image ?: return
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                RequestManager.getInstance().apiService.postUpdateDecoration(AvatarFrameBody(image.id)).dataConvert()
            }.onSuccess {
                // A response that converts but reports failure goes to showErrorToast. Only a
                // success posts KEY_REFRESH_AVATAR_FRAME.
                if (it.isSuccess) {
                    LiveEventBus.get().with("KEY_REFRESH_AVATAR_FRAME").post()
                } else
                    showErrorToast(it.exception)
            }.onFailure {
                showToast(it.message ?: StringManifest.toXmlString(R.string.net_error))
            }
        }
    }


    private fun fillTopicSuggestions() {
        // random() throws on an empty list. Both callers check that topicSuggestions is not empty
        // first.
        val text = topicSuggestions.random()
        et_topic.setText(text)
        et_topic.setSelection(text.length)
    }

    private fun requestTopicSuggestions() {
        // ll_topic stays disabled until the szoneContent observer runs, so repeat taps cannot send
        // more requests.
        ll_topic.isEnabled = false
        viewModel?.requestSzoneContent()
    }

    override fun getPageName(): String {
        return "CreateLivingRoomFragment"
    }

    /**
     * Public wrappers for the pick handlers. The show* forms change the previews, and the set*
     * forms change only working state that is read at save time.
     */
    fun showJalmeRioFor(it: Int, bean: JalmeRioBean?) = showJalmeRio(it, bean)
    fun showAvatarFrameFor(image: AvatarFrameBean) = showAvatarFrame(image)
    fun showScreenAnimFor(effectBean: ScreenEffectBean.EffectBean) = showScreenAnim(effectBean)
    fun showClickAnimFor(effectBean: ClickEffectBean.EffectBean) = showClickAnim(effectBean)
    /**
     * Same as showClickAnimFor. Used by EffectSelectHandler after a pick.
     */
    fun showEffectInfo(effectBean: ClickEffectBean.EffectBean) = showClickAnim(effectBean)
    fun updateFontStyle(bean: FontListBean.FontBean) = applyFontStyleView(bean)
    /**
     * Also moves the NinePatchCache links from the previous frame to this one.
     */
    fun updatePostBg(image: String, id: Long) = applyTextFrameIcon(image, id)
    /**
     * Changes the working click effect only. The preview is updated separately through
     * showEffectInfo or showClickAnimFor.
     */
    fun setEffect(id: Int) { clickAnim = id }
    fun setScreenAnim(id: Int) { screenAnim = id }
    fun setFont(bean: FontListBean.FontBean) { font = bean }
    fun getDefaultFontUrl() = defaultFontUrl
    /**
     * Any non-empty path switches saving to the local upload branch.
     */
    fun setLocalPostBgPath(path: String) { localPostBgPath = path }
    fun getLocalPostBgPath() = localPostBgPath
    fun setPostBgType(type: Int) { postBgType = type }
    fun setSelectedPostBgId(id: Long) { selectedPostBgId = id }
    /**
     * Affects only the type sent by trackEdit.
     */
    fun setCoverChanged(changed: Boolean) { coverChanged = changed }


}
