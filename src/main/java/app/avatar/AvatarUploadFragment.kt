/*
 * Runs an avatar-and-nickname picking screen. onViewReady hides the result page, gets two view
 * models scoped to this fragment, embeds a child generation fragment, and posts showResultPage,
 * which fades text in and asks for candidate avatars. Each avatarsResult is either shown as an
 * error layout or handed to showRegistry; only the first good result goes through a timed chain of
 * coroutine fades. showRegistry stores the registry, wires the confirm button to send a profile
 * update for the selected index, and, when resultShown is set, runs the flower animation that
 * fills the selector and then cross-fades into it.
 */
package app.avatar

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.pelroza.space.R
import com.valtemex.melody.R as MelodyR
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.AvatarRegistryBean
import com.valtemex.melody.api.restapi.requestbody.UpdateUserProfileBody
import com.valtemex.melody.utils.extension.doRotation
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingType
import com.valtemex.melody.weiget.AvatarSelectView
import com.valtemex.melody.weiget.ShadowButton3D
import app.api.IntentKeys
import app.ui.base.BaseFragment
import app.login.viewmodel.LoginViewModel
import app.profile.viewmodel.EditViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AvatarUploadFragment : BaseFragment() {

    /**
     * Assigned in onViewReady; showRegistry calls into it, so showRegistry must not run before
     * onViewReady has set it.
     */
    lateinit var avatarGenerationFragment: AvatarGenerationFragment
    /**
     * Stays true until the first non-null avatars result arrives; that result gets the delayed
     * fade sequence, and any later result is applied at once.
     */
    var canShowResult = true

    /**
     * Supplies candidate avatars through avatarsResult; it is null until onViewReady, so calls
     * made through ?. before then do nothing.
     */
    private var generationViewModel: LoginViewModel? = null
    /**
     * Sends the profile update and publishes its outcome through updateResult.
     */
    private var uploadViewModel: EditViewModel? = null

    /**
     * Holds the latest registry; the confirm click reads it at click time and startFlowerAnimation
     * dereferences it with !!, so it must be set before either runs.
     */
    private var avatarRegistry: AvatarRegistryBean? = null
    /**
     * Set by showResultPage and by retry or refresh; while true, every registry passed to
     * showRegistry replays the flower animation and refills the selector.
     */
    var resultShown = false
    /**
     * Invoked after a successful profile update; the default does nothing, so another class must
     * assign it for anything to happen.
     */
    var retryAction: () -> Unit = {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_avatar_upload
    }

    /**
     * Reveals the selection row and wires the confirm button before storing the registry; because
     * the click handler reads avatarRegistry when it fires, a later registry replaces what the
     * button sends.
     */
    private fun showRegistry(registry: AvatarRegistryBean) {
        view?.findViewById<LinearLayout>(MelodyR.id.ll_select)?.visibility = View.VISIBLE
        view?.findViewById<ShadowButton3D>(MelodyR.id.iv_ok)?.setOnSingleClickListener {
            val asv = requireView().findViewById<AvatarSelectView>(MelodyR.id.asv)
            val selectedIndex = asv.mSelectedIndex
            // A negative index or one past the end of avatars ends the click quietly: with 3
            // avatars, indexes 0 to 2 pass and 3 is rejected; the same index is then used for
            // nicknames.
            if (selectedIndex < 0 || selectedIndex >= (avatarRegistry?.avatars?.size ?: 0)) return@setOnSingleClickListener
            val currentData = avatarRegistry ?: return@setOnSingleClickListener
            // The nickname and avatar fileName come from the same selected index; the other fields
            // are null and the last argument is 1.
            uploadViewModel?.requestInitUserProfile(
                UpdateUserProfileBody(
                    null,
                    currentData.nicknames[selectedIndex],
                    currentData.avatars[selectedIndex].fileName,
                    null,
                    null,
                    1
                )
            )
            // Saves the chosen avatar URL and nickname locally right after sending the request,
            // without waiting for updateResult.
            AccountManager.saveChoosedAvatar(
                currentData.avatars[selectedIndex].fileUrl,
                currentData.nicknames[selectedIndex],
            )
        }
        // 保存注册表
        avatarRegistry = registry
        // The avatars are loaded into the selector only by startFlowerAnimation, so when
        // resultShown is false the stored registry is not shown.
        if (resultShown) {
            startFlowerAnimation()
        }
        // The callback swaps the uploading content for the result page and starts the snow
        // animation; runCatching drops the IllegalStateException that requireView throws if the
        // view is already gone.
        avatarGenerationFragment.forwardShowTextList {
            view?.findViewById<FrameLayout>(MelodyR.id.fl_uploading_content)?.visibility =
                View.GONE
            view?.findViewById<ConstraintLayout>(MelodyR.id.cl_result_page)?.visibility =
                View.VISIBLE
            runCatching {
                val anim = requireView().findViewById<LottieAnimationView>(MelodyR.id.anim_snow_down)
                // Starts the snow only when it is not already running, so repeated callbacks do
                // not restart it.
                if (!anim.isAnimating()) {
                    anim.visibility = View.VISIBLE
                    anim.playAnimation()
                }
            }
        }
    }

    /**
     * Dispatchers.Main dispatches the launched block, so the visibility changes and resultShown =
     * true below happen before fetchCandidateAvatars is called; this scope is not tied to the
     * fragment lifecycle.
     */
    private fun showResultPage() {
        view?.findViewById<LottieAnimationView>(MelodyR.id.anim_fireworks)?.playAnimation()
        CoroutineScope(Dispatchers.Main).launch {
            val descAnim = ObjectAnimator.ofFloat(view?.findViewById<TextView>(MelodyR.id.tv_desc), "alpha", 0f, 1f)
            descAnim.duration = 500
            descAnim.start()
            generationViewModel?.fetchCandidateAvatars()
        }
        // requireView throws if the view is gone, unlike the view?. lookups around it.
        requireView().findViewById<FrameLayout>(MelodyR.id.fl_uploading_content).visibility = View.GONE
        view?.findViewById<ConstraintLayout>(MelodyR.id.cl_result_page)?.visibility = View.VISIBLE
        resultShown = true
    }

    /**
     * Shows and plays the flower and fades it in over 500 ms, makes the selector fully transparent
     * while filling it, then hands over to showAvatarSelection after 1500 ms.
     */
    private fun startFlowerAnimation() {
        view?.findViewById<LottieAnimationView>(MelodyR.id.lav_flower)?.visibility = View.VISIBLE
        view?.findViewById<LottieAnimationView>(MelodyR.id.lav_flower)?.playAnimation()
        view?.findViewById<LottieAnimationView>(MelodyR.id.lav_flower)?.alpha = 0f

        val flowerAnim = ObjectAnimator.ofFloat(view?.findViewById<LottieAnimationView>(MelodyR.id.lav_flower), "alpha", 0f, 1f)
        flowerAnim.duration = 500
        flowerAnim.interpolator = LinearInterpolator()
        flowerAnim.start()

        view?.findViewById<AvatarSelectView>(MelodyR.id.asv)?.alpha = 0f
        view?.findViewById<AvatarSelectView>(MelodyR.id.asv)?.let {
            // URLs keep the avatars' list order, so selector position i pairs avatar i with
            // nickname i, which the confirm click relies on.
            val avatarUrls =
                avatarRegistry!!.avatars.map { avatar -> avatar.fileUrl }
            val avatarNames = avatarRegistry!!.nicknames
            it.setAvatarsAndNames(avatarUrls, avatarNames)
        }

        // The handler uses the calling thread's looper; the 1500 ms delay lets the 500 ms flower
        // fade finish and play before the cross-fade.
        val handler = Handler()
        handler.postDelayed({ showAvatarSelection() }, 1500)
    }

    /**
     * Cross-fades the flower out and the selector in, each over 500 ms, at the same time.
     */
    private fun showAvatarSelection() {
        val flowerAnimator = ObjectAnimator.ofFloat(view?.findViewById<LottieAnimationView>(MelodyR.id.lav_flower) , "alpha", 1f, 0f)
        val avatarAnimator = ObjectAnimator.ofFloat(view?.findViewById<AvatarSelectView>(MelodyR.id.asv), "alpha", 0f, 1f)
        flowerAnimator.duration = 500
        avatarAnimator.duration = 500
        flowerAnimator.start()
        avatarAnimator.start()
        // Back text and refresh icon fade in only while tv_back is not yet visible, so later
        // refreshes do not replay their fade.
        if (view?.findViewById<TextView>(MelodyR.id.tv_back)
                ?.visibility != View.VISIBLE
        ) {
            view?.findViewById<TextView>(MelodyR.id.tv_back)?.visibility = View.VISIBLE
            val backTextAnimator = ObjectAnimator.ofFloat(view?.findViewById<TextView>(MelodyR.id.tv_back) , "alpha", 0f, 1f)
            backTextAnimator.duration = 500
            backTextAnimator.interpolator = LinearInterpolator()
            backTextAnimator.start()
            // 播放刷新按钮的淡入动画
            val refreshIconAnimator = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(MelodyR.id.iv_refresh), "alpha", 0f, 1f)
            refreshIconAnimator.duration = 500
            refreshIconAnimator.interpolator = LinearInterpolator()
            refreshIconAnimator.start()
        }
        // The listener is added after start() but still gets onAnimationEnd, which pauses the now
        // transparent flower animation.
        flowerAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                view?.findViewById<LottieAnimationView>(MelodyR.id.lav_flower)?.pauseAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * Sends the profile-picture page impression event, with the entrance as the SOURCE parameter.
     */
    private fun trackImpression(entrance: String) {
        TrackingHelper.event(TrackingEvent.IMP_PROFILE_PIC_PAGE)
            .with(TrackingType.UM)
            .addParams(TrackingKey.SOURCE, entrance)
            .track()
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        trackImpression("login")
        // The result page stays hidden until showResultPage, the generation callback or the error
        // path reveals it.
        requireView().findViewById<ConstraintLayout>(MelodyR.id.cl_result_page).visibility = View.GONE

        // 创建ViewModel
        generationViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        uploadViewModel = ViewModelProvider(this).get(EditViewModel::class.java)

        // 从ViewModel获取头像注册表数据
        generationViewModel?.avatarsResult?.observe(viewLifecycleOwner) result@{ result ->
            if (!result.isSuccess) {
                val errorMessage = getString(R.string.net_error)
                showToast(errorMessage)
                view?.findViewById<LottieAnimationView>(MelodyR.id.lav)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(MelodyR.id.ll_select).visibility = View.GONE
                requireView().findViewById<FrameLayout>(MelodyR.id.fl_play_content).visibility = View.GONE
                requireView().findViewById<LinearLayout>(MelodyR.id.ll_action_btns).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(MelodyR.id.cl_result_page).visibility =
                    View.VISIBLE

                requireView().findViewById<FrameLayout>(MelodyR.id.fl_uploading_content).visibility =
                    View.GONE
                return@result
            }
            val data = result.result
            if (data == null) {
                val errorMessage = getString(R.string.net_error)
                showToast(errorMessage)
                view?.findViewById<LottieAnimationView>(MelodyR.id.lav)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(MelodyR.id.ll_select).visibility = View.GONE
                requireView().findViewById<FrameLayout>(MelodyR.id.fl_play_content).visibility = View.GONE
                requireView().findViewById<LinearLayout>(MelodyR.id.ll_action_btns).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(MelodyR.id.cl_result_page).visibility =
                    View.VISIBLE

                requireView().findViewById<FrameLayout>(MelodyR.id.fl_uploading_content).visibility =
                    View.GONE
                return@result
            }

            // 仅在首次拿到数据时播放过渡动画
            if (canShowResult) {
                canShowResult = false

                // Timeline from receipt: at 2.5 s description (500 ms) and fireworks (1000 ms)
                // fade out; at 3.0 s top text fades in and the registry is applied; at 4.0 s top
                // text fades out; at 4.5 s it gets the choose prompt and fades back in. The view
                // lifecycle scope cancels the chain if the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(2500)
                    val descAnim = ObjectAnimator.ofFloat(
                        view?.findViewById<TextView>(MelodyR.id.tv_desc),
                        "alpha",
                        1f,
                        0f
                    )
                    descAnim.duration = 500
                    descAnim.start()

                    val fireworks = ObjectAnimator.ofFloat(
                        view?.findViewById<LottieAnimationView>(MelodyR.id.anim_fireworks),
                        "alpha",
                        1f,
                        0f
                    )
                    fireworks.duration = 1000
                    fireworks.start()
                    delay(500)

                    val topContentAnim = ObjectAnimator.ofFloat(
                        view?.findViewById<TextView>(MelodyR.id.tv_top_content),
                        "alpha",
                        0f,
                        1f
                    )
                    topContentAnim.duration = 500
                    topContentAnim.start()
                    // 应用注册表
                    showRegistry(data)

                    delay(1000)
                    val topContentAnim2 = ObjectAnimator.ofFloat(
                        view?.findViewById<TextView>(MelodyR.id.tv_top_content),
                        "alpha",
                        1f,
                        0f
                    )
                    topContentAnim2.duration = 500
                    topContentAnim2.start()

                    delay(500)
                    // Only swaps the top text if the view still has it, because the view can be
                    // gone after the delays.
                    if (view?.findViewById<TextView>(MelodyR.id.tv_top_content) != null) {
                        view?.findViewById<TextView>(MelodyR.id.tv_top_content)?.text =
                            StringManifest.toXmlString(R.string.choose_right_avatar_and_nicknames)

                        val topContentAnim3 = ObjectAnimator.ofFloat(
                            view?.findViewById<TextView>(MelodyR.id.tv_top_content),
                            "alpha",
                            0f,
                            1f
                        )
                        topContentAnim3.duration = 500
                        topContentAnim3.start()
                    }

                    // The confirm button fades in only if it is not already visible.
                    if (view?.findViewById<ShadowButton3D>(MelodyR.id.iv_ok) != null &&
                        view?.findViewById<ShadowButton3D>(MelodyR.id.iv_ok)?.visibility != View.VISIBLE
                    ) {
                        view?.findViewById<ShadowButton3D>(MelodyR.id.iv_ok)?.visibility =
                            View.VISIBLE
                        val okAnim = ObjectAnimator.ofFloat(
                            view?.findViewById<ShadowButton3D>(MelodyR.id.iv_ok),
                            "alpha",
                            0f,
                            1f
                        )
                        okAnim.duration = 500
                        okAnim.start()
                    }
                }
            } else {
                // 应用注册表
                showRegistry(data)
            }
        }

        // 设置重试按钮点击事件
        requireView().findViewById<TextView>(MelodyR.id.tv_back).setOnSingleClickListener {
            resultShown = true
            generationViewModel?.fetchCandidateAvatars()
            requireView().findViewById<ImageView>(MelodyR.id.iv_refresh).doRotation()
        }

        // 设置刷新按钮点击事件（等同重试）
        requireView().findViewById<ImageView>(MelodyR.id.iv_refresh).setOnSingleClickListener {
            resultShown = true
            generationViewModel?.fetchCandidateAvatars()
            requireView().findViewById<ImageView>(MelodyR.id.iv_refresh).doRotation()
        }

        // 监听更新结果
        uploadViewModel?.updateResult?.observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                retryAction.invoke()
            } else {
                val msg = result.exception?.message ?: resources.getString(R.string.net_error)
                showToast(msg)
            }
        }

        // 创建头像生成Fragment并传入参数
        avatarGenerationFragment = AvatarGenerationFragment()
        avatarGenerationFragment.arguments = Bundle().apply {
            putInt(
                IntentKeys.invitationType,
                arguments?.getInt(IntentKeys.invitationType, 0) ?: 0
            )
        }
        // commit() is asynchronous, so the child is attached on a later pass of the main loop, not
        // by the time this line returns.
        childFragmentManager.beginTransaction().replace(MelodyR.id.fl_play_content, avatarGenerationFragment).commit()

        // Posting defers showResultPage until onViewReady has returned and earlier queued work has
        // run.
        Handler().post { showResultPage() }
    }

    /**
     * Page name given to the base fragment as a fixed string.
     */
    override fun getPageName(): String {
        return "AvatarUploadFragment"
    }
}
