/*
 * Shows a full-height bottom dialog that previews a space as a list and shares that preview as one
 * tall image. The list holds a header built from the detail passed in the arguments, up to five
 * posts taken from the parent fragment's post list and, once the QR request succeeds, a QR code
 * footer. onViewReady reads the arguments, builds the list and sets up the buttons, and the QR
 * code arrives later through a LiveData observer. Each share button stitches the whole list into
 * one cached bitmap by scrolling it screen by screen, passes that bitmap to a share or save
 * helper, then sends an award request.
 */
package app.share.space

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.IntentKeys
import app.comment.input.SzoneFragment
import app.detail.net.DetailViewModel
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.share.image.ImageSaver
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import app.ui.widget.QrCodeView
import app.ui.widget.SzoneHeaderView
import com.gyf.immersionbar.ktx.immersionBar
import com.gyf.immersionbar.ktx.statusBarHeight
import com.umeng.socialize.bean.SHARE_MEDIA
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.QrCodeBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.ui.dorsaren.DetailSzonePostAdapter
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.share.ShareUtil
import com.valtemex.melody.utils.ui.detail.FontDownloadManager
import com.valtemex.melody.utils.ui.detail.FontUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 分享至公共空间 */
class ShareSpaceDialog : BaseBottomDialog() {
    companion object {
        /**
         * Caps how many posts from the parent list enter the preview; a longer list is cut with
         * subList(0, 5), and a shorter one is passed whole.
         */
        const val MAX_PREVIEW_COUNT = 5
    }

    /**
     * Set in onViewReady from the arguments; Bundle.getLong returns 0 for a missing key, so this
     * stays null only when arguments itself is null.
     */
    var szoneId: Long? = null
    /**
     * Read from the arguments in initRecyclerView; it feeds the header, the background color, the
     * font, and the id used for the QR and award requests.
     */
    var detail: SzoneDetailBean? = null
    override fun getLayoutId(): Int {
        return com.pelroza.space.R.layout.dialog_share_space
    }

    // 创建失败时退回到直接实例化的ViewModel
    val shareViewModel: DetailViewModel by runCatching {
        // Scoped to the parent fragment's ViewModelStore, so it is shared with that fragment
        // rather than owned by the dialog.
        lazy { ViewModelProvider(parentFragment as ViewModelStoreOwner)[DetailViewModel::class.java] }
    }.getOrElse {
        it.printStackTrace()
        lazy { DetailViewModel::class.java.newInstance() }
    }
    val spaceViewModel: SilentZoneViewModel by runCatching {
        lazy { ViewModelProvider(this)[SilentZoneViewModel::class.java] }
    }.getOrElse {
        it.printStackTrace()
        lazy { SilentZoneViewModel::class.java.newInstance() }
    }
    /**
     * Tint derived from the detail's main color, or from 0 when it is absent; it fills both the
     * window background and the area under the stitched screenshot.
     */
    var color: Int = 0
    var adapter: DetailSzonePostAdapter? = null
    /**
     * Kept so that onDestroyView can cancel the QR bitmap work before that work touches a
     * destroyed view.
     */
    private var qrJob: Job? = null
    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        color = BitmapUtil.genAppointmentListColor(BitmapUtil.handleMainColor(detail?.mainColor ?: 0))
        dialog?.window?.also { window ->
            setupWindowCutout(window)
            window.setBackgroundDrawable(ColorDrawable(color))
        }

    }

    /**
     * On API 28 and above, lets the window draw into the display cutout and under the status bar,
     * which is why onViewReady adds the status bar height as the title bar's top margin.
     */
    private fun setupWindowCutout(window: Window?) {
        if (window == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val attributes = window.attributes
            attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = attributes
            val decorView = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewReady(savedInstanceState: Bundle?) {
        szoneId = arguments?.getLong(IntentKeys.belvaNia)
        // The adapter needs the id (initRecyclerView uses szoneId!!), so without one the dialog
        // closes at once.
        if (szoneId == null) {
            dismissAllowingStateLoss()
            return
        }
        initRecyclerView()
        initShareButtons()
        immersionBar {
            (requireView().findViewById<ConstraintLayout>(R.id.ll_title_bar).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                statusBarHeight
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initRecyclerView() {
        adapter = DetailSzonePostAdapter(requireContext(), szoneId!!, true)
        requireView().findViewById<RecyclerView>(R.id.rv_share).also {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter?.bindToRecyclerView(it)
            detail = arguments?.getParcelable(IntentKeys.dataDetail)
            adapter?.apply {
                // A null context returns from initRecyclerView entirely, which skips the post
                // list, the settings and the QR request.
                addHeaderView(SzoneHeaderView(this@ShareSpaceDialog.context ?: return).apply { mDetailData = detail })
                // Posts come only from a parent SzoneFragment's list; any other parent gives null,
                // and that null is passed to setNewData as is.
                val source = (parentFragment as? SzoneFragment)?.postListFragment?.adapter2?.data
                setNewData(if ((source?.size ?: 0) >= MAX_PREVIEW_COUNT) source?.subList(0, MAX_PREVIEW_COUNT) else source)
            }
            detail?.setting?.jalmeRioSetting?.let { adapter?.setJalmeRio(it) }
            detail?.setting?.textFrameUrl?.let { adapter?.setBackgroundImagePath(it) }
            val qrCodeView = QrCodeView(requireContext())
            spaceViewModel.qrCode.observe(this, QrResultObserver(qrCodeView, this))
            // A detail without an id returns here, so no QR code is requested and no footer is
            // ever added.
            spaceViewModel.requestSzoneQrCode(detail?.id ?: return)
        }
    }

    /**
     * Generic over T, but each value is cast to WrapResult<QrCodeBean>; a failed result, or a
     * success with a null result, adds nothing.
     */
    private class QrResultObserver<T>(
        private val qrCodeView: QrCodeView,
        private val host: ShareSpaceDialog
    ) : Observer<T> {
        override fun onChanged(t: T) {
            val wrapResult = t as WrapResult<QrCodeBean>
            if (wrapResult.isSuccess) {
                // Builds the bitmap on the IO dispatcher and switches back to Main for the view
                // work; a newer result replaces the stored job reference.
                host.qrJob = CoroutineScope(Dispatchers.IO).launch {
                    wrapResult.result?.also {
                        val qrBitmap = it.toWxQrCodeBitmap()
                        withContext(Dispatchers.Main) {
                            qrCodeView.setQrCode(qrBitmap)
                            host.adapter?.addFooterView(qrCodeView)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every share button works in the same order: capture the long screenshot or reuse the cached
     * one, stop if it is null, hand it to the platform helper, then send an award request with
     * that button's type code and the detail id, which is skipped when the id is null.
     */
    private fun initShareButtons() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_qq).setOnSingleClickListener {
            val screenShotBitmap = requireView().findViewById<RecyclerView>(R.id.rv_share).captureLongScreenshot() ?: return@setOnSingleClickListener
            ShareUtil.shareImageToQQ(
                requireActivity() as BaseActivity2, "", screenShotBitmap, SHARE_MEDIA.QQ
            )
            detail?.id?.apply {
                spaceViewModel.requestSzoneAwardWithType(7, this, 0)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_qq_zone).setOnSingleClickListener {
            val screenShotBitmap = requireView().findViewById<RecyclerView>(R.id.rv_share).captureLongScreenshot() ?: return@setOnSingleClickListener
            ShareUtil.shareImageToQQ(
                requireActivity() as BaseActivity2, "", screenShotBitmap, SHARE_MEDIA.QZONE
            )
            detail?.id?.apply {
                spaceViewModel.requestSzoneAwardWithType(4, this, 0)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_wx).setOnSingleClickListener {
            val screenShotBitmap = requireView().findViewById<RecyclerView>(R.id.rv_share).captureLongScreenshot() ?: return@setOnSingleClickListener
            ShareUtil.shareImageToWx(requireActivity() as BaseActivity2, screenShotBitmap)
            detail?.id?.apply {
                spaceViewModel.requestSzoneAwardWithType(1, this, 0)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_mom).setOnSingleClickListener {
            val screenShotBitmap = requireView().findViewById<RecyclerView>(R.id.rv_share).captureLongScreenshot() ?: return@setOnSingleClickListener
            ShareUtil.sharePicToWxCircle(requireActivity() as BaseActivity2, screenShotBitmap, screenShotBitmap)
            detail?.id?.apply {
                spaceViewModel.requestSzoneAwardWithType(2, this, 0)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_wb_share).setOnSingleClickListener {
            val rv = requireView().findViewById<RecyclerView>(R.id.rv_share)
            val screenShotBitmap = rv.captureLongScreenshot() ?: return@setOnSingleClickListener
            ShareUtil.shareImageToWb(requireActivity() as BaseActivity2, screenShotBitmap)
            detail?.id?.apply {
                spaceViewModel.requestSzoneAwardWithType(3, this, 0)
            }
        }
        // Saving differs from the other buttons: a null capture or a failed gallery write shows a
        // toast, and the award request is still sent after a failed write.
        requireView().findViewById<LinearLayout>(R.id.ll_pic).setOnSingleClickListener {
            val rv = requireView().findViewById<RecyclerView>(R.id.rv_share)
            val screenShotBitmap = rv.captureLongScreenshot()
            if (screenShotBitmap == null) {
                this@ShareSpaceDialog.showToast("保存失败")
                return@setOnSingleClickListener
            }
            if (ImageSaver.saveToGalleryLegacy(requireActivity(), screenShotBitmap)) {
                this@ShareSpaceDialog.showToast("保存成功")
            } else {
                this@ShareSpaceDialog.showToast("保存失败")
            }
            detail?.id?.apply {
                spaceViewModel.requestSzoneAwardWithType(5, this, 0)
            }
        }
    }

    /**
     * Set by the first capture and returned by every later one, so all the buttons share one
     * image.
     */
    var cachedBitmap: Bitmap? = null

    /**
     * 得到列表长截图
     */
    private fun RecyclerView.captureLongScreenshot(): Bitmap? {
        // Draws one screen at a time while the listener sums the scrolled distance, then stacks
        // the pieces into a bitmap one screen plus that distance tall. The list is left scrolled
        // to its end.
        return cachedBitmap ?: run {
            // Reaches the top before the listener is attached, so this move is not counted in
            // scrollHeight.
            this.scrollBy(0, -Int.MAX_VALUE)
            var scrollHeight = 0
            val scrolledListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // 这里的dy是反方向
                    scrollHeight -= dy
                }
            }
            this.addOnScrollListener(scrolledListener)
            val realHeight = this.height // RecyclerView的一屏高度，因为最后一定是一屏，所以最后只需要绘制这么高就够了
            val cacheBitmaps = ArrayList<Bitmap>()
            do {
                // 把这一屏的画面绘制成一个Bitmap
                drawViewSegment(this, realHeight, realHeight, cacheBitmaps)
                // After a scroll that reaches the end, canScrollVertically(1) turns false and the
                // loop exits without drawing that last screen, which leaves it to the remainder
                // step.
                if (this.canScrollVertically(1)) {
                    this.scrollBy(0, realHeight)
                }
            } while (this.canScrollVertically(1))
            // With content 2000 tall and a 1000 screen, one screen is drawn, the list scrolls
            // 1000, and the remainder is 1000 + 1000 - 1000 = 1000, a full last screen. When
            // nothing scrolls, only the first screen is drawn.
            if (scrollHeight != 0) {
                // The bottom remainder is what the full screens did not cover. In the 2500/1000
                // example this is (1000 + 1500) - 2 * 1000 = 500, which draws rows 2000–2500.
                drawViewSegment(
                    this, realHeight,
                    realHeight + Math.abs(scrollHeight) - cacheBitmaps.size * realHeight, cacheBitmaps
                )
            }
            this.removeOnScrollListener(scrolledListener)
            // One screen plus the total scrolled distance equals the full content height and
            // matches the summed heights of the pieces.
            val bitmap = Bitmap.createBitmap(
                this.width,
                realHeight + Math.abs(scrollHeight),
                Bitmap.Config.ARGB_8888
            )


            val canvas = Canvas(bitmap)
            // Painted first so that transparent parts of the list come out in the dialog color.
            canvas.drawColor(color)
            var top = 0f
            cacheBitmaps.forEach {
                canvas.drawBitmap(it, 0f, top, null)
                top += it.height.toFloat()
                // Each piece is freed once it is drawn into the composite; only the composite is
                // kept.
                it.recycle()
            }
            cachedBitmap = bitmap
            bitmap
        }
    }

    /**
     * 绘制View
     * @param view 要绘制的View
     * @param height View原来的高度
     * @param segmentHeight 这一小段的高度
     * @param list 绘制出来的bitmap放到这个list中
     */
    private fun drawViewSegment(
        view: RecyclerView,
        height: Int,
        segmentHeight: Int,
        list: ArrayList<Bitmap>
    ) {
        val bitmap = Bitmap.createBitmap(view.width, segmentHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The offset segmentHeight - height is zero or negative and shifts the view up, so only
        // its bottom segmentHeight pixels land in the bitmap; for example, 500 and 1000 give -500.
        canvas.translate(0f, (segmentHeight - height).toFloat())
        view.draw(canvas)
        list.add(bitmap)
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Frees the stitched image when the dialog goes away.
        cachedBitmap?.recycle()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume: when the font url is not empty, the downloaded file for it is
        // looked up and applied to the dialog, to the line spacing and to the adapter's recycled
        // views.
        detail?.setting?.font?.also {
            val fontUrl = it.url
            if (!fontUrl.isNullOrEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    val fontPath = FontDownloadManager.getDownloadedFile(fontUrl).absolutePath
                    setTypefaceFromPath(fontPath)
                    applyLineSpace(it.lineSpace)
                    adapter?.applyTypefaceToRecycled(FontUtil.loadFont(fontPath))
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cancelled here so that a late QR result cannot add a footer to a list whose view is
        // gone.
        qrJob?.cancel()
        super.onDestroyView()
    }
}
