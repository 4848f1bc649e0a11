/*
 * Runs a two-step flow for creating a space: the user picks a background cover from a paged
 * carousel, then enters a name, which is submitted while a progress animation plays, and the flow
 * ends by routing home. onViewReady registers LiveData observers, requests covers and name
 * suggestions, and starts doAnim. doAnim polls bannerState until the cover list arrives, then
 * shows guide texts and the pager, and the choose tap switches to the naming step. The observers
 * fill bannerList, topicList and spaceId, and the animation coroutines read them. During
 * submission, the percentage counter and the Lottie progress listener both hold near the middle
 * until the szoneId observer sets spaceId.
 */
package app.space.create

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.SzoneCoverListBean
import com.valtemex.melody.api.restapi.requestbody.SzoneCreateBody
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.hide
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.weiget.CustomEmojiEditText
import com.valtemex.melody.weiget.ui.pzone.PzoneGuideText

import app.api.IntentKeys
import app.ui.base.BaseFragment
import app.ui.adapter.choose.CoverPagerAdapter
import app.ui.transformer.ScalePageTransformer
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.profile.viewmodel.UserProfileViewModel
import com.valtemex.melody.utils.DimenUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

@ExperimentalCoroutinesApi
class CreateSpaceFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_create_p_zone

    /**
     * 0 means no successful create response yet. The submit counter and onLottieProgress both wait
     * while it is 0; the szoneId observer sets it.
     */
    private var spaceId = 0L
    /**
     * Id of the selected cover that is sent in SzoneCreateBody. It is first seeded from
     * defaultBannerItem, then updated on each page selection.
     */
    private var bgPicId = 0L
    /**
     * Index into topicList, not into the pager, that picks the suggested name. The change row
     * advances it and wraps it back to 0.
     */
    private var bannerIndex = 0
    // initial banner position
    var defaultBannerItem = 3
    /**
     * Start color of the next background transition. animateBgColor sets it to the target when an
     * animation ends or is cancelled, so the next transition starts from the last color reached.
     */
    var mainColor = MainApplication.getInstance().resources.getColor(R.color.main_color_purple_694bff)
    val bannerList = ArrayList<SzoneCoverListBean.SzoneBgPicBean>()
    val topicList = ArrayList<String>()
    /**
     * Read from the enterFrom argument and attached to every tracking event sent here.
     */
    private var clickSource = ""
    var isBelvaNia = false
    /**
     * Set only on the isBelvaNia path when the fetched application is approved, and sent as
     * applyId. It stays null otherwise.
     */
    var applicationId: Long? = null
    /**
     * Resolved on first access through a ViewModelProvider scoped to this fragment.
     */
    val viewModel: SilentZoneViewModel by runCatching {
        lazy { ViewModelProvider(this).get(SilentZoneViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { SilentZoneViewModel::class.java.newInstance() }
    }
    val stateIdle = 0
    val stateReady = 1
    val stateFailed = 2
    /**
     * Leaves stateIdle once, when the first cover list response arrives. checkBannerInitState
     * polls it to decide whether to continue or close.
     */
    var bannerState = stateIdle
    var lastState = stateIdle
    /**
     * The percentage-counting coroutine from submitCreate. It is cancelled on view destruction and
     * on a failed create, so its loop stops calling requireView.
     */
    var submitJob: Job? = null

    override fun getPageName(): String {
        return "CreateSpaceFragment"
    }

    /**
     * doAnim only launches a coroutine that starts with a delay, so the observers and requests
     * below are in place before it reads bannerState.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        arguments?.getString(IntentKeys.enterFrom, "").run {
            clickSource = this ?: ""
        }
        doAnim()
        observeViewModel()
        viewModel.requestSzoneCoverList(true)
        // isBelvaNia is read from the arguments inside observeViewModel, so that call must stay
        // before this check.
        if (!isBelvaNia) {
            viewModel.requestSzoneContent()
        } else {
            // A public space gets no topic list. An approved application supplies the single
            // suggested title and the applyId; an unapproved one gets a toast; a failed fetch
            // changes nothing.
            CoroutineScope(Dispatchers.Main).launch {
                val bean = viewModel.fetchApplicationInfo()
                if (bean.isSuccess && bean.result != null) {
                    bean.result!!.let {
                        if (it.isApproved()) {
                            topicList.add(it.title)
                            applicationId = it.id
                        } else {
                            showToast("您的空间并没有被认证")
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cancelled first because the loop calls requireView, which throws once the view is gone.
        submitJob?.cancel()
        super.onDestroyView()
    }

    /**
     * Counts taps on the change row and is reported as TIMES by trackInputTitle.
     */
    private var topicIndex = 0
    /**
     * The whole sequence runs inside runCatching, so an exception in any step ends it without
     * reaching later steps.
     */
    private fun doAnim() {
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                delay(1000)
                checkBannerInitState()
                // step 1, show text
                showGuideTexts(
                    mutableListOf(
                        getString(R.string.choose_your_background),
                        getString(R.string.choose_your_background_desc)
                    )
                )
                // step 2, show the banner
                showBanner()
                fadeInBannerDesc()
                fadeInBannerChoose()
                // step 3, bind click listener
                requireView().findViewById<TextView>(MelodyR.id.tv_banner_choose).setOnSingleClickListenerWithAnim {
                    trackChooseImage()
                    playGuideHideAnim()
                    requireView().findViewById<TextView>(MelodyR.id.tv_banner_choose).setOnSingleClickListenerWithAnim {
                        // do nothing
                    }
                }
            }
        }
    }

    /**
     * Suspends until the cover list has loaded. While idle it shows a wait text and polls every
     * 200 ms; on ready it waits for the guide animation and resumes; on failure it finishes the
     * host activity and resumes. If the state is already ready it resumes at once. For example, a
     * response at 1.5 s means doAnim's 1 s delay has passed, so about three polls run first.
     */
    private suspend fun checkBannerInitState() = suspendCancellableCoroutine<Unit> {
        if (bannerState == stateIdle) {
            CoroutineScope(Dispatchers.Main).launch {
                showGuideTexts(mutableListOf(getString(R.string.place_hold_on)))
                // poll until the cover list has loaded or failed
                while (true) {
                    if (bannerState == stateReady) {
                        waitGuideDismiss()
                        it.resume(Unit, null)
                    } else if (bannerState == stateFailed) {
                        finishHostActivity()
                        it.resume(Unit, null)
                    }
                    // Any non-idle state ends the loop after the single resume above, so the
                    // continuation is never resumed twice.
                    if (bannerState != stateIdle) {
                        break
                    }
                    delay(200L)
                }
            }
        } else if (bannerState == stateFailed) {
            finishHostActivity()
            it.resume(Unit, null)
        } else if (bannerState == stateReady) {
            it.resume(Unit, null)
        }
    }

    /**
     * The view is made visible at alpha 0 before animating so it never flashes at full opacity.
     * This runs in both steps, first for choose and then for done.
     */
    private fun fadeInBannerChoose() {
        val bannerChoose = requireView().findViewById<TextView>(MelodyR.id.tv_banner_choose)
        bannerChoose.visibility = View.VISIBLE
        bannerChoose.alpha = 0f
        ObjectAnimator.ofFloat(bannerChoose, "alpha", 0f, 1f).apply {
            duration = 500
            start()
        }
    }

    private fun fadeInBannerDesc() {
        val bannerDesc = requireView().findViewById<TextView>(MelodyR.id.tv_banner_desc)
        ObjectAnimator.ofFloat(bannerDesc, "alpha", 0f, 1f).apply {
            duration = 500
            start()
        }
    }

    /**
     * One 300 ms animator fades the guide, hint and input row out while tv_creating fades in as 1
     * - alpha. The failure branch of the szoneId observer restores these alphas.
     */
    private fun fadeOutContent() {
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 300
            addUpdateListener {
                val alpha = it.animatedValue as Float
                requireView().findViewById<PzoneGuideText>(MelodyR.id.pgt).alpha = alpha
                requireView().findViewById<TextView>(MelodyR.id.tv_input_desc).alpha = alpha
                requireView().findViewById<LinearLayout>(MelodyR.id.ll_et_content).alpha = alpha
                requireView().findViewById<TextView>(MelodyR.id.tv_creating).alpha = 1 - alpha
            }
            start()
        }
    }

    /**
     * Prefills the name with the topic at bannerIndex, or leaves it empty when there is none.
     */
    private fun setupNameInput() {
        var lastTopic = topicList.getOrNull(bannerIndex)
        requireView().findViewById<EditText>(MelodyR.id.et).setText(lastTopic ?: "")
        val descTv = requireView().findViewById<TextView>(MelodyR.id.tv_input_desc).apply {
            visibility = View.VISIBLE
            alpha = 0f
            text = getString(R.string.give_thought)
        }
        requireView().findViewById<LinearLayout>(MelodyR.id.ll_et_content).apply {
            visibility = View.VISIBLE
            alpha = 0f
            val animator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    updateInputAlpha(it)
                }
                duration = 500
                start()
            }
        }
        // Cycles the suggestion. With 3 topics, bannerIndex goes from 2 to 3, then wraps to 0.
        // With no topics it is reset to 0, getOrNull gives null, and the field is cleared.
        requireView().findViewById<LinearLayout>(MelodyR.id.ll_change).setOnSingleClickListenerWithAnim {
            descTv.text = getString(R.string.edit_by_you_self)
            bannerIndex += 1
            if (bannerIndex >= topicList.size) {
                bannerIndex = 0
            }

            topicIndex ++
            lastTopic = topicList.getOrNull(bannerIndex)
            requireView().findViewById<EditText>(MelodyR.id.et).setText(lastTopic ?: "")
        }

        // For a public space the field takes no focus, and the change row gets a listener that
        // shows a toast.
        if (isBelvaNia) {
            requireView().findViewById<EditText>(MelodyR.id.et).apply {
                isFocusable = false
                isFocusableInTouchMode = false
            }
            requireView().findViewById<LinearLayout>(MelodyR.id.ll_change).setOnSingleClickListener {
                showToast("公共空间不可更换名称哦")
            }
        }

        requireView().findViewById<EditText>(MelodyR.id.et).run {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Longer input is cut to the first 20 characters with the caret at the end;
                    // for example, pasting 25 characters keeps 20. The setText call fires this
                    // watcher again with length 20, which passes the check, so it does not recurse
                    // further.
                    if ((s?.length ?: 0) > 20) {
                        this@run.setText(s?.toString()?.subSequence(0, 20))
                        this@run.setSelection(20)
                        showToast(getString(R.string.reach_max_topic_count, 20))
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }
    }

    private fun updateInputAlpha(animator: ValueAnimator) {
        // The animator runs from 0 to 1, so animatedFraction is the alpha ramp for both views.
        requireView().findViewById<TextView>(MelodyR.id.tv_input_desc).alpha = animator.animatedFraction
        requireView().findViewById<LinearLayout>(MelodyR.id.ll_et_content).alpha = animator.animatedFraction
    }

    /**
     * All four views hide over 500 ms, and the 550 ms wait lets that finish before the guide is
     * cleared and reset to alpha 1 for the next text. The choose button is then relabelled, placed
     * under the input row and faded in again.
     */
    private fun playGuideHideAnim() {
        CoroutineScope(Dispatchers.Main).launch {
            view?.findViewById<PzoneGuideText>(MelodyR.id.pgt)?.hide(500, false)
            requireView().findViewById<TextView>(MelodyR.id.tv_banner_desc).hide(500, false)
            requireView().findViewById<TextView>(MelodyR.id.tv_banner_choose).hide(500, true)
            requireView().findViewById<ViewPager>(MelodyR.id.rv_banner).hide(500, true)
            delay(550)
            view?.findViewById<PzoneGuideText>(MelodyR.id.pgt)?.let {
                it.removeViews()
                it.alpha = 1f
            }
            // step 1, show text
            showGuideTexts(
                mutableListOf(
                        getString(R.string.name_your_space)
                )
            )
            // step 2, set up the name input and the done button
            setupDoneButton()
            setupNameInput()
            adjustBannerChooseLayout()
            fadeInBannerChoose()
        }
    }

    /**
     * Clamps the start page, shows its description, and keeps the pager disabled for 500 ms while
     * the first color animates. The page listener is bound only after that, which also seeds
     * bgPicId.
     */
    private suspend fun showBanner() {
        if (bannerList.size <= defaultBannerItem) {
            defaultBannerItem = bannerList.size - 1
        }
        requireView().findViewById<ViewPager>(MelodyR.id.rv_banner).run {
            setCurrentItem(defaultBannerItem)
            setCurrentItem(defaultBannerItem, true)
            requireView().findViewById<TextView>(MelodyR.id.tv_banner_desc).text = (adapter as CoverPagerAdapter).items[defaultBannerItem].desc
            isEnabled = false
            CoroutineScope(Dispatchers.Main).launch {
                delay(500)
                animateBgColor((adapter as CoverPagerAdapter).items[defaultBannerItem])
                bindBannerPageListener()
                isEnabled = true
            }
        }
        ObjectAnimator.ofFloat(requireView().findViewById<ViewPager>(MelodyR.id.rv_banner), "alpha", 0f, 1f).apply {
            duration = 500L
            interpolator = DecelerateInterpolator()
            start()
        }
    }

    /**
     * Turns the guide's completion callback into a suspension. If the view is null no callback is
     * registered, and the coroutine stays suspended until it is cancelled.
     */
    private suspend fun showGuideTexts(strList: List<String>) = suspendCancellableCoroutine<Unit> {
        view?.findViewById<PzoneGuideText>(MelodyR.id.pgt)?.showTexts(strList) {
            it.resume(Unit, null)
        }
    }

    /**
     * Same bridge as showGuideTexts, for the guide's animateTexts callback.
     */
    private suspend fun waitGuideDismiss() = suspendCancellableCoroutine<Unit> {
        view?.findViewById<PzoneGuideText>(MelodyR.id.pgt)?.animateTexts {
            it.resume(Unit, null)
        }
    }

    /**
     * Re-anchors the button below the input row with a 150 dp top margin, so it sits under the
     * name field in the second step.
     */
    private fun adjustBannerChooseLayout() {
        requireView().findViewById<TextView>(MelodyR.id.tv_banner_choose).let {
            val params = it.layoutParams as ConstraintLayout.LayoutParams
            params.topToBottom = R.id.ll_et_content
            params.topMargin = DimenUtil.dp2px(150)
        }
    }

    /**
     * Submits only when the field holds at least one character; otherwise it shows a toast asking
     * for a name.
     */
    private fun setupDoneButton() {
        requireView().findViewById<TextView>(MelodyR.id.tv_banner_choose).let {
            it.text = getString(R.string.done)
            it.setOnSingleClickListenerWithAnim {
                val text = requireView().findViewById<CustomEmojiEditText>(MelodyR.id.et).text
                if ((text?.length ?: 0) > 0) {
                    submitCreate()
                } else {
                    showToast(getString(R.string.please_input_your_p_zone_name))
                }
            }
        }
    }

    /**
     * Runs on each successful cover response and builds a new adapter from bannerList. Nothing is
     * set when the context is null.
     */
    private fun setupBannerPager() {
        requireView().findViewById<ViewPager>(MelodyR.id.rv_banner).let {
            it.setPageTransformer(true, ScalePageTransformer())
            context?.run {
                it.adapter = CoverPagerAdapter(this).apply {
                    setItems(bannerList)
                }
            }
        }
    }

    /**
     * The listener is added after the default page was selected, so bgPicId is seeded here from
     * defaultBannerItem. Each later selection updates the color, the description and bgPicId
     * together.
     */
    private fun bindBannerPageListener() {
        requireView().findViewById<ViewPager>(MelodyR.id.rv_banner).let {
            val adapter = it.adapter as CoverPagerAdapter
            bgPicId = adapter.items[defaultBannerItem].id.toLong()
            it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    animateBgColor(adapter.items[position])
                    requireView().findViewById<TextView>(MelodyR.id.tv_banner_desc).text = adapter.items[position].desc
                    bgPicId = adapter.items[position].id.toLong()
                }
            })
        }
    }

    /**
     * Hides the keyboard and the button, starts the Lottie animation and the counter, then sends
     * the create request. The counter adds one percent every 10 ms, about 1 s in total, and at 50
     * it polls every 100 ms until spaceId is set.
     */
    private fun submitCreate() {
        fadeOutContent()
        trackInputTitle()
        context?.run {
            KeyboardUtils.hideKeyBoard(this, requireView().findViewById<CustomEmojiEditText>(MelodyR.id.et))
            requireView().findViewById<TextView>(MelodyR.id.tv_banner_choose).visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(MelodyR.id.tv_progress).visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).playAnimation()
            submitJob = CoroutineScope(Dispatchers.Main).launch {
                var progress = 0
                while (progress < 100) {
                    delay(10)
                    progress ++
                    requireView().findViewById<TextView>(MelodyR.id.tv_progress).text = "$progress%"
                    if (progress == 50) {
                        while (spaceId == 0L) {
                            delay(100)
                        }
                        // Restarts the Lottie animation that onLottieProgress paused while spaceId
                        // was still 0.
                        requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).resumeAnimation()
                    }
                }
            }
            // Listeners are cleared before being added, so a retry after a failed create does not
            // stack duplicate listeners.
            requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).removeAllUpdateListeners()
            requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).removeAllAnimatorListeners()
            requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).addAnimatorUpdateListener {
                onLottieProgress(it)
            }
            // When the Lottie animation finishes, the zoom-out starts, and its end routes home.
            requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    CoroutineScope(Dispatchers.Main).launch {
                        if (spaceId > 0L) {
                            playLottieZoomOut()
                        } else {
                            playLottieZoomOut()
                        }
                    }
                }
            })
            viewModel.createSzone(
                SzoneCreateBody(
                    title = requireView().findViewById<CustomEmojiEditText>(MelodyR.id.et).text?.toString() ?: "",
                    description = "",
                    bgPicId = bgPicId,
                    mode = if (arguments?.getBoolean(IntentKeys.createBelvaNiaKey, false) == true) 2 else 1,
                    applyId = applicationId
                )
            )
        }
    }

    private fun trackInputTitle() {
        TrackingHelper.event("input_title")
            .addParams(TrackingKey.CLICK_SOURCE, clickSource)
            .addParams(TrackingKey.TIMES, topicIndex)
            .track()
    }

    /**
     * Holds the animation at 45% or later while no space id has arrived. The counter resumes it
     * after passing 50%.
     */
    private fun onLottieProgress(animator: ValueAnimator) {
        if (animator.animatedFraction >= 0.45f && spaceId == 0L) {
            requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).pauseAnimation()
        }
    }

    private fun observeViewModel() {
        // Set before the observers are registered. onViewReady reads it right after this call.
        isBelvaNia = arguments?.getBoolean(IntentKeys.createBelvaNiaKey, false) ?: false
        // Cover colors are normalized before storing, then the pager is rebuilt and the state
        // marked ready. A failure shows the error and marks the state failed, which makes
        // checkBannerInitState close the activity.
        viewModel.szoneCoverList.observe(this) {
            if (it.isSuccess && it.result != null) {
                bannerList.clear()
                it.result!!.bgPics.forEach { item ->
                    item.mainColor = BitmapUtil.handleMainColor(item.mainColor)
                }
                bannerList.addAll(it.result!!.bgPics)
                setupBannerPager()
                bannerState = stateReady
            } else {
                showErrorToast(it.exception)
                bannerState = stateFailed
            }
        }
        // Replaces the suggestions on success. A failed response leaves the list as it was.
        viewModel.szoneContent.observe(this) {
            if (it.isSuccess && it.result != null) {
                topicList.clear()
                topicList.addAll(it.result!!.list)
            }
        }
        // On success it persists a created flag, posts two refresh events, refreshes the stored
        // user for a non-public space, and records spaceId. On failure it stops the counter and
        // restores the naming screen so the user can submit again.
        viewModel.szoneId.observe(this) {
            if (it.isSuccess && it.result != null) {
                KVPrefs.putBoolean("SPACE_CREATED", true)
                LiveEventBus.get().with("refresh_user_profile").post()
                LiveEventBus.get().with("refresh_szone_list").post()
                if (!isBelvaNia) {
                    CoroutineScope(Dispatchers.Main).launch {
                        runCatching {
                            UserProfileViewModel().requestUserProfileSync(null)
                        }.getOrNull()?.let { bean ->
                            if (bean.isSuccess && bean.result != null) {
                                AccountManager.setCurrentUserInfo(bean.result!!)
                            }
                        }
                    }
                }
                // A non-zero value releases the counter at 50% and, through it, the paused Lottie
                // animation.
                spaceId = it.result!!.value
                trackCreateResult(true)
            } else {
                showErrorToast(it.exception)
                submitJob?.cancel()
                requireView().findViewById<PzoneGuideText>(MelodyR.id.pgt).alpha = 1f
                requireView().findViewById<TextView>(MelodyR.id.tv_input_desc).alpha = 1f
                requireView().findViewById<LinearLayout>(MelodyR.id.ll_et_content).alpha = 1f
                requireView().findViewById<TextView>(MelodyR.id.tv_creating).alpha = 0f
                requireView().findViewById<TextView>(MelodyR.id.tv_banner_choose).visibility = View.VISIBLE
                requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).visibility = View.GONE
                requireView().findViewById<TextView>(MelodyR.id.tv_progress).visibility = View.GONE
                trackCreateResult(false)
            }
        }
    }

    /**
     * The same event name is sent for both outcomes, and RESULT is 1 on success and 0 on failure.
     */
    private fun trackCreateResult(success: Boolean) {
        TrackingHelper.event("create_s_zone_success")
            .addParams(TrackingKey.CLICK_SOURCE, clickSource)
            .addParams(TrackingKey.RESULT, if (success) 1 else 0)
            .track()
    }

    /**
     * Animates from the current mainColor to a deepened version of the page's color over 500 ms.
     * Both end and cancel apply the final color, so an interrupted transition still lands on the
     * target.
     */
    private fun animateBgColor(selectedPage: SzoneCoverListBean.SzoneBgPicBean) {
        val from = mainColor
        val to = BitmapUtil.deepenMainColorDarker(selectedPage.mainColor)
        ValueAnimator.ofArgb(from, to).apply {
            duration = 500
            addUpdateListener {
                updateBgColor(it)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    mainColor = to
                    view?.findViewById<View>(MelodyR.id.bg_color)?.setBackgroundColor(to)
                    view?.findViewById<TextView>(MelodyR.id.tv_banner_choose)?.setTextColor(to)
                }

                override fun onAnimationCancel(animation: Animator) {
                    mainColor = to
                    view?.findViewById<View>(MelodyR.id.bg_color)?.setBackgroundColor(to)
                    view?.findViewById<TextView>(MelodyR.id.tv_banner_choose)?.setTextColor(to)
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * Applies the same interpolated color to the background and to the button text.
     */
    private fun updateBgColor(animator: ValueAnimator) {
        view?.findViewById<View>(MelodyR.id.bg_color)?.setBackgroundColor(animator.animatedValue as Int)
        view?.findViewById<TextView>(MelodyR.id.tv_banner_choose)?.setTextColor(animator.animatedValue as Int)
    }

    /**
     * The target scale is the screen height times 1.3, divided by the Lottie view's height, then
     * doubled. For example, a 2000 px screen and a 400 px view give 6.5 times 2, which is 13.
     * Navigation runs when this finishes.
     */
    private fun playLottieZoomOut() {
        ValueAnimator.ofFloat(1f,
                (DisplayUtil.getScreenHeight(context) * 1.3f / requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).height) * 2
        ).apply {
            duration = 500
            addUpdateListener {
                scaleLottie(it)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    navigateHome()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
            start()
        }
    }

    /**
     * Stores the entry time, then routes home with the new space id and isBelvaNia as the public
     * flag. It does nothing when the fragment has no activity.
     */
    private fun navigateHome() {
        KVPrefs.putLong("KEY_ENTER_TIME", System.currentTimeMillis())
        activity?.run {
            Routers.toHome(
                    context = this,
                    spaceId = spaceId,
                    isPublic = isBelvaNia
            )
        }
    }

    /**
     * Scales both axes equally with the animated value.
     */
    private fun scaleLottie(animator: ValueAnimator) {
        val data = animator.animatedValue as Float
        requireView().findViewById<LottieAnimationView>(MelodyR.id.lav).run {
            scaleX = data
            scaleY = data
        }
    }

    /**
     * Sent when the cover choice is confirmed, tagged with clickSource.
     */
    private fun trackChooseImage() {
        TrackingHelper.event("choose_image")
            .addParams(TrackingKey.CLICK_SOURCE, clickSource)
            .track()
    }
}
