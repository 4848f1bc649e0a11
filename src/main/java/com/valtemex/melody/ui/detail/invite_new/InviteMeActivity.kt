/*
 * Shows an invite code one character per box, lets the user copy it, and turns the share card into
 * a bitmap that can be saved to the gallery or sent through the share helpers. All wiring happens
 * in doInit: it reads a point count from the intent, observes the view model's invite-code result
 * and then requests it, while click handlers read the code and bitmap kept in fields. The share
 * button must run before the three share targets, because only it fills shareBitmap; saving to the
 * gallery instead redraws the card on each tap.
 */
package com.valtemex.melody.ui.detail.invite_new

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.drawToBitmap
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.valtemex.melody.R
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.share.ShareUtil
import app.api.IntentKeys
import app.share.image.ImageSaver
import app.ui.base.BaseActivity2
import app.user.viewmodel.InviteCodeViewModel

/**
 * 邀请页面：展示邀请码，并可将分享卡片保存或分享为图片
 */
@Route(path = "/app/invite/new")
class InviteMeActivity : BaseActivity2() {

    /**
     * Set only by the share button after a non-null capture; the share targets return silently
     * while it is null.
     */
    private var shareBitmap: Bitmap? = null

    private var inviteViewModel: InviteCodeViewModel? = null

    /**
     * Filled by the invite-code observer; stays null until a successful result arrives, so copying
     * is refused until then.
     */
    private var invitationCode: String? = null
    override fun fullScreen(): Boolean = true
    override fun setLayoutId() = R.layout.activity_invite_me

    override fun doInit() {
        super.doInit()
        setFitSystemForTheme(false)
        findViewById<ImageView>(R.id.iv_back).setOnSingleClickListener { finish() }
        // A missing extra gives 0, so the heading then shows 0.
        val aiPoint = intent.getIntExtra(IntentKeys.aiPoint, 0)
        findViewById<TextView>(R.id.tv_top).text = getString(R.string.every_friend_can_call_five,aiPoint.toString())
        inviteViewModel = ViewModelProvider(this@InviteMeActivity).get(
            InviteCodeViewModel::class.java
        )

        // A failed result or a null payload shows the exception as an error toast and leaves the
        // code and boxes unchanged.
        inviteViewModel?.invitationCodeV2Result?.observe(this) {
            if (it.isSuccess && it.result != null) {
                val result = it.result ?: return@observe
                invitationCode = result.invitationCode
                // Characters at indexes 0 to 7 go into the eight boxes in order, so "AB12CD" fills
                // tv_one through tv_six; characters past the eighth are dropped, and boxes beyond
                // a shorter code keep their previous text.
                invitationCode?.let { code ->
                    code.forEachIndexed { index, c ->
                        when (index) {
                            0 -> {
                                findViewById<TextView>(R.id.tv_one).text = c.toString()
                            }
                            1 -> {
                                findViewById<TextView>(R.id.tv_two).text = c.toString()
                            }
                            2 -> {
                                findViewById<TextView>(R.id.tv_three).text = c.toString()
                            }
                            3 -> {
                                findViewById<TextView>(R.id.tv_four).text = c.toString()
                            }
                            4 -> {
                                findViewById<TextView>(R.id.tv_five).text = c.toString()
                            }
                            5 -> {
                                findViewById<TextView>(R.id.tv_six).text = c.toString()
                            }
                            6 -> {
                                findViewById<TextView>(R.id.tv_seven).text = c.toString()
                            }
                            7 -> {
                                findViewById<TextView>(R.id.tv_eight).text = c.toString()
                            }
                        }
                    }
                }

            } else {
                showErrorToast(it.exception)
            }
        }
        // Starts the load whose result the observer above handles.
        inviteViewModel?.requestInvitationV2(11)


        findViewById<TextView>(R.id.tv_copy).setOnSingleClickListener {
            // Covers both an unfinished or failed load (null) and an empty code.
            if (invitationCode.isNullOrEmpty()) {
                showToast("邀请码暂无法复制")
                return@setOnSingleClickListener
            }
            invitationCode?.let {
                CommonUtil.copyToClipboard(this@InviteMeActivity, it)
                showToast("复制成功")
            }
        }

        findViewById<ImageView>(R.id.iv_close).setOnSingleClickListener {
            findViewById<ConstraintLayout>(R.id.cl_dialog).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_share).setOnSingleClickListener {
            // The backgrounds are applied only for the capture and cleared right after it, so the
            // captured card has a filled backdrop while the on-screen card keeps its normal look.
            findViewById<ImageView>(R.id.iv_bg_share).setBackgroundResource(R.mipmap.ic_pay_fragment_bg)
            findViewById<ConstraintLayout>(R.id.cl_share).setBackgroundResource(R.color.white)
            val capture = ImageSaver.captureView(findViewById<ConstraintLayout>(R.id.cl_share))
            findViewById<ConstraintLayout>(R.id.cl_share).background = null
            findViewById<ImageView>(R.id.iv_bg_share).background = null
            // On a failed capture the dialog stays hidden and any earlier shareBitmap is kept.
            if (capture == null) return@setOnSingleClickListener
            shareBitmap = capture
            findViewById<ConstraintLayout>(R.id.cl_dialog).visibility = View.VISIBLE
        }
        // Tapping the dim area outside the bottom panel closes the dialog.
        findViewById<ConstraintLayout>(R.id.cl_dialog).setOnSingleClickListener {
            findViewById<ConstraintLayout>(R.id.cl_dialog).visibility = View.GONE
        }
        // 消费点击，不做处理
        findViewById<ConstraintLayout>(R.id.cl_bottom).setOnSingleClickListener{

        }
        findViewById<LinearLayout>(R.id.ll_pic).setOnSingleClickListener {
            // Draws the card without the temporary backgrounds used for sharing; drawToBitmap
            // needs the view to be laid out.
            val drawToBitmap = findViewById<ConstraintLayout>(R.id.cl_share).drawToBitmap()
            ImageSaver.saveToGalleryLegacy(this@InviteMeActivity, drawToBitmap)
            showToast(getString(R.string.save_pic_success))
        }
        findViewById<LinearLayout>(R.id.ll_wx).setOnSingleClickListener {
            // The elvis return ends the click handler when no card has been captured yet.
            ShareUtil.shareImageToWx(this@InviteMeActivity, shareBitmap ?: return@setOnSingleClickListener) {
                showToast("分享成功")
            }
        }
        findViewById<LinearLayout>(R.id.ll_mom).setOnSingleClickListener {
            // The same captured bitmap is passed for both image arguments.
            ShareUtil.sharePicToWxCircle(this@InviteMeActivity, shareBitmap ?: return@setOnSingleClickListener,
                shareBitmap ?: return@setOnSingleClickListener
            ) {
                showToast("分享成功")
            }
        }
        findViewById<LinearLayout>(R.id.ll_wb_share).setOnSingleClickListener {
            ShareUtil.shareImageToWb(this@InviteMeActivity, shareBitmap ?: return@setOnSingleClickListener,) {
                showToast("分享成功")
            }
        }
    }
}
