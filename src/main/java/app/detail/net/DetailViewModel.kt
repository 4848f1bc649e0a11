/*
 * Provides the network side of the post detail screens: posts, comments, likes, tags, blocking,
 * emoji packs and space settings. Most methods build a request body, send it through
 * RequestManager's API service and unwrap the response with dataConvert. The loader methods pass
 * that call to request together with the LiveData field that observers read. The suspend methods
 * return the WrapResult directly to a caller that is already in a coroutine. The send methods
 * first fold the attached content kinds into a type value, then serialize a SendPostMessageBody
 * with toString and wrap that string in an outer body. A message-rate counter and a
 * pending-message buffer flushed to MsgHandler keep their own state in private fields.
 */
package app.detail.net

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import app.base.viewmodel.MelodyBaseViewModel
import app.ui.base.EventLiveData
import com.valtemex.melody.api.restapi.MutableRequestLiveData
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.WrapResult
import com.valtemex.melody.api.restapi.model.AvatarRegistryBean
import com.valtemex.melody.api.restapi.model.BlockedWordsListBean
import com.valtemex.melody.api.restapi.model.CommentListBean
import com.valtemex.melody.api.restapi.model.EmojiGroupVersionBean
import com.valtemex.melody.api.restapi.model.GifGroupInfoBean
import com.valtemex.melody.api.restapi.model.HotScoreBean
import com.valtemex.melody.api.restapi.model.PersonalMomentRespBean
import com.valtemex.melody.api.restapi.model.PostCommentIdBean
import com.valtemex.melody.api.restapi.model.PostListBean
import com.valtemex.melody.api.restapi.model.SentCommentsBean
import com.valtemex.melody.api.restapi.model.ShareUrlBean
import com.valtemex.melody.api.restapi.model.StateInfoBean
import com.valtemex.melody.api.restapi.model.StateInfoBean.State
import com.valtemex.melody.api.restapi.model.SzoneDetailListBean
import com.valtemex.melody.api.restapi.model.WebData
import com.valtemex.melody.api.restapi.model.detail.BlockedUserListBean
import com.valtemex.melody.api.restapi.model.detail.FilterData
import com.valtemex.melody.api.restapi.model.detail.NewYear2023Bean
import com.valtemex.melody.api.restapi.model.detail.PostLikeStylesBean
import com.valtemex.melody.api.restapi.model.detail.PostTopLikeStyles
import com.valtemex.melody.api.restapi.requestbody.CommentPostBody
import com.valtemex.melody.api.restapi.requestbody.DeleteTopicCommentBody
import com.valtemex.melody.api.restapi.requestbody.EditTagBody
import com.valtemex.melody.api.restapi.requestbody.EmojiGroupVersionBody
import com.valtemex.melody.api.restapi.requestbody.FloatingImageBody
import com.valtemex.melody.api.restapi.requestbody.GifGroupBody
import com.valtemex.melody.api.restapi.requestbody.LikeTopicCommentBody
import com.valtemex.melody.api.restapi.requestbody.PageNoBody
import com.valtemex.melody.api.restapi.requestbody.PersonalMomentBody
import com.valtemex.melody.api.restapi.requestbody.RoomBody
import com.valtemex.melody.api.restapi.requestbody.SendTopicBody
import com.valtemex.melody.api.restapi.requestbody.ShareSuccessEventBody
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockPageBody
import com.valtemex.melody.api.restapi.requestbody.SpaceIdBody
import com.valtemex.melody.api.restapi.requestbody.TopicCommentBody
import com.valtemex.melody.api.restapi.requestbody.MentionUser
import com.valtemex.melody.api.restapi.requestbody.MultiAddTagBody
import com.valtemex.melody.api.restapi.requestbody.MultiDeleteBody
import com.valtemex.melody.api.restapi.requestbody.ReSendTopicBody
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody.Audio
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody.MediaBean
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockUserBody
import com.valtemex.melody.api.restapi.requestbody.SpaceBlockedWordsBody
import com.valtemex.melody.api.restapi.requestbody.SpacePostIdBody
import com.valtemex.melody.api.restapi.requestbody.SpaceUserAliasParams
import com.valtemex.melody.api.restapi.requestbody.TagsModifyBean
import com.valtemex.melody.api.restapi.requestbody.TopicBody
import com.valtemex.melody.api.restapi.requestbody.VisibleScopeBody
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.extension.request
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.ui.detail.MsgHandler
import kotlinx.coroutines.Job
import com.valtemex.melody.utils.hasFlag
import com.valtemex.melody.utils.setFlag
import java.text.SimpleDateFormat

/**
 * 帖子详情分页查询viewmodel
 */
class DetailViewModel : MelodyBaseViewModel() {

    private var currentJob: Job? = null

    /**
     * State of the current counting window for recordMsgDelay: msgDelayTime is the derived delay,
     * firstMsgTime the window start in epoch milliseconds (0 means no window is open), and
     * msgCount the number of calls seen since that start.
     */
    private var msgDelayTime = 0L
    private var firstMsgTime = 0L
    private var msgCount = 0L
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    companion object {
        val typeOne = 1
        val typeTwo = 2
        val unsupportedViewTip = "[\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301\u67e5\u770b\u6b64\u6d88\u606f\uff0c\u8bf7\u4e0b\u8f7d\u65b0\u7248\u672c\u4f53\u9a8c\u5427\uff5e]"
        val unsupportedViewTipAlt = "[\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301\u67e5\u770b\u6b64\u6d88\u606f\uff0c\u8bf7\u4e0b\u8f7d\u65b0\u7248\u672c\u4f53\u9a8c\u5427\uff5e]"
    }

    /**
     * Opens a counting window on the first call and counts each later call. Once more than
     * msgDelayThreshold milliseconds have passed, it sets msgDelayTime from the count and closes
     * the window, so the next call opens a fresh one. The call that opens a window only stamps the
     * time and is not counted.
     */
    private fun recordMsgDelay() {
        if(firstMsgTime == 0L) {
            firstMsgTime = System.currentTimeMillis()
            return
        }
        msgCount ++
        if(System.currentTimeMillis() - firstMsgTime > msgDelayThreshold) {
            // The count is turned into whole tens, times 100 ms, capped at 500. For example, 37
            // calls give 37 / 10 = 3, so 300 ms; 80 calls give 800, capped to 500; fewer than 10
            // calls give 0.
            msgDelayTime = minOf(500L, msgCount / 10 * 100)
            firstMsgTime = 0L
            msgCount = 0L
            TrendLog.i("EM", "reset msg delay time $msgDelayTime")
        }
    }

    /**
     * Handler bound to the main looper, so anything posted through it runs on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val baseDelay = 1000
    private val msgHandler = MsgHandler()

    /**
     * 发送消息结果
     */
    val commentSendResult: EventLiveData<WrapResult<SentCommentsBean?>> =
        EventLiveData<WrapResult<SentCommentsBean?>>()

    /**
     * 获取帖子评论结果
     */
    val commentListResult = MutableLiveData<WrapResult<CommentListBean?>>()

    /**
     * 获取主贴评论结果
     */
    val postListResult = MutableLiveData<WrapResult<PostListBean>>()

    /**
     * Receives the result of sendPost, the personal-moment comment request.
     */
    val personalMomentResult = MutableLiveData<WrapResult<PersonalMomentRespBean?>>()
    /**
     * 帖子操作请求结果
     */
    val topicOperationResult = EventLiveData<WrapResult<Any?>>()

    /**
     * 取消点赞结果
     */
    val likeCancelResult = MutableLiveData<WrapResult<Any?>>()


    /**
     * topic操作请求结果
     */
    val topicActionResult = EventLiveData<WrapResult<Any?>>()


    /**
     * 消息发送结果
     */
    val sendPostResult = EventLiveData<WrapResult<SentCommentsBean?>>()

    /**
     * 定时发送布告结果
     */
    val scheduledPostResult = EventLiveData<WrapResult<Any?>>()

    /**
     * 查询主贴评论结果
     */
    val postCommentIdResult = EventLiveData<WrapResult<PostCommentIdBean?>>()

    /**
     * 满热度值结果
     */
    val hotScoreResult = MutableLiveData<WrapResult<HotScoreBean?>>()

    val postCommentIdData = MutableLiveData<WrapResult<PostCommentIdBean?>>()

    /**
     * 生成分享链接结果
     */
    val shareUrlResult = MutableLiveData<WrapResult<ShareUrlBean?>>()

    /**
     * 获取表情包版本号结果
     */
    val emojiGroupVersionResult = MutableLiveData<WrapResult<EmojiGroupVersionBean?>>()

    /**
     * 获取表情包详情结果
     */
    val gifGroupInfoResult  = MutableLiveData<WrapResult<GifGroupInfoBean?>>()

    /**
     * 查询空间状态列表
     */
    val stateInfo = MutableRequestLiveData<StateInfoBean>()

    /**
     * 查询帖子点赞样式
     */
    val postLikeStyles = MutableRequestLiveData<PostLikeStylesBean>()

    /**
     * 封禁列表结果
     */
    val blockedUsers = MutableRequestLiveData<BlockedUserListBean?>()

    /**
     * 屏蔽词列表数据
     */
    val blockedWords = MutableRequestLiveData<BlockedWordsListBean?>()

    /**
     * 更新帖子的编辑结果
     */
    val updateResult = MutableLiveData<WrapResult<Any?>>()

    /**
     * 待显示的新消息
     */
    private val pendingMessages: MutableList<CommentItem> = ArrayList()

    /**
     * Filled by loadAvatarRegistry from the roleChange endpoint.
     */
    val avatarRegistry = MutableRequestLiveData<AvatarRegistryBean?>()


       /**
        * Window length in milliseconds, compared against the elapsed time in recordMsgDelay; it is
        * an instance val initialised with the object, so it is set before any method reads it.
        */
       private val msgDelayThreshold = 3000

    /**
     * 将待显示的消息一次性交给消息处理器
     */
    private fun flushPendingMessages() {
        // Nothing is sent to the handler when the buffer is empty.
        if(pendingMessages.isEmpty()) return
            // The list is copied before clearing so that the handler receives its own list;
            // clearing the shared buffer afterwards does not empty what was handed off.
            val list = ArrayList(pendingMessages)
            pendingMessages.clear()
            // Message.obtain takes a message from the platform's pool rather than allocating a new
            // one.
            val message = Message.obtain()
            message.obj = list
            msgHandler.sendMessage(message)
    }

    /**
     * 发送用户评论
     */
    fun sendPost(
        postId: Int,
        content: String,
        mentionedList: List<MentionUser> = emptyList<MentionUser>(),
        image: List<MediaBean> = emptyList<SendPostMessageBody.MediaBean>()
    ) {
        // Builds the content type from the attachments: each media item adds the video flag or the
        // image flag. The hasFlag check means many images still add the image flag once.
        var type = 0
        image.forEach {
            if(it.isVideo) {
                if (!type.hasFlag(8)) {
                    type = type.setFlag(8) // 视频
                }
            } else {
                if(!type.hasFlag(2) ){
                    type = type.setFlag(2) // 图片
                }
            }
        }
        // Text counts only when content is non-empty, so a media-only post carries no text flag.
        if(content.isNotEmpty()) {
            type = type.setFlag(1) // 文字
        }
        // The whole SendPostMessageBody is turned into a string and wrapped with postId in a
        // PersonalMomentBody. Unlike the other send methods, empty mention or image lists are
        // stored as given rather than replaced with null.
        request(this, personalMomentResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .createPersonalTopicComment(PersonalMomentBody(SendPostMessageBody().also { it.text = content; it.atUsers = mentionedList; it.images = image; it.type = type }.toString(), postId))
            )
        }

    }

    /**
     * 发送评论到指定贴子
     */
    fun sendPostMessage(
        postId: Long,
        content: String,
        audios: List<Audio>? = null,
        atUsers: List<MentionUser>? = null,
        images: List<MediaBean>? = null,
        videos: List<MediaBean>? = null,
        state: State? = null,
        link: WebData? = null,
        tags: List<String>? = null,
        type: Int,
        futurePostTime: Long = 0L,
        visibleScope: Int = 0,
        ) {
        // The local type starts at 0 and gains one flag per content kind present. Null and empty
        // lists are treated alike and add nothing; a non-null link adds the link flag even if its
        // fields are empty.
        var type = 0
        if(images?.isNotEmpty() == true) {
            type = type.setFlag(2) // 图片
        }
        if(videos?.isNotEmpty() == true) {
            type = type.setFlag(8) // 视频
        }
        if(audios?.isNotEmpty() == true) {
            type = type.setFlag(4) // 音频
        }
        if(content.isNotEmpty()) {
            type = type.setFlag(1) // 文字
        }
        if(link != null) {
            type = type.setFlag(16) // 链接
        }
        val body = SendPostMessageBody().apply {
            // Empty lists are turned into null and null stays null, so the serialized body never
            // carries an empty list for these four fields.
            this.atUsers = (if ((atUsers?.isEmpty() == true)) null else atUsers)
            this.images = (if ((images?.isEmpty() == true)) null else images)
            this.type = type
            this.text = content
            this.audios = (if ((audios?.isEmpty() == true)) null else audios)
            this.videos = (if ((videos?.isEmpty() == true)) null else videos)
            // A zero or negative time leaves the body's own futurePostTime untouched, keeping an
            // immediate send free of a schedule time.
            if (futurePostTime > 0) {
                this.futurePostTime = futurePostTime
            }
            this.link = link
            this.visibleScope = visibleScope
            this.state = state
            this.tags = tags
        }

        // The body is serialized once and the same string is used by whichever branch runs.
        val bodyString = body.toString()

        // A positive futurePostTime routes to the timed endpoint and reports to
        // scheduledPostResult. Otherwise the message goes to sendTopicMsg with a time of 0 and
        // reports to sendPostResult, so observers must watch the field that matches how they
        // called.
        if (futurePostTime > 0) {
            request(this, scheduledPostResult) {
                dataConvert(
                    RequestManager.getInstance().getApiService()
                        .sendTimingTopicMsg(SendTopicBody(postId, bodyString, futurePostTime))
                )
            }
        } else {
            request(this, sendPostResult) {
                dataConvert(
                    RequestManager.getInstance().getApiService()
                        .sendTopicMsg(SendTopicBody(postId, bodyString, 0L))
                )
            }
        }
    }



    /**
     * Posts a comment on postId addressed to toUser. It builds the same type flags as
     * sendPostMessage and reports to commentSendResult.
     */
    fun sendPostWithMediaState(
        postId: Long,
        toUser: Long,
        content: String,
        audios: List<Audio>? = null,
        atUsers: List<MentionUser>? = null,
        images: List<MediaBean>? = null,
        videos: List<MediaBean>? = null,
        state: State? = null,
        link: WebData? = null,
        type: Int
    ) {
        // Same flag derivation as in sendPostMessage: images, videos and audios each count only
        // when non-empty, text only when content is non-empty, and a link whenever it is non-null.
        var type = 0
        if(images?.isNotEmpty() == true) {
            type = type.setFlag(2) // 图片
        }
        if(videos?.isNotEmpty() == true) {
            type = type.setFlag(8) // 视频
        }
        if(audios?.isNotEmpty() == true) {
            type = type.setFlag(4) // 音频
        }
        if(content.isNotEmpty()) {
            type = type.setFlag(1) // 文字
        }
        if(link != null) {
            type = type.setFlag(16) // 链接
        }
        // ifEmpty { null } sends absent instead of empty lists. The serialized body becomes the
        // comment text field of TopicCommentBody.
        request(this, commentSendResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .createTopicComment(TopicCommentBody(postId, toUser, SendPostMessageBody().also { it.atUsers = atUsers?.ifEmpty { null }; it.images = images?.ifEmpty { null }; it.audios = audios?.ifEmpty { null }; it.videos = videos?.ifEmpty { null }; it.type = type; it.text = content; it.state = state; it.link = link }.toString()))
            )
        }

    }

    /**
     * Same request as sendPostWithMediaState, except that textLength is copied into the comment
     * body's replyTo. Both methods share commentSendResult, so a result there does not say which
     * of the two produced it.
     */
    fun sendPostWithMedia(
        postId: Long,
        toUser: Long,
        content: String,
        textLength:Long,
        audios: List<Audio>? = null,
        atUsers: List<MentionUser>? = null,
        images: List<MediaBean>? = null,
        videos: List<MediaBean>? = null,
        state: State?,
        link: WebData? = null,
        type: Int
    ) {
        // Content flags are derived here exactly as in sendPostWithMediaState, from which lists
        // are non-empty and whether content and link are present.
        var type = 0
        if(images?.isNotEmpty() == true) {
            type = type.setFlag(2) // 图片
        }
        if(videos?.isNotEmpty() == true) {
            type = type.setFlag(8) // 视频
        }
        if(audios?.isNotEmpty() == true) {
            type = type.setFlag(4) // 音频
        }
        if(content.isNotEmpty()) {
            type = type.setFlag(1) // 文字
        }
        if(link != null) {
            type = type.setFlag(16) // 链接
        }
        request(this, commentSendResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .createTopicComment(
                        TopicCommentBody(postId, toUser, SendPostMessageBody().also { it.atUsers = atUsers?.ifEmpty { null }; it.images = images?.ifEmpty { null }; it.audios = audios?.ifEmpty { null }; it.type = type; it.text = content; it.videos = videos?.ifEmpty { null }; it.link = link; it.state = state }.toString()).apply { replyTo = textLength }
                    )
            )
        }

    }


    /**
     * 获取帖子评论列表
     */
    fun loadCommentList(userId: Long, topicId: Long, page: Int, pageSize: Int, cmntStyle: Int) {
        // Pages through a post's comments using userId, topicId, page and pageSize. The result
        // lands in commentListResult, shared with loadCommentListWithTime.
        request(this, commentListResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .getTopicCommentList(CommentPostBody(userId, topicId, page, pageSize))
            )
        }
    }

    /**
     * Same as loadCommentList but adds commentTimeStamp as the fifth CommentPostBody argument.
     * Both write commentListResult, so the newest finished request sets the value observers see.
     */
    fun loadCommentListWithTime(userId: Long, topicId: Long, commentTimeStamp: Long, page: Int, pageSize: Int, cmntStyle: Int) {
        request(this, commentListResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .getTopicCommentList(CommentPostBody(userId, topicId, page, pageSize, commentTimeStamp))
            )
        }
    }

    /**
     * 按照筛选条件加载帖子
     */
    fun loadFilteredPosts(filterData:FilterData, roomId: Long, page: Int, pageSize: Int) {
        // Uses topicListByFilterFetch instead of a direct API call. Its result lands in
        // postListResult, the same field the other post-list loaders fill.
        request(this, postListResult) {
            topicListByFilterFetch(roomId, page, pageSize, filterData)
        }
    }


    /**
     * 批量删除贴子tag
     */
    suspend fun clearMultiItemTagsSync(userId: Long, postIds: List<Long>): WrapResult<Any?>? {
        // Clears tags on every post in postIds in one call; the body pairs userId with the list.
        return dataConvert(
            RequestManager.getInstance().getApiService()
                .multiClearTags(MultiDeleteBody(userId, postIds))
        )
    }

    /**
     * 批量删除帖子
     */
    suspend fun deleteMultiItemSync(userId: Long, postIds: List<Long>): WrapResult<Any?>? {
        // Deletes every post in postIds in one call with the same MultiDeleteBody shape as the tag
        // clear; the caller gets the raw WrapResult to check.
        return dataConvert(
            RequestManager.getInstance().getApiService()
                .multiDelete(MultiDeleteBody(userId, postIds))
        )
    }

    /**
     * Asks the server to resend a message identified by clientMsgId and msgId. The resent comment
     * comes back as SentCommentsBean.
     */
    suspend fun reSendTopic(
        userId: Long,
        clientMsgId: Long,
        msgId: String
    ): WrapResult<SentCommentsBean?>? {
        return dataConvert(
            RequestManager.getInstance().getApiService()
                .resendTopicMsg(ReSendTopicBody(userId, clientMsgId, msgId))
        )
    }

    /**
     * Deletes one message; only userId and msgId go into the TopicBody.
     */
    suspend fun deleteTopicSync(userId: Long, msgId: Long, type: Int): WrapResult<Any?>? {
        return dataConvert(
            RequestManager.getInstance().getApiService()
                .deleteTopicMsg(TopicBody(userId, msgId))
        )
    }

    /**
     * 删除某条comment
     */
    suspend fun deleteTopicComment(
        roomId: Long,
        postId: Long,
        commentId: Long,
        cmStyle: Int
    ): WrapResult<Any?>? {
        // Removes one comment; the body carries the room, post and comment ids in that order.
        return dataConvert(
            RequestManager.getInstance().getApiService()
                .deleteTopicComment(
                    DeleteTopicCommentBody(
                        roomId,
                        postId,
                        commentId
                    )
                )
        )
    }

    /**
     * 点赞
     */
    fun loadTopicOperation(userId: Long, topicId: Long, type: Int = 0) {
        // Likes a topic and reports to topicOperationResult; type becomes the third TopicBody
        // argument and defaults to 0.
        request(this, topicOperationResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .likeTopic(TopicBody(userId, topicId, type))
            )
        }
    }

    /**
     *  取消点赞
     */
    fun loadLikeCancelTopic(userId: Long, topicId: Long) {
        // Undoes a like with a two-argument TopicBody; the outcome goes to likeCancelResult,
        // separate from the like result.
        request(this, likeCancelResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .likeCancelTopic(TopicBody(userId, topicId))
            )
        }
    }

    /**
     * topic操作
     */
    fun loadTopicAction(userId: Long, topicId: Long, type: Int) {
        // Likes a topic comment through likeTopicComment with a LikeTopicCommentBody of userId and
        // topicId.
        request(this, topicActionResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .likeTopicComment(LikeTopicCommentBody(userId, topicId))
            )
        }
    }

    /**
     * 取消topic操作
     */
    fun cancelTopicAction(userId: Long, topicId: Long, type: Int) {
        // Reverses loadTopicAction through cancelLikeTopicComment. It reports to the same
        // topicActionResult, so observers cannot tell a like from an unlike by the field alone.
        request(this, topicActionResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .cancelLikeTopicComment(LikeTopicCommentBody(userId, topicId))
            )
        }
    }

    /**
     * Same likeTopic request as loadTopicOperation, with cmStyle in the third slot, but the result
     * is returned to the caller instead of posted.
     */
    suspend fun likeTopicSync(userId: Long, topicId: Long, cmStyle: Int = 0): WrapResult<Any?>? {
        return dataConvert(
            RequestManager.getInstance().getApiService()
                .likeTopic(TopicBody(userId, topicId, cmStyle))
        )
    }

    /**
     * Returning counterpart of loadLikeCancelTopic, using the same likeCancelTopic request and
     * two-argument TopicBody.
     */
    suspend fun likeCancelTopicSync(userId: Long, topicId: Long): WrapResult<Any?>? {
        return dataConvert(
            RequestManager.getInstance().getApiService()
                .likeCancelTopic(TopicBody(userId, topicId))
        )
    }

    /**
     * Fetches the space list with no request body and returns the converted result.
     */
    suspend fun getMySpaceList(): WrapResult<SzoneDetailListBean?>? {
        return dataConvert(
            RequestManager.getInstance().getApiService()
                .postSpaceList()
        )
    }

    /**
     * 获取topic列表
     */
    fun loadPostListByPage(
        userId: Long,
        page: Int,
        num: Int,
        type: Int = 0,
        time: Long = 0
    ) {
        // Delegates to topicListFetch, passing userId first, then type, page, num and time; time
        // defaults to 0.
        request(this, postListResult) {
            topicListFetch(userId, type, page, num, time)
        }
    }

    fun loadPostListWithTime(
        userId: Long,
        roomId: Long,
        page: Int,
        pageSize: Int,
        type: Int = 0,
        time: Long = 0
    ) {
        // Like loadPostListByPage, but roomId is the id passed to topicListFetch; the result also
        // goes to postListResult.
        request(this, postListResult) {
            topicListFetch(roomId, type, page, pageSize, time)
        }
    }

    /**
     *  获取热度数据
     */
    fun loadHotScore(userId: Long) {
        // Fetches the hot score using RoomBody(userId) into hotScoreResult.
        request(this, hotScoreResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .getRoomHotScore(RoomBody(userId))
            )
        }
    }

    /**
     *  获取分享链接
     */
    fun loadShareUrl(userId: Long) {
        // Builds a share link with the same RoomBody shape and posts it to shareUrlResult.
        request(this, shareUrlResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .getShareUrl(RoomBody(userId))
            )
        }
    }

    /**
     * The caller builds the whole version-check body; the result goes to emojiGroupVersionResult.
     */
    fun loadEmojiGroupVersion(emojiGroupVersionBody: EmojiGroupVersionBody) {
        request(this, emojiGroupVersionResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .checkEmojiGroupUpdate(emojiGroupVersionBody)
            )
        }
    }

    fun loadAvatarRegistry(userId: Long) {
        request(this, avatarRegistry) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .roleChange(SpaceIdBody(userId))
            )
        }
    }

    /**
     * 查询空间状态列表
     */
    fun loadStateInfo(type: Int) {
        // type is passed as the only argument of PageNoBody to getMoodList; the list lands in
        // stateInfo.
        request(this, stateInfo) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .getMoodList(PageNoBody(type))
            )
        }
    }

    /**
     * 编辑tag
     */
    suspend fun editTagToNewSync(
        roomId: Long,
        postId: Long,
        tagId: String,
        tagValue: String
    ): WrapResult<Any>? {
        // Sets one tag, given by tagId and tagValue, on one post in a room.
        return dataConvert(
            RequestManager.getInstance().getApiService().editTag(
                EditTagBody(
                    roomId,
                    postId,
                    tagId,
                    tagValue
                )
            )
        )
    }

    /**
     * 设置标签
     */
    suspend fun editNewTagSync(
        postId: Long,
        roomId: Long,
        allTag: List<String>
    ): WrapResult<Any?>? {
        // The parameters come as postId, roomId, but TagsModifyBean takes roomId first. Callers
        // must keep this order when passing positional arguments. allTag is the full tag list sent
        // for the post.
        return dataConvert(
            RequestManager.getInstance().getApiService().postSetNewTag(
                TagsModifyBean(roomId, postId, allTag)
            )
        )
    }

    /**
     * 给帖子增加一个Tag
     *
     */
    suspend fun addTagToMultiItemSync(
        userId: Long,
        tagValues: List<Long>,
        tags: List<String>
    ): WrapResult<Any?> {
        // Sends the id list tagValues and the tags list together in one MultiAddTagBody. Unlike
        // most sync methods here, its return type is declared non-null.
        return dataConvert(
            RequestManager.getInstance().getApiService()
                .multiAddTag(MultiAddTagBody(userId, tagValues, tags))
        )
    }

    /**
     * 加载封禁用户数据
     */
    fun loadBlockedUsers(roomId: Long, pageIndex: Int) {
        // Loads one page of blocked users for a room; pageIndex is sent as given.
        request(this, blockedUsers) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .postBlockedUsers(SpaceBlockPageBody(roomId, pageIndex))
            )
        }
    }

    /**
     * 解封用户
     */
    suspend fun unblockUser(userId: Long, uid: Long): WrapResult<Any> {
        // Lifts the block on uid in space userId and returns the result for the caller to check.
        return dataConvert(
            RequestManager.getInstance().getApiService().postUnblockUserInBelvaNia(
                SpaceBlockUserBody(userId, uid)
            )
        )
    }

    /**
     * 加载屏蔽词列表
     */
    fun loadBlockedWords(userId: Long) {
        // Loads the blocked-word list of a space into blockedWords.
        request(this, blockedWords) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .postGetBlockedWords(SpaceIdBody(userId))
            )
        }
    }

    /**
     * 更新屏蔽词列表
     */
    suspend fun updateBlockedWord(userId: Long, words: String): WrapResult<Any>? {
        // Sends the words as a single string together with the space id; any splitting is left to
        // the server.
        return dataConvert(
            RequestManager.getInstance().getApiService().postBlockedWordsUpdate(
                SpaceBlockedWordsBody(userId, words)
            )
        )
    }

    /**
     * 更新空间命令
     */
    fun loadUpdateResult(type: Int, spaceId: Long) {
        // Reports a share-success event with type and spaceId and posts the outcome to
        // updateResult.
        request(this, updateResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .reportShareSuccess(ShareSuccessEventBody(type, spaceId))
            )
        }
    }

    /**
     * 更新帖子可见范围
     */
    suspend fun updateVisibleScope(
        spaceId: Long,
        postId: Long,
        visibility: Int
    ): WrapResult<Any>? {
        // Changes one post's visibility within a space and returns the result directly.
        return dataConvert(
            RequestManager.getInstance().getApiService().updateVisibleScope(
                VisibleScopeBody(spaceId, postId, visibility)
            )
        )
    }

    /**
     * 查询帖子点赞样式
     */
    fun loadPostLikeStyles(userId: Long, postId: Long) {
        // Loads like styles into postLikeStyles. getPostLikeStylesSync sends the same request but
        // returns the result.
        request(this, postLikeStyles) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .getPostLikeStyles(SpacePostIdBody(userId, postId))
            )
        }
    }

    /**
     * 查询帖子点赞样式
     */
    suspend fun getPostLikeStylesSync(userId: Long, postId: Long): WrapResult<PostLikeStylesBean>? {
        // Same request as loadPostLikeStyles, for callers that need the value inside their own
        // coroutine.
        return dataConvert(
            RequestManager.getInstance().getApiService().getPostLikeStyles(
                SpacePostIdBody(userId, postId)
            )
        )
    }

    /**
     * 查询帖子点赞top样式
     */
    suspend fun updateLikeTopStyles(userId: Long, postId: Long): WrapResult<PostTopLikeStyles>? {
        // Reads the top like styles through getPostLikeTopStyles, using the same SpacePostIdBody
        // as the two like-style loaders.
        return dataConvert(
            RequestManager.getInstance().getApiService().getPostLikeTopStyles(
                SpacePostIdBody(userId, postId)
            )
        )
    }

    /**
     * 从服务器获得已经拉起的表情包的详细信息
     */
    fun loadGifGroupInfo(page: Int, cnt: Int) {
        // Pages through emoji pack details; page and cnt go into GifGroupBody in that order.
        request(this, gifGroupInfoResult) {
            dataConvert(
                RequestManager.getInstance().getApiService()
                    .searchGifGroupList(GifGroupBody(page, cnt))
            )
        }
    }

    suspend fun getFloatingImageDrawLots(
        userId: Long, activityId: Long
    ): WrapResult<NewYear2023Bean?> {
        // Sends a FloatingImageBody of userId and activityId and returns the converted result
        // directly.
        return dataConvert(
            RequestManager.getInstance().getApiService().post2023NewYear(
                FloatingImageBody(userId, activityId)
            )
        )
    }


    /**
     * 设置空间角色
     */
    suspend fun updateRole(userId: Long, prettyName: String?, role: String?): WrapResult<Any?>? {
        // prettyName and role may be null and are passed into SpaceUserAliasParams unchanged.
        return dataConvert(
            RequestManager.getInstance().getApiService().setRole(SpaceUserAliasParams(userId, prettyName, role))
        )
    }

    /** 定时发布等状态的提示文字，如 "- 明天 10:00 发布-" */
    val reeditMark = MutableLiveData<String>()

    fun updateReeditMark(text: String) {
        // Assigning value on MutableLiveData must happen on the main thread; a background caller
        // would need postValue instead.
        reeditMark.value = text
    }
}
