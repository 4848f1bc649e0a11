/*
 * Hosts a full-width bottom-sheet dialog for picking tags for one space, swapping two child pages
 * in the same container: a tag list page and a tag input page. Callers set initialTags and the
 * listeners before the view is ready, because onViewReady copies initialTags into selectedTags.
 * The input page's callbacks change selectedTags and addedTags and then switch back to the list.
 * The finish button passes the current selection to confirmListener, and the back key moves from
 * the input page back to the list or closes the dialog.
 */
package app.space.tagdel

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.DimenUtil
import app.comment.input.BaseSzoneBottomSheet
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.base.BaseBottomDialog
import app.ui.base.BaseFragment

/**
 * 标签搜索对话框
 */
class TagSearchDialogFragment : BaseBottomDialog() {

  var initialTags: List<String>? = null
  var selectedTags = mutableListOf<String>()
  var pendingTags: MutableList<String> = mutableListOf()
  var addedTags = mutableListOf<String>()
  var confirmListener: ((List<String>?) -> Unit) = {}
  var dismissListener: () -> Unit = {}

  private var spaceViewModel: SilentZoneViewModel? = null
  private var currentFragment: app.ui.base.BaseFragment? = null
  private var spaceDetail: SzoneDetailBean? = null
  private var spaceId: Long = 0

  private fun initViews() {
    // Closing also dismisses the parent sheet's topic card, but only when the parent is a
    // BaseSzoneBottomSheet.
    requireView().findViewById<ImageView>(com.valtemex.melody.R.id.iv_close).setOnSingleClickListener {
      dismissAllowingStateLoss()
      (parentFragment as? BaseSzoneBottomSheet)?.topicCard?.dismiss()
    }

    requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_finish).setOnSingleClickListener {
      // An empty selection reaches confirmListener as null, not as an empty list.
      if (!selectedTags.isNullOrEmpty()) {
        confirmListener.invoke(selectedTags)
      } else {
        confirmListener.invoke(null)
      }
    }

    // 绑定返回键：子页面返回到标签列表，根页面返回退出弹窗
    dialog?.setOnKeyListener { _, keyCode, event ->
      if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
        // Only the release of the back key is consumed. Other key events return false and fall
        // through to default handling.
        if (currentFragment is TagSearchTopFragment) {
          showTagSelectList()
        } else {
          dismissAllowingStateLoss()
        }
        true
      } else {
        false
      }
    }

    // The list page is shown first; spaceId must already be read from the arguments, which
    // onViewReady does before this call.
    showTagSelectList()
  }

  private fun initViewModel() {
    spaceViewModel = ViewModelProvider(this).get(SilentZoneViewModel::class.java)
  }

  override fun onViewReady(savedInstanceState: Bundle?) {
    // A missing argument or missing arguments bundle leaves spaceId at 0.
    spaceId = arguments?.getLong("key_space_id", 0L) ?: 0
    // A null initialTags starts the selection empty.
    selectedTags.addAll(initialTags ?: emptyList())
    initViewModel()
    initViews()
  }

  override fun getLayoutId() = R.layout.dialog_tag_search_tab

  override fun getDialogHeight(): Int {
    // Leaves 200dp of the screen uncovered. For example, a 2000px screen at density 3 gives 2000 -
    // 600 = 1400px.
    return DisplayUtil.getScreenHeight(requireContext()) - DimenUtil.dpToPx(200)
  }

  override fun setupBottomSheetWindow() {
    dialog?.setCancelable(true)
    dialog?.window?.apply {
      setBackgroundDrawableResource(R.drawable.shape_dialog_back_lrt_20dp)
      decorView.setPadding(0, 0, 0, 0)
      attributes.apply {
        width = DisplayUtil.getScreenWidth(requireContext())
        height = getDialogHeight()
      }
      setGravity(Gravity.BOTTOM)
      setWindowAnimations(R.style.DialogAnimation)
    }
  }

  /** 显示空间标签列表页 */
  fun showTagSelectList() {
    // The guard keeps repeated calls, such as a second back press, from rebuilding the page that
    // is already showing.
    if (currentFragment is BasicTagChooseFragment) {
      return
    }
    currentFragment = BasicTagChooseFragment()
    val transaction = childFragmentManager.beginTransaction()
    currentFragment?.arguments = Bundle().apply {
      putLong("key_space_id", spaceId)
    }
    currentFragment?.let {
      transaction.replace(R.id.fl_content, it)
      transaction.commit()
    }
    // The finish button is visible only on the list page; showTagInputPage hides it.
    requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_finish).visibility = View.VISIBLE
  }

  /** 显示标签输入确认页 */
  fun showTagInputPage() {
    if (currentFragment is TagSearchTopFragment) {
      return
    }
    val inputPage = TagSearchTopFragment().apply {
      // Appends the entered name to the existing selection. An empty name changes nothing, but the
      // dialog still returns to the list.
      this.tagAddCallback = { name ->
        if (name.isNotEmpty()) {
          this@TagSearchDialogFragment.selectedTags.add(name)
          addedTags.add(name)
        }
        showTagSelectList()
      }
      // Replaces the whole selection with the single entered name. Both callbacks also record the
      // name in addedTags.
      this.tagChangeCallback = { name ->
        if (name.isNotEmpty()) {
          this@TagSearchDialogFragment.selectedTags.clear()
          this@TagSearchDialogFragment.selectedTags.add(name)
          addedTags.add(name)
        }
        showTagSelectList()
      }
    }
    currentFragment = inputPage
    val transaction = childFragmentManager.beginTransaction()
    // Both pages get the same space id through their arguments.
    currentFragment?.arguments = Bundle().apply {
      putLong("key_space_id", spaceId)
    }
    currentFragment?.let {
      transaction.replace(R.id.fl_content, it)
      transaction.commit()
    }
    // 隐藏完成按钮
    requireView().findViewById<TextView>(com.valtemex.melody.R.id.tv_finish).visibility = View.GONE
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    dismissListener.invoke()
  }

  /**
   * An exception from showing is printed and swallowed, so callers never see it.
   */
  override fun showNow(manager: FragmentManager, tag: String?) {
    runCatching {
      super.showNow(manager, tag)
    }.getOrElse { it.printStackTrace() }
  }
}
