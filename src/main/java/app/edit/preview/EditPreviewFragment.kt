/*
 * Drives an edit preview made of three views (phv, pcv, pdv) inside a vertical and a horizontal
 * scroll container, moving between them only from code as tabs change. A deselected tab position
 * goes through switchPreviewType, which uses classifyType to map it to one of four modes and
 * scrolls only when the mode group changes. scrollCallback follows the view of the current group,
 * and that view shows or hides the dialog for MODE_FULL. Separately, selecting position 2 or
 * starting the fragment reads fontUrl from the activity-scoped view model and either loads the
 * downloaded font or shows a download panel.
 */
package app.edit.preview

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.base.viewmodel.MelodyBaseViewModel
import app.space.decor.SpaceDecorState
import app.ui.base.BaseFragment
import app.preview.dialog.PreviewBaseDialog
import app.ui.effect.span.FontDownloadFragment
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.hideTopForMore
import com.valtemex.melody.utils.extension.showInTop
import com.valtemex.melody.utils.ui.detail.FontDownloadManager
import androidx.lifecycle.whenResumed
import kotlinx.android.synthetic.main.fragment_edit_preview.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.valtemex.melody.utils.DimenUtil

class EditPreviewFragment : BaseFragment(), ShopTabListener {

    /**
     * Last raw type passed to switchPreviewType, used to drop repeated calls for the same type.
     */
    private var currentType: Int = 0
    /**
     * Holds a MODE_* value from classifyType, not a raw type; it starts at 0, which is MODE_TOP.
     */
    private var lastType: Int = 0

    /**
     * Resolved on first access from the activity's ViewModelProvider, so other fragments of the
     * same activity share this state; getEditViewModel casts it back to SpaceDecorState.
     */
    private val viewModel : Lazy<MelodyBaseViewModel> = try {
        lazy { ViewModelProvider(requireActivity()).get(SpaceDecorState::class.java) }
    }catch (t: Throwable) {
        t.printStackTrace()
        lazy<MelodyBaseViewModel> { SpaceDecorState::class.java.newInstance() }
    }

    /**
     * Not replaced when entering MODE_FULL, so the dialog is shown, and later hidden, by the view
     * of the group that was active before.
     */
    private var scrollCallback: PreviewBaseDialog? = null

    companion object {
        const val MODE_TOP = 0
        const val MODE_MIDDLE = 1
        const val MODE_BOTTOM = 2
        const val MODE_FULL = 3

        /**
         * These groups share no values, so each type matches at most one. For example, 10 maps to
         * MODE_FULL, 3 to MODE_BOTTOM, and an unlisted 12 falls back to MODE_TOP.
         */
        val headerTypes = intArrayOf(0, 1, 2, 4, 9, 11)
        val contentTypes = intArrayOf(5, 8, 7)
        val discoverTypes = intArrayOf(3)
        val fontTypes = intArrayOf(10, 6)
    }

    private fun getEditViewModel(): SpaceDecorState {
        return viewModel.value as SpaceDecorState
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(savedInstanceState: Bundle?) {
        // 屏蔽手动滑动，只由代码控制滚动位置
        sv_main_v_content.setOnTouchListener { _, _ -> true }

        hsv_main_v_content.setOnTouchListener { _, _ -> true }

        // Matches the starting lastType of MODE_TOP.
        scrollCallback = phv
    }

    /**
     * Font handling runs only for position 2: a null fontUrl resets the font, a downloaded file is
     * loaded by path, and otherwise a download starts. All three views get the new state in every
     * case.
     */
    override fun onTabSelected(position: Int) {
        // 选中态
        if (position == 2) {
            if (getEditViewModel().fontUrl == null) {
                resetFont()
            } else {
                if (FontDownloadManager.isDownloaded(getEditViewModel().fontUrl!!)) {
                    val file = FontDownloadManager.getDownloadedFile(getEditViewModel().fontUrl!!)
                    val path = file.absolutePath
                    initFont(path)
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        // whenResumed suspends until the fragment is at least RESUMED, so the
                        // child fragment transaction in showFontDownload is not committed while
                        // the fragment is stopped.
                        this@EditPreviewFragment.whenResumed {
                            showFontDownload(getEditViewModel().fontUrl!!)
                        }
                    }
                }
            }
        }
        phv?.onStateChanged(position)
        pcv?.onStateChanged(position)
        pdv?.onStateChanged(position)
    }

    override fun onTabDeselected(position: Int) {
        switchPreviewType(position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        phv?.onViewReady()
        pcv?.onViewReady()
        pdv?.onViewReady()
    }

    /**
     * customText is cleared only when fontUrl is non-null. An empty URL then stops before any file
     * lookup, and download-manager errors are printed rather than thrown.
     */
    override fun onStart() {
        super.onStart()
        if (getEditViewModel().fontUrl == null) return
        getEditViewModel().customText = ""
        if (getEditViewModel().fontUrl.isNullOrEmpty()) return
        runCatching {
            if (FontDownloadManager.isDownloaded(getEditViewModel().fontUrl!!)) {
                val file = FontDownloadManager.getDownloadedFile(getEditViewModel().fontUrl!!)
                initFont(file.absolutePath)
            }
        }.onFailure { it.printStackTrace() }
    }

    /**
     * Every call forwards the type to all three views before any early return. Example: 0 then 4
     * are both MODE_TOP, so currentType becomes 4 but nothing scrolls. 0 then 5 moves to
     * MODE_MIDDLE, which scrolls vertically to 235dp and sets scrollCallback to pcv.
     */
    private fun switchPreviewType(type: Int) {
        val pageType = classifyType(type)
        phv.onPageChanged(type)
        pcv.onPageChanged(type)
        pdv.onPageChanged(type)

        if (type == currentType) return
        currentType = type

        // 只有三个大板块切换才执行
        if (lastType == pageType) return

        when (pageType) {
            MODE_TOP -> {
                if (lastType == MODE_FULL)
                    // Coming from MODE_FULL, the scrolls run in the hideDialog callback, so they
                    // start only once the dialog hides.
                    scrollCallback?.hideDialog {
                        sv_main_v_content.smoothScrollTo(0, 0)
                        hsv_main_v_content
                            .smoothScrollTo(0, 0)
                    }
                else {
                    hsv_main_v_content
                        .smoothScrollTo(0, 0)
                    sv_main_v_content.smoothScrollTo(0, 0)
                }
                scrollCallback = phv
            }

            MODE_MIDDLE -> {
                if (lastType == MODE_FULL) {
                    scrollCallback?.hideDialog {
                        sv_main_v_content
                            .smoothScrollTo(0, DimenUtil.dp(235))
                        hsv_main_v_content.smoothScrollTo(
                            0,
                            0
                        )
                    }
                } else {
                    sv_main_v_content
                        .smoothScrollTo(0, DimenUtil.dp(235))
                    hsv_main_v_content.smoothScrollTo(
                        0,
                        0
                    )
                }
                scrollCallback = pcv
            }

            // Only the horizontal container moves here, to 235dp; the vertical position stays
            // where the previous mode left it.
            MODE_BOTTOM -> {
                if (lastType == MODE_FULL) {
                    scrollCallback?.hideDialog {
                        hsv_main_v_content.smoothScrollTo(
                            DimenUtil.dp(235),
                            0
                        )
                    }
                } else
                    hsv_main_v_content.smoothScrollTo(
                        DimenUtil.dp(235),
                        0
                    )
                scrollCallback = pdv
            }

            MODE_FULL -> {
                // Neither container scrolls here, and scrollCallback keeps the previous group's
                // view.
                scrollCallback?.showDialog(type)
            }
        }
        lastType = pageType
    }

    private fun classifyType(type: Int): Int {
        return when (type) {
            in headerTypes -> MODE_TOP
            in contentTypes -> MODE_MIDDLE
            in discoverTypes -> MODE_BOTTOM
            in fontTypes -> MODE_FULL
            else -> MODE_TOP
        }
    }

    /**
     * An empty URL is ignored. On success the callback loads the font file and swallows any error
     * from it. Whether or not it succeeds, the panel hides 2 seconds later.
     */
    private fun showFontDownload(font: String) {
        if (font.isEmpty()) return
        val f = FontDownloadFragment().apply {
            setFont(font)
            resultCallback = { ok ->
                if (ok) {
                    runCatching {
                        val path = FontDownloadManager.getDownloadedFile(font).absolutePath
                        this@EditPreviewFragment.initFont(path)
                    }
                }
                // 2秒后收起
                CoroutineScope(Dispatchers.Main).launch {
                    delay(2000)
                    this@EditPreviewFragment.fl_font_download?.hideTopForMore()
                }
            }
        }
        childFragmentManager.beginTransaction().replace(R.id.fl_font_download, f).commit()
        FontDownloadManager.download(font)
        // Posting the change delays showing the panel until the container has been laid out.
        fl_font_download?.post {
            fl_font_download?.visibility = View.VISIBLE
            fl_font_download?.showInTop()
        }
    }

    /**
     * The first two aliases go through onTabSelected, including its font handling for index 2.
     * selectPreviewType goes straight to the scrolling logic.
     */
    fun updateTabIndex(index: Int) = onTabSelected(index)
    fun refreshPreview(type: Int) = onTabSelected(type)
    fun selectPreviewType(type: Int) = switchPreviewType(type)

    override fun getLayoutId(): Int = R.layout.fragment_edit_preview
    override fun getPageName(): String = "EditPreviewFragment"

}
