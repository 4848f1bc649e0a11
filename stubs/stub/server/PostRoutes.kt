/* Stand-in backend (see ApiServer): writing posts in a space (the composer) and time letters (timed posts). */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import java.util.Timer
import kotlin.concurrent.timerTask

internal fun ApiServer.postRoutes() {
    // sendTopicMsg(SendTopicBody): a post in the caller's space; content is the composer's body JSON, kept as sent.
    route("/space/post/create") { call ->
        val me = call.me()
        val spaceId = ownSpace(call, me)
        val content = call.string("content").orEmpty()
        if (!hasContent(content)) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "内容不能为空")
        val post = newPost(me, content, System.currentTimeMillis())
        posts.getOrPut(spaceId) { mutableListOf() }.add(post)
        mapOf("postId" to post.get("postId").asLong, "spaceId" to spaceId, "content" to content)
    }

    // getMoodList(PageNoBody): the moods a post can carry (StateInfoBean), all on the first page.
    route("/space/emoji/state/list") { call ->
        call.me()
        mapOf("list" to if (call.int("pageNo", 1) <= 1) postMoods else emptyList())
    }

    // checkEmojiGroupUpdate(EmojiGroupVersionBody): the GIF groups the operators set up (EmojiGroupVersionBean), in order.
    route("/space/emoji/group/check") { call ->
        call.me()
        mapOf("groups" to gifGroups.keys.map { mapOf("id" to it) })
    }

    // searchGifGroupList(GifGroupBody): a page of a group's GIFs (GifGroupInfoBean), GIF_PAGE_SIZE a page.
    route("/space/emoji/gif/list") { call ->
        call.me()
        val gifs = gifGroups[call.int("groupId")] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "表情包不存在")
        val pageNo = call.int("pageNo", 1).coerceAtLeast(1)
        mapOf("gifs" to gifs.drop((pageNo - 1) * GIF_PAGE_SIZE).take(GIF_PAGE_SIZE).map { mapOf("url" to it) })
    }

    // sendTimingTopicMsg(SendTopicBody): a time letter, published (and announced over the IM) at effectiveTime.
    route("/space/post/timing/create") { call ->
        val me = call.me()
        val spaceId = ownSpace(call, me)
        val content = call.string("content").orEmpty()
        val effectiveTime = call.long("effectiveTime")
        if (!hasContent(content)) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "内容不能为空")
        if (effectiveTime <= System.currentTimeMillis()) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "发布时间需晚于现在")
        timingLetters.add(TimingLetter(ids.incrementAndGet(), me, spaceId, content, effectiveTime, System.currentTimeMillis()))
        null
    }

    // postTimingList(PageNoBody): the caller's letters, soonest first (TimingData); open once published.
    route("/space/post/timing/list") { call ->
        val me = call.me()
        val pageNo = call.int("pageNo", 1).coerceAtLeast(1)
        val mine = timingLetters.filter { it.owner == me }.sortedBy { it.effectiveTime }
        JsonObject().apply {
            addProperty("pageNo", pageNo)
            addProperty("hasNext", mine.size > pageNo * TIMING_PAGE_SIZE)
            add("list", JsonArray().apply {
                mine.drop((pageNo - 1) * TIMING_PAGE_SIZE).take(TIMING_PAGE_SIZE).forEach { letter ->
                    add(JsonObject().apply {
                        addProperty("timingPostId", letter.id)
                        addProperty("spaceId", letter.spaceId)
                        addProperty("postId", letter.postId)
                        addProperty("createTime", letter.createTime)
                        addProperty("effectiveTime", letter.effectiveTime)
                        addProperty("open", letter.postId != 0L)
                    })
                }
            })
        }
    }

    // deleteTiming(SpaceTimingBody): the caller's letter is dropped (one not yet published is never published).
    route("/space/post/timing/delete") { call ->
        val me = call.me()
        val id = call.long("timingPostId")
        if (!timingLetters.removeIf { it.id == id && it.owner == me }) throw ApiServer.Refused(ApiServer.NOT_FOUND, "定时信不存在")
        null
    }

    // Letters are published when their time comes, checked each second.
    Timer("time letters", true).schedule(timerTask { synchronized(this@postRoutes) { publishDueLetters(System.currentTimeMillis()) } }, 1000, 1000)
}

/**
 * Publishes the letters whose time is at or before now: each becomes a post of its space, made at its time, and its
 * writer gets the IM command timing_post (TimingMessageBean: spaceId, postId, createTime = when it was written).
 */
fun ApiServer.publishDueLetters(now: Long) {
    timingLetters.filter { it.postId == 0L && it.effectiveTime <= now }.forEach { letter ->
        val post = newPost(letter.owner, letter.content, letter.effectiveTime)
        posts.getOrPut(letter.spaceId) { mutableListOf() }.add(post)
        letter.postId = post.get("postId").asLong
        sendCommand(letter.owner, "timing_post", mapOf(
            "spaceId" to letter.spaceId, "postId" to letter.postId, "createTime" to letter.createTime,
        ))
    }
}

/** An IM command message from the backend to the user's IM account (profile ext.hxUid), through the EaseMob stand-in. */
fun ApiServer.sendCommand(user: ApiServer.User, action: String, ext: Map<String, Any>) {
    val message = EMMessage.createSendMessage(EMMessage.Type.CMD)
    message.addBody(EMCmdMessageBody(action))
    message.setTo(user.profile.getAsJsonObject("ext").get("hxUid").asString)
    ext.forEach { (key, value) -> message.setAttribute(key, value.toString()) }
    EMClient.getInstance().deliver(message)
}

/** A mood the server offers for posts (StateInfoBean.State); no picture is served. */
class PostMood(val id: Long, val name: String, val mood: Int) {
    val url = ""
    val close = false
}

val postMoods = listOf(
    PostMood(1, "开心", 1), PostMood(2, "平静", 2), PostMood(3, "想念", 3),
    PostMood(4, "难过", 4), PostMood(5, "生气", 5), PostMood(6, "疲惫", 6),
)

/** A scheduled post; postId is set once it is published. */
class TimingLetter(
    val id: Long, val owner: ApiServer.User, val spaceId: Long, val content: String,
    val effectiveTime: Long, val createTime: Long,
) {
    var postId = 0L
}

private const val TIMING_PAGE_SIZE = 20
private const val GIF_PAGE_SIZE = 20

/** The space the caller posts in: the one named in the body, the caller's own or a public one. */
private fun ApiServer.ownSpace(call: ApiServer.Call, me: ApiServer.User): Long {
    val spaceId = call.long("spaceId")
    val space = spaces[spaceId] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
    if (space.get("owner")?.asJsonObject?.get("userId")?.asLong != me.id) {
        // A public space (mode 2, or 3 for an AI one) takes posts from anyone its owner has not banned from posting.
        if (space.get("mode")?.asInt !in 2..3) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "没有发布权限")
        if (bannedFromPosting(spaceId, me.id)) throw ApiServer.Refused(FORBIDDEN, "你已被空间主限制发布")
    }
    return spaceId
}

/** Whether the composer's body carries anything: text, media, audio, a link or a mood. */
private fun ApiServer.hasContent(content: String): Boolean {
    val body = runCatching { gson.fromJson(content, JsonObject::class.java) }.getOrNull() ?: return content.isNotBlank()
    return body.get("text")?.takeIf { it.isJsonPrimitive }?.asString?.isNotBlank() == true ||
        listOf("images", "videos", "audios").any { (body.get(it) as? JsonArray)?.size() ?: 0 > 0 } ||
        body.get("link")?.isJsonObject == true || body.get("state")?.isJsonObject == true
}

/** A post in the shape of PostListBean.PostsBean, by the given author. */
internal fun ApiServer.newPost(author: ApiServer.User, content: String, createTime: Long): JsonObject = JsonObject().apply {
    addProperty("postId", ids.incrementAndGet())
    add("user", JsonObject().apply {
        listOf("userId", "nickname", "avatar", "slothId", "gender").forEach { key -> author.profile.get(key)?.let { add(key, it) } }
    })
    addProperty("content", content)
    addProperty("createTime", createTime)
    addProperty("likeNum", 0)
    addProperty("commentNum", 0)
    addProperty("liked", 0)
    addProperty("deletable", 1)
}
