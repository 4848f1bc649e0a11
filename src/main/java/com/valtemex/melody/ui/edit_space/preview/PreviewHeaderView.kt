/*
 * Builds the header shown in the space-editing preview: title, description, a background image
 * under a colored gradient, visit, idea and subscriber counts, a click animation, a falling-image
 * screen effect and a wooden fish widget. Each constructor fills these views once from
 * AccountManager.getCurrentSpaceData(), right after the base dialog constructor returns. Later
 * edits arrive through onStateChanged, where an integer type code picks which group of views is
 * redrawn from mViewModel. onPageChanged uses the same codes to show only the layer that belongs
 * to the page being edited. The constructors and the click-effect update share playClickAnimation.
 */
package com.valtemex.melody.ui.edit_space.preview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.preview.dialog.PreviewBaseDialog
import com.airbnb.lottie.LottieAnimationView
import com.valtemex.melody.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.NumberUtils
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.hide
import com.valtemex.melody.utils.extension.loadImage
import com.valtemex.melody.utils.extension.show
import com.valtemex.melody.weiget.ui.detail.snow.SnowView
import com.valtemex.melody.weiget.ui.detail.widget.WoodenFishView
import com.valtemex.melody.weiget.urltext.UrlEmojiTextView
import com.valtemex.melody.utils.DimenUtil

/**
 * Several lines below set text built by joining formatted numbers with string resources or a fixed
 * suffix, so the lint check on concatenated setText is suppressed for the whole class.
 */
@SuppressLint("SetTextI18n")
class PreviewHeaderView : PreviewBaseDialog {
    /**
     * This constructor fills every header view straight after super, so it relies on the layout
     * from layoutId already being in place when the base constructor returns.
     */
    constructor(context: Context) : super(context) {
        // Snapshot of the saved space. Every field read below is null-safe, so with no current
        // space the text views get null or the formatted value of a null count, and the background
        // image gets an empty string.
        val szoneDetailBean = AccountManager.getCurrentSpaceData()
        findViewById<TextView>(R.id.tv_pzone_title).text = szoneDetailBean?.title
        findViewById<UrlEmojiTextView>(R.id.tv_w_speak).text = szoneDetailBean?.description
        findViewById<ImageView>(R.id.iv_pic_bg).loadImage(szoneDetailBean?.bgPic ?: "")
        findViewById<TextView>(R.id.tv_coming).text =
            "${NumberUtils.simplifyNumber(szoneDetailBean?.pv)}次到访"
        // ideaNum is converted with toLong() before it is formatted into the num_of_idea string
        // resource.
        findViewById<TextView>(R.id.tv_posts).text =
            context.getString(R.string.num_of_idea, NumberUtils.simplifyNumber((szoneDetailBean?.ideaNum)?.toLong()))
        // tv_subscribe and tv_subscribe_count receive the same text: the formatted subscriber
        // count followed by the subscribe string.
        findViewById<TextView>(R.id.tv_subscribe).text =
            "${NumberUtils.simplifyNumber(szoneDetailBean?.subscriberNum)}${context.getString(R.string.subscribe)}"
        findViewById<TextView>(R.id.tv_subscribe_count).text =
            "${NumberUtils.simplifyNumber(szoneDetailBean?.subscriberNum)}${context.getString(R.string.subscribe)}"
        // Overlay drawn over the background picture. GradientDrawable defaults to a top-to-bottom
        // orientation, so the first color is at the top.
        val previewLight = GradientDrawable()
        previewLight.gradientType = GradientDrawable.LINEAR_GRADIENT
        // Without space data no colors are set on the drawable, but it is still assigned as the
        // overlay background below.
        if (szoneDetailBean != null) {
            val color = BitmapUtil.genAppointmentListColor(szoneDetailBean.mainColor)
            // The top stop uses alpha factor 0.3 in night mode and 0 otherwise, and the bottom
            // stop uses factor 1, so the overlay goes from faint or clear at the top to the full
            // main-derived color at the bottom.
            previewLight.colors = intArrayOf(color.genColorWithAlpha(if (CommonUtil.isNightMode()) 0.3F else 0F), color.genColorWithAlpha(1F))
        }
        findViewById<View>(R.id.v_iv_alpha_bg).background = previewLight

        // getClickEffectSetting() is called again after this check. The animation is chosen only
        // when the setting, its id and its clickAnimation are all non-null at check time.
        if (mViewModel.getClickEffectSetting() != null && mViewModel.getClickEffectSetting()?.id != null && mViewModel.getClickEffectSetting()?.clickAnimation != null) {
            playClickAnimation(
                mViewModel.getClickEffectSetting()?.id!!.toInt(),
                mViewModel.getClickEffectSetting()?.clickAnimation!!
            )
        } else {
            // The fallback only loads the bundled default asset and does not call playAnimation.
            findViewById<LottieAnimationView>(R.id.lav_click_effect).setAnimation("click_anim.json")
        }

        // The snow view is made visible only when a screen effect is saved. Otherwise its
        // visibility stays as the layout defines it.
        if (AccountManager.getCurrentSpaceData()?.setting?.screenEffect != null) {
            findViewById<SnowView>(R.id.snow_view).visibility = View.VISIBLE
            AccountManager.getCurrentSpaceData()?.setting?.screenEffect?.let {
                // The width passed here is a fixed 235dp, while the type 9 update passes the
                // screen width. The count is scaled with integer division first: a count of 10
                // gives 10 / 3 = 3, then 6. The minimum and maximum widths are halved with
                // truncation, so 9 becomes 4.
                findViewById<SnowView>(R.id.snow_view).loadAndShow(
                    it.image,
                    DimenUtil.dp2px(235),
                    it.count / 3 * 2,
                    it.minWidth / 2, it.maxWidth / 2
                )
            }
        }
        // 小木鱼
        val widget = szoneDetailBean?.setting?.widget
        // With no saved widget, the wooden fish view is not bound here; onPageChanged controls its
        // visibility.
        if (widget != null) {
            // A sign is added only for non-negative counts, because a negative count already
            // prints its minus sign. A count of 3 gives "text +3", 0 gives "text +0" and -2 gives
            // "text -2".
            val num = if (widget.count >= 0) {
                "+"
            } else {
                ""
            }
            // A missing image or animation is passed as an empty string rather than null.
            findViewById<WoodenFishView>(R.id.wfv).bindContent(
                "${widget.text} $num${widget.count}",
                widget.image ?: "",
                widget.animation ?: ""
            )
        }
    }

    /**
     * Runs the same setup as the one-argument constructor and reads the same saved space data.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val szoneDetailBean = AccountManager.getCurrentSpaceData()
        findViewById<TextView>(R.id.tv_pzone_title).text = szoneDetailBean?.title
        findViewById<UrlEmojiTextView>(R.id.tv_w_speak).text = szoneDetailBean?.description
        findViewById<ImageView>(R.id.iv_pic_bg).loadImage(szoneDetailBean?.bgPic ?: "")
        findViewById<TextView>(R.id.tv_coming).text =
            "${NumberUtils.simplifyNumber(szoneDetailBean?.pv)}次到访"
        findViewById<TextView>(R.id.tv_posts).text =
            context.getString(R.string.num_of_idea, NumberUtils.simplifyNumber((szoneDetailBean?.ideaNum)?.toLong()))
        findViewById<TextView>(R.id.tv_subscribe).text =
            "${NumberUtils.simplifyNumber(szoneDetailBean?.subscriberNum)}${context.getString(R.string.subscribe)}"
        findViewById<TextView>(R.id.tv_subscribe_count).text =
            "${NumberUtils.simplifyNumber(szoneDetailBean?.subscriberNum)}${context.getString(R.string.subscribe)}"
        val previewLight = GradientDrawable()
        previewLight.gradientType = GradientDrawable.LINEAR_GRADIENT
        if (szoneDetailBean != null) {
            val color = BitmapUtil.genAppointmentListColor(szoneDetailBean.mainColor)
            previewLight.colors = intArrayOf(color.genColorWithAlpha(if (CommonUtil.isNightMode()) 0.3F else 0F), color.genColorWithAlpha(1F))
        }
        findViewById<View>(R.id.v_iv_alpha_bg).background = previewLight

        if (mViewModel.getClickEffectSetting() != null && mViewModel.getClickEffectSetting()?.id != null && mViewModel.getClickEffectSetting()?.clickAnimation != null) {
            playClickAnimation(
                mViewModel.getClickEffectSetting()?.id!!.toInt(),
                mViewModel.getClickEffectSetting()?.clickAnimation!!
            )
        } else {
            findViewById<LottieAnimationView>(R.id.lav_click_effect).setAnimation("click_anim.json")
        }

        if (AccountManager.getCurrentSpaceData()?.setting?.screenEffect != null) {
            findViewById<SnowView>(R.id.snow_view).visibility = View.VISIBLE
            AccountManager.getCurrentSpaceData()?.setting?.screenEffect?.let {
                findViewById<SnowView>(R.id.snow_view).loadAndShow(
                    it.image,
                    DimenUtil.dp2px(235),
                    it.count / 3 * 2,
                    it.minWidth / 2, it.maxWidth / 2
                )
            }
        }
        // 小木鱼
        val widget = szoneDetailBean?.setting?.widget
        if (widget != null) {
            val num = if (widget.count >= 0) {
                "+"
            } else {
                ""
            }
            findViewById<WoodenFishView>(R.id.wfv).bindContent(
                "${widget.text} $num${widget.count}",
                widget.image ?: "",
                widget.animation ?: ""
            )
        }
    }

    /**
     * Runs the same setup as the one-argument constructor, with the style attribute passed on to
     * the base.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val szoneDetailBean = AccountManager.getCurrentSpaceData()
        findViewById<TextView>(R.id.tv_pzone_title).text = szoneDetailBean?.title
        findViewById<UrlEmojiTextView>(R.id.tv_w_speak).text = szoneDetailBean?.description
        findViewById<ImageView>(R.id.iv_pic_bg).loadImage(szoneDetailBean?.bgPic ?: "")
        findViewById<TextView>(R.id.tv_coming).text =
            "${NumberUtils.simplifyNumber(szoneDetailBean?.pv)}次到访"
        findViewById<TextView>(R.id.tv_posts).text =
            context.getString(R.string.num_of_idea, NumberUtils.simplifyNumber((szoneDetailBean?.ideaNum)?.toLong()))
        findViewById<TextView>(R.id.tv_subscribe).text =
            "${NumberUtils.simplifyNumber(szoneDetailBean?.subscriberNum)}${context.getString(R.string.subscribe)}"
        findViewById<TextView>(R.id.tv_subscribe_count).text =
            "${NumberUtils.simplifyNumber(szoneDetailBean?.subscriberNum)}${context.getString(R.string.subscribe)}"
        val previewLight = GradientDrawable()
        previewLight.gradientType = GradientDrawable.LINEAR_GRADIENT
        if (szoneDetailBean != null) {
            val color = BitmapUtil.genAppointmentListColor(szoneDetailBean.mainColor)
            previewLight.colors = intArrayOf(color.genColorWithAlpha(if (CommonUtil.isNightMode()) 0.3F else 0F), color.genColorWithAlpha(1F))
        }
        findViewById<View>(R.id.v_iv_alpha_bg).background = previewLight

        if (mViewModel.getClickEffectSetting() != null && mViewModel.getClickEffectSetting()?.id != null && mViewModel.getClickEffectSetting()?.clickAnimation != null) {
            playClickAnimation(
                mViewModel.getClickEffectSetting()?.id!!.toInt(),
                mViewModel.getClickEffectSetting()?.clickAnimation!!
            )
        } else {
            findViewById<LottieAnimationView>(R.id.lav_click_effect).setAnimation("click_anim.json")
        }

        if (AccountManager.getCurrentSpaceData()?.setting?.screenEffect != null) {
            findViewById<SnowView>(R.id.snow_view).visibility = View.VISIBLE
            AccountManager.getCurrentSpaceData()?.setting?.screenEffect?.let {
                findViewById<SnowView>(R.id.snow_view).loadAndShow(
                    it.image,
                    DimenUtil.dp2px(235),
                    it.count / 3 * 2,
                    it.minWidth / 2, it.maxWidth / 2
                )
            }
        }
        // 小木鱼
        val widget = szoneDetailBean?.setting?.widget
        if (widget != null) {
            val num = if (widget.count >= 0) {
                "+"
            } else {
                ""
            }
            findViewById<WoodenFishView>(R.id.wfv).bindContent(
                "${widget.text} $num${widget.count}",
                widget.image ?: "",
                widget.animation ?: ""
            )
        }
    }

    /**
     * Chooses where the click animation comes from. Id 0 and id 1 pick bundled assets, any other
     * id loads the Lottie composition from url, and every branch starts playback right away.
     */
    private fun playClickAnimation(id: Int, url: String) {
        // An empty url returns early even for ids 0 and 1, whose branches do not use the url. The
        // animation already loaded stays as it is.
        if (url.isEmpty()) {
            return
        }
        if (id == 0) {
            findViewById<LottieAnimationView>(R.id.lav_click_effect).setAnimation("click_anim.json")
            findViewById<LottieAnimationView>(R.id.lav_click_effect).playAnimation()
        } else if (id == 1) {
            findViewById<LottieAnimationView>(R.id.lav_click_effect).setAnimation("click_anim2.json")
            findViewById<LottieAnimationView>(R.id.lav_click_effect).playAnimation()
        } else {
            // For example, id 5 with a non-empty url fetches that url through setAnimationFromUrl.
            // Ids 0 and 1 never reach this branch.
            findViewById<LottieAnimationView>(R.id.lav_click_effect).setAnimationFromUrl(
                url
            )
            findViewById<LottieAnimationView>(R.id.lav_click_effect).playAnimation()
        }
    }

    /**
     * Layout resource for this header. The constructors and handlers below look up its view ids.
     */
    override val layoutId: Int get() {
        return R.layout.layout_preview_header
    }

    /**
     * Any type code other than the five handled below matches no branch and changes nothing.
     * Values here come from mViewModel, not from the saved space data the constructors read.
     */
    override fun onStateChanged(type: Int) {
        when (type) {
            // title and description
            0 -> {
                findViewById<TextView>(R.id.tv_pzone_title)?.text = mViewModel.getTitle()
                findViewById<UrlEmojiTextView>(R.id.tv_w_speak)?.text = mViewModel.getDesc()
            }

            // background image and its gradient
            1 -> {
                findViewById<ImageView>(R.id.iv_pic_bg)?.loadImage(
                    mViewModel.getBannerUrl() ?: ""
                )
                findViewById<View>(R.id.v_iv_alpha_bg)?.let {
                    val previewLight = GradientDrawable()
                    previewLight.gradientType = GradientDrawable.LINEAR_GRADIENT
                    // A missing main color falls back to 0 before conversion. Unlike in the
                    // constructors, the gradient colors are always set here.
                    val color =
                        BitmapUtil.genAppointmentListColor(mViewModel.mainColorValue ?: 0)
                    previewLight.colors = intArrayOf(color.genColorWithAlpha(if (CommonUtil.isNightMode()) 0.3F else 0F), color.genColorWithAlpha(1F))
                    it.background = previewLight
                }
            }

            // click effect
            4 -> {
                Log.i(TAG, "onEdit: TYPE_CLICK_EFFECT = ${mViewModel.getClickEffectSetting()?.id},${mViewModel.getClickEffectSetting()?.clickAnimation}")
                // Only clickAnimation is tested here. A null id, or a setting that reads null on a
                // later call, hits ?: return, which leaves onStateChanged without touching the
                // view.
                if (mViewModel.getClickEffectSetting()?.clickAnimation != null) {
                    playClickAnimation(
                        mViewModel.getClickEffectSetting()?.id?.toInt() ?: return,
                        mViewModel.getClickEffectSetting()?.clickAnimation ?: return
                    )
                } else {
                    // With no clickAnimation, the default bundled asset is loaded and played at
                    // once, whereas the constructor fallback only loads it.
                    findViewById<LottieAnimationView>(R.id.lav_click_effect)?.setAnimation("click_anim.json")
                    findViewById<LottieAnimationView>(R.id.lav_click_effect)?.playAnimation()

                }
            }

            // screen effect
            9 -> {
                Log.i(TAG, "onEdit: TYPE_SCREEN_EFFECT = ${mViewModel.screenEffect?.image},${mViewModel.screenEffect?.count},${mViewModel.screenEffect?.minWidth},${mViewModel.screenEffect?.maxWidth}")
                // A null image hides the snow view with GONE. Otherwise a missing count or width
                // falls back to 0 and is then scaled as in the constructors, so a count of 0 stays
                // 0.
                if (mViewModel.screenEffect?.image != null) {
                    findViewById<SnowView>(R.id.snow_view)?.visibility = View.VISIBLE
                    // The width here is the full screen width from DisplayUtil, whereas the
                    // constructors pass 235dp.
                    findViewById<SnowView>(R.id.snow_view)?.loadAndShow(
                        mViewModel.screenEffect?.image ?: return,
                        DisplayUtil.getScreenWidth(context),
                        (mViewModel.screenEffect?.count ?: 0) / 3 * 2,
                        (mViewModel.screenEffect?.minWidth ?: 0) / 2,
                        (mViewModel.screenEffect?.maxWidth ?: 0) / 2
                    )
                } else {
                    findViewById<SnowView>(R.id.snow_view)?.visibility = View.GONE
                }
            }

            // widget
            11 -> {
                // Visibility is set through a FrameLayout lookup of the same wfv id that is bound
                // as a WoodenFishView below.
                if (mViewModel.widget == null) {
                    findViewById<FrameLayout>(R.id.wfv)?.visibility = View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.wfv)?.visibility = View.VISIBLE
                    mViewModel.widget?.let {
                        val num = if (it.count >= 0) {
                            "+"
                        } else {
                            ""
                        }
                        // Uses the same label rule as the constructors: "+" goes before a
                        // non-negative count.
                        findViewById<WoodenFishView>(R.id.wfv).bindContent(
                            "${it.text} $num${it.count}",
                            it.image ?: "",
                            it.animation ?: ""
                        )
                    }
                }
            }
        }
    }

    /**
     * The base setup runs first, then the wooden fish preview is stopped.
     */
    override fun onViewReady() {
        super.onViewReady()
        findViewById<WoodenFishView>(R.id.wfv)?.stopPreview()
    }

    /**
     * Shows only the layer that belongs to the editing page of the given type code: the widget for
     * 11 and the click effect for 4.
     */
    override fun onPageChanged(type: Int) {
        val szoneDetailBean = AccountManager.getCurrentSpaceData()
        if (type == 11) {
            // On the widget page the view appears if either the saved space or the edited view
            // model has a widget. If neither has one, its visibility is left unchanged.
            if (szoneDetailBean?.setting?.widget != null || mViewModel.widget != null) {
                findViewById<WoodenFishView>(R.id.wfv).visibility = View.VISIBLE
            }
        } else {
            // Any page other than 11 hides the widget with GONE.
            findViewById<WoodenFishView>(R.id.wfv).visibility = View.GONE
        }

        // The click-effect page sets VISIBLE and then calls the show() extension.
        if (type == 4) {
            findViewById<LottieAnimationView>(R.id.lav_click_effect).visibility =
                View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_click_effect).show()
        } else {
            // On other pages hide() is called only while alpha is not 0, so a view already at zero
            // alpha is not hidden again.
            if (findViewById<LottieAnimationView>(R.id.lav_click_effect).alpha != 0f) {
                findViewById<LottieAnimationView>(R.id.lav_click_effect).hide()
            }
        }
    }
}
