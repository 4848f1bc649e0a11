/*
 * Shows a centered bottom dialog where the user picks an avatar and nickname for a target, either
 * from a server-supplied registry of suggestions or from a gallery photo, and saves them through
 * DetailViewModel.updateRole. When the view is ready, the registry is observed and loaded, and
 * each successful load puts its first avatar/nickname pair into the views. A gallery pick goes
 * through PhotoSelectCallback: GIFs are uploaded directly, while other images are re-encoded,
 * cropped square by UCropActivity into bgFile, and uploaded from onActivityResult. Every
 * successful upload ends in onPicUpdateSuccess, which replaces avatarUrl; the confirm and cancel
 * buttons then submit the role and report the result through aliasCallback.
 */
package app.ui.avatarpick

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.detail.net.DetailViewModel
import app.ui.base.BaseActivity2
import app.ui.base.BaseBottomDialog
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.pelroza.space.R
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R.id as ViewIds
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.Alias
import com.valtemex.melody.api.restapi.model.AvatarRegistryBean
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.ui.user.edit.EditActivity
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.utils.OSSUploadHelper
import com.valtemex.melody.utils.PhotoUtil
import com.valtemex.melody.utils.base.autosave.AutoSave
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.doRotation
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.permission.PermissionUtil
import com.valtemex.melody.utils.pic.GlideEngine
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class RoleChooseDialog: BaseBottomDialog() {

    /**
     * The ViewModel is scoped to the host activity, so this dialog shares the avatar registry
     * state with other fragments of that activity; the lazy delegate resolves it on first access,
     * which is in onViewReady.
     */
    val viewModel: DetailViewModel by try {
        lazy { ViewModelProvider(requireActivity())[DetailViewModel::class.java] }
    } catch (e: Throwable) {
        e.printStackTrace()
        lazy { DetailViewModel::class.java.newInstance() }
    }

    /**
     * Receives the Alias chosen when a submit succeeds; the cancel button also calls it directly
     * with the current user's own name and avatar.
     */
    var aliasCallback: ((Alias?) -> Unit)? = {}

    @AutoSave
    var targetId: Long = 0

    private var avatarRegistry: AvatarRegistryBean? = null
    /**
     * Fixed crop output file in the app's files directory; each crop overwrites it, and
     * onActivityResult decodes and uploads it.
     */
    val bgFile = File(MainApplication.getInstance().filesDir, "bg.png")


    /**
     * Holds either a registry avatar URL or an uploaded photo's URL; an empty value blocks
     * submitRoleRequest.
     */
    private var avatarUrl: String = ""

    /**
     * Kept in sync with the name field by the TextWatcher in bindViews, so manual edits replace
     * the suggested nickname.
     */
    private var nickname: String = ""

    /**
     * Registered in onAttach; its results are forwarded to onActivityResult as crop results.
     */
    var pickLauncher: ActivityResultLauncher<Intent>? = null


    override fun onViewReady(savedInstanceState: Bundle?) {
        // Observation starts before bindViews, and its success branch writes into the avatar and
        // name views found through requireView.
        observeAvatarRegistry()
        bindViews()
    }

    override fun setupBottomSheetWindow() {
        // Returns early when there is no dialog or window yet, so the later non-null assertions on
        // dialog and window cannot fail.
        if (dialog == null || dialog!!.window == null) {
            return
        }

        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_drawable_dialog_transparent)
        val layoutParams: WindowManager.LayoutParams = dialog!!.window!!.attributes
        // Full screen width with wrap-content height; the window gravity below is centered, not
        // bottom.
        layoutParams.width = DisplayUtil.getScreenWidth(requireContext())
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog!!.window!!.attributes = layoutParams
        dialog!!.window!!.setGravity(Gravity.CENTER)
        // The dim behind the dialog is darkened only in night mode; otherwise the window's default
        // dim stays.
        if (CommonUtil.isNightMode()) {
            dialog!!.window!!.setDimAmount(0.8f)
        }
        dialog!!.window!!.setWindowAnimations(R.style.DialogAnimation)
    }


    override fun getLayoutId(): Int = R.layout.dialog_role_choose


    private fun observeAvatarRegistry() {
        viewModel.avatarRegistry.observeState(this) {
            // Each successful load replaces the cached registry and immediately shows its first
            // pair; fillRandomAvatar asks for this load again once a list runs out.
            onSuccess {
                this@RoleChooseDialog.avatarRegistry = it
                fillRandomAvatar()
            }

            onError {
                showErrorToast(it)
            }
        }

        viewModel.loadAvatarRegistry(targetId)
    }

    private fun bindViews() {
        // Cancel submits the current user's own name and avatar, but submitRoleRequest still
        // returns early with a toast if avatarUrl or nickname is empty.
        requireView().findViewById<TextView>(ViewIds.tv_btn_cancel).setOnSingleClickListener {
            submitRoleRequest(false)
            // This callback fires right away, whatever the outcome of the submit; a successful
            // submit calls aliasCallback again with a null name and avatar.
            aliasCallback?.invoke(Alias().apply {
                this.name = AccountManager.currentUserInfo.nickname
                this.avatar = AccountManager.currentUserInfo.avatar
            })
        }

        requireView().findViewById<TextView>(ViewIds.tv_btn_sure).setOnSingleClickListener {
            submitRoleRequest(true)
        }

        requireView().findViewById<LinearLayout>(ViewIds.ll_change_content).setOnSingleClickListener {
            // Spins the refresh icon as feedback while the next registry pair is shown.
            requireView().findViewById<ImageView>(ViewIds.iv_change).doRotation()
            fillRandomAvatar()
        }

        requireView().findViewById<ImageView>(ViewIds.iv_avatar).setOnSingleClickListener {
            requestPickPhoto()
        }

        requireView().findViewById<EditText>(ViewIds.et_name).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // A null Editable is stored as an empty string, which submitRoleRequest rejects.
                nickname = s?.toString() ?: ""
            }

        })
    }

    private fun requestPickPhoto() {
        PermissionUtil.requestFilePermission(requireContext() as BaseActivity2) {
            if (it) {
                // Opens the gallery for a single image, with GIFs allowed, and sends the result to
                // PhotoSelectCallback.
                PictureSelector.create(this)
                        .openGallery(SelectMimeType.ofImage())
                        .isGif(true)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setMaxSelectNum(1)
                        .setSelectionMode(1)
                        .forResult(PhotoSelectCallback(this))
            } else {
                TrendLog.d("chopht", "no permission for photo")
                showToast(getString(R.string.please_give_permission_of_storage))
            }
        }
    }



    /**
     * The result is the uploaded file's URL, and it becomes the value submitted on confirm;
     * mainColor is not used here.
     */
    private fun onPicUpdateSuccess(filePath: String, mainColor: Int) {
        avatarUrl = filePath
        Log.i("TAG", "onPicUpdateSuccess: $filePath")

        // Posting queues the image load on the view's UI thread, whatever thread the upload
        // callback runs on; the view lookups also skip the load if the view is gone by then.
        view?.findViewById<ImageView>(ViewIds.iv_avatar)?.post {
            view?.findViewById<ImageView>(ViewIds.iv_avatar)?.loadAvatar(filePath)
        }
    }

    /**
     * Holds the dialog explicitly and uses only the first selected item, matching the
     * single-select limit set in requestPickPhoto.
     */
    private class PhotoSelectCallback(val owner: RoleChooseDialog) : OnResultCallbackListener<LocalMedia> {

        override fun onResult(mediaList: ArrayList<LocalMedia>?) {
            // A null result list ends handling with no feedback.
            val result = mediaList ?: return
            val photoList = mutableListOf<Photo>()
            result.forEach {
                photoList.add(Photo.toPhoto(it))
            }
            // GIFs skip cropping and are uploaded as picked; their dominant color is taken from a
            // decoded first frame before upload.
            if (FileUtil.getFileExt(photoList[0].path)?.lowercase() == "gif") {
                (owner.context as? BaseActivity2)?.showLoading()
                val bp = BitmapFactory.decodeFile(photoList[0].path)
                val mainColor = BitmapUtil.getMainColor(bp)
                bp.recycle()
                OSSUploadHelper().uploadImageBeforeZip(photoList[0].path ?: return,
                        { _, _ -> },
                        { isSuccess, result ->
                            (owner.context as? BaseActivity2)?.hideLoading()
                            if (isSuccess) {
                                owner.showToast("上传成功")
                                owner.onPicUpdateSuccess(result, mainColor)
                            } else {
                                owner.showToast("上传失败")
                            }
                        },
                        true,
                        false,
                        500,
                        800,
                        true)

                return
            }

            //跳转裁剪界面
            CoroutineScope(Dispatchers.Default).launch {
                val path = owner.reformatPhotoAsync(photoList[0].path)
                owner.startCrop(path)
            }
        }

        override fun onCancel() {

        }
    }

    /**
     * Decodes the picked file and re-saves it with BitmapUtil.saveBitmap, resuming with the new
     * path; if decoding or saving throws, it logs the error and resumes with the original path, so
     * the crop still gets an input.
     */
    private suspend fun reformatPhotoAsync(path: String): String  = suspendCancellableCoroutine {
        try {
            val bitmap = BitmapFactory.decodeFile(path)
            it.resume(BitmapUtil.saveBitmap((bitmap)), null)
        } catch (e: Throwable) {
            TrendLog.e("reformatPhoto_sc", "${e.message}")
            it.resume(path, null)
        }
    }


    /**
     * Takes the first avatar and first nickname out of the cached lists, so each call shows the
     * next pair; for example, with 3 avatars and 5 nicknames, the fourth call finds no avatars
     * left and reloads the registry instead, and that load's success fills the views again.
     */
    private fun fillRandomAvatar() {
        val avatarRegistry = avatarRegistry
        val avatarList = avatarRegistry?.avatars
        val nicknameList = avatarRegistry?.nicknames
        if ((avatarList?.size ?: 0) <= 0 || (nicknameList?.size ?: 0) <= 0) {
            viewModel.loadAvatarRegistry(targetId)
            return
        }

        // removeAt mutates the registry's own lists, so shown pairs are consumed and do not repeat
        // until a reload.
        avatarUrl = avatarList?.removeAt(0)?.fileUrl ?: return
        nickname = nicknameList?.removeAt(0) ?: return

        requireView().findViewById<ImageView>(ViewIds.iv_avatar).loadAvatar(avatarUrl)
        requireView().findViewById<EditText>(ViewIds.et_name).setText(nickname)

    }

    /**
     * The customize flag picks the source of the values: true sends the edited nickname and
     * avatarUrl, false sends the account's own nickname and avatar; both need non-empty local
     * fields to pass the checks below.
     */
    private fun submitRoleRequest(customize: Boolean) {
        if (avatarUrl.isEmpty()) {
            showToast(getString(R.string.please_select_avatar))
            return
        }
        if (nickname.isEmpty()) {
            showToast(getString(R.string.please_input_nickname))
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            // An exception thrown by updateRole becomes a null result, which falls through to the
            // error toast with a null exception.
            val result = kotlin.runCatching {
                if (customize) {
                    viewModel.updateRole(targetId, nickname, avatarUrl)
                } else {
                    viewModel.updateRole(targetId, AccountManager.currentUserInfo.nickname, AccountManager.currentUserInfo.avatar)
                }
            }.getOrNull()

            // Stops before any toast or callback if the dialog has been detached while the request
            // was running.
            if (!isAdded) return@launch
            if (result?.isSuccess == true) {
                showToast(getString(R.string.set_success))
                aliasCallback?.invoke(Alias().apply {
                    if (customize) {
                        name = nickname
                        avatar = avatarUrl
                    } else {
                        // On the non-customized path the callback gets a null name and avatar, not
                        // the account values that were sent.
                        name = null
                        avatar = null
                    }
                })
                dismissAllowingStateLoss()
            } else {
                showErrorToast(result?.exception)
            }
        }
    }

    /**
     * Sets up a square crop, with a 1:1 aspect ratio capped at PhotoUtil.CROP_AVATAR_SIZE on both
     * sides, and a circular dim layer, writing a JPEG at quality 100 to bgFile.
     */
    private fun startCrop(path: String) {
        val uCrop = UCrop.Options()
        uCrop.setToolbarTitle(requireActivity().getString(R.string.edit_photo))
        uCrop.optionBundle.putParcelable("com.pelroza.space.InputUri", Uri.fromFile(File(path)))
        uCrop.optionBundle.putParcelable("com.pelroza.space.OutputUri",
                Uri.fromFile(bgFile))
        uCrop.setHideBottomControls(true)
        uCrop.setCircleDimmedLayer(true)
        uCrop.setCompressionQuality(100)
        uCrop.setCompressionFormat(Bitmap.CompressFormat.JPEG)
        uCrop.setShowCropGrid(false)
        uCrop.setShowCropFrame(false)
        uCrop.setToolbarWidgetColor(ContextCompat.getColor(requireActivity(), R.color.white))
        uCrop.setStatusBarColor(ContextCompat.getColor(requireActivity(), R.color.black))
        uCrop.setToolbarColor(ContextCompat.getColor(requireActivity(), R.color.black))

        uCrop.optionBundle.putFloat("com.pelroza.space.AspectRatioX", 1f)
        uCrop.optionBundle.putFloat("com.pelroza.space.AspectRatioY", 1f)
        uCrop.optionBundle.putInt("com.pelroza.space.MaxSizeX", PhotoUtil.CROP_AVATAR_SIZE)
        uCrop.optionBundle.putInt("com.pelroza.space.MaxSizeY", PhotoUtil.CROP_AVATAR_SIZE)
        // Launching through pickLauncher routes the crop result back to onActivityResult with
        // EditActivity.requestCrop as the request code.
        pickLauncher?.launch(Intent(context, UCropActivity::class.java).apply {
            putExtras(uCrop.optionBundle)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // A successful crop is read back from bgFile, its dominant color is computed, and the
            // file is uploaded; success goes to onPicUpdateSuccess and failure shows a toast.
            RESULT_OK -> if (requestCode == EditActivity.requestCrop) {
                (context as? BaseActivity2)?.showLoading()
                val bp = BitmapFactory.decodeFile(bgFile.absolutePath)
                val mainColor = BitmapUtil.getMainColor(bp)
                bp.recycle()
                OSSUploadHelper().uploadImageBeforeZip(bgFile.absolutePath,
                        { _, _ -> },
                        { isSuccess, result ->
                            (context as? BaseActivity2)?.hideLoading()
                            if (isSuccess) {
                                onPicUpdateSuccess(result, mainColor)
                            } else {
                                showToast("上传失败")
                            }
                        },
                        true,
                        false,
                        500,
                        800,
                        true)
            }
            UCrop.RESULT_ERROR -> {
                // UCrop puts its failure cause in the intent extras as a Serializable; it is
                // logged only when that value is a Throwable, and the crop-failure toast is shown
                // either way.
                val throwable =
                        if (null != data) data.getSerializableExtra("com.pelroza.space.Error") else null
                if (throwable is Throwable) {
                    TrendLog.e("UCrop", "UCrop Exception : " + throwable.message)
                }
                showToast(getString(R.string.crop_fail))
            }
        }
    }

    override fun onAttach(context: Context) {
        // Registration happens in onAttach, before the fragment is created, as the Activity Result
        // API requires; every result is handed to onActivityResult as a crop result.
        pickLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            this.onActivityResult(EditActivity.requestCrop, it.resultCode, it.data)
        }
        super.onAttach(context)
    }
}
