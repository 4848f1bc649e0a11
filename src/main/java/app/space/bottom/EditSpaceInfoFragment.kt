/*
 * Lets the user edit a space's title and description and keeps the shared SpaceDecorState in step
 * as they type. onViewReady reads the space type and wires up the suggestion source. It then fills
 * both inputs from the activity-scoped state and copies that starting text into spaceName and
 * bgPicUrl. Each edit goes through a TextWatcher that caps the length, updates the counter and
 * calls updateTitle or updateDescription. Those two methods write the state, refresh the parent's
 * tab and turn on saving in the host activity. Tapping the topic row cycles random suggestions,
 * fetching them the first time.
 */
package app.space.bottom

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ContentBean
import com.valtemex.melody.ui.edit_space.MatureEditSpaceActivity
import com.valtemex.melody.ui.shop.DressShopActivity
import com.valtemex.melody.utils.KeyboardUtils
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.StringManifest
import app.api.IntentKeys
import app.base.viewmodel.MelodyBaseViewModel
import app.discovery.PageVisibleAware
import app.dress.mine.EditBaseFragment
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.space.decor.SpaceDecorState
import app.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_edit_space_info.*

class EditSpaceInfoFragment : BaseFragment(), CategoryPageFragment, PageVisibleAware {


    // Space type from the arguments, 1 when absent; the value 2 hides the topic input in
    // setupInputs.
    var type = 0

    // Scoped to this fragment, unlike the decor state, so it lives and dies with this page.
    var suggestViewModel: SilentZoneViewModel? = null

    // Scoped to the activity, so other fragments of the same activity share this state and its
    // edits.
    private val viewModelLazy: Lazy<MelodyBaseViewModel> = try {
        lazy {
            ViewModelProvider(requireActivity())[SpaceDecorState::class.java]
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        // Impossible run here... never run here...
        lazy { SpaceDecorState::class.java.newInstance() }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_edit_space_info

    }

    override fun getPageName(): String {
        return "EditSpaceInfoFragment"
    }

    // Filled once by the first successful fetch, then reused; an empty list means the next tap
    // fetches again.
    private val suggestions = arrayListOf<String>()
    // Callers only reach this with a non-empty list, because random() throws on an empty one.
    private fun fillTopicText() {
        val topicText = suggestions.random()
        et_topic.setText(topicText)
        et_topic.setSelection(topicText.length)
    }

    private fun requestSuggestions() {
        // Disabled until the observer gets a result, so repeat taps do not start overlapping
        // requests.
        ll_topic.isEnabled = false
        suggestViewModel?.requestSzoneContent()
    }

    private fun observeSuggestions() {
        suggestViewModel?.szoneContent?.observe(this, Observer {
            val result = it as WrapResult<ContentBean>
            // Re-enabled on both success and failure.
            ll_topic.isEnabled = true
            if (result.isSuccess && result.result != null) {
                suggestions.addAll(result.result!!.list)
                if (suggestions.isNotEmpty()) {
                    fillTopicText()
                }
            } else {
                showErrorToast(result.exception)
            }
        })
    }


    @SuppressLint("SetTextI18n")
    private fun setupInputs() {
        // setText runs before any watcher is attached, so this first fill does not reach
        // updateTitle and does not enable saving.
        val title = viewModel.spaceTitle
        val description = viewModel.spaceDescription
        et_topic.setText(title)
        tv_topic_count.text = "${title.length}/20"

        et_desc.setText(description)
        tv_desc_count.text = "${description.length}/200"

        et_topic.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // For example, pasting 25 characters keeps the first 20, puts the cursor at 20,
                // shows "20/20" in red and raises a toast.
                if (s.length > 20) {
                    // The watcher is removed before setText and added back after, so the
                    // truncating setText does not call onTextChanged again.
                    et_topic.removeTextChangedListener(this)
                    val sub = et_topic.text.subSequence(0, 20)

                    et_topic.setText(sub)
                    // runCatching means a failure in the parent-tab refresh does not stop the
                    // counter and toast updates below.
                    runCatching {
                        val parentFragment = parentFragment
                        if (parentFragment is EditBaseFragment) {
                            viewModel.spaceTitle = (sub.toString())
                            parentFragment.getTopFragment().updateTabIndex(getTabIndex())
                        }
                    }
                    updateTitle(sub.toString())


                    et_topic.setSelection(20)
                    tv_topic_count.text = "20/20"
                    et_topic.addTextChangedListener(this)
                    val string = StringManifest.toXmlString(R.string.reach_max_topic_count, 20)
                    showToast(string)
                    tv_topic_count
                        .setTextColor(resources.getColor(R.color.red))
                } else {
                    runCatching {
                        val parentFragment = parentFragment
                        if (parentFragment is EditBaseFragment) {
                            viewModel.spaceTitle = (et_topic.text.toString())
                            parentFragment.getTopFragment().updateTabIndex(getTabIndex())
                        }
                    }

                    updateTitle(et_topic.text.toString())
                    // Under the cap the counter shows the live length in the normal color, which
                    // clears the red left by an earlier overflow.
                    tv_topic_count.text = "${s.length}/20"
                    tv_topic_count
                        .setTextColor(resources.getColor(R.color.text_color_black_1E1F20))
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        et_desc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Same scheme as the topic watcher, with a cap of 200. For example, 230 characters
                // are cut to 200, showing "200/200" in red.
                if (s.length > 200) {
                    et_desc.removeTextChangedListener(this)
                    val sub = et_desc.text.subSequence(0, 200)
                    et_desc.setText(sub)
                    runCatching {
                        val parentFragment = parentFragment
                        if (parentFragment is EditBaseFragment) {
                            viewModel.spaceDescription = (sub.toString())
                            parentFragment.getTopFragment().updateTabIndex(getTabIndex())
                        }
                    }
                    updateDescription(sub.toString())
                    runCatching {
                        et_desc.setSelection(200)
                    }

                    tv_desc_count.text = "200/200"
                    et_desc.addTextChangedListener(this)
                    showToast(getString(R.string.reach_max_desc_count, 200))
                    tv_desc_count
                        .setTextColor(requireActivity().resources.getColor(R.color.red))
                } else {
                    runCatching {
                        val parentFragment = parentFragment
                        if (parentFragment is EditBaseFragment) {
                            viewModel.spaceDescription = (
                                et_desc.text.toString()
                            )
                            parentFragment.getTopFragment().updateTabIndex(getTabIndex())
                        }
                    }
                    updateDescription(et_desc.text.toString())
                    tv_desc_count.text = "${s.length}/200"
                    tv_desc_count
                        .setTextColor(requireActivity().resources.getColor(R.color.text_color_black_1E1F20))
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // With no cached suggestions the tap fetches them, and the observer fills the field when
        // they arrive. Otherwise it picks a new random entry right away.
        ll_topic.setOnSingleClickListener {
            //做图标旋转的动画
            val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_rotate_360)
            iv_suggest.startAnimation(animation)


            if (suggestions.isEmpty()) {
                requestSuggestions()
            } else {
                fillTopicText()
            }
        }
        ll_topic.visibility = View.VISIBLE
        // type 为 2 时隐藏话题输入框
        if (this.type == 2) {
            et_topic_content.visibility = View.GONE
        } else {
            et_topic_content.visibility = View.VISIBLE
        }
    }


    // Copies the starting title into spaceName, giving a baseline separate from the title that is
    // being edited.
    private fun syncTitle(title: String) {
        viewModel.spaceName = (title)
        runCatching {
            val parentFragment = parentFragment
            if (parentFragment is EditBaseFragment) {
                parentFragment.getTopFragment().updateTabIndex(getTabIndex())
            }
        }
    }

    private fun syncDescription(description: String) {
        // bgPicUrl holds the saved description; the editor's save compares footerText with it.
        viewModel.bgPicUrl = (description)
        runCatching {
            val parentFragment = parentFragment
            if (parentFragment is EditBaseFragment) {
                parentFragment.getTopFragment().updateTabIndex(getTabIndex())
            }
        }
    }

    // Order matters here. type must be read before setupInputs uses it for visibility. The
    // observer is attached before any tap can start a request. The sync calls run after the inputs
    // are filled from the same state.
    override fun onViewReady(savedInstanceState: Bundle?) {
        type = (arguments?.getInt(IntentKeys.spaceType, 1) ?: 1)
        Log.e("keke", "onInit: 这里获取到的type=${type}")
        suggestViewModel = ViewModelProvider(this)[SilentZoneViewModel::class.java]
        observeSuggestions()
        setupInputs()
        syncTitle(viewModel.spaceTitle)
        syncDescription(viewModel.spaceDescription)
    }

    // This page's index, passed to updateTabIndex every time the parent tab is refreshed.
    override fun getTabIndex(): Int {
        return 0
    }

    override fun setPageVisible(isVisible: Boolean) {
        // Runs only on hide. Each field is checked and hidden separately, and runCatching absorbs
        // failures such as requireContext throwing when the fragment is detached.
        if (!isVisible) {  // 当进入其他页时就隐藏键盘
            runCatching {
                if (KeyboardUtils.isShowKeyboard(
                        requireContext(),
                        et_topic
                    )
                ) {
                    KeyboardUtils.hideKeyBoard(requireContext(), et_topic)
                }
            }

            runCatching {
                if (KeyboardUtils.isShowKeyboard(requireContext(), et_desc)) {
                    KeyboardUtils.hideKeyBoard(requireContext(), et_desc)
                }
            }
        }
    }

    // Casts the shared lazy value. The lazy is created only on first access, which happens after
    // the fragment is attached to its activity.
    val viewModel: SpaceDecorState
        get() = viewModelLazy.value as SpaceDecorState

    // Writes the title into spaceSlogan always. It writes into spaceTitle only when the parent is
    // an EditBaseFragment, then refreshes that parent's tab.
    fun updateTitle(title: String) {
        viewModel.spaceSlogan = (title)
        runCatching {
            val parentFragment = parentFragment
            if (parentFragment is EditBaseFragment) {
                viewModel.spaceTitle = (title)
                parentFragment.getTopFragment().updateTabIndex(getTabIndex())
            }
        }

        //使保存按钮可用的
        val context = requireContext()
        // Only these two host activities react. Any other host gets the state update but no
        // save-button change.
        if (context is MatureEditSpaceActivity) {
            context.enableSaveButton()
        } else if (context is DressShopActivity) {
            context.setDecoEditable(true)
        }
    }

    // Mirrors updateTitle: footerText is always written, and spaceDescription only under an
    // EditBaseFragment parent.
    fun updateDescription(description: String) {
        viewModel.footerText = (description)
        runCatching {
            val parentFragment = parentFragment
            if (parentFragment is EditBaseFragment) {
                viewModel.spaceDescription = (description)
                parentFragment.getTopFragment().updateTabIndex(getTabIndex())
            }
        }

        val context = requireContext()
        // Every description change, including a truncated one, marks the host as having unsaved
        // edits.
        if (context is MatureEditSpaceActivity) {
            context.enableSaveButton()
        } else if (context is DressShopActivity) {
            context.setDecoEditable(true)
        }
    }
}
