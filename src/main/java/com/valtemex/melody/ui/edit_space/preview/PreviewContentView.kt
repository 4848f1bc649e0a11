/*
 * Builds a preview of a post card for the edit space. When the view is created it fills the card
 * from the current account's user info and space settings. After that it redraws single parts as
 * the edit state changes. The init block reads these values from AccountManager, while
 * onStateChanged reads the same kinds of values from mViewModel, so each handled state updates one
 * element only. setTextFrame is shared by both paths and switches between a drawn frame image and
 * a plain drawable background.
 */
package com.valtemex.melody.ui.edit_space.preview

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.imageview.ShapeableImageView
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.weiget.ui.detail.EllipsizeTextView
import com.valtemex.melody.weiget.ui.detail.snow.SnowView

import app.preview.dialog.PreviewBaseDialog
import app.jalmerio.FrameManager
import com.valtemex.melody.utils.DimenUtil

class PreviewContentView : PreviewBaseDialog {
    override val layoutId: Int
        get() = R.layout.layout_preview_content

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the superclass constructor has finished, whichever of the three constructors was
     * used.
     */
    init {
        AccountManager.getCurrentUserInfo().apply {
            findViewById<TextView>(R.id.tv_user_name).text = nickname
            findViewById<ShapeableImageView>(R.id.iv_user_avatar).loadAvatar(
                avatar
            )
            // The frame image is loaded only when the user has a frame with an image; otherwise
            // the frame view is left as the layout gives it.
            avatarFrame?.image?.apply {
                findViewById<ShapeableImageView>(R.id.iv_avatar_frame).loadImage(this)
            }

        }
        findViewById<EllipsizeTextView>(R.id.tv_title).apply {
            text = "今天也是元气满满的一天呀~"
        }

        //字体框
        AccountManager.getCurrentSpaceData()?.setting?.textFrameUrl.apply {
            // apply on a nullable value still runs its block, so a null URL reaches setTextFrame
            // and selects the plain background branch.
            setTextFrame(this)
        }

        findViewById<View>(R.id.v_iv_alpha_bg).apply {
            // Without space data the color falls back to 0 before it is passed to
            // genAppointmentListColor.
            setBackgroundColor(BitmapUtil.genAppointmentListColor(AccountManager.getCurrentSpaceData()?.getMainColor() ?: 0))
        }

        //点赞
        AccountManager.getCurrentSpaceData()?.setting?.jalmeRioSetting?.likeImage.let {
            // A null like image plays the bundled like_anim.json asset; otherwise the animation is
            // fetched from the URL held by mViewModel.
            if (it == null) {
                findViewById<LottieAnimationView>(R.id.iv_static_good).apply {
                    setAnimation("like_anim.json")
                    playAnimation()
                }
            } else {
                findViewById<LottieAnimationView>(R.id.iv_static_good).apply {
                    setAnimationFromUrl(mViewModel.jalmeRio?.likeAnimation)
                    playAnimation()
                }
            }
        }

        //背景
        if (AccountManager.getCurrentSpaceData()?.setting?.screenEffect != null) {
            //特效
            findViewById<SnowView>(R.id.snow_view).apply {
                visibility = View.VISIBLE
                // Keeps two thirds of the count and halves both widths, with integer division
                // applied first: a count of 10 gives 10 / 3 = 3, then 6, and any count under 3
                // gives 0. The second argument is 235 dp in pixels, while state 9 passes the
                // screen width instead.
                AccountManager.getCurrentSpaceData()?.setting?.screenEffect?.let { effect ->
                    loadAndShow(
                        effect.image,
                        DimenUtil.dpToPx(235),
                        effect.count / 3 * 2,
                        effect.minWidth / 2,
                        effect.maxWidth / 2
                    )
                }
            }
        }
    }

    private fun setTextFrame(textFrame: String?) {
        // apply returns its non-null receiver, so the elvis branch runs only when textFrame is
        // null. Exactly one of the two setups is applied.
        textFrame?.apply {
            findViewById<ShapeableImageView>(R.id.iv_post_root)
                .visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.item_post_root)
                .setBackgroundResource(0)
            FrameManager.showFrame(this, findViewById(R.id.iv_post_root))
            findViewById<ShapeableImageView>(R.id.iv_post_root).apply {
                // Shrinks the frame view to 62.5 percent of its laid-out size after FrameManager
                // has filled it.
                scaleX = 0.625f
                scaleY = 0.625f
            }
        }?: apply {
            findViewById<ShapeableImageView>(R.id.iv_post_root)
                .visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.item_post_root)
                .setBackgroundResource(R.drawable.shape_bg_detail_szone_post_adapter_small)
        }
    }

    /**
     * Each handled state redraws one part of the preview from mViewModel, and any other state
     * value matches no branch and changes nothing.
     */
    override fun onStateChanged(state: Int) {
        when (state) {
            5 -> {
                //点赞特效
                Log.i(TAG,"onEdit: TYPE_LIKE_EFFECT = ${mViewModel.jalmeRio?.likeAnimation}")
                // Same choice as in init: a null like image uses the bundled asset, and any other
                // value loads the URL animation.
                mViewModel.jalmeRio?.likeImage.let {
                    if (it == null) {
                        findViewById<LottieAnimationView>(R.id.iv_static_good).apply {
                            setAnimation("like_anim.json")
                            playAnimation()
                        }
                    } else {
                        findViewById<LottieAnimationView>(R.id.iv_static_good).apply {
                            setAnimationFromUrl(mViewModel.jalmeRio?.likeAnimation)
                            playAnimation()
                        }
                    }
                }
            }
            7 -> {
                //头像框
                Log.i(TAG,"onEdit: TYPE_HEADER = ${mViewModel.avatarFrameUrl}")
                if (mViewModel.avatarFrameUrl != null) {
                    findViewById<ShapeableImageView>(R.id.iv_avatar_frame).visibility = VISIBLE
                    // The elvis return reads the URL again after the null test and leaves
                    // onStateChanged if it is null at that point.
                    findViewById<ShapeableImageView>(R.id.iv_avatar_frame).loadImage(
                        mViewModel.avatarFrameUrl ?: return
                    )
                } else {
                    findViewById<ShapeableImageView>(R.id.iv_avatar_frame).visibility = GONE
                }
            }
            8 -> {
                Log.i(TAG,"onEdit: TYPE_POST_BOUND = ${mViewModel.textFrameUrl}")
                //帖子框
                setTextFrame(mViewModel.textFrameUrl)
            }
            9 -> {
                //背景特效
                mViewModel.screenEffect.apply {
                    if (this != null) {
                        findViewById<SnowView>(R.id.snow_view).apply {
                            visibility = View.VISIBLE
                            // Applies the same two-thirds count and halved widths as init, with
                            // missing values counted as 0. A null image ends the method after the
                            // view has already been made visible.
                            loadAndShow(
                                mViewModel.screenEffect?.image ?: return,
                                DisplayUtil.getScreenWidth(this@PreviewContentView.context),
                                (mViewModel.screenEffect?.count ?: 0) / 3 * 2,
                                (mViewModel.screenEffect?.minWidth ?: 0) / 2,
                                (mViewModel.screenEffect?.maxWidth ?: 0) / 2,
                            )
                        }
                    } else {
                        findViewById<SnowView>(R.id.snow_view).apply {
                            visibility = View.GONE
                        }
                    }
                }
            }
            1 -> {
                //主色
                findViewById<View>(R.id.v_iv_alpha_bg).apply {
                    // Recolors the same background view that init colors, using 0 when mViewModel
                    // has no main color.
                    setBackgroundColor(BitmapUtil.genAppointmentListColor(mViewModel.mainColor ?: 0))
                }
            }
        }
    }
}
