/*
 * Shows a full-height bottom dialog that fetches a draw-lots image for spaceId and iconId through
 * DetailViewModel, loads it as a bitmap with Glide and runs a progress count to 90% while the load
 * settles. On success it counts on to 100%, spins and scales the card into view, then fades in the
 * buttons; on failure it toasts and dismisses. The bitmap field links the Glide callback to the
 * save and share actions, and progress carries the count from one animation call to the next.
 * spaceId, iconId, floatingIcon, durationMs and photoCallback are read once the view is ready, so
 * callers set them before showing the dialog.
 */
package app.share.space

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import app.ui.base.BaseBottomDialog
import app.ui.dialog2.ShareImageDialog
import app.share.image.ImageSaver
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.ui.detail.Rotate3dAnimation
import app.detail.net.DetailViewModel
import kotlinx.android.synthetic.main.dialog_draw_lots.*
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import kotlin.coroutines.resume

class DrawLotsDialog : BaseBottomDialog() {
    private var bitmap: Bitmap? = null
    private var loadJob: Job? = null
    /**
     * Both ids are read in requestData, which runs from onViewReady, so they must be assigned
     * before the dialog is shown.
     */
    var spaceId = 0L
    var iconId = 0L

    // Falls back to a plain instance if the provider-backed lazy cannot be created
    private val viewModel: DetailViewModel by runCatching {
        lazy { ViewModelProvider(this).get(DetailViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { DetailViewModel::class.java.newInstance() }
    }

    var durationMs: Long = DEFAULT_DURATION_MS
        set(value) {
            // Zero or negative values fall back to 2000 ms, so the duration used in
            // animateProgress is always positive.
            field = if (value <= 0) DEFAULT_DURATION_MS else value
        }

    var floatingIcon: SzoneDetailBean.FloatingIcon? = null

    companion object {
        private const val DEFAULT_DURATION_MS = 2000L
    }

    override fun getLayoutId() = R.layout.dialog_draw_lots
    var photoCallback: (Photo) -> Unit = {}

    override fun onViewReady(savedInstanceState: Bundle?) {
        iv_close.setOnSingleClickListener {
            dismissAllowingStateLoss()
        }

        // A null floatingIcon leaves the loading text empty.
        tv_loading.text = floatingIcon?.loadingHint

        // The scope is created on the main thread and is not tied to the fragment, so the job is
        // kept in loadJob and cancelled in onDestroyView.
        loadJob = CoroutineScope(context = Dispatchers.Main).launch {
            showLoadingLayout()
            val loaded = CompletableDeferred<Boolean>()
            // The Glide callbacks complete this result, and it is awaited only after the climb to
            // 90% has finished.
            requestData { loaded.complete(it) }
            // The count starts only after requestData returns, that is, after the view-model call
            // has finished and the Glide load has been queued.
            animateProgress(targetProgress = 90)
            val isSuccess = loaded.await()
            if (!isSuccess) {
                runCatching {
                    showToast(getString(com.pelroza.space.R.string.load_fail))
                }
                dismissAllowingStateLoss()
                return@launch
            }

            // From 90 with the default duration this takes (100 - 90) / 10 * (2000 / 10) = 200 ms.
            animateProgress(targetProgress = 100)
            delay(100)
            animateCard(v_card)
            animateButtons()
        }
    }

    override fun setupBottomSheetWindow() {
        super.setupBottomSheetWindow()
        dialog?.window?.setBackgroundDrawableResource(com.pelroza.space.R.drawable.bg_drawable_dialog_transparent)
        // Passing 0 turns off the window's enter and exit animations.
        dialog?.window?.setWindowAnimations(0)
    }

    override fun getDialogHeight() = ViewGroup.LayoutParams.MATCH_PARENT

    var progress = 0

    override fun onDestroyView() {
        // Cancelling here stops the load-and-animate sequence once the views it touches are gone.
        loadJob?.cancel()
        loadJob = null
        super.onDestroyView()
    }

    private fun showLoadingLayout() {
        ll_loading.isVisible = true
    }

    private suspend fun requestData(callback: (Boolean) -> Unit) {
        val result = viewModel.getFloatingImageDrawLots(spaceId, iconId)

        if (!result.isSuccess || result.result == null) {
            showErrorToast(result.exception)
            dismissAllowingStateLoss()

            // Completing with false here lets the await in onViewReady return instead of waiting
            // on a Glide callback that will never come.
            callback(false)
        } else {
            // A null value becomes an empty URL.
            val foreUrl: String = result.result!!.value ?: ""
            Glide.with(this)
                .asBitmap()
                .load(foreUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The loaded bitmap is kept for saveToAlbum and shareImage, which return
                        // early while it is still null.
                        bitmap = resource
                        v_card.setImageBitmap(resource)
                        callback(true)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        callback(false)
                    }
                })
        }
    }

    private fun saveToAlbum() {

        // Returns without any message if no image has been loaded or the fragment has no context.
        val bitmap = this@DrawLotsDialog.bitmap ?: return
        val context = this@DrawLotsDialog.context ?: return
        val isSaved = ImageSaver.saveToGalleryLegacy(context, bitmap)
        if (!isSaved) {
            showToast("保存失败，请稍后再试")
            return
        }

        val message = getString(R.string.save_to_album_success)
        showToast(message)


        // The share dialog opens only after the gallery save has succeeded, and it is shown at
        // once in the child fragment manager.
        ShareImageDialog().also {
            it.shareBitmap = this@DrawLotsDialog.bitmap
            // The share dialog's image id reuses spaceId.
            it.imageId = spaceId
            it.showNow(childFragmentManager, "")
        }
    }

    /**
     * 分享图片
     */
    private fun shareImage() {
        val shareBmp = bitmap ?: return
        val dir: String = MainApplication.getInstance().cacheDir.absolutePath + "/share"
        // The helper is given the path without an extension, and every later step uses the .jpg
        // form of that path; any earlier share.jpg is removed first.
        val shareFile = File("$dir.jpg")
        if (shareFile.exists()) {
            shareFile.delete()
        }

        BitmapUtil.saveBitmap(shareBmp, dir)
        val uri = Uri.parse("$dir.jpg")
        // Width and height come from the bitmap, and the size is read from the file after the
        // save.
        val photo = Photo(
            "share.jpg",
            uri,
            "$dir.jpg",
            0L,
            shareBmp.width,
            shareBmp.height,
            0,
            File("$dir.jpg").length(),
            0L,
            "image"
        )
        photo.uriPath = "$dir.jpg"
        // The default callback does nothing, so a caller must set photoCallback for the share
        // action to have any effect.
        photoCallback.invoke(photo)
        dismissAllowingStateLoss()
    }

    private fun animateButtons() {
        // The buttons and the close icon fade in over 500 ms, and the click listeners are set only
        // here, after the card has been shown.
        ObjectAnimator.ofFloat(ll_buttons, "alpha", 0f, 1f).apply {
            duration = 500
            start()
        }

        ObjectAnimator.ofFloat(iv_close, "alpha", 0f, 1f).apply {
            duration = 500
            start()
        }

        tv_save_and_share?.setOnSingleClickListener {
            saveToAlbum()
        }

        tv_send_post?.setOnSingleClickListener {
            shareImage()
        }
    }

    private suspend fun animateProgress(targetProgress: Int) = suspendCancellableCoroutine<Unit> {
        val animator = ValueAnimator.ofInt(progress, targetProgress)
        // Integer division by 10 steps: 0 to 90 with 2000 ms gives 9 * 200 = 1800 ms, while a gap
        // under 10 such as 95 to 100 gives 0 ms.
        animator.duration = (targetProgress - progress) / 10 * (durationMs / 10)
        animator.addUpdateListener { valueAnimator ->
            progress = valueAnimator.animatedValue as Int
            // Safe calls skip the view updates when a synthetic view lookup returns null.
            tv_progress?.let {
                it.text = "$progress%"
            }

            pb?.let {
                it.progress = progress
            }
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The coroutine resumes only when the animator ends, so the caller waits for the
                // full count.
                it.resume(Unit)
            }
        })

        animator.start()
    }

    private suspend fun animateCard(view: View?) = suspendCancellableCoroutine<Unit> {
        view ?: return@suspendCancellableCoroutine
        // The loading layout is swapped for the card container before either animation starts.
        ll_loading.isVisible = false
        cl_card.isVisible = true

        // 旋转
        val rotation: Animation = Rotate3dAnimation(
            context,
            90f, 360 * 4f, DimenUtil.dpToPx(135.5f),
            DimenUtil.scaleWidth(477).toFloat() / 2f,
            0f,
            false
        )
        view.animation = rotation
        rotation.duration = 3000
        rotation.interpolator = OvershootInterpolator(0.8f)
        // The rotation and the scale run at the same time, each for 3000 ms with an overshoot
        // interpolator.
        rotation.start()

        // 缩放
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.interpolator = OvershootInterpolator(0.5f)
        animator.duration = 3000
        animator.addUpdateListener { valueAnimator ->
            val fraction = valueAnimator.animatedFraction
            // Maps the fraction to a scale from 0.5 to 1.0: 0 gives 0.5, 0.5 gives 0.75, and an
            // overshoot fraction above 1 briefly scales the card past full size.
            val scale = fraction * 0.5f + 0.5f
            view.scaleX = scale
            view.scaleY = scale
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Resuming on the scale animator's end is what lets onViewReady go on to
                // animateButtons.
                it.resume(Unit)
            }
        })
        animator.start()
    }
}
