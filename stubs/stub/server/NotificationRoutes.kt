/* Stand-in backend (see ApiServer): the notifications that users' actions make for other users, in the groups of
 * the notification page, read and deleted by their receiver. */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** One notification: its receiver, its group, the JSON of the app's NotificationResultBean, and whether it was read. */
class Notice(val id: Long, val to: Long, val groupId: Long, val bean: JsonObject) {
    var read = false
}

const val GROUP_COMMENT = 1L
const val GROUP_LIKE = 2L
const val GROUP_FOLLOW = 3L
const val GROUP_OFFICIAL = 4L

/** A notification group of the page (NotificationGroup.GroupsBean); componentType picks the row the app draws. */
private class NoticeGroup(
    val id: Long, val name: String, val componentType: String, val emptyHint: String, val setting: String,
    val realtime: Boolean = false,
)

/** The groups, each with the receiver's setting (SettingConfig) that switches it off. */
private val GROUPS = listOf(
    NoticeGroup(GROUP_COMMENT, "评论", "1", "还没有人评论你", "commentNoti"),
    NoticeGroup(GROUP_LIKE, "喜欢", "1", "还没有人喜欢你的内容", "likeNoti"),
    NoticeGroup(GROUP_FOLLOW, "新关注", "4", "还没有新的关注", "subscribeNoti"),
    NoticeGroup(GROUP_OFFICIAL, "官方通知", "5", "暂无官方通知", "officialNoti", realtime = true),
)

/**
 * Stores a notification for [to] about what [from] did (a comment, a like, a follow...): the other areas' routes
 * call it when their action concerns another user. [scheme] is what a tap on the row opens, [target] the content acted
 * on (the row's preview), [relationType] how [to] stands with [from] (the row's follow button, as FFBean counts it).
 * None is made for the user's own actions, nor for a group the receiver switched off (NotificationSettingFragment).
 */
fun ApiServer.notify(
    to: ApiServer.User, groupId: Long, from: ApiServer.User?, message: String, scheme: String = "",
    target: String? = null, relationType: Int = 0,
) {
    val group = GROUPS.first { it.id == groupId }
    if (from?.id == to.id || userSetting(to).get(group.setting)?.asBoolean == false) return
    val id = ids.incrementAndGet()
    val bean = JsonObject().apply {
        addProperty("id", id)
        addProperty("type", groupId)
        addProperty("sendTime", System.currentTimeMillis())
        addProperty("title", from?.profile?.get("nickname")?.asString ?: group.name)
        addProperty("nickname", from?.profile?.get("nickname")?.asString ?: "")
        addProperty("avatar", from?.profile?.get("avatar")?.asString ?: "")
        addProperty("componentType", group.componentType)
        addProperty("message", message)
        addProperty("targetRichContent", target)
        add("extra", JsonObject().apply {
            addProperty("userId", from?.id ?: 0L)
            addProperty("spaceId", from?.profile?.get("spaceId")?.asLong ?: 0L)
            addProperty("relationType", relationType)
            addProperty("scheme", scheme)
        })
    }
    notices.add(Notice(id, to.id, groupId, bean))
    // The receiver's app hears of it at once over the IM (CmdMsgProcessor: a top message or a vibration, then the
    // red dots).
    sendCommand(to, "notification_push", mapOf(
        "notificationId" to id, "groupId" to groupId, "title" to bean.get("title").asString, "text" to message,
        "scheme" to scheme, "avatar" to bean.get("avatar").asString,
    ))
}

/** A scheme of the app (SchemeRouter) for the path, as the notification rows open it. */
internal fun appScheme(path: String) = "sloth://com.pelroza.space$path"

/** The receiver's unread notifications: those not read, newer than what the app already holds of their group. */
internal fun ApiServer.unread(user: ApiServer.User, lastIds: Map<Long, Long> = emptyMap()): List<Notice> =
    notices.filter { it.to == user.id && !it.read && it.id > (lastIds[it.groupId] ?: 0L) }

internal fun ApiServer.notificationRoutes() {
    // getNotificationGroups: every group with its newest notification and its unread count past the lastId sent.
    route("/notification/groups") { call ->
        val me = call.me()
        val lastIds = lastIdsOf(call)
        JsonObject().apply {
            add("groups", JsonArray().apply {
                GROUPS.forEach { group ->
                    val mine = notices.filter { it.to == me.id && it.groupId == group.id }
                    val newest = mine.maxByOrNull { it.id }
                    add(JsonObject().apply {
                        addProperty("groupId", group.id)
                        addProperty("name", group.name)
                        addProperty("avatar", "")
                        addProperty("emptyHint", group.emptyHint)
                        addProperty("realtime", group.realtime)
                        addProperty("immutable", group.realtime)
                        addProperty("hint", newest?.bean?.get("message")?.asString ?: group.emptyHint)
                        addProperty("updateTime", newest?.bean?.get("sendTime")?.asLong ?: 0L)
                        addProperty("newestNotificationId", newest?.id ?: 0L)
                        addProperty("newestNotificationType", group.id)
                        addProperty("unreadNum", unread(me, lastIds).count { it.groupId == group.id })
                    })
                }
            })
        }
    }
    route("/notification/unread-num") { call ->
        JsonObject().apply { addProperty("num", unread(call.me(), lastIdsOf(call)).size) }
    }
    // getNotificationListByGroups: the group's notifications newer than lastId, newest first, 20 a page; the
    // receiver has now seen them.
    route("/notification/list/by-group") { call ->
        val me = call.me()
        val groupId = call.long("groupId")
        val pageNo = call.int("cursor", 1).coerceAtLeast(1)
        val all = notices.filter { it.to == me.id && it.groupId == groupId && it.id > call.long("lastId") }
            .sortedByDescending { it.id }
        val page = all.drop((pageNo - 1) * PAGE).take(PAGE)
        page.forEach { it.read = true }
        JsonObject().apply {
            addProperty("pageNo", pageNo)
            addProperty("hasNext", all.size > pageNo * PAGE)
            add("list", JsonArray().apply { page.forEach { add(it.bean) } })
        }
    }
    route("/notification/read/all") { call ->
        val me = call.me()
        notices.filter { it.to == me.id }.forEach { it.read = true }
        null
    }
    route("/notification/delete") { call ->
        val me = call.me()
        val ids = call.body.getAsJsonArray("ids")?.map { it.asLong }.orEmpty()
        notices.removeAll { it.to == me.id && it.id in ids }
        null
    }
    route("/notification/delete/all") { call ->
        val me = call.me()
        val groupId = call.long("groupId")
        val newestId = call.long("newestId")
        notices.removeAll { it.to == me.id && it.groupId == groupId && it.id <= newestId }
        null
    }
    // bindUmToken: the device token that the push service gave the caller's install.
    route("/user/center/bindUmengToken") { call -> pushTokens[call.me().id] = call.string("umengDeviceToken").orEmpty(); null }
    // hasNewNotification (POST body) and getHasNewNotification (GET query): any notification past lastId.
    route("/notification/has-new") { call -> hasNew(call.me(), call.long("lastId")) }
    route("/notification/hasnew") { call -> hasNew(call.me(), call.query["lastId"]?.toLongOrNull() ?: 0L) }
}

private const val PAGE = 20

private fun ApiServer.hasNew(user: ApiServer.User, lastId: Long): JsonObject {
    val newest = notices.filter { it.to == user.id }.maxOfOrNull { it.id } ?: 0L
    return JsonObject().apply {
        addProperty("hasNew", newest > lastId)
        addProperty("newestId", maxOf(newest, lastId))
    }
}

private fun lastIdsOf(call: ApiServer.Call): Map<Long, Long> =
    call.body.getAsJsonArray("groups")?.associate {
        it.asJsonObject.get("groupId").asLong to (it.asJsonObject.get("lastId")?.asLong ?: 0L)
    }.orEmpty()
