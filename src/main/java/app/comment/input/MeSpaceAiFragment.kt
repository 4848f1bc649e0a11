/*
 * Gives the personal-space comment screen a bottom bar that switches between an AI entry and a
 * text-comment entry. showAiCommentLayout and showWordCommentLayout are opposite view states, and
 * both keep ll_nav hidden. onViewReady starts in the AI state and showCommentDialog moves to the
 * text state. Keyboard hide and setCommentBarVisibility choose a state from isReplying(), and
 * hideCommentDialog sets the containers back to AI mode. onDetailLoaded fills in the AI label and
 * link, and an "AI_REFRESH" event carrying this space's id reloads the page.
 */
package app.comment.input

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import com.valtemex.melody.R
import com.valtemex.melody.api.restapi.model.CommentsBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.tracking.TrackingSource
import com.valtemex.melody.weiget.ui.detail.DetailColorBtn

/**
 * AI 空间 - 评论板块
 * 回复时展示文字评论，否则展示 AI 入口
 */
class MeSpaceAiFragment : BelvaNiaMeFragment() {

    // 空点击监听：点击 AI 栏不做任何处理
    object MeSpaceAiNoopClickListener : (View) -> Unit {
        /**
         * Empty body, so the AI bar gets a click handler that does nothing.
         */
        override fun invoke(view: View) {}
    }

    /**
     * This layout must contain every com.valtemex.melody.R id looked up below, including ll_nav,
     * because the requireView() lookups use the result directly.
     */
    override fun getLayoutId(): Int = com.pelroza.space.R.layout.fragment_public_space_me_ai
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * AI state: tv_ai_play and the AI bar are shown, and the text label, ll_nav and cl_comment are
     * hidden. requireView() throws when no view exists.
     */
    private fun showAiCommentLayout() {
        requireView().findViewById<TextView>(R.id.tv_ai_play).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_word_comment).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.ll_nav).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_comment).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.cl_comment_for_ai).visibility = View.VISIBLE
    }

    /**
     * Text state: the reverse of the AI state for the labels and the two comment containers, while
     * ll_nav stays GONE in both.
     */
    private fun showWordCommentLayout() {
        requireView().findViewById<TextView>(R.id.tv_ai_play).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_word_comment).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.ll_nav).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_comment).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.cl_comment_for_ai).visibility = View.GONE
    }

    /**
     * super runs first, then the clicks are wired, then the AI state is set as the starting state.
     */
    override fun onViewReady(bundle: Bundle?) {
        super.onViewReady(bundle)
        requireView().findViewById<TextView>(R.id.tv_word_comment).setOnSingleClickListener {
            dismissWithDefault()
        }
        requireView()
            .findViewById<LinearLayout>(R.id.cl_comment_for_ai)
            .setOnSingleClickListener(MeSpaceAiNoopClickListener)

        showAiCommentLayout()
        // AI 回复后（IM 指令 space_refresh、AI 页面的 refreshSpace）刷新本空间
        LiveEventBus.get().with("AI_REFRESH").observe(this) { if (it == getSpaceId()) refreshPage() }
    }

    /**
     * Applies one colour derived from primaryColor to the bar background and both labels' text.
     */
    override fun updatePageState(primaryColor: Int) {
        super.updatePageState(primaryColor)
        val cl_comment_for_ai = requireView().findViewById<LinearLayout>(R.id.cl_comment_for_ai)

        cl_comment_for_ai.setBackgroundColor(BitmapUtil.genAppointmentBtnColor(primaryColor))
        requireView().findViewById<TextView>(R.id.tv_ai_play).setTextColor(BitmapUtil.genAppointmentBtnColor(primaryColor))
        requireView().findViewById<TextView>(R.id.tv_word_comment).setTextColor(BitmapUtil.genAppointmentBtnColor(primaryColor))
    }

    /**
     * The requested visibility goes to cl_comment while replying and to the AI bar otherwise, and
     * the other container is set to GONE. For example, INVISIBLE while replying gives cl_comment
     * INVISIBLE and the AI bar GONE.
     */
    override fun setCommentBarVisibility(visibility: Int) {
        if (isReplying()) {
            view?.findViewById<ViewGroup>(R.id.cl_comment)?.visibility = visibility
            view?.findViewById<LinearLayout>(R.id.cl_comment_for_ai)?.visibility = View.GONE
        } else {
            view?.findViewById<ViewGroup>(R.id.cl_comment)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.cl_comment_for_ai)?.visibility = visibility
        }
    }

    /**
     * Picks the layout that matches the reply mode after the keyboard closes.
     */
    override fun onKeyboardHide() {
        super.onKeyboardHide()
        if (isReplying()) {
            showWordCommentLayout()
        } else {
            showAiCommentLayout()
        }
    }

    override fun onKeyboardShow() {
        super.onKeyboardShow()
        requireView().findViewById<DetailColorBtn>(R.id.dcb_role).visibility = View.GONE
    }

    /**
     * After the base hide, only the three containers are reset to the AI arrangement; tv_ai_play
     * and tv_word_comment keep the visibility they already had.
     */
    override fun hideCommentDialog() {
        super.hideCommentDialog()
        requireView().findViewById<ConstraintLayout>(R.id.cl_comment).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.ll_nav).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.cl_comment_for_ai).visibility = View.VISIBLE
    }

    override fun onDetailLoaded(it: SzoneDetailBean) {
        super.onDetailLoaded(it)

        // Uses the fixed label when aiConfig or its hint is null.
        requireView().findViewById<TextView>(R.id.tv_ai_play).text = it.aiConfig?.hint?.toString() ?: "AI问答"
        // Routes straight away with the scheme of the detail captured here. The host activity must
        // be a BaseActivity2, or the cast throws.
        requireView().findViewById<TextView>(R.id.tv_ai_play).setOnSingleClickListener { v ->
            SchemeRouter.handleScheme(
                requireContext() as BaseActivity2,
                Uri.parse(it.aiConfig?.scheme ?: ""),
                TrackingSource.OTHER
            )
        }
    }

    override fun showCommentDialog(
        firstData: CommentsBean,
        replyLevel: Long,
        maxReplyLevel: Long,
        replyTotalCount: Int,
        isFold: Boolean,
        isFoldMe: Boolean,
        jalmeRio: SzoneDetailBean.JalmeRioSettingBean,
        postBgUrl: String,
        postId: Long,
        posStar: Int,
        isMeZone: Boolean
    ) {
        // All arguments are passed through unchanged.
        super.showCommentDialog(
            firstData,
            replyLevel,
            maxReplyLevel,
            replyTotalCount,
            isFold,
            isFoldMe,
            jalmeRio,
            postBgUrl,
            postId,
            posStar,
            isMeZone,
        )
        // Runs after the base call, so the bar ends in the text-comment state.
        showWordCommentLayout()
    }
}
