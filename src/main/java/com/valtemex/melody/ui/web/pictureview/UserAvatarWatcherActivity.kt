/*
 * Shows a user's avatar full screen and, when the viewer is that same user, lets them replace it.
 * The UserInfo comes in the intent, its avatar is drawn into the PhotoView, and taps close the
 * screen. A new avatar comes back through onActivityResult and is sent as a profile update via
 * EditViewModel. A successful update posts "refresh_user_profile", which this screen also
 * observes: it re-requests the profile through UserProfileViewModel and redraws the returned
 * avatar. All observers are registered in doInit, before any result or event can arrive.
 */
package com.valtemex.melody.ui.web.pictureview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.account.UserInfo
import com.valtemex.melody.api.restapi.requestbody.UpdateUserProfileBody
import com.valtemex.melody.ui.user.edit.EditActivity
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.router.Routers
import com.valtemex.melody.utils.tracking.TrackingEvent
import com.valtemex.melody.utils.tracking.TrackingHelper
import com.valtemex.melody.utils.tracking.TrackingKey
import com.valtemex.melody.utils.tracking.TrackingType
import com.valtemex.melody.weiget.ShadowButton3D
import app.api.IntentKeys
import app.ui.base.BaseActivity2
import app.profile.viewmodel.EditViewModel
import app.profile.viewmodel.UserProfileViewModel

class UserAvatarWatcherActivity : BaseActivity2() {
    var profileViewModel: EditViewModel? = null
    var avatarViewModel: UserProfileViewModel? = null
    var userInfo: UserInfo? = null
    /**
     * Set to true once a profile update succeeds and never cleared afterwards.
     */
    private var avatarUpdated = false
    /**
     * Id of the user being shown, or 0 when no UserInfo was passed; every profile re-request uses
     * it.
     */
    var userId: Long = 0
    override fun setLayoutId(): Int {
        return R.layout.activity_user_avatar_watcher
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun getTitleText(): String {
        return "UserAvatarWatcherActivity"
    }

    @SuppressLint("CheckResult")
    override fun doInit() {
        super.doInit()
        fitNightMode()
        setFitSystemForTheme(false)
        avatarViewModel = ViewModelProvider(this)[UserProfileViewModel::class.java]
        profileViewModel = ViewModelProvider(this)[EditViewModel::class.java]
        // On success this toasts, redraws from userInfo.avatar (already set to the new URL in
        // onActivityResult) and broadcasts the refresh event. On failure it toasts the exception
        // message, or the generic failure text when there is none.
        profileViewModel?.updateResult?.observe(this) { wrapResult ->
            if (wrapResult.isSuccess) {
                avatarUpdated = true
                Toast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT).show()
                refreshAvatar()
                if (avatarUpdated) {
                    LiveEventBus.get().with("refresh_user_profile").post()
                }
            } else {
                val msg = wrapResult.exception?.message ?: getString(R.string.update_fail)
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }
        // The event this screen posts itself also lands here, so a successful update triggers a
        // fresh profile request for userId; the observer further down draws the result.
        LiveEventBus.get()
            .with("refresh_user_profile")
            .observe(this) {
                avatarViewModel?.requestUserProfile(
                    userId
                )
            }

        userInfo = intent.getParcelableExtra<UserInfo>(IntentKeys.userInfo)
        userId = userInfo?.userId ?: 0L
        val btnChange =
            findViewById<ShadowButton3D>(R.id.btn_change_avatar)
        // Only the owner of the avatar may change it
        if (userInfo == null || userInfo?.userId != AccountManager.getCurrentUserInfo()
                .userId
        ) {
            btnChange.visibility = View.GONE
        }

        // Loads the avatar as a bitmap into a custom target, which sets it on the PhotoView by
        // hand once it is ready.
        Glide.with(this).asBitmap().load(userInfo?.avatar).into(object : SimpleTarget<Bitmap?>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                findViewById<PhotoView>(R.id.photo_view).setImageBitmap(resource)
            }
        })
        findViewById<ShadowButton3D>(R.id.btn_change_avatar)
            .setOnSingleClickListener {
                Routers.openAvatarEditActivity(this)
                finish()
            }
        // A photo tap and a single click both close the screen.
        findViewById<PhotoView>(R.id.photo_view).setOnPhotoTapListener { view, x, y ->
            //这里接收感应事件
            finish()
        }

        findViewById<PhotoView>(R.id.photo_view).setOnSingleClickListener {
            finish()
        }
        // Redraws the avatar only when the request succeeded and returned a non-null result, which
        // is cast to UserInfo.
        avatarViewModel?.getUserInfoResult()?.observe(
            this
        ) { result ->
            if (result.isSuccess && result.result != null) {
                Glide.with(this).asBitmap()
                    .load((result.result as UserInfo).avatar).into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                        ) {
                            findViewById<PhotoView>(R.id.photo_view).setImageBitmap(resource)
                        }
                    })
            }
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Loads straight into the PhotoView, using userInfo.avatar as already updated in
     * onActivityResult.
     */
    private fun refreshAvatar() {
        Glide.with(this).load(userInfo?.avatar).into(findViewById<View>(R.id.photo_view) as PhotoView)
    }

    /**
     * The outcome arrives later through updateResult, which is observed in doInit.
     */
    fun updateProfile(body: UpdateUserProfileBody) {
        profileViewModel?.requestUpdateUserProfile(body)
    }

    /**
     * Acts only on a successful result of the avatar-edit request. When both fileUrl and fileName
     * come back, the local avatar URL is replaced and a profile update is sent that carries only
     * fileName, as its third argument. The finish-edit event is tracked with the picture page
     * source whether or not the files came back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK
            && requestCode == EditActivity.Companion.requestAvatarEdit
        ) {
            val fileUrl = data?.getStringExtra("fileUrl")
            val fileName = data?.getStringExtra("fileName")
            if (fileUrl != null && fileName != null) {
                userInfo?.avatar = fileUrl
                updateProfile(UpdateUserProfileBody(null, null, fileName, null, null, null))
            }
            trackFinishEdit(IntentKeys.PageSource.picture)
        }
    }

    /**
     * runCatching swallows any error thrown while building or sending the event, so tracking never
     * fails the caller.
     */
    fun trackFinishEdit(type:String){
        kotlin.runCatching {
            TrackingHelper.event(TrackingEvent.CLICK_FINISH_EDIT)
                .with(TrackingType.UM)
                .addParams(TrackingKey.TYPE,type)
                .track()
        }
    }

    /**
     * Builds the event the same way as trackFinishEdit, but for the personal-edit click.
     */
    fun trackPersonalEdit(type:String) {
        kotlin.runCatching {
            TrackingHelper.event(TrackingEvent.CLICK_PERSONAL_EDIT)
                .with(TrackingType.UM)
                .addParams(TrackingKey.TYPE,type)
                .track()
        }
    }
}
