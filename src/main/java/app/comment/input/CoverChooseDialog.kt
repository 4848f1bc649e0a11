/*
 * Lets the user pick a background cover, either from a server-supplied list shown in a horizontal
 * scaling gallery or by uploading an image of their own. The view model's cover-list LiveData
 * fills the adapter, and tapping an item passes that bean to chooseCallback and closes the dialog.
 * For uploads, the user grants file permission and picks one image. GIFs are uploaded as picked;
 * other images are re-encoded off the main thread and sent to a crop screen that writes coverFile.
 * onActivityResult then uploads that file and hands the uploaded URL and a color from
 * BitmapUtil.getMainColor to customCallback.
 */
package app.comment.input

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.whenCreated
import app.api.DevConfig
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.ui.account.ItemType
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import app.ui.widget.GalleryScaleListener
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.api.restapi.model.SzoneCoverListBean
import com.valtemex.melody.ui.user.edit.EditActivity
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.utils.OSSUploadHelper
import com.valtemex.melody.utils.PhotoUtil
import com.valtemex.melody.utils.extension.append
import com.valtemex.melody.utils.extension.beginAppend
import com.valtemex.melody.utils.extension.done
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.permission.PermissionUtil
import com.valtemex.melody.utils.pic.GlideEngine
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager
import java.io.File
import kotlinx.android.synthetic.main.dialog_cover_choose.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

class CoverChooseDialog : BaseBottomDialog {
    private var adapter: CoverAdapter ?= null
    private lateinit var layoutManager: GalleryLayoutManager
    /**
     * A single fixed file in the app's files directory where the crop screen writes its output and
     * onActivityResult reads it back, so each crop overwrites the previous one.
     */
    val coverFile: File =
        File(MainApplication.getInstance().filesDir, "bg.png")

    private val fileProviderAuthority =
        if (DevConfig.isDebugService) "com.pelroza.space.debug.fileprovider"
        else "com.pelroza.space.fileprovider"

    /**
     * Compared against each bean's id to find the cover to scroll to; when no bean matches, the
     * gallery stays at its first item.
     */
    var selectedId: Long? = 0
    /**
     * Both callbacks default to no-ops, so a dialog built with the no-argument constructor can
     * still invoke them without a null check.
     */
    var chooseCallback: ((SzoneCoverListBean.SzoneBgPicBean) -> Unit) = {}
    var customCallback: ((String, Int) -> Unit) = { _, _ ->}

    constructor() {
        // 无参构造时没有回调, 创建完成后直接关闭
        CoroutineScope(Dispatchers.Main).launch {
            // whenCreated suspends until this dialog's lifecycle reaches CREATED, so the dismiss
            // only runs once the dialog has been attached and shown.
            whenCreated {
                dismissAllowingStateLoss()
            }
        }
    }

    constructor(
        viewModel: SilentZoneViewModel?, selectedId: Long,
        chooseCallback: (SzoneCoverListBean.SzoneBgPicBean) -> Unit,
        customCallback: (String, Int) -> Unit) {

        // Property initializers, including the later viewModel = null, run before this body, so
        // these assignments are not overwritten.
        this.viewModel = viewModel
        this.selectedId = selectedId
        this.chooseCallback = chooseCallback
        this.customCallback = customCallback
    }

    override fun getLayoutId(): Int = R.layout.dialog_cover_choose

    override fun getDialogHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    private val maxSize = 100

    var viewModel: SilentZoneViewModel? = null

    private fun observeCoverList() {
        // LiveData delivers its latest value to a new observer, so a list cached from an earlier
        // opening is shown at once; this is why onViewReady only requests the list when the value
        // is null.
        viewModel?.szoneCoverList?.observe(this, Observer {
            if (it.isSuccess && it.result != null) {
                val coverList = it.result!!.bgPics
                // A null or empty list leaves the adapter untouched and shows no toast.
                if(coverList != null && coverList.size>0) {
                    val targetCover = coverList?.firstOrNull { it.id == selectedId }
                    adapter?.addData(coverList)
                    if(targetCover != null) {
                        val index = coverList.indexOf(targetCover)
                        // post defers the scroll until rv_cover has laid out the newly added
                        // items; for example, if selectedId matches the bean at index 3, the
                        // gallery scrolls to position 3.
                        rv_cover?.post {
                            rv_cover?.smoothScrollToPosition(index)
                        }
                    }
                }
            } else {
                // The exception's own message is preferred, and the generic network-error string
                // is used only when the message is missing.
                showToast(
                    it.exception?.message ?:
                    getString(R.string.net_error))
            }
        })
    }

    private fun setupViews() {
        // The gallery layout manager is attached to rv_cover before the adapter is set, and the
        // item transformer is applied to items as they scroll.
        layoutManager = GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL)
        layoutManager.attach(rv_cover)
        layoutManager.setItemTransformer(GalleryScaleListener())

        adapter = CoverAdapter(requireContext())
        rv_cover.adapter = adapter

        adapter?.setOnItemClickListener { adapter, view, position ->
            onCoverItemClick(adapter, view, position)
        }

        tv_upload.setOnSingleClickListener {
            PermissionUtil.requestFilePermission(requireActivity() as BaseActivity2) { isGranted ->
                if (isGranted) {
                    PictureSelector.create(parentFragment)
                        .openGallery(SelectMimeType.ofImage())
                        .isGif(true)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setMaxSelectNum(1)
                        .setRequestedOrientation(ItemType.getAddItemType())//屏幕旋转方向
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .forResult(object: OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                                // A null result ends without action; only one image can be
                                // selected, so index 0 below is the only pick.
                                if (result == null) {
                                    return
                                }
                                val selectedPhotos = mutableListOf<Photo>()
                                for(localMedia in result) {
                                    val photo = Photo.toPhoto(localMedia)
                                    selectedPhotos.add(photo)
                                }

                                val imgSelect = selectedPhotos.get(0)
                                val fileType = FileUtil.getFileExt(imgSelect.path)
                                // The extension is lower-cased, so "GIF" and "gif" both take the
                                // direct-upload branch, while a null extension falls to the crop
                                // branch.
                                when (fileType?.toLowerCase()) {
                                    "gif" -> {
                                        (context as? BaseActivity2)?.showLoading()
                                        // The color is taken from the decoded image before upload,
                                        // and the bitmap is recycled right away because only the
                                        // color is needed.
                                        val bitmap = BitmapFactory.decodeFile(imgSelect.path)
                                        val mainColor = BitmapUtil.getMainColor(bitmap)
                                        bitmap?.recycle()
                                        // GIFs skip cropping and are uploaded from the picked
                                        // path; the loading indicator shown above is hidden in the
                                        // callback on both success and failure.
                                        OSSUploadHelper().uploadImageBeforeZip(
                                            imgSelect.path ?: return,
                                            callback = { isSuccess, ossUrl ->
                                                (context as? BaseActivity2)?.hideLoading()

                                                if (isSuccess) {
                                                    // The dialog is dismissed before customCallback
                                                    // runs, in the same order as the list-click path.
                                                    dismiss()
                                                    customCallback?.invoke(ossUrl, mainColor)
                                                } else {
                                                    showToast("上传失败")
                                                }
                                            }
                                        )
                                    }

                                    else -> {
                                        // Decoding and saving run on the IO dispatcher; any throw
                                        // from reformatPhoto or startCrop is caught below and
                                        // reported as a crop failure.
                                        CoroutineScope(Dispatchers.IO).launch {
                                            try {
                                                // The picked image is re-saved through
                                                // BitmapUtil.saveBitmap, and the crop screen
                                                // receives that new path rather than the original
                                                // file.
                                                val formatPath = reformatPhoto(selectedPhotos.get(0).path)
                                                startCrop(formatPath)
                                            } catch (e: Throwable) {
                                                // The toast is launched on Main because it touches
                                                // the UI, while the failure was caught on an IO
                                                // thread.
                                                launch(Dispatchers.Main) {
                                                    showToast(getString(R.string.crop_fail))
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            override fun onCancel() {
                            }
                        })
                } else {
                    TrendLog.d("chopht", "no permission for photo")
                    showToast(
                        getString(R.string.please_give_permission_of_storage)
                    )
                }
            }
        }

        // Builds a three-part label in which only the middle part is colored; if there is no
        // context, the color falls back to 0.
        tv_upload.beginAppend()
            .append("都不喜欢？试试自己")
            .append("上传(GIF限时免费)", context?.resources?.getColor(R.color.red_dot_ff4b87) ?: 0)
            .append("吧~")
            .done()
    }

    /**
     * The listener's own adapter and view are ignored; the bean is read from this dialog's adapter
     * by position, passed to chooseCallback, and the dialog is then closed.
     */
    private fun onCoverItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val clickedCover = this.adapter!!.data[position]
        chooseCallback.invoke(clickedCover)
        dismiss()
    }

    /**
     * The block runs immediately on the caller's IO thread; resumeWithException rethrows the
     * failure at the call site, where the catch in the crop branch handles it.
     */
    private suspend fun reformatPhoto(path: String) = suspendCancellableCoroutine<String> {
        try {
            val bitmap = BitmapFactory.decodeFile(path)
            val formatPath = BitmapUtil.saveBitmap(bitmap)
            it.resume(formatPath, onCancellation = null)
        } catch (e: Throwable) {
            TrendLog.e("reformatPhoto_sc", e.message.toString())
            it.resumeWithException(e)
        }
    }

    private fun startCrop(path: String) {
        // The crop cannot start when the dialog is no longer attached to an activity, so nothing
        // happens in that case.
        val activity = activity ?: return

        val uri = Uri.parse(path)
        // The crop output is directed to coverFile, and EditActivity.requestCrop is the request
        // code that onActivityResult matches to pick up the result.
        val uCropUri = Uri.fromFile(coverFile)
        PhotoUtil.cropBackgroundImage(activity, uri, uCropUri, EditActivity.requestCrop)
    }

    /**
     * setupViews must run before observeCoverList, because the observer writes into the adapter
     * and rv_cover that setupViews creates.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {
        setupViews()
        observeCoverList()
        if(viewModel?.szoneCoverList?.value == null) {
            viewModel?.requestSzoneCoverList(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for the crop request and the error code below are handled;
        // cancellations and other request codes do nothing.
        when(resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    EditActivity.requestCrop -> {
                        (context as? BaseActivity2)?.showLoading()
                        // The cropped image is read back from coverFile, its color is computed,
                        // and it is then uploaded exactly like a GIF pick.
                        val bitmap = BitmapFactory.decodeFile(coverFile.absolutePath)
                        val mainColor = BitmapUtil.getMainColor(bitmap)
                        bitmap?.recycle()
                        OSSUploadHelper().uploadImageBeforeZip(coverFile.absolutePath ?: return,
                            callback = { isSuccess, ossUrl ->
                                (context as? BaseActivity2)?.hideLoading()

                                if (isSuccess) {
                                    dismiss()
                                    customCallback?.invoke(ossUrl, mainColor)
                                } else {
                                    showToast("上传失败")
                                }
                            }
                        )
                    }
                }
            }

            96 -> { //UCrop RESULT_ERROR = 96
                // When the extra is missing or is not a Throwable, nothing is logged, but the
                // crop-failure toast is still shown.
                val cropError = data?.getSerializableExtra("com.pelroza.space.Error") as? Throwable
                if (cropError != null) {
                    TrendLog.e("UCrop", "UCrop Exception : ${cropError.message}")
                }
                showToast(getString(R.string.crop_fail))
            }
        }
    }
}
