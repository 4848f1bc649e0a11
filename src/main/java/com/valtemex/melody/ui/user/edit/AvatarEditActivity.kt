/*
 * Lets the user change their avatar, either by choosing from a server-supplied grid of avatars or
 * by uploading a photo from the gallery. Grid taps record an index in selectedPosition, and the
 * confirm button sends that item's fileUrl through profileViewModel. A gallery GIF is uploaded as
 * is. Any other image is re-encoded, cropped into avatarFile by an activity that reports back
 * through onActivityResult, and then uploaded. Each successful upload or confirm ends in
 * requestUpdateUserProfile, whose result, observed in observeViewModels, posts refresh events and
 * closes the screen.
 */
package com.valtemex.melody.ui.user.edit

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.AvatarBean
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.api.restapi.requestbody.UpdateUserProfileBody
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.utils.ImageUtils
import com.valtemex.melody.utils.OSSUploadHelper
import com.valtemex.melody.utils.PhotoUtil
import com.valtemex.melody.utils.extension.doRotation
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.permission.PermissionUtil
import com.valtemex.melody.utils.pic.GlideEngine
import app.api.DevConfig
import app.profile.viewmodel.EditViewModel
import app.profile.viewmodel.UserProfileViewModel
import app.ui.avatar.AvatarChooseAdapter
import app.ui.base.BaseActivity2
import kotlinx.android.synthetic.main.activity_avatar_edit.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException
import java.io.File

class AvatarEditActivity : BaseActivity2() {
    /**
     * Crop destination for a gallery pick; it is reassigned on each pick and read again in
     * onActivityResult once the crop returns.
     */
    var avatarFile: File? = null

    /**
     * Only matched in onActivityResult, where an OK result for this code returns without doing
     * anything.
     */
    val avatarRequestCode = 100
    val adapter by lazy { AvatarChooseAdapter(this) }
    val avatarListViewModel: UserProfileViewModel by runCatching {
        lazy { ViewModelProvider(this).get(UserProfileViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { UserProfileViewModel::class.java.newInstance() }
    }
    val profileViewModel: EditViewModel by runCatching {
        lazy { ViewModelProvider(this).get(EditViewModel::class.java) }
    }.getOrElse {
        it.printStackTrace()
        lazy { EditViewModel::class.java.newInstance() }
    }

    private val fileProviderAuthority =
        if (DevConfig.isDebugService) "com.pelroza.space.debug.fileprovider" else "com.pelroza.space.fileprovider"

    override fun setLayoutId(): Int = R.layout.activity_avatar_edit

    /**
     * observeViewModels runs last because it also starts the first avatar-list fetch, and by then
     * the grid adapter and listeners are in place.
     */
    override fun doInit() {
        super.doInit()
        initViews()
        fitNightMode()
        observeViewModels()
    }

    private fun initViews() {
        // Three-column grid of the avatar choices.
        rv_avatars.layoutManager = GridLayoutManager(this, 3)
        rv_avatars.adapter = adapter

        // The large preview starts with the signed-in user's current avatar and is replaced when a
        // grid item is tapped.
        ImageUtils.loadAvatarWithBorder(
            AccountManager.currentUserInfo.avatar,
            iv_avatar_main
        )

        val spannableString = SpannableStringBuilder(getString(R.string.dont_like_avatars))
        // Colours characters 9 up to, but not including, 20 of the string resource, so the text
        // must be at least 20 characters long or setSpan throws.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF8A8A")),
            9, 20,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_dont_like.text = spannableString

        // Keeps a single selection: every item's flag is cleared, the tapped one is set, and both
        // the old and new rows are redrawn.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.data.forEach {
                (it as AvatarBean).isSelected = false
            }
            adapter.data[position].isSelected = true
            adapter.notifyItemChanged(selectedPosition)
            adapter.notifyItemChanged(position)

            iv_avatar_main.loadAvatar(adapter.data[position].fileUrl)
            selectedPosition = position
        }
        tv_btn_confirm.setOnSingleClickListener {
            // -1 means nothing is selected, either at start or after a refresh.
            if (selectedPosition == -1) {
                showToast("请选择一个头像")
                return@setOnSingleClickListener
            }

            profileViewModel.requestUpdateUserProfile(
                UpdateUserProfileBody(
                    avatar = adapter.data[selectedPosition].fileUrl,
                )
            )
        }
        iv_back.setOnSingleClickListener { this.finish() }
        // Reloads the avatar list and drops the selection, because the old index may not point to
        // the same item in the new data.
        ll_refresh.setOnSingleClickListener {
            avatarListViewModel.getAvatarsMap()
            selectedPosition = -1

            iv_refresh.doRotation()
        }
        tv_dont_like.setOnSingleClickListener {
            pickPhotoFromAlbum()
        }
    }

    /**
     * Only a success posts the two profile events and finishes; on failure the screen stays open
     * with no message.
     */
    private fun onUserProfileUpdated(result: WrapResult<*>) {
        if (result.isSuccess) {
            LiveEventBus.get().with("refresh_user_profile").post()
            LiveEventBus.get().with("ON_USER_INFO_EDITED").post()
            this.finish()
        }
    }

    private fun observeViewModels() {
        // Each successful load replaces the whole grid; an error shows its message, or a generic
        // network error if there is none.
        avatarListViewModel.getAvatarListResult().observeState(this) {
            onSuccess {
                adapter.setNewData(it.list)
            }
            onError {
                this@AvatarEditActivity.showToast(it?.message ?: getString(R.string.net_error))
            }
        }

        // All three paths (grid confirm, GIF upload and cropped upload) report back here.
        profileViewModel.updateResult.observe(this) { onUserProfileUpdated(it) }

        avatarListViewModel.getAvatarsMap()
    }

    /**
     * Index into adapter.data of the chosen avatar, or -1 when there is none.
     */
    private var selectedPosition = -1

    private fun pickPhotoFromAlbum() {
        // The gallery opens only if the file permission is granted; otherwise the user sees a
        // toast.
        PermissionUtil.requestFilePermission(this) {
            if (it) {
                TrendLog.d("chopht", "begin to getPhotoFromAlbumWithFragment in EDIT")
                PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
                    .isGif(true)
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .setDefaultAlbumName(getString(R.string.all_pic))
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(1)
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        // A null result returns at once. An empty list makes photo[0] throw, and
                        // the outer catch swallows that, so nothing happens.
                        override fun onResult(result: java.util.ArrayList<LocalMedia?>?) {
                            if (result == null) {
                                return
                            }
                            val photo = result.mapTo(ArrayList<Photo>()) { localMedia ->
                                Photo.toPhoto(localMedia)
                            }
                            try {
                                val fileExt = FileUtil.getFileExt(photo[0].path)?.toLowerCase()
                                // The same file name is used on every pick, so each crop
                                // overwrites the previous one.
                                avatarFile = File(MainApplication.getInstance().filesDir, "avatar.jpg")
                                if (fileExt == "gif") {
                                    // 是 gif，直接上传源文件
                                    showLoading()
                                    // If the path is null, `return` leaves onResult without
                                    // uploading; on success, the uploaded file path becomes the
                                    // new avatar.
                                    OSSUploadHelper().uploadImageBeforeZip(photo[0].path ?: return,
                                        callback = { result, filePath ->
                                            hideLoading()
                                            if (result) {
                                                profileViewModel.requestUpdateUserProfile(
                                                    UpdateUserProfileBody(
                                                        avatar = filePath
                                                    )
                                                )
                                            } else {
                                                showToast("上传失败")
                                            }
                                        })
                                } else {
                                    // 不是 gif
                                    CoroutineScope(Dispatchers.Main).launch {
                                        try {
                                            // The original image is decoded and saved again first,
                                            // and the crop reads that new file instead of the
                                            // gallery file.
                                            val path = reformatPhoto(photo[0].path)
                                            // 203 is the request code that onActivityResult checks
                                            // to upload avatarFile once the crop succeeds.
                                            PhotoUtil.cropCircleImage(
                                                this@AvatarEditActivity,
                                                Uri.fromFile(File(path)),
                                                Uri.fromFile(avatarFile!!),
                                                203
                                            )
                                        } catch (e: Throwable) {
                                            showToast(getString(R.string.crop_fail))
                                        }
                                    }
                                }
                            } catch (e: Throwable) {}
                        }

                        override fun onCancel() {
                        }
                    })
            } else {
                TrendLog.d("chopt", "no permission for photo in edit")

                showToast(getString(R.string.please_give_permission_of_storage))
            }
        }
    }

    /**
     * 重新解码并保存图片，返回保存后的路径
     */
    private suspend fun reformatPhoto(path: String): String {
        // If decoding or saving throws, the continuation resumes with the error, so the caller
        // shows the crop failure instead of staying suspended.
        return suspendCancellableCoroutine { con ->
            try {
                // Decoding runs synchronously inside the suspend block, on whatever thread the
                // caller uses (here the main dispatcher).
                val bitmap = BitmapFactory.decodeFile(path)
                // Resumes with the path returned by BitmapUtil.saveBitmap; the bitmap is recycled
                // only after it has been saved.
                con.resume(BitmapUtil.saveBitmap(bitmap), null)
                bitmap.recycle()
            } catch (e: Throwable) {
                TrendLog.e("reFormatPhoto", e.message.toString())
                // Rethrows the error in the caller, where the coroutine's catch shows the
                // crop-failure toast.
                con.resumeWithException(e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result for avatarRequestCode returns before the checks below.
        if (requestCode == avatarRequestCode && resultCode == Activity.RESULT_OK) {
            return
        }
        // The crop has written avatarFile; it is uploaded and its remote path sent as the new
        // avatar, in the same way as the GIF path.
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            // 裁剪完成，上传裁剪后的头像
            showLoading()
            // If avatarFile was never set, `return` leaves before the loading indicator would be
            // hidden.
            OSSUploadHelper().uploadImageBeforeZip(avatarFile?.absolutePath ?: return,
                callback = { result, filePath ->
                    hideLoading()
                    if (result) {
                        profileViewModel.requestUpdateUserProfile(
                            UpdateUserProfileBody(
                                avatar = filePath
                            )
                        )
                    } else {
                        showToast("上传失败")
                    }
                })
        } else if (resultCode == 96) {
            // 裁剪出错
            val error = data?.getSerializableExtra("com.pelroza.space.Error")
            if (error is Throwable) {
                TrendLog.e("UCrop", "UCrop Exception : ${error.message}")
            }
            showToast(getString(R.string.crop_fail))
        }
    }

}
