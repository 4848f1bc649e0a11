/*
 * A bottom sheet that offers several ways to pass on a card image and its text: saving it to the
 * gallery, copying the text, and sending it through ShareUtil to several targets. Callers hand in
 * content through setBitmap and setText, which store it at once and defer view updates until the
 * fragment's lifecycle permits. onViewReady wires each option's click handler and may reorder the
 * row. Each action reports a numeric code through callback and then onShareFinished.
 */
package app.share.card

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.whenCreated
import androidx.lifecycle.whenStarted
import app.share.image.ImageSaver
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import app.user.viewmodel.InviteCodeViewModel
import com.pelroza.space.R
import com.umeng.socialize.bean.SHARE_MEDIA
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.share.ShareUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShareCardBottomDialog: BaseBottomDialog() {

    /**
     * Read only in onViewReady, so it must be assigned before the dialog's view is ready to have
     * any effect.
     */
    var state = 0
    val pendingState = 11
    /**
     * Receives the code of the chosen action: 1 shareToWx, 2 shareToWxCircle, 3 the ll_wb_share
     * handler, 4 shareToQzone, 5 savePic, 6 copyLink, 7 shareToQq.
     */
    var callback: (Int) -> Unit = {}
    private var bitmap: Bitmap? = null
    var shareText: String? = null

    // Falls back to a directly created instance if the lazy delegate cannot be set up
    private val viewModel: InviteCodeViewModel by try {
        lazy { ViewModelProvider(this)[InviteCodeViewModel::class.java] }
    }catch (e: Throwable) {
        e.printStackTrace()
        lazy { InviteCodeViewModel::class.java.newInstance() }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        setupClickListeners()
        // In the pending state, the copy-link option is moved to the front of the row. It must be
        // removed first because addView rejects a view that already has a parent; it is looked up before, since a
        // removed view is no longer found in the dialog's view.
        if (state == pendingState) {
            val copy = requireView().findViewById<LinearLayout>(ViewIds.ll_copy)
            requireView().findViewById<LinearLayout>(ViewIds.h_content).removeView(copy)
            requireView().findViewById<LinearLayout>(ViewIds.h_content).addView(copy, 0)
        }
    }

    private fun setupClickListeners() {
        requireView().findViewById<LinearLayout>(ViewIds.ll_pic).setOnClickListener { savePic(it) }
        requireView().findViewById<LinearLayout>(ViewIds.ll_wx).setOnClickListener { shareToWx(it) }
        requireView().findViewById<LinearLayout>(ViewIds.ll_copy).setOnClickListener { copyLink(it) }
        requireView().findViewById<LinearLayout>(ViewIds.ll_qq).setOnClickListener { shareToQq(it) }
        requireView().findViewById<LinearLayout>(ViewIds.ll_qq_zone).setOnClickListener { shareToQzone(it) }
        requireView().findViewById<LinearLayout>(ViewIds.ll_mom).setOnClickListener { shareToWxCircle(it) }
        // Only this option uses setOnSingleClickListener. Its codes are reported from the lambda
        // handed to ShareUtil, so when they arrive depends on that call. A null shareText is sent
        // as an empty string.
        requireView().findViewById<LinearLayout>(ViewIds.ll_wb_share).setOnSingleClickListener {
            ShareUtil.shareImageToWb(requireActivity() as BaseActivity2, bitmap, shareText ?: "") {
                callback(3)
                onShareFinished(3)
            }
        }
    }

    /**
     * Does nothing when the fragment has no context or no bitmap is set. Code 5 is reported after
     * both a successful and a failed save, and only a successful save closes the sheet.
     */
    private fun savePic(view: View) {
        context?.let {
            bitmap?.let { bitmap ->
                if (ImageSaver.saveToGalleryLegacy(it, bitmap)) {
                    showToast(R.string.save_pic_success)
                    dismiss()
                } else {
                    showToast(R.string.save_pic_fail)
                }
                callback(5)
                onShareFinished(5)
            }
        }
    }
    /**
     * Code 1 is reported right away, whether or not a bitmap was set, and the lambda passed to
     * ShareUtil is empty.
     */
    private fun shareToWx(view: View) {
        bitmap?.let {
            ShareUtil.shareImageToWx(requireActivity() as BaseActivity2, bitmap!!, shareText) {
            }
        }
        onShareFinished(1)
        callback(1)
    }

    /**
     * The callback runs before dismiss and onShareFinished after it. shareText is passed on even
     * when null.
     */
    private fun copyLink(view: View) {
        CommonUtil.copyToClipboard(requireActivity() as BaseActivity2, shareText)
        showToast(R.string.link_has_been_copied)
        callback(6)
        dismiss()
        onShareFinished(6)
    }

    /**
     * QQ and Qzone use the same helper and differ only in the SHARE_MEDIA target and the reported
     * code, 7 here and 4 for Qzone.
     */
    private fun shareToQq(view: View) {
        ShareUtil.shareImageToQQ(requireActivity() as BaseActivity2, shareText ?: "", bitmap, SHARE_MEDIA.QQ){
            callback(7)
            onShareFinished(7)
        }
    }

    private fun shareToQzone(view: View) {
        ShareUtil.shareImageToQQ(requireActivity() as BaseActivity2, shareText ?: "", bitmap, SHARE_MEDIA.QZONE) {
            callback(4)
            onShareFinished(4)
        }
    }

    private fun shareToWxCircle(view: View) {
        bitmap.let {
            ShareUtil.sharePicToWxCircle(requireActivity() as BaseActivity2, bitmap, bitmap, shareText ?: "") {
                callback(2)
                onShareFinished(2)
            }
        }
    }

    /**
     * Passes this sheet's own arguments bundle on. showNow commits synchronously, so the new
     * dialog is attached before this one is dismissed.
     */
    private fun showLegacyShareDialog() {
        val dialog = ShareDialogFragment()
        dialog.arguments = arguments
        dialog.showNow(requireActivity().supportFragmentManager, "shareOld")
        dismiss()
    }

    fun onShareFinished(status: Int) {
    }

    /**
     * Every call launches a fresh coroutine on a scope that is not tied to the fragment. The block
     * reads the field rather than the parameter, so the most recently set bitmap decides whether
     * the save option is shown.
     */
    fun setBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        CoroutineScope(Dispatchers.Main).launch {
            // whenStarted suspends until this fragment reaches STARTED, so the setter can be
            // called before the dialog is shown and the visibility update runs later.
            whenStarted {
                this@ShareCardBottomDialog.bitmap?.let {
                    requireView().findViewById<LinearLayout>(ViewIds.ll_pic).visibility = View.VISIBLE
                } ?: run {
                    requireView().findViewById<LinearLayout>(ViewIds.ll_pic).visibility = View.GONE
                    requireView().findViewById<TextView>(ViewIds.tv_pic).text = getString(R.string.save_pic)
                }
            }
        }
    }
    /**
     * Unlike setBitmap, this waits only for CREATED and checks the captured parameter. Text made
     * only of whitespace hides the copy option, just as null or empty text does.
     */
    fun setText(text: String?) {
        this.shareText = text
        CoroutineScope(Dispatchers.Main).launch {
            whenCreated {
                if (text?.trim().isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(ViewIds.ll_copy).visibility = View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.ll_copy).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_share_card_live
    }

    /**
     * WRAP_CONTENT makes the sheet only as tall as its contents.
     */
    override fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        // 移除窗口背景遮罩
        dialog?.window?.setDimAmount(0f)
    }

}
