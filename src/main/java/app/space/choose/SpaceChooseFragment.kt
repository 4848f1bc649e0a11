/*
 * Shows the spaces the user can switch to, under a header with the current user's profile. The
 * list comes from a JSON string in the fragment arguments, or from a server request if that string
 * cannot be parsed. Either way the current space is moved to row 0, and that row becomes the
 * shared element for the enter transition. Tapping another space fetches its detail, hands it to
 * the main activity's SilentZoneViewModel, then posts page index 1, sets the return transition on
 * the tapped row and finishes. sharedElementMode decides whether any transitions are configured.
 */
package app.space.choose

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.view.doOnPreDraw
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.transition.platform.MaterialContainerTransform
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import app.api.AppConstants
import app.api.IntentKeys
import app.szone.SzoneAdapter
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import com.valtemex.melody.ui.user.edit.EditActivity
import com.valtemex.melody.ui.user.edit.EditTextActivity
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.StringManifest
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.router.Routers
import app.detail.net.DetailViewModel
import app.profile.viewmodel.UserProfileViewModel
import kotlinx.android.synthetic.main.fragment_space_choose.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SpaceChooseFragment : BaseFragment() {

    /**
     * Created in onViewReady; until then it is null, and moveCurrentSpaceToTop has nowhere to put
     * the list.
     */
    var adapter: SzoneAdapter? = null

    /**
     * The row used as the enter target; setupReturnTransition clears its transition name and
     * removes it as a target so the tapped row can take over.
     */
    var sharedView: View? = null

    /**
     * Read from the arguments in onViewReady and false when absent; both transition setups return
     * early when it is false.
     */
    var sharedElementMode = false

    /**
     * True when the list came from the arguments, false when the server fallback was started.
     */
    var dataLoaded = false

    override fun getLayoutId() =
        R.layout.fragment_space_choose

    override fun getPageName() =
        "SpaceChooseFragment"

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Must be set before loadSpaceList, because setupEnterTransition reads it.
        sharedElementMode = arguments?.getBoolean(IntentKeys.chooseSpaceAnim, false) ?: false
        bindUserInfo(AccountManager.getCurrentUserInfo())
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // With no context, onViewReady returns here, so no click listener is set and no list is
        // loaded.
        adapter = SzoneAdapter(context ?: return, true)
        rv.adapter = adapter
        adapter?.setOnItemClickListener { _, view, position ->
            CoroutineScope(Dispatchers.Main).launch {
                // A null current space against a real row id counts as different, so the detail
                // request runs.
                if (AccountManager.getCurrentSpaceData()?.id != (adapter?.data?.get(position)?.id)) {
                    showLoading()
                    val silentZoneViewModel = SilentZoneViewModel()
                    // Each tap builds a new view model, so each observer listens to that tap's own
                    // LiveData, with the fragment as its lifecycle owner.
                    silentZoneViewModel.szoneDetail.observe(this@SpaceChooseFragment) { it ->
                        switchSpace(it, view)
                    }
                    // Falls back to id 0 when the row or its id is missing.
                    silentZoneViewModel.requestSzoneDetail(adapter?.data?.get(position)?.id ?: 0)
                } else {
                    // Tapping the current space skips the request and finishes at once, with no
                    // start delay on the return transition.
                    postMainPageIndex()
                    setupReturnTransition(view, false)
                    activity?.finishAfterTransition()
                }
            }
        }
        loadSpaceList()
    }

    private fun loadSpaceList() {
        // Any exception in this block, such as malformed JSON, sends control to onFailure.
        runCatching {
            val spaceListJson = requireArguments().getString(IntentKeys.dataDetail, "")
            val result = Gson().fromJson<List<SzoneDetailBean>>(spaceListJson, object : TypeToken<List<SzoneDetailBean>>() {}.type)
            moveCurrentSpaceToTop(result)
            // Posted so that it runs after layout, since the view holder for position 0 is not
            // available before the rows are laid out.
            rv?.post {
                rv?.findViewHolderForAdapterPosition(0)?.itemView?.let {
                    setupEnterTransition(it)
                }
            }
            dataLoaded = true
        }.onFailure {
            // The passed list could not be read, so it is requested from the server instead
            CoroutineScope(Dispatchers.Main).launch {
                runCatching {
                    // A request that throws becomes null here, and then nothing is shown at all.
                    ViewModelProvider(this@SpaceChooseFragment).get(DetailViewModel::class.java).getMySpaceList()
                }.getOrNull()?.run {
                    if (isSuccess && result != null) {
                        // If the response has no list, the coroutine stops without setting data or
                        // starting the transition.
                        moveCurrentSpaceToTop(result?.list ?: return@launch)
                        rv?.post {
                            rv?.findViewHolderForAdapterPosition(0)?.itemView?.let {
                                setupEnterTransition(it)
                            }
                        }
                    } else {
                        showErrorToast(exception)
                    }
                }
            }
            // Set at once, before the server request finishes.
            dataLoaded = false
        }
    }

    /**
     * Puts the current space at index 0, so the enter transition can use the row at position 0. If
     * no id matches the current space, the list is set in its given order. With duplicate ids, the
     * last match is moved, and remove takes out the first equal element.
     */
    private fun moveCurrentSpaceToTop(result: List<SzoneDetailBean>) {
        // Example: with ids [3, 7, 9] and current space 7, the adapter gets [7, 3, 9].
        var szoneDetailBean: SzoneDetailBean? = null
        result.forEachIndexed { index, bean ->
            if (bean.id == AccountManager.getCurrentSpaceData()?.id) {
                szoneDetailBean = bean
            }
        }
        // Works on a mutable copy, so the caller's list is left unchanged.
        adapter?.setNewData(result.toMutableList().apply {
            szoneDetailBean?.let {
                remove(it)
                add(0, it)
            }
        })
    }

    private fun switchSpace(result: WrapResult<SzoneDetailBean>?, view: View?) {
        CoroutineScope(Dispatchers.Main).launch {
            // A null or failed result only hides the loading; the error toast needs a non-null
            // result to read its exception from.
            if (result == null || !result.isSuccess || result.result == null) {
                hideLoading()
                result?.run { showErrorToast(exception) }
                return@launch
            }
            // Scoped to the main activity, so the main screen observes the detail set below; if no
            // main activity is found, the coroutine stops here.
            val silentZoneViewModel = ViewModelProvider(
                (ActivityStackManager.findMainActivity() ?: return@launch)
            ).get(SilentZoneViewModel::class.java)
            // The mode is changed before the new detail is posted, and only when it differs from
            // the current space.
            if (AccountManager.getCurrentSpaceData()?.mode != result?.result?.mode) {
                ActivityStackManager.findMainActivity()?.changeSpaceMode(result?.result?.mode, result?.result?.id ?: 0)
            }
            silentZoneViewModel.szoneDetail.value = result
            // Keeps the screen up for 500 ms after the detail is posted, matching the 500 ms start
            // delay given to the return transition.
            delay(500)
            hideLoading()
            postMainPageIndex()
            setupReturnTransition(view, true)
            activity?.finishAfterTransition()
        }
    }

    private fun setupEnterTransition(sharedView: View) {
        // Without shared-element mode, the postponed enter transition is still released so the
        // activity can appear.
        if (sharedElementMode.not()) {
            activity?.startPostponedEnterTransition()
            return
        }
        this.sharedView = sharedView
        // This name must match the one on the launching screen for the container transform to pair
        // the views.
        this.sharedView?.transitionName = AppConstants.TRANSITION_NAME
        activity?.window?.let { window ->
            val transition = MaterialContainerTransform(context ?: return, true).apply {
                addTarget(sharedView)
                duration = 600
                scrimColor = Color.TRANSPARENT
                interpolator = FastOutSlowInInterpolator()
                fadeMode = MaterialContainerTransform.FADE_MODE_IN
            }
            window.sharedElementEnterTransition = transition
        }
        // Starting only just before the row draws ensures its bounds are known when the transform
        // begins.
        sharedView.doOnPreDraw {
            activity?.startPostponedEnterTransition()
        }
    }

    private fun setupReturnTransition(receiveView: View?, loadServerData: Boolean) {
        if (sharedElementMode.not()) {
            return
        }
        // Only one view may carry the shared name, so the row used on entry gives it up to the
        // tapped row.
        this.sharedView?.transitionName = ""
        receiveView?.transitionName = AppConstants.TRANSITION_NAME
        activity?.window?.let { window ->
            val transition = MaterialContainerTransform(context ?: return, false).apply {
                removeTarget(this@SpaceChooseFragment.sharedView)
                addTarget(receiveView)
                duration = 600
                interpolator = FastOutSlowInInterpolator()
                fadeMode = MaterialContainerTransform.FADE_MODE_IN
                // Used only after a space switch; the direct path through an already-current space
                // passes false.
                if (loadServerData) {
                    startDelay = 500
                }
            }
            window.sharedElementReturnTransition = transition
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the header on every resume; a failed request or a null result leaves the
        // earlier binding in place.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                UserProfileViewModel().requestUserProfileSync(null)
            }.getOrNull()?.result?.let {
                bindUserInfo(it)
            }
        }
    }

    private fun bindUserInfo(userInfo: UserInfo) {
        // The synthetic views are null when the fragment has no view, so nothing is bound then.
        av?.let {
            av.bindAvatar(userInfo.avatar, userInfo.avatarFrame?.image)
            tv_name.text = userInfo.nickname
            // Gender 1 shows the man icon, and every other value, including 0, shows the woman
            // icon.
            iv_gender.setImageResource(when (userInfo.gender) {
                1 -> R.mipmap.ic_man_dialog
                else -> R.mipmap.ic_woman_dialog
            })
            iv_vip.visibility = if (userInfo.isActiveVip()) View.VISIBLE else View.GONE
            tv_sloth_id.text = "树懒ID: ${userInfo.slothId}"
            tv_active.text = userInfo.activeDays.toString()
            tv_subscribe.text = userInfo.subscribedSpaceNum.toString()
            tv_level.text = "Lv.${userInfo.reportLevel}"
            // The count and its label both show the same toast with the active days.
            tv_active.setOnSingleClickListener {
                showToast(
                    StringManifest.toXmlString(
                        R.string.today_is_the_the_you_are_in_world,
                        userInfo.activeDays
                    )
                )
            }
            tv_active_desc.setOnSingleClickListener {
                showToast(
                    StringManifest.toXmlString(
                        R.string.today_is_the_the_you_are_in_world,
                        userInfo.activeDays
                    )
                )
            }
            av.setOnSingleClickListener {
                Routers.toAvatarWatcher(requireContext() as BaseActivity2, userInfo, "userSettings")
            }
            tv_name.setOnSingleClickListener {
                // Opens the name editor with a 12-character limit, using EditActivity.requestName
                // as the request code.
                showEditTextPage(getString(R.string.edit_name), userInfo.nickname ?: "", "", EditActivity.requestName, 12)
            }
            tv_sloth_id.setOnSingleClickListener {
                startActivity(Intent().setClass(requireActivity() as BaseActivity2, EditActivity::class.java))
            }
            tv_subscribe.setOnSingleClickListener {
                Routers.toSubSzoneActivity(requireContext())
            }
            tv_subscribe_desc.setOnSingleClickListener {
                Routers.toSubSzoneActivity(requireContext())
            }
            tv_level.setOnSingleClickListener {
                navigateToGarraTix()
            }
            tv_level_desc.setOnSingleClickListener {
                navigateToGarraTix()
            }
        }
    }

    private fun navigateToGarraTix() {
        // Returns without navigating when the fragment has no context.
        Routers.toGarraTixActivity(context ?: return, AccountManager.getCurrentUserInfo().userId)
    }

    private fun postMainPageIndex() {
        // Posts page index 1 under this key on both exit paths, just before the activity finishes.
        LiveEventBus.get().with("KEY_MAIN_PAGE_INDEX").postValue(1)
    }

    fun showEditTextPage(
        title: String,
        text: String,
        desc: String,
        code: Int,
        maxLength: Int
    ) {
        val intent = Intent(context, EditTextActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("text", text)
        intent.putExtra("desc", desc)
        intent.putExtra("code", code)
        // The same code is sent under two extra keys and is also used as the request code for the
        // result.
        intent.putExtra("requestCode", code)
        intent.putExtra("maxLength", maxLength)
        startActivityForResult(intent, code)
    }


}
