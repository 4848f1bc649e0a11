/*
 * Bottom-docked guide dialog that shows a caller-supplied bitmap and closes on any tap on its
 * root. The caller passes the image through setBitmap before the view is built and opens it with
 * showNow so the window gets configured. The dialog takes ownership of the bitmap, since it
 * recycles it when the view is destroyed.
 */
package app.share.space

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseDialogFragment
import com.pelroza.space.R
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener

/**
 * 弹窗指引
 */
class PostGuideDialog : BaseDialogFragment() {


    private var bitmap: Bitmap? = null

    private fun configureDialogWindow() {
        dialog?.setCancelable(true)
        dialog?.window?.let {
            it.setBackgroundDrawableResource(R.drawable.bg_drawable_dialog_transparent)
            it.decorView.setPadding(0, 0, 0, 0)
            val params = it.attributes
            params.width = DisplayUtil.getScreenWidth(requireContext())
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = params
            it.setGravity(Gravity.BOTTOM)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.dialog_guide_post
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(ViewIds.iv_fake).let {
            it.setImageBitmap(bitmap);
        }
        requireView().findViewById<ConstraintLayout>(ViewIds.root).setOnSingleClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Must be called before onViewReady runs; a bitmap set later is never shown but is still
     * recycled in onDestroyView.
     */
    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // recycle frees the pixels, so the caller must not draw this bitmap afterwards;
        // runCatching swallows any error thrown by it.
        runCatching {
            bitmap?.recycle()
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        super.showNow(manager, tag)
        configureDialogWindow()
    }

}
