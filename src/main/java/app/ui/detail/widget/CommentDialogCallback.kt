/*
 * Lists what a comment dialog asks of its host: whether liking and commenting are allowed, whether
 * a comment is liked, how to open a comment or reply input, and the current comment count.
 */
package app.ui.detail.widget

import com.valtemex.melody.api.restapi.model.CommentsBean
import com.valtemex.melody.api.restapi.model.SzoneDetailBean

/**
 * In showCommentDialog, replyCid defaults to 0 but the parameters after it have no defaults, so a
 * caller either passes replyCid by position or names index and fromDetail.
 */
interface CommentDialogCallback {
    // 喜欢
    fun isCommentLiked(commentUid: Long): Boolean

    // 判断是否支持喜欢
    fun canLike(): Boolean

    // 判断是否支持评论
    fun canComment(): Boolean
    // 弹出评论框
    // isReply 如果是弹出回复框 index表示的是当前评论的位置
    // index 如果是回复的话，表示的是本条回复的位置，
    fun showCommentDialog(
        comment: CommentsBean,
        commentCid: Long,
        commentUid: Long,
        commentPosition: Int,
        isReply: Boolean,
        isNestedReply : Boolean,
        commentJalmeRio: SzoneDetailBean.JalmeRioSettingBean,
        nickName:String,
        replyCid : Long = 0,
        index : Int,// 回复的位置 如果isReply == true. 则当前index 表示的的是评论的位置
        fromDetail : Boolean,// 是否从详情来的.
    )

    // 评论数量发生变化.更新到详情
    fun getCommentCount() : Int
}
