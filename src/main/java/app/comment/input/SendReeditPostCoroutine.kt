/*
 * Sends a reedited post by combining content-type bits and filling a SendPostMessageBody from the
 * arguments, the mention list and the sheet's fields. The body's string form then goes to the
 * comment view model's reSendTopic. On success the matching list item is rewritten and highlighted
 * and the sheet's reedit state is reset; on failure the result's exception is shown. The sheet's
 * view must exist, because requireView is called.
 */
package app.comment.input

import android.widget.TextView
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.weiget.loadingbutton.LoadingTextButton
import com.valtemex.melody.weiget.ui.detail.MentionEditText

/**
 * 构建并发送重新编辑后的帖子（协程）
 *
 * @param content 编辑后的文本内容
 * @param mediaList 编辑后的图片列表
 * @param videoList 编辑后的视频列表
 * @param fragment 所属的 BottomSheet，用于采集 UI 上下文（视图、tag、web data 等）
 * @param sourceId 随请求一起发送给服务端的 ID
 * @param tagList 重新编辑后的标签列表（可为空）
 */
suspend fun sendReeditPostCoroutine(
    content: String,
    mediaList: List<SendPostMessageBody.MediaBean>?,
    videoList: List<SendPostMessageBody.MediaBean>?,
    fragment: BaseSzoneBottomSheet,
    sourceId: Long,
    tagList: ArrayList<String>?
) {
    // 计算帖子类型标志位（根据是否包含图片/视频/文字/网页等）
    var type = 0
    // Each kind of content sets its own bit, so text with images and a web link gives 1 or 2 or 16
    // = 19.
    if (mediaList.isNullOrEmpty().not()) {
        // 包含图片
        type = type or 2
    }
    if (videoList.isNullOrEmpty().not()) {
        // 包含视频
        type = type or 8
    }
    if (content.isNotEmpty()) {
        // 包含文本
        type = type or 1
    }
    if (getWebData(fragment) != null) {
        // 包含网页链接数据
        type = type or 16
    }

    // 构造发送体对象
    val sendPostMessageBody = SendPostMessageBody()

    val list = fragment.requireView().findViewById<MentionEditText>(com.valtemex.melody.R.id.eet_comment).mentionUserList

    sendPostMessageBody.apply {
        this.type = type
        text = content  // 原始文本内容
        // An empty mention list is sent as null; otherwise the list is read again from the view,
        // so null stays null.
        atUsers =
            if (list !== null && list.isEmpty()) null else fragment.requireView().findViewById<MentionEditText>(
                com.valtemex.melody.R.id.eet_comment
            ).mentionUserList
        // Empty image or video lists become null, while null passes through unchanged.
        this.images = if (mediaList !== null && mediaList.isEmpty()) null else mediaList  // 图片列表
        this.videos = if (videoList !== null && videoList.isEmpty()) null else videoList  // 视频列表
        this.link = getWebData(fragment)  // 网页链接数据
        this.state = fragment.appointmentState  // 预约状态
        this.tags = tagList  // 标签列表
        this.reedited = true
        // futurePostTime is set only when topicId is positive; otherwise the body keeps its own
        // value.
        if (fragment.topicId > 0) {
            this.futurePostTime = fragment.topicId
        }
        // 可见范围
        this.visibleScope = fragment.requestCode
    }

    // 将请求体转换为字符串
    val requestContent = sendPostMessageBody.toString()

    // 调用 ViewModel 发送编辑后的帖子到服务器
    val result = fragment.getCommentViewModel().reSendTopic(fragment.postId, sourceId, requestContent) ?: com.valtemex.melody.api.restapi.WrapResult()

    // 还原发送按钮文本
    fragment.requireView().findViewById<LoadingTextButton>(com.valtemex.melody.R.id.tv_send).showText()

    // 处理发送结果
    if (result.isSuccess) {
        // 发送成功后，更新本地已有的帖子内容（ListFragment 数据源）
        fragment.postListFragment?.run {
            var i = 0
            // 遍历当前列表，找到被编辑的帖子并更新其文本与富文本内容
            adapter2?.data?.forEach {
                // Items are cast to PostsBean, and only the one whose postId equals replyTargetId
                // gets the sent content and the highlight flag.
                if ((it as PostListBean.PostsBean).postId == fragment.replyTargetId) {
                    it.content = requestContent
                    it.richContentBody = SendPostMessageBody.handleContent(requestContent)
                    it.shouldLight = 1
                    // 刷新对应项
                    fragment.postListFragment?.adapter2?.notifyItemChanged(i + if (fragment.postListFragment == null || fragment.postListFragment!!.adapter2 == null) 0 else fragment.postListFragment!!.adapter2!!.headerLayoutCount)
                }
                // i is the data index; the refresh adds headerLayoutCount, so index 2 under one
                // header refreshes adapter position 3.
                i++
            }
        }
        // 清理 UI 与状态：退出编辑模式、重置发送按钮文本、重置 pinnedPost 等
        fragment.clearReeditMode()
        fragment.pinnedPostId = null
        fragment.view?.findViewById<TextView>(R.id.tv_btn)?.text =
            fragment.getString(R.string.send)
        onReeditSuccess(fragment)
        // 清理评论输入控件
        fragment.resetCommentInput()
        // topicId and requestCode fed futurePostTime and visibleScope, so zeroing them keeps them
        // out of the next send.
        fragment.topicId = 0L
        fragment.requestCode = 0
        // 显示成功 Toast
        val message = fragment.getString(R.string.action_success)
        fragment.showToast(message)
    } else {
        // This path skips the reset steps, so reedit mode and the typed input stay as they were.
        val e = result.exception
        fragment.showErrorToast(e)
    }
}
