/*
 * A fragment that shows a personality result built from a color-detail response and lets the user
 * save or share it as an image. onViewReady reads the share mode from the arguments, attaches to
 * the view model's color-detail LiveData and wires the buttons. When a successful result arrives,
 * bindColorDetail tints every card, label and button with colors derived from the response and
 * stores them in the color fields. Each save or share button then calls drawShareBitmap, which
 * paints the content container and the QR block onto a white bitmap using those same stored
 * colors, so capture only matches the screen after the data has been bound.
 */
package app.login.problem

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelroza.space.R
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.ColorDetailBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.extension.genColorWithAlpha
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.loadAvatar
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.extension.setOnSingleClickListenerWithAnim
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.share.ShareUtil
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.utils.dp2Px
import app.api.IntentKeys
import app.login.viewmodel.ExamViewModel
import app.share.image.ImageSaver
import app.ui.base.BaseActivity2
import app.ui.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_nature_share.*

/**
 * @desc: 性格分析分享页面
 */
class NatureShareFragment : BaseFragment() {

    // Tint derived from the response's colorValue; it stays 0 (fully transparent in ARGB) until
    // bindColorDetail runs, so capturing before data arrives draws uncolored strokes.
    private var mainColor = 0

    // Card fill color, set to colorValue at alpha 0.1f and read both by createCardDrawable and by
    // drawShareBitmap.
    private var lighterColor = 0

    // Card border color, colorValue at alpha 0.3f, shared with the capture code in the same way.
    private var strokeColor = 0

    // Scoped to this fragment through ViewModelProvider(this), so it lives as long as the fragment
    // and not the activity.
    private var viewModel: ExamViewModel? = null

    var index: Int = 0

    var backAction: () -> Unit = {}

    // Supplied by the host and run when btn_next is tapped; the default does nothing.
    var nextAction: () -> Unit = {}

    // Chooses which button row is visible. Both optionThree and optionEight show ll_btns and hide
    // ll_shares, and any other value shows ll_shares instead.
    var shareMode: Int = IntentKeys.optionThree

    override fun getLayoutId(): Int {
        return R.layout.fragment_nature_share
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Missing arguments and a missing key both fall back to optionThree.
        shareMode = arguments?.getInt(IntentKeys.enterFrom, IntentKeys.optionThree) ?: IntentKeys.optionThree
        // The order matters: the view model must exist before it is observed, and
        // setupShareButtons reads shareMode, so it must run after it is read above.
        initViewModel()
        observeColorDetail()
        setupShareButtons()
        btn_take_pic.setOnSingleClickListener {
            // Posting with a zero delay defers capture until the main looper handles the message,
            // after this click handler has returned.
            ll_qr_code.postDelayed({
                val bitmap = drawShareBitmap()
                if (bitmap != null) {
                    val savedSuccessfully = ImageSaver.saveToGalleryLegacy(requireActivity(), bitmap)
                    if (savedSuccessfully) {
                        showToast("保存成功")
                    } else {
                        showToast("保存失败")
                    }
                }
                // Afterwards the row chosen for this mode in setupShareButtons is made visible
                // again.
                if (shareMode == IntentKeys.optionThree) {
                    ll_btns.visibility = View.VISIBLE
                } else if (shareMode == IntentKeys.optionEight) {
                    ll_btns.visibility = View.VISIBLE
                } else {
                    ll_shares.visibility = View.VISIBLE
                }
            }, 0)
        }
        btn_next.setOnSingleClickListener {
            nextAction()
        }
    }

    // Every branch sets the same 20dp top margin and differs only in which row is hidden;
    // optionEight also relabels btn_next with the confirm string.
    private fun setupShareButtons() {
        if (shareMode == IntentKeys.optionThree) {
            ll_shares.visibility = View.GONE
            (cl_true_content.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DimenUtil.dp2px(20)
        } else if (shareMode == IntentKeys.optionEight) {
            ll_shares.visibility = View.GONE
            (cl_true_content.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DimenUtil.dp2px(20)
            btn_next.text = getString(R.string.confirm)
        } else {
            ll_btns.visibility = View.GONE
            (cl_true_content.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DimenUtil.dp2px(20)
        }
        // Starts the loading indicator, which the color-detail observer dismisses on any result,
        // success or failure.
        showLoading(false)
        ll_wx.setOnSingleClickListenerWithAnim {
            ll_qr_code.postDelayed({
                val bitmap = drawShareBitmap()
                if (bitmap != null) {
                    // The bitmap is not recycled on this path, unlike the Moments and Weibo shares
                    // below.
                    ShareUtil.shareImageToWx(requireActivity() as BaseActivity2, bitmap) {
                        showToast(R.string.share_success)
                    }
                }
                if (shareMode == IntentKeys.optionThree) {
                    ll_btns.visibility = View.VISIBLE
                } else if (shareMode == IntentKeys.optionEight) {
                    ll_btns.visibility = View.VISIBLE
                } else {
                    ll_shares.visibility = View.VISIBLE
                }
            }, 0)
        }
        ll_mom.setOnSingleClickListenerWithAnim {
            ll_qr_code.postDelayed({
                val bitmap = drawShareBitmap()
                if (bitmap != null) {
                    // The same bitmap is passed twice, and it is recycled inside the success
                    // callback, so it must not be used again after that point.
                    ShareUtil.sharePicToWxCircle(requireActivity() as BaseActivity2, bitmap, bitmap) {
                        showToast(R.string.share_success)
                        bitmap.recycle()
                    }
                }
                if (shareMode == IntentKeys.optionThree) {
                    ll_btns.visibility = View.VISIBLE
                } else if (shareMode == IntentKeys.optionEight) {
                    ll_btns.visibility = View.VISIBLE
                } else {
                    ll_shares.visibility = View.VISIBLE
                }
            }, 0)
        }
        // Same capture-then-restore flow as the two share buttons above, sent through
        // ShareUtil.shareImageToWb.
        ll_wb_share.setOnSingleClickListenerWithAnim {
            ll_qr_code.postDelayed({
                val bitmap = drawShareBitmap()
                if (bitmap != null) {
                    ShareUtil.shareImageToWb(requireActivity() as BaseActivity2, bitmap) {
                        showToast(R.string.share_success)
                        bitmap.recycle()
                    }
                }
                if (shareMode == IntentKeys.optionThree) {
                    ll_btns.visibility = View.VISIBLE
                } else if (shareMode == IntentKeys.optionEight) {
                    ll_btns.visibility = View.VISIBLE
                } else {
                    ll_shares.visibility = View.VISIBLE
                }
            }, 0)
        }
        // Saves to the gallery exactly as btn_take_pic does, toasting "保存成功" on success and "保存失败"
        // otherwise.
        ll_pic.setOnSingleClickListenerWithAnim {
            ll_qr_code.postDelayed({
                val bitmap = drawShareBitmap()
                if (bitmap != null) {
                    val savedSuccessfully = ImageSaver.saveToGalleryLegacy(requireActivity(), bitmap)
                    if (savedSuccessfully) {
                        showToast("保存成功")
                    } else {
                        showToast("保存失败")
                    }
                }
                if (shareMode == IntentKeys.optionThree) {
                    ll_btns.visibility = View.VISIBLE
                } else if (shareMode == IntentKeys.optionEight) {
                    ll_btns.visibility = View.VISIBLE
                } else {
                    ll_shares.visibility = View.VISIBLE
                }
            }, 0)
        }

    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(ExamViewModel::class.java)
    }

    // The emitted value is cast to WrapResult<ColorDetailBean>. hideLoading runs first, so the
    // spinner ends whether or not the request succeeded.
    private fun observeColorDetail() {
        viewModel?.getColorDetailRes()?.observe(viewLifecycleOwner, Observer<Any> { res ->
            val result = res as WrapResult<ColorDetailBean>
            hideLoading()
            if (!result.isSuccess) {
                return@Observer
            }
            if (result.isSuccess) {
                // On success the result is asserted non-null, so a successful wrapper carrying a
                // null result throws here.
                val bean = result.result!!
                bindColorDetail(bean)
            }
        })
    }

    // Fills every view from one ColorDetailBean and stores the derived colors in the fields that
    // drawShareBitmap reads later.
    private fun bindColorDetail(bean: ColorDetailBean) {
        val colorValue = bean.colorValue
        tv_star_ball_suffix.visibility = View.VISIBLE
        mainColor = BitmapUtil.handleMainColor(colorValue)
        lighterColor = colorValue.genColorWithAlpha(0.1f)
        strokeColor = colorValue.genColorWithAlpha(0.3f)

        val colorBgDrawable = createCardDrawable()
        // The arguments are (5, 0, 5, 0) in topLeft, topRight, bottomLeft, bottomRight order,
        // which rounds both left corners and leaves the right side square.
        val labelRadii = makeCornerRadii(DimenUtil.dp2px(5).toFloat(), DimenUtil.dp2px(0).toFloat(), DimenUtil.dp2px(5).toFloat(), DimenUtil.dp2px(0).toFloat())
        val detailBgDrawable = GradientDrawable().apply {
            color = ColorStateList.valueOf(mainColor)
            cornerRadii = labelRadii
        }
        val whiteColor = Color.WHITE
        // A white panel with a 1dp mainColor border and 5dp corners; the two panels built further
        // down repeat this recipe, so they must be changed together.
        val firstDetailBgDrawable = GradientDrawable().apply {
            color = ColorStateList.valueOf(whiteColor)
            val radius = DimenUtil.dp2px(5)
            cornerRadii = makeCornerRadii(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat())
            setStroke(DimenUtil.dp2px(1), mainColor)
        }
        ll_content.background = colorBgDrawable
        // Avatar, nickname and id come from the current account, not from the response.
        iv_avatar.loadAvatar(AccountManager.getCurrentUserInfo().avatar)
        tv_nick_name.text = AccountManager.getCurrentUserInfo().nickname
        tv_with_id.text = "slothId:" + AccountManager.getCurrentUserInfo().slothId
        tv_key_words_title.background = detailBgDrawable
        tv_relative_tips_title.background = GradientDrawable().apply {
            color = ColorStateList.valueOf(mainColor)
            cornerRadii = labelRadii
        }
        tv_unrela_colors.background = GradientDrawable().apply {
            color = ColorStateList.valueOf(mainColor)
            cornerRadii = labelRadii
        }
        ll_relative_colors.background = firstDetailBgDrawable
        ll_unrela_colors.background = GradientDrawable().apply {
            color = ColorStateList.valueOf(whiteColor)
            val radius = DimenUtil.dp2px(5)
            cornerRadii = makeCornerRadii(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat())
            setStroke(DimenUtil.dp2px(1), mainColor)
        }
        val labelNumBg = GradientDrawable().apply {
            color = ColorStateList.valueOf(mainColor)
            cornerRadii = labelRadii
        }

        // Replaces the background set on tv_key_words_title earlier with an identical fresh
        // drawable.
        tv_key_words_title.background = labelNumBg
        ll_key_words.background = GradientDrawable().apply {
            color = ColorStateList.valueOf(whiteColor)
            val radius = DimenUtil.dp2px(5)
            cornerRadii = makeCornerRadii(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat())
            setStroke(DimenUtil.dp2px(1), mainColor)
        }
        tv_your_color.text = bean.colorName
        tv_your_color.setTextColor(mainColor)
        // Builds the text that precedes tv_star_ball_number around the color name, so the rank
        // number can take its own tint.
        tv_star_ball_prefix.text = "妳是" + bean.colorName + "星河的第"
        tv_star_ball_number.text = bean.colorUserSeq.toString()
        tv_star_ball_number.setTextColor(mainColor)
        tv_color_detail.apply {
            text = bean.colorDescription
            setTextColor(mainColor)
            background = GradientDrawable().apply {
                color = ColorStateList.valueOf(Color.WHITE)
                val width = DimenUtil.dp2px(1)
                setStroke(width, mainColor)
                val radius = DimenUtil.dp2px(10)
                cornerRadius = radius.toFloat()
            }
        }
        // Reads indices 0 to 2 directly, so the response must carry at least three keywords.
        tv_key_word_first.text = bean.keywords[0]
        tv_key_word_second.text = bean.keywords[1]
        tv_key_word_third.text = bean.keywords[2]
        tv_key_word_mask.apply {
            text = bean.keywordsDescription
            setTextColor(mainColor)
            background = GradientDrawable().apply {
                color = ColorStateList.valueOf(Color.WHITE)
                val width = DimenUtil.dp2px(1)
                setStroke(width, mainColor)
                val radius = DimenUtil.dp2px(10)
                cornerRadius = radius.toFloat()
            }
        }
        // Only the first two attracting colors are shown and any further entries are ignored. With
        // an empty list both labels keep their layout visibility.
        bean.attractingColors.forEachIndexed { index, attractingColor ->
            val attractingColorInt = BitmapUtil.handleMainColor(attractingColor.colorValue)
            val name = attractingColor.colorName
            when (index) {
                0 -> {
                    tv_rela_first.visibility = View.VISIBLE
                    tv_rela_first.setTextColor(attractingColorInt)
                    tv_rela_first.text = name
                }
                1 -> {
                    tv_rela_second.visibility = View.VISIBLE
                    tv_rela_second.setTextColor(attractingColorInt)
                    tv_rela_second.text = name
                }
            }
        }
        // Mirrors the attracting-colors loop for the two repelling-color labels.
        bean.repellingColors.forEachIndexed { index, repellingColor ->
            val repellingColorInt = BitmapUtil.handleMainColor(repellingColor.colorValue)
            val name = repellingColor.colorName
            when (index) {
                0 -> {
                    tv_unrela_first.visibility = View.VISIBLE
                    tv_unrela_first.setTextColor(repellingColorInt)
                    tv_unrela_first.text = name
                }
                1 -> {
                    tv_unrela_second.visibility = View.VISIBLE
                    tv_unrela_second.setTextColor(repellingColorInt)
                    tv_unrela_second.text = name
                }
            }
        }
        iv_qr_code.setImageBitmap(bean.toQrCode())
        iv_qr_code.background = GradientDrawable().apply {
            setStroke(DimenUtil.dp2px(1), mainColor)
            color = ColorStateList.valueOf(Color.WHITE)
            cornerRadius = DimenUtil.dp2px(10).toFloat()
        }
        // The QR block stays hidden in the live layout; drawShareBitmap draws it into the captured
        // image directly.
        ll_qr_code.visibility = View.GONE

        val capGradientDrawable = GradientDrawable().apply {
            color = ColorStateList.valueOf(Color.WHITE)
            val width = DimenUtil.dp2px(1)
            setStroke(width, mainColor)
            val radius = DimenUtil.dp2px(20)
            cornerRadius = radius.toFloat()
        }
        val bigGradientDrawable = GradientDrawable().apply {
            color = ColorStateList.valueOf(mainColor)
            val radius = DimenUtil.dp2px(20)
            cornerRadius = radius.toFloat()
        }
        btn_take_pic.background = capGradientDrawable
        btn_next.background = bigGradientDrawable
        btn_take_pic.setTextColor(mainColor)
    }

    /**
     * 创建背景 Drawable
     */
    private fun createCardDrawable(): GradientDrawable {
        // drawShareBitmap builds an identical drawable inline, so the fill, 5dp stroke and 40dp
        // radius must be kept in step in both places.
        return GradientDrawable().apply {
            color = ColorStateList.valueOf(lighterColor)
            val width = DimenUtil.dp2px(5)
            setStroke(width, strokeColor)
            val height = DimenUtil.dp2px(40)
            cornerRadius = height.toFloat()
        }
    }

    // 按 GradientDrawable 的顺序（左上、右上、右下、左下）生成圆角数组
    private fun makeCornerRadii(topLeftRadius: Float, topRightRadius: Float, bottomLeftRadius: Float, bottomRightRadius: Float): FloatArray {
        // The parameters come in TL, TR, BL, BR order but the array needs TL, TR, BR, BL, so the
        // last two are swapped here; each corner fills an x and y slot.
        return floatArrayOf(
            topLeftRadius, topLeftRadius,         // 左上角
            topRightRadius, topRightRadius,       // 右上角
            bottomRightRadius, bottomRightRadius, // 右下角
            bottomLeftRadius, bottomLeftRadius    // 左下角
        )
    }

    // Height is the content height plus 130dp for the card, plus 56dp of outer margin. At density
    // 3 with a 1500px container, h = 1500 + 390 = 1890, and the bitmap is 2058px tall.
    private fun drawShareBitmap(): Bitmap {
        val spacing = DimenUtil.dp2px(130)
        val h = cl_true_content.height + spacing
        val bg = Bitmap.createBitmap(DisplayUtil.getScreenWidth(context), h + DimenUtil.dp2px(56), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bg)
        canvas.drawColor(Color.WHITE)
        // Shifts everything down by 28dp, which gives 28dp of white above the card and leaves the
        // other 28dp of the extra 56dp below it.
        canvas.translate(0f, DimenUtil.dp2px(28).toFloat())
        val colorBgDrawable = GradientDrawable().apply {
            color = ColorStateList.valueOf(lighterColor)
            val width = DimenUtil.dp2px(5)
            setStroke(width, strokeColor)
            val height = DimenUtil.dp2px(40)
            cornerRadius = height.toFloat()
        }
        // The card is 56dp narrower than the screen and is drawn at x = 28dp, which leaves 28dp of
        // white on each side.
        val bitmap = colorBgDrawable.toBitmap(DisplayUtil.getScreenWidth(context) - DimenUtil.dp2px(56), h, Bitmap.Config.ARGB_8888)
        canvas.drawBitmap(bitmap, 28f.dp2Px(), 0f, null)
        // save and restore keep the content's (28dp, 20dp) offset from affecting the QR placement,
        // which goes back to the 28dp vertical base.
        canvas.save()
        canvas.translate(28f.dp2Px(), 20f.dp2Px())
        cl_true_content.draw(canvas)
        canvas.restore()

        // Centers an 80dp-wide block horizontally; on a 1080px screen at density 3 that is (1080 −
        // 240) / 2 = 420px. The block sits 15dp below the content.
        val tx = (DisplayUtil.getScreenWidth(context) - DimenUtil.dp2px(80)) / 2f
        canvas.translate(tx, cl_true_content.height + 15f.dp2Px())
        ll_qr_code.draw(canvas)

        return bg
    }

    // Identifier returned to the base fragment for this page.
    override fun getPageName(): String {
        return "NatureShareFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
