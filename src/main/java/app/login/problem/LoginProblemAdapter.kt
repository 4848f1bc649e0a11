/*
 * Binds a chat-style list of login-problem messages to rows. Each LoginProblemData carries a type
 * that picks one of six layouts registered in init, and convert fills that layout from the item's
 * text, button labels and pressed flags. Button and print-animation taps are registered for the
 * base adapter's child click handling, while tapping a highlighted left text row calls
 * onContinueClick. A shared entry animation plays once per item: addData clears
 * isAnimationPending, and the first convert for that item starts the animation and sets the flag
 * back.
 */
package app.login.problem

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.imageview.ShapeableImageView
import com.pelroza.space.R
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.weiget.adapter.BaseMultiItemQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity

/**
 * Starts with an empty list, and rows arrive through addData, which casts every entry to
 * LoginProblemData.
 */
class LoginProblemAdapter(val context: Context) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseQuickViewHolder>(context, arrayListOf()) {

    /**
     * Loaded once and reused for every row whose entry animation is due, instead of being loaded
     * on each bind.
     */
    val questionAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_question_message)

    /**
     * Invoked only from a highlighted TYPE_TEXT_LEFT row, and does nothing until the host assigns
     * it.
     */
    var onContinueClick: () -> Unit = {  }

    /**
     * These values match the type each LoginProblemData passes to MultiItemEntity; a type outside
     * them binds nothing type-specific but still gets the click and animation steps.
     */
    companion object {
        const val TYPE_TEXT_LEFT = 0
        const val TYPE_TEXT_RIGHT = 1
        const val TYPE_CONFIRM_LEFT = 2
        const val TYPE_CONFIRM_RIGHT = 3
        const val TYPE_CHOICE_LEFT = 4
        const val TYPE_THUMB_PRINT_LEFT = 5
    }

    /**
     * Maps each type constant to its row layout, so a new type needs both an entry here and a
     * branch in convert.
     */
    init {
        addItemType(TYPE_TEXT_LEFT, R.layout.item_login_problem_pure_text_left)
        addItemType(TYPE_TEXT_RIGHT, R.layout.item_login_problem_pure_text_right)
        addItemType(TYPE_CONFIRM_LEFT, R.layout.item_login_problem_confirm_left)
        addItemType(TYPE_CONFIRM_RIGHT, R.layout.item_login_problem_confirm_right)
        addItemType(TYPE_CHOICE_LEFT, R.layout.item_login_problem_choice_left)
        addItemType(TYPE_THUMB_PRINT_LEFT, R.layout.item_login_thumb_print_left)
    }

    override fun convert(helper: BaseQuickViewHolder?, item: MultiItemEntity?) {
        // A null holder or item skips binding entirely.
        if (helper != null && item != null) {
            // Smart-casts item for the rest of the method, so any other MultiItemEntity subclass
            // throws ClassCastException here.
            item as LoginProblemData
            when(item.type) {
                TYPE_TEXT_LEFT -> {
                    helper.getView<ImageView>(R.id.iv_avatar).setImageResource(R.mipmap.icon_logo)
                    helper.setText(R.id.tv_content, item.text)
                    // A highlighted row replaces item.text with a fixed nine-character prompt and
                    // becomes the continue trigger.
                    if (item.isHighlighted) {
                        val spannable = SpannableString("答题完成，点击继续")
                        // The span runs from 5 to 9 with an exclusive end, so it colors characters
                        // 5 to 8, the last four of the prompt.
                        spannable.setSpan(
                                ForegroundColorSpan(context.resources.getColor(R.color.main_color_purple_694bff)),
                                5,
                                9,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        helper.setText(R.id.tv_content, spannable)
                        helper.getView<TextView>(R.id.tv_content).setOnSingleClickListener { onContinueClick() }
                    } else  {
                        // Resets the listener so that a recycled holder which last showed a
                        // highlighted row doesn't keep calling onContinueClick.
                        helper.getView<TextView>(R.id.tv_content).setOnSingleClickListener {  }
                    }
                }
                TYPE_TEXT_RIGHT -> {
                    helper.getView<ImageView>(R.id.iv_avatar).setImageResource(R.mipmap.icon_default_avatar)
                    helper.setText(R.id.tv_content, item.text)
                }
                TYPE_CONFIRM_LEFT -> {
                    helper.getView<ImageView>(R.id.iv_avatar).setImageResource(R.mipmap.icon_logo)
                    helper.setText(R.id.tv_btn_first, item.firstButtonText)
                    helper.setText(R.id.tv_content, item.text)
                    // The background follows the pressed flag on every bind, and both branches are
                    // needed because holders are recycled.
                    if (item.isFirstButtonPressed) {
                        helper.getView<TextView>(R.id.tv_btn_first).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid_pressed))
                    } else {
                        helper.getView<TextView>(R.id.tv_btn_first).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid))
                    }
                }
                TYPE_CONFIRM_RIGHT -> {
                    helper.getView<ImageView>(R.id.iv_avatar).setImageResource(R.mipmap.icon_default_avatar)
                    helper.setText(R.id.tv_content, item.text)
                    helper.setText(R.id.tv_btn_first, item.firstButtonText)
                }
                TYPE_CHOICE_LEFT -> {
                    // Resets all five buttons first, and below only buttons with non-empty text
                    // are filled and made visible. For example, an item with only first and second
                    // labels shows exactly those two, even on a holder that earlier showed five.
                    helper.setGone(R.id.tv_btn_first, false)
                    helper.setGone(R.id.tv_btn_second, false)
                    helper.setGone(R.id.tv_btn_third, false)
                    helper.setGone(R.id.tv_btn_fourth, false)
                    helper.setGone(R.id.tv_btn_fifth, false)
                    helper.getView<ImageView>(R.id.iv_avatar).setImageResource(R.mipmap.icon_logo)
                    helper.setText(R.id.tv_content, item.text)

                    if (!item.firstButtonText.isNullOrEmpty()) {
                        helper.setText(R.id.tv_btn_first, item.firstButtonText)
                        helper.setVisible(R.id.tv_btn_first, true)
                        if (item.isFirstButtonPressed) {
                            helper.getView<TextView>(R.id.tv_btn_first).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid_pressed))
                        } else {
                            helper.getView<TextView>(R.id.tv_btn_first).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid))
                        }
                    }

                    if (!item.secondButtonText.isNullOrEmpty()) {
                        helper.setText(R.id.tv_btn_second, item.secondButtonText)
                        helper.setVisible(R.id.tv_btn_second, true)
                        if (item.isSecondButtonPressed) {
                            helper.getView<TextView>(R.id.tv_btn_second).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid_pressed))
                        } else {
                            helper.getView<TextView>(R.id.tv_btn_second).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid))
                        }
                    }

                    if (!item.thirdButtonText.isNullOrEmpty()) {
                        helper.setText(R.id.tv_btn_third, item.thirdButtonText)
                        helper.setVisible(R.id.tv_btn_third, true)
                        if (item.isThirdButtonPressed) {
                            helper.getView<TextView>(R.id.tv_btn_third).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid_pressed))
                        } else {
                            helper.getView<TextView>(R.id.tv_btn_third).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid))
                        }
                    }

                    if (!item.fourthButtonText.isNullOrEmpty()) {
                        helper.setText(R.id.tv_btn_fourth, item.fourthButtonText)
                        helper.setVisible(R.id.tv_btn_fourth, true)
                        if (item.isFourthButtonPressed) {
                            helper.getView<TextView>(R.id.tv_btn_fourth).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid_pressed))
                        } else {
                            helper.getView<TextView>(R.id.tv_btn_fourth).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid))
                        }
                    }

                    if (!item.fifthButtonText.isNullOrEmpty()) {
                        helper.setText(R.id.tv_btn_fifth, item.fifthButtonText)
                        helper.setVisible(R.id.tv_btn_fifth, true)
                        if (item.isFifthButtonPressed) {
                            helper.getView<TextView>(R.id.tv_btn_fifth).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid_pressed))
                        } else {
                            helper.getView<TextView>(R.id.tv_btn_fifth).setBackground(context.getDrawable(R.drawable.bg_round_pink_corner_solid))
                        }
                    }
                }
                TYPE_THUMB_PRINT_LEFT -> {
                    // This layout is looked up by ids from the other R class through itemView
                    // instead of through helper.getView.
                    helper.itemView.findViewById<ShapeableImageView>(com.valtemex.melody.R.id.iv_avatar).setImageResource(R.mipmap.icon_logo)
                    helper.itemView.findViewById<TextView>(com.valtemex.melody.R.id.tv_content).text = item.text
                    // isPrinting is consumed here. The first bind plays the animation and clears
                    // the flag, so later rebinds land on the setMinFrame(1) branch and don't
                    // replay it.
                    if (item.isPrinting) {
                        helper.itemView.findViewById<LottieAnimationView>(com.valtemex.melody.R.id.lav_print).playAnimation()
                        item.isPrinting = false
                    } else {
                        helper.itemView.findViewById<LottieAnimationView>(com.valtemex.melody.R.id.lav_print).setMinFrame(1)
                    }

                }
            }
            // These ids are registered after every bind regardless of type, and the host tells the
            // taps apart by view id.
            helper.addOnClickListener(R.id.tv_btn_first)
            helper.addOnClickListener(R.id.tv_btn_second)
            helper.addOnClickListener(R.id.tv_btn_third)
            helper.addOnClickListener(R.id.tv_btn_fourth)
            helper.addOnClickListener(R.id.tv_btn_fifth)
            helper.addOnClickListener(R.id.lav_print)
            // Despite its name, false means the animation is still due. addData sets it false, and
            // this block plays the shared animation once and sets it true, so rebinding the same
            // item doesn't replay it.
            if (!item.isAnimationPending) {
                helper.itemView?.animation = questionAnimation
                helper.itemView?.animation?.start()
                item.isAnimationPending = true
            }
        }
    }

    /**
     * Every item appended here is marked for the entry animation, and the cast throws for anything
     * that isn't LoginProblemData.
     */
    override fun addData(data: MultiItemEntity) {
        (data as LoginProblemData).isAnimationPending = false
        super.addData(data)
    }
}
