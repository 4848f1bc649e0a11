/*
 * Runs the current user's profile edit screen: it renders nickname, ID, resume, avatar and
 * background from a cached UserInfo, and each row starts a flow tagged with a request code that
 * onActivityResult later dispatches on. Text results are written into userInfo and re-rendered.
 * The background image goes from album pick to a crop into cropFile, then to upload, then to an
 * EditViewModel update. The updateResult observer applies any pending ID and re-renders the
 * screen. The refresh_user_profile bus event reloads the profile through UserProfileViewModel,
 * whose result replaces userInfo.
 */
package com.valtemex.melody.ui.user.edit

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.profile.viewmodel.EditViewModel
import app.profile.viewmodel.UserProfileViewModel
import app.api.IntentKeys.PageSource
import app.ui.base.BaseActivity2
import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.MainApplication
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.requestbody.UpdateUserProfileBody
import com.valtemex.melody.utils.OSSUploadHelper
import com.valtemex.melody.utils.PhotoUtil
import com.valtemex.melody.utils.StatusBarCompat
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingType
import java.io.File

class EditActivity : BaseActivity2() {

  /**
   * Request codes that tell onActivityResult which flow returned; each value is distinct, so each
   * code matches at most one branch.
   */
  companion object {
    val requestName = 1
    val requestId = 2
    val requestDesc = 3
    val requestPickPhoto = 4
    val requestCapturePhoto = 5
    val requestCrop = 6
    val requestAvatarEdit = 7
  }

  /**
   * Read from AccountManager in onCreate, changed in place by results, and written back to
   * AccountManager by every refreshProfileViews call.
   */
  var userInfo: UserInfo? = null
  var pickedFile: File? = null
  var profileChanged = false
  /**
   * Selects circle or background cropping and which field the uploaded URL fills; starts true and
   * is set to false by the background row.
   */
  var avatarMode = true
  /**
   * Fixed crop target, so each crop overwrites the same file and uploadCroppedImage always reads
   * it from this path.
   */
  val cropFile = File(MainApplication.getInstance().filesDir, "avatar.png")

  var profileViewModel: EditViewModel? = null
  /**
   * Holds an edited ID until the server confirms it; the updateResult observer copies it into
   * userInfo on success and clears it on either outcome.
   */
  var pendingSlothId: String? = null

  fun initViews() {
    findViewById<TextView>(R.id.tv_page_title).text = getString(R.string.edit_title)
    // Row titles are set here, and the right-hand values are filled later by refreshProfileViews.
    findViewById<ImageView>(R.id.iv_page_back).setOnSingleClickListener {
      finish()
    }

    findViewById<EditItemView>(R.id.eiv_name)
      .findCachedView<TextView>(R.id.tv_title)
      .setText(R.string.edit_name)
    findViewById<EditItemView>(R.id.eiv_id)
      .findCachedView<TextView>(R.id.tv_title)
      .setText(R.string.edit_id)
    findViewById<EditItemView>(R.id.eiv_desc)
      .findCachedView<TextView>(R.id.tv_title)
      .setText(R.string.edit_slogan)
    findViewById<EditItemView>(R.id.eiv_bg)
      .findCachedView<TextView>(R.id.tv_title)
      .setText(R.string.edit_bg)

    findViewById<EditItemView>(R.id.eiv_name).setOnSingleClickListener {
      trackPersonalEdit(PageSource.name)
      // The current text is read back from the row's right-hand view, so the editor opens with
      // whatever is displayed.
      openEditText(
        title = getString(R.string.edit_name),
        text = findViewById<EditItemView>(R.id.eiv_name).findCachedView<TextView>(R.id.tv_right).text.toString(),
        desc = "",
        requestCode = requestName,
        maxLength = 12,
      )
    }
    findViewById<EditItemView>(R.id.eiv_id).setOnSingleClickListener {
      openEditText(
        title = getString(R.string.edit_id),
        text = findViewById<EditItemView>(R.id.eiv_id).findCachedView<TextView>(R.id.tv_right).text.toString(),
        desc = getString(R.string.with_id_edit_desc),
        requestCode = requestId,
        maxLength = 12,
      )

      trackPersonalEdit(PageSource.id)
    }
    findViewById<EditItemView>(R.id.eiv_desc).setOnSingleClickListener {
      openEditText(
        title = getString(R.string.edit_slogan),
        text = findViewById<EditItemView>(R.id.eiv_desc).findCachedView<TextView>(R.id.tv_right).text.toString(),
        desc = "",
        requestCode = requestDesc,
        maxLength = 150,
      )

      trackPersonalEdit(PageSource.introduction)
    }

    findViewById<TextView>(R.id.tv_btn_change_avatar).setOnSingleClickListenerWithAnim {
      Routers.openAvatarEditActivity(this)
      trackPersonalEdit(PageSource.picture)
    }
    findViewById<ShapeableImageView>(R.id.iv_avatar).setOnSingleClickListener {
      Routers.openAvatarEditActivity(this)
      trackPersonalEdit(PageSource.picture)
    }
    findViewById<EditItemView>(R.id.eiv_bg).setOnSingleClickListener {
      // Must be set before picking, because cropPickedImage and uploadCroppedImage branch on it
      // after the result returns.
      avatarMode = false
      PhotoUtil.getPhotoFromAlbum(this, requestPickPhoto)
      trackPersonalEdit(PageSource.background)
    }
  }

  fun trackFinishEdit(type: String) {
    try {
      TrackingHelper.event(TrackingEvent.CLICK_FINISH_EDIT)
        .with(TrackingType.UM)
        .addParams(TrackingKey.TYPE, type)
        .track()
    } catch (ignored: Throwable) {
    }
  }

  fun trackPersonalEdit(type: String) {
    try {
      TrackingHelper.event(TrackingEvent.CLICK_PERSONAL_EDIT)
        .with(TrackingType.UM)
        .addParams(TrackingKey.TYPE, type)
        .track()
    } catch (ignored: Throwable) {
    }
  }

  /**
   * The request code goes out twice, as "code" and as "requestCode"; the edited value is expected
   * back in the "text" extra that onActivityResult reads.
   */
  fun openEditText(title: String, text: String, desc: String, requestCode: Int, maxLength: Int) {
    val intent = Intent(this, EditTextActivity::class.java)
    intent.putExtra("title", title)
    intent.putExtra("text", text)
    intent.putExtra("desc", desc)
    intent.putExtra("code", requestCode)
    intent.putExtra("maxLength", maxLength)
    intent.putExtra("requestCode", requestCode)
    startActivityForResult(intent, requestCode)
  }

  fun submitProfileUpdate(body: UpdateUserProfileBody) {
    profileViewModel?.requestUpdateUserProfile(body)
  }

  /**
   * Returns early with nothing to show when userInfo is null; the view updates sit in a try, so a
   * failure skips the remaining rows, but AccountManager is still updated.
   */
  fun refreshProfileViews() {
    val info = userInfo ?: return
    try {
      findViewById<ShapeableImageView>(R.id.iv_avatar).loadAvatar(info.avatar)
      findViewById<EditItemView>(R.id.eiv_name).findCachedView<TextView>(R.id.tv_right).text = info.nickname
      findViewById<EditItemView>(R.id.eiv_id).findCachedView<TextView>(R.id.tv_right).text = info.slothId
      findViewById<EditItemView>(R.id.eiv_desc).findCachedView<TextView>(R.id.tv_right).text = info.resume
      findViewById<EditItemView>(R.id.eiv_bg).findCachedView<ImageView>(R.id.iv_right).loadImage(info.bgPic)
    } catch (ignored: Throwable) {}
    AccountManager.setCurrentUserInfo(info)
  }

  override fun finish() {
    super.finish()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Cancelled or failed results are ignored entirely.
    if (resultCode != RESULT_OK) {
      return
    }

    // Without result data, only the capture code goes on, cropping the pickedFile set earlier;
    // every other code stops here.
    if (data == null) {
      if (requestCode == requestCapturePhoto) {
        cropPickedImage()
      }
      return
    }

    val result = data.getStringExtra("text")
    if (requestCode == requestName) {
      userInfo?.nickname = result
      Toast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT).show()
      refreshProfileViews()
      LiveEventBus.get().with("refresh_user_profile").post()
      LiveEventBus.get().with("ON_USER_INFO_EDITED").post()
      trackFinishEdit(PageSource.name)
    } else if (requestCode == requestId) {
      // The new ID is not put into userInfo here, so the row keeps the old ID until the update
      // observer applies pendingSlothId.
      pendingSlothId = result
      Toast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT).show()
      refreshProfileViews()
      LiveEventBus.get().with("refresh_user_profile").post()
      LiveEventBus.get().with("ON_USER_INFO_EDITED").post()
      trackFinishEdit(PageSource.id)
    } else if (requestCode == requestDesc) {
      // The resume is updated only locally and re-rendered, with no toast or bus events, unlike
      // the name branch.
      userInfo?.resume = result
      refreshProfileViews()
      trackFinishEdit(PageSource.introduction)
    } else if (requestCode == requestPickPhoto) {
      // If the URI cannot be resolved to a path, no crop starts, but the completion is still
      // tracked.
      val path = PhotoUtil.findImagePathFromUri(this, data.data)
      if (path != null) {
        pickedFile = File(path)
        cropPickedImage()
      }
      trackFinishEdit(PageSource.background)
    } else if (requestCode == requestCrop) {
      uploadCroppedImage()
    } else if (requestCode == requestAvatarEdit) {
      // Both extras are required: fileUrl is shown locally, while fileName is what the update body
      // sends.
      val fileUrl = data.getStringExtra("fileUrl")
      val fileName = data.getStringExtra("fileName")
      if (fileUrl != null && fileName != null) {
        userInfo?.avatar = fileUrl
        submitProfileUpdate(
          UpdateUserProfileBody(avatar = fileName)
        )
      }
      trackFinishEdit(PageSource.picture)
    }
  }

  // If the lazy delegate cannot be created, the view model is instantiated directly
  val editViewModel: UserProfileViewModel by runCatching {
    lazy { ViewModelProvider(this).get(UserProfileViewModel::class.java) }
  }.getOrElse { t ->
    t.printStackTrace()
    lazy { UserProfileViewModel::class.java.newInstance() }
  }

  fun noOp() {

  }

  /**
   * userInfo must be loaded before initViews and refreshProfileViews; with no current user the
   * screen closes at once.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    userInfo = AccountManager.getCurrentUserInfo()
    if (userInfo == null) {
      finish()
      return
    }
    initViews()
    fitNightMode()
    refreshProfileViews()
    profileViewModel = ViewModelProvider(this)[EditViewModel::class.java]
    // A successful server update marks profileChanged, commits any pending ID and broadcasts a
    // refresh; a failure shows the server message (or a generic one) and drops the pending ID.
    profileViewModel?.updateResult?.observe(this) { obj ->
      val result = obj as WrapResult<*>
      if (result.isSuccess) {
        profileChanged = true
        pendingSlothId?.let { newSlothId ->
          userInfo?.slothId = newSlothId
          pendingSlothId = null
        }
        Toast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT).show()
        refreshProfileViews()
        LiveEventBus.get().with("refresh_user_profile").post()
        LiveEventBus.get().with("ON_USER_INFO_EDITED").post()
      } else {
        Toast.makeText(
          this,
          result.exception?.message ?: getString(R.string.update_fail),
          Toast.LENGTH_SHORT
        ).show()
        pendingSlothId = null
      }
    }
    editViewModel.getUserInfoResult().observe(
      this
    ) { obj ->
      val result = obj as WrapResult<*>
      if (result.isSuccess) {
        userInfo = result.result as UserInfo?
        refreshProfileViews()
      }
    }
    // This activity also posts this key itself, so its own edits trigger a reload here whose
    // successful result replaces userInfo as a whole.
    LiveEventBus.get().with("refresh_user_profile").observe(this) {
      editViewModel.requestUserProfile(null)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // profileChanged is set only by a confirmed server update, so closing without one posts
    // nothing.
    if (profileChanged) {
      LiveEventBus.get().with("refresh_user_profile").post()
      LiveEventBus.get().with("ON_USER_INFO_EDITED").post()
    }
  }

  override fun onResume() {
    super.onResume()
    StatusBarCompat.setStatusBarColor(this, Color.WHITE)
  }

  /**
   * Crops pickedFile into cropFile, using the circular crop for the avatar and the background crop
   * otherwise; both report back under requestCrop.
   */
  fun cropPickedImage() {
    if (avatarMode) {
      PhotoUtil.cropCircleImage(
        this, Uri.fromFile(pickedFile), Uri.fromFile(cropFile), requestCrop
      )
    } else {
      PhotoUtil.cropBackgroundImage(
        this, Uri.fromFile(pickedFile), Uri.fromFile(cropFile), requestCrop
      )
    }
  }

  /**
   * Shows progress, uploads cropFile under client/pic, and on success stores the URL in the avatar
   * or bgPic field according to avatarMode before submitting it; hideProgress runs whether or not
   * the upload succeeded.
   */
  fun uploadCroppedImage() {
    showProgress()
    val ossTool = OSSUploadHelper()
    ossTool.uploadWithPath(
      cropFile.absolutePath, "client/pic",
      { currentSize: Long, totalSize: Long ->
        TrendLog.d("chao", "progress $currentSize $totalSize")
        // Multiplying before dividing keeps the integer percentage: 512 of 2048 bytes gives 51200
        // / 2048 = 25, while 512 / 2048 first would be 0.
        val progress = (currentSize * 100 / totalSize).toInt()
        updateProgress(progress)
      },
      { success: Boolean, url: String ->
        TrendLog.d("chao", "result $success url $url")
        if (success) {
          if (avatarMode) {
            userInfo?.avatar = url
            submitProfileUpdate(
              UpdateUserProfileBody(avatar = url)
            )
          } else {
            userInfo?.bgPic = url
            submitProfileUpdate(
              UpdateUserProfileBody(bgPic = url)
            )
          }
        }
        hideProgress()
      })
  }

  /**
   * A non-fullscreen layout keeps the status bar, which onResume colours white.
   */
  override fun fullScreen(): Boolean {
    return false
  }

  override fun getTitleText(): String {
    return "EditActivity"
  }

  override fun setLayoutId(): Int {
    return R.layout.activity_edit
  }
}
