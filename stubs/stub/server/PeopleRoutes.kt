/* Stand-in backend (see ApiServer): other people: their spaces as a visitor sees them, subscriptions, follows, fans,
 * blocks and the relations between two users. */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The relations between users that PeopleRoutes keeps, in the order they were made. */
class People {
    /** (follower, followed) user ids. */
    val follows = LinkedHashSet<Pair<Long, Long>>()
    /** (user id, space id). */
    val subscriptions = LinkedHashSet<Pair<Long, Long>>()
    /** Blocks a user set on another, by type (BlockBody.type): blocker, target, type. */
    val blocks = LinkedHashSet<Triple<Long, Long, Int>>()
    /** Visits counted per space id. */
    val visits = mutableMapOf<Long, Long>()
    /** The reports filed: the reporter's id and what they sent (ReportUserBody, or the kind and id reported). */
    val reports = mutableListOf<Pair<Long, JsonObject>>()
    /** The latest punishment an admin set, by target type and id (ThrottleBody). */
    val punishments = mutableMapOf<Pair<Int, Long>, JsonObject>()
}

/** BlockBody types: 1 my space hidden from him, 2 no comments in my space, 3 no subscribing to it, 4 his space hidden from me, 5 blacklist. */
const val BLOCK_HIDE_MY_SPACE = 1
const val BLOCK_NO_COMMENT = 2
const val BLOCK_NO_SUBSCRIBE = 3
const val BLOCK_HIDE_HIS_SPACE = 4
const val BLOCK_BLACKLIST = 5

/** UserInfo.role of an admin, who gets the throttle and punish rows. */
const val ADMIN_ROLE = 2
/** A refusal for want of a right (not 403000: that one ends the login, ErrorCodeHandler). */
const val FORBIDDEN = 403001

/** The code a request gets for a space whose owner closed it to the caller. */
const val SPACE_CLOSED = 403100

internal fun ApiServer.peopleRoutes() {
    // getUserSzoneDetail: the space of the user named, as the caller sees it; a user without one answers no id.
    route("/space/user/space-detail") { call ->
        val user = userById(call.query["userId"]?.toLongOrNull() ?: 0L)
        val space = user.profile.get("spaceId")?.asLong?.let { spaces[it] } ?: return@route JsonObject()
        spaceSeenBy(call.user, space)
    }
    // updateVisitNumber: one more visit of the space.
    route("/space/visit") { call ->
        val id = call.long("id")
        if (id !in spaces) throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
        people.visits[id] = (people.visits[id] ?: 0L) + 1
        null
    }
    // getUserAccessible: whether the user named keeps public spaces out (true: inaccessible).
    route("/user/center/setting/inaccessible-from-public-space") { call ->
        val user = userById(call.long("userId"))
        mapOf("result" to (user.profile.get("inaccessibleFromBelvaNia")?.asBoolean ?: false))
    }

    route("/user/relation/space/subscribe") { call ->
        val me = call.me()
        val space = spaces[call.long("id")] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
        val owner = ownerId(space)
        if (owner == me.id) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "不能订阅自己的空间")
        if (blocked(owner, me.id, BLOCK_NO_SUBSCRIBE, BLOCK_HIDE_MY_SPACE, BLOCK_BLACKLIST)) {
            throw ApiServer.Refused(SPACE_CLOSED, "对方不允许你订阅TA的空间")
        }
        // The owner is told; their row opens the space's subscribers.
        if (people.subscriptions.add(me.id to space["id"].asLong)) users.find { it.id == owner }?.let {
            notify(it, GROUP_FOLLOW, me, "订阅了你的空间", appScheme("/app/space/subscribers?spaceId=${space["id"].asLong}"),
                relationType = relationType(it, me))
        }
        null
    }
    route("/user/relation/space/unsubscribe") { call ->
        people.subscriptions.remove(call.me().id to call.long("id"))
        null
    }
    // getSubscribeSzoneList: the spaces the caller subscribes to, latest first.
    route("/space/list/by-subscriber") { call ->
        val me = call.me()
        val list = people.subscriptions.filter { it.first == me.id }.reversed().mapNotNull { spaces[it.second] }
        page(list.map { spaceSeenBy(me, it) }, call.int("pageNo", 1), 10, "list")
    }
    // getSzoneSubscribers: the users subscribed to the space, latest first.
    route("/space/subscribers") { call ->
        val id = call.query["id"]?.toLongOrNull() ?: 0L
        if (id !in spaces) throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
        val list = people.subscriptions.filter { it.second == id }.reversed().map { summary(userById(it.first)) }
        page(list, call.query["pageNo"]?.toIntOrNull() ?: 1, 10, "list")
    }

    route("/user/relation/follow/do") { call ->
        val me = call.me()
        val target = userById(call.long("userId"))
        if (target.id == me.id) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "不能关注自己")
        if (blocked(target.id, me.id, BLOCK_BLACKLIST)) throw ApiServer.Refused(SPACE_CLOSED, "对方已将你拉黑")
        // The one followed is told; their row opens their fans.
        if (people.follows.add(me.id to target.id)) {
            notify(target, GROUP_FOLLOW, me, "关注了你", appScheme("/app/fans?userId=${target.id}"), relationType = relationType(target, me))
        }
        null
    }
    route("/user/relation/follow/cancel") { call ->
        people.follows.remove(call.me().id to call.long("userId"))
        null
    }
    // getUserFans: the users following the one named (the caller when none), latest first, 10 a page.
    route("/user/relation/fans") { call ->
        val me = call.me()
        val of = call.query["userId"]?.toLongOrNull() ?: me.id
        val fans = people.follows.filter { it.second == of }.reversed().map { relationRow(me, userById(it.first)) }
        val pageNo = call.query["pageIndex"]?.toIntOrNull() ?: 1
        JsonObject().apply {
            add("fans", gson.toJsonTree(fans.drop((pageNo - 1) * 10).take(10)))
            addProperty("totalSize", fans.size)
        }
    }
    // getUserFollows: the users the caller follows whose names hold the keyword, latest first, 10 a page.
    route("/user/relation/space/at-user-candidates") { call ->
        val me = call.me()
        val keyword = call.string("keyword").orEmpty()
        val follows = people.follows.filter { it.first == me.id }.reversed().map { userById(it.second) }
            .filter { keyword.isEmpty() || nickname(it).contains(keyword) }.map { relationRow(me, it) }
        page(follows, call.int("pageNo", 1), 10, "list").apply { addProperty("totalSize", follows.size) }
    }

    route("/user/relation/block/do") { call ->
        val me = call.me()
        val target = userById(call.long("userId"))
        if (target.id == me.id) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "不能屏蔽自己")
        blockTypes(call).forEach { people.blocks.add(Triple(me.id, target.id, it)) }
        null
    }
    route("/user/relation/block/cancel") { call ->
        val me = call.me()
        val target = call.long("userId")
        blockTypes(call).forEach { people.blocks.remove(Triple(me.id, target, it)) }
        null
    }
    // reportAllMethods (ReportUserBody): a report of a user, space, post or comment, with at least one reason.
    route("/user/relation/report") { call ->
        val me = call.me()
        if (call.body.getAsJsonArray("reasons")?.size() ?: 0 == 0) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请选择举报理由")
        people.reports.add(me.id to call.body.deepCopy())
        null
    }
    route("/user/relation/report/szone") { call ->
        val id = call.long("id")
        if (id !in spaces) throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
        people.reports.add(call.me().id to JsonObject().apply { addProperty("kind", "space"); addProperty("targetId", id) })
        null
    }
    route("/user/relation/report/column") { call ->
        people.reports.add(call.me().id to JsonObject().apply { addProperty("kind", "column"); addProperty("targetId", call.long("columnId")) })
        null
    }
    // portReportInfo: the caller's reporter level, one per report filed; no medal is kept here.
    route("/user/relation/report/user-info") { call ->
        val me = call.me()
        mapOf("level" to people.reports.count { it.first == me.id })
    }
    // doThrottle (ThrottleBody): an admin (role 2) throttles or punishes a user; anyone else is refused.
    route("/user/center/punish/do") { call ->
        if (call.me().profile.get("role")?.asInt != ADMIN_ROLE) throw ApiServer.Refused(FORBIDDEN, "没有权限")
        val target = call.int("targetType") to call.long("targetId")
        if (target.first == 1) userById(target.second)
        people.punishments[target] = call.body.deepCopy()
        null
    }
    // getPunishResult: the punishment in force on the target, and a hint saying what it is.
    route("/user/center/punish/result") { call ->
        if (call.me().profile.get("role")?.asInt != ADMIN_ROLE) throw ApiServer.Refused(FORBIDDEN, "没有权限")
        val set = people.punishments[call.int("targetType") to call.long("targetId")]
        (set?.deepCopy() ?: JsonObject()).apply {
            addProperty("hint", if (set == null) "该用户当前没有处罚" else "当前处罚：类型${set["dealType"]}，期限${set["periodType"]}")
        }
    }
    // getUserRelationShip: what the caller has set on the user named.
    route("/user/relation") { call ->
        val me = call.me()
        val other = userById(call.long("userId")).id
        mapOf(
            "hisSpaceHidden" to blocked(me.id, other, BLOCK_HIDE_HIS_SPACE),
            "mySpaceHidden" to blocked(me.id, other, BLOCK_HIDE_MY_SPACE),
            "mySpaceReadOnly" to blocked(me.id, other, BLOCK_NO_COMMENT),
            "mySpaceNotSubscribable" to blocked(me.id, other, BLOCK_NO_SUBSCRIBE),
            "inBlacklist" to blocked(me.id, other, BLOCK_BLACKLIST),
        )
    }
}

internal fun ApiServer.userById(id: Long): ApiServer.User =
    users.find { it.id == id } ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "用户不存在")

private fun ownerId(space: JsonObject): Long = space["owner"]?.asJsonObject?.get("userId")?.asLong ?: 0L

private fun nickname(user: ApiServer.User): String = user.profile.get("nickname")?.takeIf { !it.isJsonNull }?.asString.orEmpty()

/** Whether the blocker set any of these block types on the target. */
internal fun ApiServer.blocked(blocker: Long, target: Long, vararg types: Int): Boolean =
    types.any { Triple(blocker, target, it) in people.blocks }

/** BlockBody's type, or its list of types. */
private fun blockTypes(call: ApiServer.Call): List<Int> =
    call.body.getAsJsonArray("types")?.map { it.asInt } ?: listOfNotNull(call.string("type")?.toIntOrNull())

/**
 * The space as the viewer sees it: subscribed or not, the counts kept here, its owner as they are now, and closed
 * (locked) when its owner hid it from the viewer or blacklisted them. A space without its ban flags gets them all off,
 * as the app reads them.
 */
internal fun ApiServer.spaceSeenBy(viewer: ApiServer.User?, space: JsonObject): JsonObject = space.deepCopy().apply {
    val id = space["id"].asLong
    val owner = ownerId(space)
    addProperty("subscribed", viewer != null && (viewer.id to id) in people.subscriptions)
    addProperty("subscriberNum", people.subscriptions.count { it.second == id })
    addProperty("pv", people.visits[id] ?: 0L)
    addProperty("ideaNum", posts[id].orEmpty().size)
    addProperty("bottomAvailable", bottomFree(id))
    users.find { it.id == owner }?.let { addProperty("remainedTopNum", remainedTop(id, it)); add("owner", spaceOwner(it)) }
    if (!has("ban")) add("ban", JsonObject())
    get("ban").asJsonObject.addProperty("shareBanned", shareBanned(viewer, owner))
    if (viewer != null && viewer.id != owner) {
        get("ban").asJsonObject.addProperty("subscribeBanned", blocked(owner, viewer.id, BLOCK_NO_SUBSCRIBE))
        spaceManageSeenBy(viewer, id, get("ban").asJsonObject)
        if (blocked(owner, viewer.id, BLOCK_HIDE_MY_SPACE, BLOCK_BLACKLIST)) {
            addProperty("locked", true)
            addProperty("lockedText", "对方已设置不让你看TA的空间")
        }
        getAsJsonObject("owner")?.addProperty("inBlacklist", blocked(viewer.id, owner, BLOCK_BLACKLIST))
    }
}

/** Refuses a visitor's request for the posts of a space whose owner closed it to them. */
internal fun ApiServer.refuseIfClosed(viewer: ApiServer.User?, spaceId: Long) {
    val owner = spaces[spaceId]?.let { ownerId(it) } ?: return
    if (viewer != null && blocked(owner, viewer.id, BLOCK_HIDE_MY_SPACE, BLOCK_BLACKLIST)) {
        throw ApiServer.Refused(SPACE_CLOSED, "对方已设置不让你看TA的空间")
    }
}

/** A user as the lists show one (SzoneSubscriers.ListBean, FFBean). */
internal fun summary(user: ApiServer.User): JsonObject = JsonObject().apply {
    listOf("userId", "nickname", "avatar", "slothId", "gender", "resume", "role").forEach { key ->
        user.profile.get(key)?.let { add(key, it) }
    }
}

/** FFBean: the user and how the viewer stands with them. */
private fun ApiServer.relationRow(viewer: ApiServer.User, user: ApiServer.User): JsonObject = summary(user).apply {
    addProperty("relationType", relationType(viewer, user))
}

/** How the viewer stands with the user (1 none, 2 I follow, 3 follows me, 4 both, 5/6 blacklisted). */
private fun ApiServer.relationType(viewer: ApiServer.User, user: ApiServer.User): Int {
    val iFollow = (viewer.id to user.id) in people.follows
    val followsMe = (user.id to viewer.id) in people.follows
    return when {
        blocked(viewer.id, user.id, BLOCK_BLACKLIST) -> if (followsMe) 6 else 5
        iFollow && followsMe -> 4
        followsMe -> 3
        iFollow -> 2
        else -> 1
    }
}

internal fun ApiServer.page(all: List<Any>, pageNo: Int, size: Int, key: String): JsonObject {
    val no = pageNo.coerceAtLeast(1)
    return JsonObject().apply {
        addProperty("pageNo", no)
        addProperty("hasNext", all.size > no * size)
        add(key, JsonArray().apply { all.drop((no - 1) * size).take(size).forEach { add(gson.toJsonTree(it)) } })
    }
}
