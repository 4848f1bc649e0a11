/* Stand-in backend (see ApiServer): reading a space's posts and acting on them (likes, comments, the post menu). */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal fun ApiServer.postActionRoutes() {
    // getTopicCommentList (CommentPostBody): a post's comments, newest first unless orderBy asks for the earliest.
    route("/space/comment/list/v2") { call ->
        val post = postOf(call)
        val pageNo = call.int("pageNo", 1).coerceAtLeast(1)
        val size = call.int("pageSize", 20)
        val all = comments[post.id()].orEmpty().sortedBy { it["createTime"].asLong }
            .let { if (call.int("orderBy") == EARLIEST) it else it.reversed() }
        JsonObject().apply {
            addProperty("pageNo", pageNo)
            addProperty("hasNext", all.size > pageNo * size)
            add("comments", JsonArray().apply { all.drop((pageNo - 1) * size).take(size).forEach { add(commentFor(it, post, call.user)) } })
        }
    }
    // getPostLikeStyles: how many liked the post in each style; top-styles: the most used ones first.
    route("/space/post/like/styles") { call -> mapOf("list" to likeCounts(postOf(call)).map { mapOf("style" to it.key, "num" to it.value) }) }
    route("/space/post/like/top-styles") { call ->
        mapOf("list" to likeCounts(postOf(call)).entries.sortedByDescending { it.value }.take(3).map {
            mapOf("icon" to "", "style" to it.key, "num" to it.value)
        })
    }
    // likeTopic / likeCancelTopic (TopicBody): the caller's like of a post, in one style; a first like tells its author.
    route("/space/post/like") { call ->
        val post = postOf(call)
        if (postLikes.getOrPut(post.id()) { mutableMapOf() }.put(call.me().id, call.int("style")) == null) {
            authorOf(post)?.let { notify(it, GROUP_LIKE, call.me(), "喜欢了你的内容", spaceScheme(call), post["content"]?.asString) }
        }
        null
    }
    route("/space/post/like/cancel") { call -> postLikes[postOf(call).id()]?.remove(call.me().id); null }

    // createTopicComment (TopicCommentBody): a comment on a post, or a reply (replyTo: the comment answered); the
    // post's author is told.
    route("/space/comment/create") { call ->
        val me = call.me()
        val post = postOf(call)
        val content = call.string("content").orEmpty()
        val body = runCatching { JsonParser.parseString(content).asJsonObject }.getOrNull()
        if (body?.get("text")?.asString.isNullOrBlank() && body?.has("images") != true && body?.has("audios") != true) {
            throw ApiServer.Refused(ApiServer.BAD_REQUEST, "评论内容不能为空")
        }
        val replyTo = call.long("replyTo")
        val answered = if (replyTo > 0) comments[post.id()]?.find { it["commentId"].asLong == replyTo }
            ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "评论不存在") else null
        val comment = JsonObject().apply {
            addProperty("commentId", ids.incrementAndGet())
            addProperty("postId", post.id())
            addProperty("content", content)
            addProperty("createTime", System.currentTimeMillis())
            add("user", userJson(me))
            addProperty("replyTo", replyTo)
            addProperty("rootCommentId", answered?.let { a -> a.get("rootCommentId")?.asLong?.takeIf { it > 0 } ?: a["commentId"].asLong } ?: 0L)
            addProperty("replyToUserId", answered?.getAsJsonObject("user")?.get("userId")?.asLong ?: 0L)
            addProperty("replyToNickName", answered?.getAsJsonObject("user")?.get("nickname")?.asString)
        }
        comments.getOrPut(post.id()) { mutableListOf() }.add(comment)
        authorOf(post)?.let {
            notify(it, GROUP_COMMENT, me, body?.get("text")?.asString?.takeIf { t -> t.isNotBlank() } ?: "评论了你的内容",
                spaceScheme(call), post["content"]?.asString)
        }
        comment.deepCopy().apply {
            addProperty("spaceId", call.long("spaceId"))
            addProperty("replyToNickname", answered?.getAsJsonObject("user")?.get("nickname")?.asString)
        }
    }
    // likeTopicComment / cancelLikeTopicComment (LikeTopicCommentBody: spaceId, commentId); a first like tells its author.
    route("/space/comment/like") { call ->
        val comment = commentOf(call)
        if (commentLikes.getOrPut(comment["commentId"].asLong) { mutableSetOf() }.add(call.me().id)) {
            authorOf(comment)?.let { notify(it, GROUP_LIKE, call.me(), "喜欢了你的评论", spaceScheme(call), comment["content"]?.asString) }
        }
        null
    }
    route("/space/comment/like/cancel") { call -> commentLikes[commentOf(call)["commentId"].asLong]?.remove(call.me().id); null }
    // deleteTopicComment: by its author, the post's author or the space's owner.
    route("/space/comment/delete") { call ->
        val post = postOf(call)
        val comment = commentOf(call)
        if (!commentDeletable(comment, post, call.me())) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "无权删除")
        comments[post.id()]?.remove(comment)
        mapOf("commentId" to comment["commentId"].asLong)
    }

    // resendTopicMsg (ReSendTopicBody): the author's new content for the post, marked as re-edited.
    route("/space/post/update") { call ->
        val post = postOf(call)
        if (post.getAsJsonObject("user")?.get("userId")?.asLong != call.me().id) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "只能编辑自己的帖子")
        val content = runCatching { JsonParser.parseString(call.string("content")).asJsonObject }.getOrNull()
            ?: throw ApiServer.Refused(ApiServer.BAD_REQUEST, "内容不能为空")
        content.addProperty("reedited", true)
        post.addProperty("content", content.toString())
        mapOf("postId" to post.id(), "spaceId" to call.long("spaceId"), "content" to content.toString())
    }
    // deleteTopicMsg (TopicBody: one postId) and multiDelete (MultiDeleteBody: postIds), by the author or the owner.
    route("/space/post/delete") { call ->
        val me = call.me()
        val list = posts[call.long("spaceId")] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
        val wanted = call.body.getAsJsonArray("postIds")?.map { it.asLong } ?: listOf(call.long("postId"))
        val gone = list.filter { it.id() in wanted }
        if (gone.size != wanted.size) throw ApiServer.Refused(ApiServer.NOT_FOUND, "帖子不存在")
        if (gone.any { !postMine(it, me) }) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "无权删除")
        list.removeAll(gone)
        gone.forEach { comments.remove(it.id()); postLikes.remove(it.id()) }
        null
    }
    // Pin to the top (position 1 or 2; a second top post needs privileges.multiTop), to the bottom (privileges.bottom,
    // one post), or mark as digest: the space's owner only.
    route("/space/post/top/set") { call ->
        val (post, space) = ownedPost(call)
        val me = call.me()
        // Without multiTop one post is on top (a new one takes its place); with it, two, one a position.
        val multiTop = privilege(me, "multiTop")
        val position = if (multiTop) call.int("position").coerceIn(1, 2) else 1
        posts[space].orEmpty().filter { it.int("positionType") == TOP && (!multiTop || it.int("topPosition") == position) }
            .forEach { it.addProperty("positionType", 0) }
        post.addProperty("positionType", TOP)
        post.addProperty("topPosition", position)
        null
    }
    route("/space/post/top/cancel") { call -> ownedPost(call).first.addProperty("positionType", 0); null }
    route("/space/remained-top-num") { call ->
        val space = call.query["id"]?.toLongOrNull() ?: 0L
        if (spaces[space]?.getAsJsonObject("owner")?.get("userId")?.asLong != call.me().id) throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
        mapOf("value" to remainedTop(space, call.me()))
    }
    route("/space/post/bottom/set") { call ->
        val (post, space) = ownedPost(call)
        if (!privilege(call.me(), "bottom")) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "置底是会员特权")
        posts[space].orEmpty().filter { it.int("positionType") == BOTTOM }.forEach { it.addProperty("positionType", 0) }
        post.addProperty("positionType", BOTTOM)
        null
    }
    route("/space/post/bottom/cancel") { call -> ownedPost(call).first.addProperty("positionType", 0); null }
    route("/space/post/premium/set") { call -> ownedPost(call).first.addProperty("premium", 1); null }
    route("/space/post/premium/cancel") { call -> ownedPost(call).first.addProperty("premium", 0); null }
    // updateVisibleScope: who may see the post (0 all, 1 subscribers, 2 friends, 3 only me), kept in its content.
    route("/space/post/update/visible-scope") { call ->
        val post = postOf(call)
        if (!postMine(post, call.me())) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "无权修改")
        val content = JsonParser.parseString(post["content"].asString).asJsonObject
        content.addProperty("visibleScope", call.int("visibleScope"))
        post.addProperty("content", content.toString())
        null
    }
    // postSmallTalkSearch (LastPostSearchBody): the space's posts whose text holds the keyword, newest first, 20 a page
    // after lastPostId (0: from the newest).
    route("/space/post/search") { call ->
        val keyword = call.string("keyword")?.trim().orEmpty()
        if (keyword.isEmpty()) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请输入关键词")
        val spaceId = call.long("spaceId")
        val last = call.long("lastPostId")
        val found = posts[spaceId].orEmpty().sortedByDescending { it.id() }.filter {
            (last == 0L || it.id() < last) && runCatching { JsonParser.parseString(it["content"].asString).asJsonObject["text"].asString }
                .getOrNull().orEmpty().contains(keyword)
        }
        val page = found.take(SEARCH_PAGE_SIZE)
        JsonObject().apply {
            addProperty("hasNext", found.size > page.size)
            add("posts", JsonArray().apply { page.forEach { add(postFor(it, call.user)) } })
            addProperty("lastPostId", page.lastOrNull()?.id() ?: 0L)
        }
    }
    // Tags live in the posts' content (tags). getAllTags: those of the space with their post counts; searchTag: those
    // whose name holds the text (addable when none is named so).
    route("/space/post/tag/all") { call -> tagList(call.long("spaceId"), "") }
    route("/space/post/tag/search") { call -> tagList(call.long("spaceId"), call.string("name").orEmpty().trim()) }
    // getTagDetail (SpaceNameBody): one tag of the space and how many posts carry it; getPostListByTag: those posts.
    route("/space/post/tag/detail/v2") { call ->
        val spaceId = call.long("spaceId")
        val name = call.string("name").orEmpty()
        val num = posts[spaceId].orEmpty().count { name in tagsOf(it) }
        if (num == 0) throw ApiServer.Refused(ApiServer.NOT_FOUND, "标签不存在")
        mapOf("id" to tagId(spaceId, name), "name" to name, "postNum" to num)
    }
    route("/space/post/list/by-tag") { call ->
        val spaceId = call.long("spaceId")
        val name = call.string("tagName").orEmpty()
        val pageNo = call.int("pageNo", 1).coerceAtLeast(1)
        val all = listedPosts(call, spaceId).filter { name in tagsOf(it) }
        val page = all.drop((pageNo - 1) * TAG_PAGE_SIZE).take(TAG_PAGE_SIZE)
        JsonObject().apply {
            addProperty("pageNo", pageNo)
            addProperty("hasNext", all.size > pageNo * TAG_PAGE_SIZE)
            addProperty("totalSize", all.size)
            add("posts", JsonArray().apply { page.forEach { add(postFor(it, call.user)) } })
        }
    }
    // Managing the space's tags (its owner): postTagName renames one on every post, deleteTag takes it off them,
    // postAdjustTag moves one to just after foreTag (first when none) in the order the tag lists follow.
    route("/space/post/tag/rename") { call ->
        val pre = call.string("preName").orEmpty()
        val new = call.string("newName")?.trim().orEmpty()
        if (new.isEmpty()) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请输入标签名称")
        changeSpaceTags(call) { tags -> tags.map { if (it == pre) new else it }.distinct() }
        tagOrder[call.long("spaceId")]?.replaceAll { if (it == pre) new else it }
        null
    }
    route("/space/post/tag/delete") { call ->
        val name = call.string("name").orEmpty()
        changeSpaceTags(call) { tags -> tags - name }
        tagOrder[call.long("spaceId")]?.remove(name)
        null
    }
    route("/space/post/tag/position/adjust") { call ->
        val spaceId = call.long("spaceId")
        changeSpaceTags(call) { it }
        val order = tagOrder.getOrPut(spaceId) { mutableListOf() }
        val names = tagList(spaceId, "").getAsJsonArray("list").map { it.asJsonObject["name"].asString }
        order.retainAll(names)
        order.addAll(names - order.toSet())
        val current = call.string("currentTag").orEmpty()
        if (order.remove(current)) order.add(call.string("foreTag")?.let { order.indexOf(it) + 1 } ?: 0, current)
        null
    }
    // multiAddTag: these tags become the chosen posts' tags, as the app shows them after the call (at most 3 a post;
    // more than one is the multiTag privilege).
    route("/space/post/add-tag") { call ->
        val tags = call.body.getAsJsonArray("tags")?.map { it.asString }.orEmpty()
        setTags(call, call.body.getAsJsonArray("postIds")?.map { it.asLong }.orEmpty()) { tags.distinct() }
    }
    // multiClearTags: the posts' tags removed; editTag: one tag of a post renamed; postSetNewTag: a post's tags set.
    route("/space/post/clear-tag") { call -> setTags(call, call.body.getAsJsonArray("postIds")?.map { it.asLong }.orEmpty()) { emptyList() } }
    route("/space/post/update-tag") { call ->
        val pre = call.string("preTag")
        val new = call.string("newTag")?.trim().orEmpty()
        setTags(call, listOf(call.long("postId"))) { tags -> tags.map { if (it == pre) new else it }.filter { it.isNotEmpty() }.distinct() }
    }
    route("/space/post/set-tag") { call ->
        val tags = call.body.getAsJsonArray("tags")?.map { it.asString }.orEmpty()
        setTags(call, listOf(call.long("postId"))) { tags.distinct() }
    }
    // An administrator (role 2) takes a post or a comment out of view.
    route("/space/post/disable") { call ->
        admin(call)
        val post = postOf(call)
        posts[call.long("spaceId")]?.remove(post)
        null
    }
    route("/space/comment/disable") { call ->
        admin(call)
        val comment = commentOf(call)
        comments[postOf(call).id()]?.remove(comment)
        null
    }
}

private const val TOP = 1
private const val SEARCH_PAGE_SIZE = 20
private const val TAG_PAGE_SIZE = 20
private const val BOTTOM = 2

private fun JsonObject.int(name: String): Int = get(name)?.takeIf { !it.isJsonNull }?.asInt ?: 0

/** Where a post stands in its space's list: the top posts (by position), the rest, then the bottom post. */
private fun postRank(post: JsonObject): Int = when (post.int("positionType")) {
    TOP -> post.int("topPosition").coerceAtLeast(1) - 3
    BOTTOM -> 1
    else -> 0
}

/** SortOrder's values and FilterData's filter types (FilterDataKt), as the list requests send them. */
private const val HOTTEST = 1
private const val UPDATE = 4
private const val FILTER_CONTENT = 1
private const val FILTER_TAG = 2
private const val FILTER_PREMIUM = 4
private const val FILTER_PRIVACY = 5

/**
 * A space's posts as getTopicList (SpacePostBody) or getTopicListByFilter (SpacePostFilterBody) asks for them: those
 * the viewer may see (a post only for its author is hidden from others), of the chosen authors (scope: 1 the owner's,
 * 2 others', 3 the viewer's), up to maxTimestamp, of a content type, tag, visible scope or the digests; top posts first
 * and the bottom post last, the rest newest, earliest, most liked or latest replied to (else latest written) first.
 */
internal fun ApiServer.listedPosts(call: ApiServer.Call, spaceId: Long): List<JsonObject> {
    val viewer = call.user
    val owner = spaces[spaceId]?.getAsJsonObject("owner")?.get("userId")?.asLong
    val filter = call.int("filter")
    val scope = if (filter == FILTER_PRIVACY) 0 else call.int("visibleScope", call.int("scope"))
    val until = call.long("maxTimestamp")
    val order = when (call.int("orderBy")) {
        EARLIEST -> compareBy<JsonObject> { it["createTime"].asLong }
        HOTTEST -> compareByDescending<JsonObject> { postLikes[it.id()].orEmpty().size }.thenByDescending { it["createTime"].asLong }
        UPDATE -> compareByDescending<JsonObject> { post -> comments[post.id()].orEmpty().maxOfOrNull { it["createTime"].asLong } ?: post["createTime"].asLong }
        else -> compareByDescending<JsonObject> { it["createTime"].asLong }
    }
    return posts[spaceId].orEmpty().filter { post ->
        val author = post.getAsJsonObject("user")?.get("userId")?.asLong
        val content = runCatching { JsonParser.parseString(post["content"].asString).asJsonObject }.getOrElse { JsonObject() }
        val tags = content.getAsJsonArray("tags")?.map { it.asString }.orEmpty()
        (content.int("visibleScope") != 3 || author == viewer?.id) &&
            when (scope) { 1 -> author == owner; 2 -> author != owner; 3 -> author == viewer?.id; else -> true } &&
            (until <= 0 || post["createTime"].asLong <= until) &&
            when (filter) {
                FILTER_CONTENT -> content.int("type") and call.int("contentType") != 0
                FILTER_TAG -> if (call.string("noTag") == "true") tags.isEmpty() else call.string("tagName").let { it.isNullOrEmpty() || it in tags }
                FILTER_PREMIUM -> post.int("premium") == 1
                FILTER_PRIVACY -> content.int("visibleScope") == call.int("visibleScope")
                else -> true
            }
    }.sortedWith(compareBy<JsonObject> { postRank(it) }.then(order))
}

private fun privilege(user: ApiServer.User, name: String): Boolean =
    user.profile.getAsJsonObject("privileges")?.get(name)?.asBoolean == true

private fun admin(call: ApiServer.Call) {
    if (call.me().profile.get("role")?.asInt != 2) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "无权操作")
}

/** The post the call names, in a space the caller owns, and that space's id. */
private fun ApiServer.ownedPost(call: ApiServer.Call): Pair<JsonObject, Long> {
    val post = postOf(call)
    if (spaceOwnerOf(post) != call.me().id) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "只有空间主人可以操作")
    return post to call.long("spaceId")
}

/** No post of the space is pinned to the bottom yet (the space detail's bottomAvailable). */
internal fun ApiServer.bottomFree(space: Long): Boolean = posts[space].orEmpty().none { it.int("positionType") == BOTTOM }

/** How many more posts the space's owner may pin to the top: 1, or 2 with multiTop, less those on top (the detail's remainedTopNum). */
internal fun ApiServer.remainedTop(space: Long, owner: ApiServer.User): Int {
    val tops = posts[space].orEmpty().count { it.int("positionType") == TOP }
    return ((if (privilege(owner, "multiTop")) 2 else 1) - tops).coerceAtLeast(0)
}

private const val MAX_TAGS = 3

private fun contentOf(post: JsonObject): JsonObject =
    runCatching { JsonParser.parseString(post["content"].asString).asJsonObject }.getOrElse { JsonObject() }

private fun tagsOf(post: JsonObject): List<String> = contentOf(post).getAsJsonArray("tags")?.map { it.asString }.orEmpty()

/** The space's tags whose name holds the text, with how many posts carry each (PostTagListBean). */
private fun ApiServer.tagList(spaceId: Long, text: String): JsonObject {
    val order = tagOrder[spaceId].orEmpty()
    val counts = posts[spaceId].orEmpty().flatMap { tagsOf(it) }.groupingBy { it }.eachCount().filterKeys { text in it }
        .toList().sortedBy { (name, _) -> order.indexOf(name).takeIf { it >= 0 } ?: order.size }.toMap()
    return JsonObject().apply {
        addProperty("pageNo", 1)
        addProperty("hasNext", false)
        addProperty("totalSize", counts.size)
        addProperty("matched", text.isNotEmpty() && text in counts)
        addProperty("addable", text.isEmpty() || text !in counts)
        add("list", JsonArray().apply {
            counts.forEach { (name, num) ->
                add(JsonObject().apply {
                    addProperty("id", tagId(spaceId, name)); addProperty("name", name); addProperty("postNum", num)
                })
            }
        })
    }
}

/** Changes the tags of every post of the caller's space. */
private fun ApiServer.changeSpaceTags(call: ApiServer.Call, change: (List<String>) -> List<String>) {
    val spaceId = call.long("spaceId")
    if (spaces[spaceId]?.getAsJsonObject("owner")?.get("userId")?.asLong != call.me().id) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "只有空间主人可以管理标签")
    posts[spaceId].orEmpty().forEach { post ->
        val content = contentOf(post)
        content.add("tags", JsonArray().apply { change(tagsOf(post)).forEach { add(it) } })
        post.addProperty("content", content.toString())
    }
}

/** A tag's id: the same for a name in a space, as long as the name is used. */
internal fun tagId(spaceId: Long, name: String): Long = (spaceId.toString() + "#" + name).hashCode().toLong() and 0xFFFFFFFFL

/** Changes the tags of the caller's posts in the call's space; more than one tag a post needs privileges.multiTag. */
private fun ApiServer.setTags(call: ApiServer.Call, postIds: List<Long>, change: (List<String>) -> List<String>): Any? {
    val me = call.me()
    val chosen = posts[call.long("spaceId")].orEmpty().filter { it.id() in postIds }
    if (chosen.size != postIds.size) throw ApiServer.Refused(ApiServer.NOT_FOUND, "帖子不存在")
    if (chosen.any { !postMine(it, me) }) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "无权修改")
    val changed = chosen.map { it to change(tagsOf(it)) }
    if (changed.any { it.second.size > MAX_TAGS }) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "最多添加3个标签")
    if (changed.any { it.second.size > 1 } && !privilege(me, "multiTag")) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "添加多个标签是会员特权")
    changed.forEach { (post, tags) ->
        val content = contentOf(post)
        content.add("tags", JsonArray().apply { tags.forEach { add(it) } })
        post.addProperty("content", content.toString())
    }
    return null
}

private fun ApiServer.postMine(post: JsonObject, viewer: ApiServer.User): Boolean =
    post.getAsJsonObject("user")?.get("userId")?.asLong == viewer.id || spaceOwnerOf(post) == viewer.id

/** SortOrder.EARLIEST's value. */
private const val EARLIEST = 3

private fun JsonObject.id(): Long = get("postId").asLong

/** The post that the call's spaceId and postId name. */
internal fun ApiServer.postOf(call: ApiServer.Call): JsonObject =
    posts[call.long("spaceId")]?.find { it.id() == call.long("postId") } ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "帖子不存在")

/** The user who wrote the post or comment, if known here. */
private fun ApiServer.authorOf(item: JsonObject): ApiServer.User? =
    item.getAsJsonObject("user")?.get("userId")?.asLong?.let { id -> users.find { it.id == id } }

/** The call's space, as a notification row opens it. */
private fun spaceScheme(call: ApiServer.Call) = appScheme("/app/space?spaceId=${call.long("spaceId")}")

private fun ApiServer.commentOf(call: ApiServer.Call): JsonObject = call.long("commentId").let { id ->
    comments.values.flatten().find { it["commentId"].asLong == id } ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "评论不存在")
}

private fun ApiServer.likeCounts(post: JsonObject): Map<Int, Int> =
    postLikes[post.id()].orEmpty().values.groupingBy { it }.eachCount()

private fun ApiServer.spaceOwnerOf(post: JsonObject): Long? =
    posts.entries.find { (_, list) -> post in list }?.key?.let { spaces[it] }?.getAsJsonObject("owner")?.get("userId")?.asLong

private fun ApiServer.commentDeletable(comment: JsonObject, post: JsonObject, viewer: ApiServer.User?): Boolean {
    viewer ?: return false
    return comment.getAsJsonObject("user")["userId"].asLong == viewer.id ||
        post.getAsJsonObject("user")?.get("userId")?.asLong == viewer.id || spaceOwnerOf(post) == viewer.id
}

private fun ApiServer.commentFor(comment: JsonObject, post: JsonObject, viewer: ApiServer.User?): JsonObject = comment.deepCopy().apply {
    val likers = commentLikes[get("commentId").asLong].orEmpty()
    addProperty("likeNum", likers.size)
    addProperty("liked", if (viewer?.id in likers) 1 else 0)
    addProperty("deletable", if (commentDeletable(comment, post, viewer)) 1 else 0)
}

/** The user as the app's UserBean reads it. */
internal fun userJson(user: ApiServer.User) = JsonObject().apply {
    listOf("userId", "nickname", "avatar", "slothId", "gender", "role").forEach { key -> user.profile.get(key)?.let { add(key, it) } }
}

/** A stored post as the viewer sees it: their like, the counts, the two newest comments, whether they may delete it. */
internal fun ApiServer.postFor(post: JsonObject, viewer: ApiServer.User?): JsonObject = post.deepCopy().apply {
    val likes = postLikes[post.id()].orEmpty()
    val style = viewer?.let { likes[it.id] }
    addProperty("likeNum", likes.size)
    addProperty("liked", if (style != null) 1 else 0)
    addProperty("jalmeRio", style ?: 0)
    addProperty("likeNumByStyle", likes.values.count { it == (style ?: 0) })
    val all = comments[post.id()].orEmpty()
    addProperty("commentNum", all.size)
    add("comments", JsonArray().apply { all.takeLast(2).forEach { add(commentFor(it, post, viewer)) } })
    addProperty("deletable", if (viewer != null && postMine(post, viewer)) 1 else 0)
    // The frame its author wears now (UserBean.avatarFrame: its picture).
    authorOf(post)?.profile?.getAsJsonObject("avatarFrame")?.get("image")?.let { getAsJsonObject("user").add("avatarFrame", it) }
}
