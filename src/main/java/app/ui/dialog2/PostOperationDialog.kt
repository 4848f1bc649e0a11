/*
 * Builds a bottom-sheet menu of actions on one post: reply, copy, digest, delete, disable, report,
 * pin to top or bottom, tags, multi-select, re-edit and visible scope. The caller fills the
 * boolean flags and `post`, registers callbacks through the `setOn...` methods, then shows the
 * dialog. `onViewReady` first binds each row's click to its callback, then sets row visibility and
 * labels from the flags and the current user's privileges. In this class the flags are read only
 * in `onViewReady` and `showNow`, so they must be set before the dialog is shown. Every dismissal
 * ends in `onDismiss`, which runs the dismiss callback.
 */
package app.ui.dialog2

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.ui.base.BaseBottomDialog
import com.valtemex.melody.utils.DimenUtil
import com.pelroza.space.R
import com.valtemex.melody.R.id.fl_make_bottom
import com.valtemex.melody.R.id.fl_make_top
import com.valtemex.melody.R.id.iv_make_bottom
import com.valtemex.melody.R.id.iv_make_top
import com.valtemex.melody.R.id.iv_reedit_vip
import com.valtemex.melody.R.id.ll_reedit
import com.valtemex.melody.R.id.tv_add_digest
import com.valtemex.melody.R.id.tv_add_tag
import com.valtemex.melody.R.id.tv_copy_topic
import com.valtemex.melody.R.id.tv_delete_topic
import com.valtemex.melody.R.id.tv_disable_topic
import com.valtemex.melody.R.id.tv_make_bottom
import com.valtemex.melody.R.id.tv_make_top
import com.valtemex.melody.R.id.tv_multi_choose
import com.valtemex.melody.R.id.tv_replay_context
import com.valtemex.melody.R.id.tv_report
import com.valtemex.melody.R.id.tv_visible_scope
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.utils.extension.setOnSingleClickListener
import com.valtemex.melody.utils.log.StringManifest

/**
 * Every flag defaults to false except `copyVisible`, so a dialog shown with no setup hides most
 * optional rows and keeps copy.
 */
class PostOperationDialog : BaseBottomDialog() {
    // 是否显示 编辑标签
    var tagVisible: Boolean = false

    // 是否可以编辑标签
    var tagEditing: Boolean = false

    // 是否显示 禁用贴子
    var disableTopicShown: Boolean = false

    // 置顶/取消置顶
    var makeTopVisible: Boolean = false

    // 置底/取消置底
    var makeBottomVisible: Boolean = false

    // 是否置顶
    var topped: Boolean = false

    // 是否置底
    var bottomed: Boolean = false

    // 无多置顶权限时是否显示置顶会员标识
    var topAllowed: Boolean = false

    /**
     * Read only for the re-edit row: a positive `futurePostTime`, or flag 4 on its `type`, hides
     * that row. When null, neither check applies.
     */
    var post: PostListBean.PostsBean? = null

    // 是否能管理
    var managing = false

    // 编辑按钮时候可用
    var reeditable = false

    // 是否能加精
    var digestEnabled: Boolean = false

    // 是否加精
    var digested: Boolean = false

    // 是否展示回帖按钮
    var replayVisible = false

    // 是否可以删除
    var deleteVisible = false
    // 是否可以复制贴子
    var copyVisible = true

    /**
     * Starts as a no-op object, so a tap before a callback is registered does nothing instead of
     * failing. The same holds for every action below.
     */
    var copyTopicAction: () -> Unit = NoOpCopyTopicAction
        private set

    var addDigestAction: () -> Unit = NoOpAddDigestAction
        private set
    var deleteTopicAction: () -> Unit = NoOpDeleteTopicAction
        private set
    var disableTopicAction: () -> Unit = NoOpDisableTopicAction
        private set
    var reportAction: () -> Unit = NoOpReportAction
        private set
    var visibleScopeAction: () -> Unit = NoOpVisibleScopeAction
        private set

    var makeTopAction: () -> Unit = NoOpMakeTopAction
        private set
    var makeBottomAction: () -> Unit = NoOpMakeBottomAction
        private set

    var addTagAction: () -> Unit = NoOpAddTagAction
        private set
    var multiChooseAction: () -> Unit = NoOpMultiChooseAction
        private set
    /**
     * Runs from `onDismiss`, so it fires on every dismissal, including the rows that dismiss
     * before running their own callback.
     */
    var dismissAction3: () -> Unit = NoOpDismissAction
        private set
    var reeditAction: () -> Unit = NoOpReeditAction
        private set
    var replayAction: () -> Unit = NoOpReplayAction
        private set

    /**
     * `onViewReady` looks up every row by id in this layout.
     */
    override fun getLayoutId(): Int = R.layout.dialog_choose_post_operation

    /**
     * Each setter replaces the previous callback, so the last call wins. The click listeners read
     * the property at tap time, so a setter called after the dialog is shown still takes effect.
     */
    fun setOnReplayAction(block: () -> Unit) {
        replayAction = block
    }

    fun setOnReeditAction(block: () -> Unit) {
        reeditAction = block
    }

    fun setOnCopyTopicAction(block: () -> Unit) {
        copyTopicAction = block
    }

    fun setOnAddDigestAction(block: () -> Unit) {
        addDigestAction = block
    }

    fun setOnDeleteTopicAction(block: () -> Unit) {
        deleteTopicAction = block
    }

    fun setOnDisableTopicAction(block: () -> Unit) {
        disableTopicAction = block
    }

    fun setOnReportAction(block: () -> Unit) {
        reportAction = block
    }

    fun setOnVisibleScopeAction(block: () -> Unit) {
        visibleScopeAction = block
    }

    fun setOnMakeTopAction(block: () -> Unit) {
        makeTopAction = block
    }

    fun setOnMakeBottomAction(block: () -> Unit) {
        makeBottomAction = block
    }

    fun setOnAddTagAction(block: () -> Unit) {
        addTagAction = block
    }

    fun setOnMultiChooseAction(block: () -> Unit) {
        multiChooseAction = block
    }

    fun setOnDismissAction(block: () -> Unit) {
        dismissAction3 = block
    }

    /**
     * Listeners are bound first and visibility is set afterwards. Each lookup uses `view!!`, so
     * this relies on the base class calling it only once the view exists.
     */
    override fun onViewReady(savedInstanceState: Bundle?) {

        // Reply and digest dismiss with `dismissAllowingStateLoss`, which still closes the dialog
        // after the host's state is saved.
        view!!.findViewById<TextView>(tv_replay_context).setOnSingleClickListener {
            dismissAllowingStateLoss()
            replayAction()
        }
        view!!.findViewById<TextView>(tv_copy_topic)
            .setOnSingleClickListener {
                // Copy, delete, disable and report use plain `dismiss()`, which commits normally
                // and so expects the host's state not yet saved.
                dismiss()
                copyTopicAction()
            }

        view!!.findViewById<TextView>(tv_add_digest)
            .setOnSingleClickListener {
                dismissAllowingStateLoss()
                addDigestAction()
            }

// 删除贴子
        view!!.findViewById<TextView>(tv_delete_topic)
            .setOnSingleClickListener {
                dismiss()
                deleteTopicAction()
            }
// 禁用贴子
        view!!.findViewById<TextView>(tv_disable_topic)
            .setOnSingleClickListener {
                dismiss()
                disableTopicAction()
            }
// 举报贴子
        view!!.findViewById<TextView>(tv_report)
            .setOnSingleClickListener {
                dismiss()
                reportAction()
            }

// 设置置顶
        view!!.findViewById<ConstraintLayout>(fl_make_top)
            .setOnSingleClickListener {
                // The top, bottom, tag, multi-choose, re-edit and visible-scope rows never dismiss
                // here. The dialog stays open unless their callback closes it.
                makeTopAction()
            }

// 设置置底
        view!!.findViewById<ConstraintLayout>(fl_make_bottom)
            .setOnSingleClickListener {
                makeBottomAction()
            }

        view!!.findViewById<TextView>(tv_add_tag)
            .setOnSingleClickListener {
                addTagAction()
            }

        view!!.findViewById<TextView>(tv_multi_choose)
            .setOnSingleClickListener {
                multiChooseAction()
            }

        view!!.findViewById<ConstraintLayout>(ll_reedit)
            .setOnSingleClickListener {
                reeditAction()
            }

        view!!.findViewById<TextView>(tv_visible_scope)
            .setOnSingleClickListener {
                visibleScopeAction()
            }

        // Only hides. When `copyVisible` is true, the row keeps its layout visibility.
        if (!copyVisible) {
            view!!.findViewById<TextView>(tv_copy_topic).visibility = View.GONE
        }

        // Only hides here. `showNow` applies `deleteVisible` again in both directions.
        if (!deleteVisible) {
            view!!.findViewById<TextView>(tv_delete_topic).visibility =
                View.GONE
        }

        if (!makeTopVisible) {
            view!!.findViewById<ConstraintLayout>(fl_make_top).visibility =
                View.GONE
        }

        if (!makeBottomVisible) {
            view!!.findViewById<ConstraintLayout>(fl_make_bottom).visibility =
                View.GONE
        }

        // The digest label switches between remove and add from `digested`, whether or not the row
        // is shown later.
        if (digested) {
            view!!.findViewById<TextView>(tv_add_digest)
                .setText(StringManifest.toXmlString(R.string.dis_add_digest))
        } else {
            view!!.findViewById<TextView>(tv_add_digest)
                .setText(StringManifest.toXmlString(R.string.add_digest))
        }

        // Multi-choose, re-edit, visible scope and the re-edit badge are handled only for
        // managers. Non-managers get just the two hides below.
        if (managing) {
            // Visible scope is only ever made visible here, never hidden, so otherwise it keeps
            // its layout visibility.
            if (reeditable && !digestEnabled) {
                view!!.findViewById<TextView>(tv_visible_scope).visibility =
                    View.VISIBLE
            }
            view!!.findViewById<TextView>(tv_multi_choose).visibility =
                View.VISIBLE

            // A scheduled post hides re-edit even when `reeditable` is true. For example,
            // managing=true, reeditable=true, futurePostTime=1 gives GONE.
            if (post != null && post!!.richContentBody != null && post!!.richContentBody!!.futurePostTime > 0) {
                view!!.findViewById<ConstraintLayout>(ll_reedit).visibility =
                    View.GONE
            } else if (reeditable) {
                view!!.findViewById<ConstraintLayout>(ll_reedit).visibility =
                    View.VISIBLE
            } else {
                view!!.findViewById<ConstraintLayout>(ll_reedit).visibility =
                    View.GONE
            }
            // 校验权限
            if (AccountManager.currentUserInfo.privileges?.reedit != true ||
                (post != null && post!!.richContentBody != null && DimenUtil.hasFlag(
                    post!!.richContentBody!!.type, 4
                ))
            ) {
                // Entered when the user lacks the reedit privilege, with null privileges counting
                // as lacking, or when the post carries flag 4. Flag 4 hides the row even if the
                // step above showed it. Otherwise the row stays as set and the VIP badge appears.
                // Example: reeditable=true, futurePostTime=0, privileges null, no flag 4 gives a
                // visible row with a visible badge.
                if ((post != null && post!!.richContentBody != null && DimenUtil.hasFlag(
                        post!!.richContentBody!!.type, 4
                    ))
                ) {
                    view!!.findViewById<ConstraintLayout>(ll_reedit).visibility =
                        View.GONE
                } else {
                    view!!.findViewById<ImageView>(iv_reedit_vip).visibility =
                        View.VISIBLE
                }
            } else {
                // Privilege present and no flag 4: the row keeps its earlier visibility without
                // the badge.
                view!!.findViewById<ImageView>(iv_reedit_vip).visibility = View.GONE
            }
        } else {
            // For non-managers, visible scope and the re-edit badge are left untouched.
            view!!.findViewById<TextView>(tv_multi_choose).visibility =
                View.GONE
            view!!.findViewById<ConstraintLayout>(ll_reedit).visibility =
                View.GONE
        }


        if (tagVisible) {
            view!!.findViewById<TextView>(tv_add_tag)
                .setVisibility(View.VISIBLE)
        } else {
            view!!.findViewById<TextView>(tv_add_tag)
                .setVisibility(View.GONE)
        }

        // The tag label depends only on `tagEditing`, even when the row was just hidden.
        if (tagEditing) {
            (view!!.findViewById(tv_add_tag) as TextView).setText(StringManifest.toXmlString(R.string.edit_tags_info))
        } else {
            (view!!.findViewById(tv_add_tag) as TextView).setText(StringManifest.toXmlString(R.string.add_tag))
        }

        // Reply follows `replayVisible` alone, with no privilege check.
        if (replayVisible) {
            view!!.findViewById<TextView>(tv_replay_context)
                .setVisibility(View.VISIBLE)
        } else {
            view!!.findViewById<TextView>(tv_replay_context)
                .setVisibility(View.GONE)
        }
        // 加精开启权限
        if (digestEnabled && managing) {
            // The digest row needs both `digestEnabled` and `managing`, so the label set above is
            // shown only then.
            view!!.findViewById<TextView>(tv_add_digest)
                .setVisibility(View.VISIBLE)
        } else {
            view!!.findViewById<TextView>(tv_add_digest)
                .setVisibility(View.GONE)
        }

        // 禁用贴子权限
        if (disableTopicShown) {
            // Disable and report share one branch. With `disableTopicShown` true, disable is shown
            // and report is left alone. With it false and `deleteVisible` false, report is shown.
            // With it false and `deleteVisible` true, neither is touched and report keeps its
            // layout visibility. Disable is never hidden here.
            view!!.findViewById<TextView>(tv_disable_topic)
                .setVisibility(View.VISIBLE)
        } else if (!deleteVisible) {// 删除贴子前置为true的条件下不显示举报
            view!!.findViewById<TextView>(tv_report)
                .setVisibility(View.VISIBLE)
        }

        // Not yet bottomed shows the make-bottom label. The badge appears unless the bottom
        // privilege is exactly true, so null privileges show it.
        if (!bottomed) {
            view!!.findViewById<TextView>(tv_make_bottom)
                .setText(
                    StringManifest.toXmlString(R.string.make_bottom)
                )

            if (AccountManager.currentUserInfo.privileges?.bottom == true) {
                view!!.findViewById<ImageView>(iv_make_bottom)
                    .setVisibility(
                        View.GONE
                    )
            } else {
                view!!.findViewById<ImageView>(iv_make_bottom)
                    .setVisibility(
                        View.VISIBLE
                    )
            }
        } else {
            // Already bottomed shows the cancel label and always hides the badge, whatever the
            // privileges.
            view!!.findViewById<TextView>(tv_make_bottom)
                .setText(
                    StringManifest.toXmlString(R.string.cancel_make_bottom)
                )
            view!!.findViewById<ImageView>(iv_make_bottom)
                .setVisibility(
                    View.GONE
                )
        }


        if (!topped) {
            view!!.findViewById<TextView>(tv_make_top)
                .setText(
                    StringManifest.toXmlString(R.string.make_top)
                )
            // The top badge appears only when the post is not topped, multiTop is not true and
            // `topAllowed` is true. Example: topAllowed=false with no privilege still hides it.
            if (AccountManager.currentUserInfo.privileges?.multiTop == true
                || !topAllowed
            ) {
                view!!.findViewById<ImageView>(iv_make_top).setVisibility(
                    View.GONE
                )
            } else {
                view!!.findViewById<ImageView>(iv_make_top).setVisibility(
                    View.VISIBLE
                )
            }
        } else {
            // Already topped: cancel label, badge always hidden.
            view!!.findViewById<TextView>(tv_make_top)
                .setText(
                    StringManifest.toXmlString(R.string.cancel_meke_top)
                )

            view!!.findViewById<ImageView>(iv_make_top).setVisibility(
                View.GONE
            )
        }
    }

    /**
     * `super` runs first, then the caller's dismiss callback, on every dismissal path.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissAction3()
    }

    /**
     * `super.showNow` runs the fragment transaction at once, so `view!!` is available right after
     * it. The delete row is set again from `deleteVisible`, and unlike `onViewReady` it can be
     * shown as well as hidden. This runs only when the dialog is opened through `showNow`.
     */
    override fun showNow(manager: FragmentManager, tag: String?) {
        super.showNow(manager, tag)
        if (!deleteVisible) {
            view!!.findViewById<TextView>(tv_delete_topic).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(tv_delete_topic).visibility = View.VISIBLE
        }
    }

    /**
     * The window height wraps its content, so the sheet sizes to the rows left visible.
     */
    override fun getDialogHeight(): Int = WindowManager.LayoutParams.WRAP_CONTENT

    /**
     * Each no-op object is a single shared function instance that ignores the call. They serve
     * only as the defaults for the action properties.
     */
    object NoOpCopyTopicAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpVisibleScopeAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpAddDigestAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpDeleteTopicAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpDisableTopicAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpReportAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpMakeTopAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpMakeBottomAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpAddTagAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpMultiChooseAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpDismissAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpReeditAction : () -> Unit {
        override fun invoke() {
        }
    }

    object NoOpReplayAction : () -> Unit {
        override fun invoke() {
        }
    }
}
