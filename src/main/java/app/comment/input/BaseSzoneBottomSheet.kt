package app.comment.input

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.api.restapi.model.SentCommentsBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.OSSUploadHelper
import com.valtemex.melody.utils.extension.hide
import com.valtemex.melody.utils.extension.show
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.router.Routers
import app.ui.dialog.ai.AiSendPermissionDialog
import app.ui.dialog.VipBaseTipsDialog
import f.z.a.a.b
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PictureSelectCallback(
    private val panel: BaseSzoneBottomSheet,
) : OnResultCallbackListener<LocalMedia> {
    override fun onCancel() {
        // Reopens the comment panel 200 ms after the picker is cancelled, on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            panel.openCommentPanel(true)
        }, 200)
    }

    override fun onResult(result: ArrayList<LocalMedia>?) {
        // A null result is ignored and the media list stays unchanged.
        result ?: return
        val newPhotos = ArrayList<Photo>().also { list ->
            for (media in result) {
                list += Photo.toPhoto(media)
            }
        }
        // Photos are passed in the same order the picker returned them.
        panel.updateMediaList(newPhotos, true)
    }
}

class RefreshAction(
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        panel.refreshAdRewardInfo()
    }
}

class AdOutToastAction(
    private val dialog: AiSendPermissionDialog,
) : () -> Unit {
    override fun invoke() {
        dialog.showToast(dialog.getString(R.string.ad_rang_out))
    }
}

class OpenBonusPageAction(
    private val dialog: AiSendPermissionDialog,
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        Routers.openPayBonusPage(dialog.requireContext())
        // Reward info is refreshed after the page is opened, so the panel is updated once the user
        // returns.
        panel.refreshAdRewardInfo()
    }
}

class SentCommentsCoroutine(
    private val panel: BaseSzoneBottomSheet,
    private val commentsBean: WrapResult<SentCommentsBean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        panel.handleSentComments(commentsBean)
    }
}

class ShowKeyboardCoroutine(
    private val panel: BaseSzoneBottomSheet,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        panel.openCommentPanel()
    }
}

class OpenBonusPageAction2(
    private val dialog: AiSendPermissionDialog,
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        Routers.openPayBonusPage(dialog.requireContext())
        panel.refreshAdRewardInfo()
    }
}

class RefreshAction2(
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        panel.refreshAdRewardInfo()
    }
}

class OpenBonusPageAction3(
    private val dialog: AiSendPermissionDialog,
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        Routers.openPayBonusPage(dialog.requireContext())
        panel.refreshAdRewardInfo()
    }
}

class RefreshAction3(
    private val panel: BaseSzoneBottomSheet,
) : () -> Unit {
    override fun invoke() {
        panel.refreshAdRewardInfo()
    }
}

class ShowKeyboardAction(
    private val panel: BaseSzoneBottomSheet,
    private val dialog: AiSendPermissionDialog,
) : () -> Unit {
    override fun invoke() {
        // The keyboard is shown before the reward info is refreshed.
        panel.showKeyboardNow(dialog, dialog.activity)
        panel.refreshAdRewardInfo()
    }
}

class MemberPageDismissAction(
    private val context: Context,
    private val from: Int,
    private val dialog: VipBaseTipsDialog,
) : () -> Unit {
    override fun invoke() {
        Routers.toMemberPage(context, from)
        // Dismisses even after the state has been saved, where a plain dismiss would throw.
        dialog.dismissAllowingStateLoss()
    }
}

class FinishAndMemberPageAction(
    private val context: Context,
    private val dialog: VipBaseTipsDialog,
) : () -> Unit {
    override fun invoke() {
        // The picker activity is finished first, so it does not stay on the back stack behind the
        // member page.
        if (context is PictureSelectorSupporterActivity) {
            context.finish()
        }
        // Opens the member page with source value 2.
        Routers.toMemberPage(context, 2)
        dialog.dismissAllowingStateLoss()
    }
}

// Saves the loaded bitmap, uploads it and resumes with the upload result.
class BitmapUploadTarget(
    private val data: Photo,
    private val panel: BaseSzoneBottomSheet,
    private val continuation: CancellableContinuation<Boolean>,
) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The size is read from the decoded bitmap before it is saved, so the photo keeps the
        // loaded dimensions.
        data.width = resource.width
        data.height = resource.height
        val localPath = BitmapUtil.saveBitmap(resource)
        OSSUploadHelper().uploadImageBeforeZip(
            localPath,
            { cur, total ->
                panel.onUploadProgress(cur, total)
            },
            { success, url ->
                data.uri = Uri.parse(url)
                // The continuation may already be cancelled; resuming only while active avoids
                // resuming it twice.
                if (continuation.isActive) {
                    continuation.resume(success, null)
                }
            },
            true
        )
    }
}

class ShowAdOutToastAction(
    private val dialog: AiSendPermissionDialog,
) : () -> Unit {
    override fun invoke() {
        dialog.showToast(dialog.getString(R.string.ad_rang_out))
    }
}

class ImageLoadListener(
    private val continuation: CancellableContinuation<Boolean>,
) : RequestListener<Bitmap> {
    /**
     * Returning false lets Glide deliver the bitmap to the target, which does the upload and
     * resumes the continuation.
     */
    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean,
    ): Boolean = false

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean,
    ): Boolean {
        // The isActive check keeps a second resume from throwing when the load fails after the
        // coroutine has already been resumed or cancelled.
        if (continuation.isActive) {
            continuation.resume(false, null)
        }
        // Returning false lets Glide also notify the target's own failure callback.
        return false
    }
}

// Shows the parse card after a short delay unless a popup is open, then hides it again after six seconds.
class ParseWebCardCoroutine(
    private val panel: BaseSzoneBottomSheet,
    private val parser: FrameLayout?,
    private val prompt: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(300)
        val popup = panel.currentPopup()
        // When the current popup reports g() as true, the card is not shown at all.
        if (popup != null && popup.g()) {
            return
        }
        parser?.visibility = View.VISIBLE
        parser?.show()
        // Any failure building or committing the transaction is swallowed, including a null card
        // dialog, and the steps below still run.
        runCatching {
            panel.childFragmentManager.beginTransaction()
                .replace(R.id.parse_dialog_content, panel.parseWebCardDialog()!!)
                .commitNow()
        }
        // Recorded even when the card transaction failed.
        BaseSzoneBottomSheet.lastParseText = prompt
        val moodLayout = panel.view?.findViewById<FrameLayout>(com.valtemex.melody.R.id.fl_mood)
        // The card sits at -22 over a visible mood layout and at 16 otherwise.
        if (moodLayout != null && moodLayout.visibility == View.VISIBLE) {
            (parser?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = b.c(-22)
        } else {
            (parser?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = b.c(16)
        }
        delay(6000)
        // Hides only a card still fully shown; one already hidden or mid-fade is left alone.
        if (parser != null && parser.visibility == View.VISIBLE && parser.alpha == 1.0f) {
            parser.hide(isGone = true)
        }
    }
}
