/* Stand-in backend (see ApiServer): the home endpoints, those a logged-in start calls (splash, MainActivity's
 * three pages: the finder list, the own space with its posts; discovery is in DiscoverRoutes). */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URLEncoder

internal fun ApiServer.homeRoutes() {
    // getUserProfile: the caller's profile, or the user named in the body; UserInfo reads its space id from `space`.
    route("/user/center/profile") { call ->
        val id = call.long("userId")
        val user = if (id > 0) users.find { it.id == id } ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "用户不存在")
        else call.me()
        user.profile.deepCopy().apply {
            spaceOf(user)?.let { add("space", spaceSeenBy(call.user, it)) }
            // The spaces the user subscribes to, and the coins of an account that never bought any.
            addProperty("subscribedSpaceNum", people.subscriptions.count { it.first == user.id })
            if (!has("account")) add("account", JsonObject().apply { addProperty("coin", 0) })
            // Settings' invite-code row (bind a friend's code, then show the one bound): on the user's own profile.
            addProperty("showRegistryInvitationCode", user === call.user)
        }
    }
    route("/space/detail") { call ->
        val id = call.query["id"]?.toLongOrNull() ?: 0L
        spaceSeenBy(call.user, spaces[id] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在"))
            .apply { aliasIn(call.user, id)?.let { add("alias", it) } }
    }
    // getTopicList / getTopicListByFilter: the space's posts, newest first, paged.
    route("/space/post/list") { call -> postPage(call) }
    route("/space/post/list/filter") { call -> postPage(call) }
    // No launch-screen ad is configured on this server.
    route("/assistant/launch-screen") { JsonObject().apply { addProperty("show", false) } }
    // The app keeps what it gets; this server's configuration has one version and no texts or styles of its own.
    // The public spaces' rank page is offered once there are public spaces (mode 2) to rank; the moods posts can carry
    // (the statistics' mood card names them).
    route("/space/global/config") { JsonObject().apply { addProperty("version", GLOBAL_CONFIG_VERSION); add("texts", JsonObject())
        addProperty("belvaNiaRankEnabled", spaces.values.any { it["mode"]?.asInt == 2 }); add("states", gson.toJsonTree(postMoods))
        // Settings' question box (a web page) is open on this server.
        addProperty("questionBoxEnabled", true) } }
    route("/assistant/app/privacy/version") { JsonObject().apply { addProperty("version", privacyVersion) } }
    route("/assistant/app/check-version/v2") { call ->
        // 1 (an update, offered) when the server's version is newer than the client's, else 0; the newer of the two.
        val client = call.int("versionCode")
        JsonObject().apply { addProperty("updateStatus", if (appVersion > client) 1 else 0); addProperty("versionCode", maxOf(appVersion, client)) }
    }
    // postAppActivate: the install's activation, sent before any login (MainApplication.uploadActivate).
    route("/user/center/activate") { call ->
        activations += call.headers.filterKeys { it in listOf("oaid", "channel", "platform", "app-version") }
        null
    }
    route("/user/center/login/thirdparty/status") { call -> call.me(); null }
    route("/space/biz/config") { JsonObject() }
    // The finder page (page 0): the rows, each opening a scheme the app routes (SchemeRouter), that lead to the
    // jobs of the other areas; the notification row counts the user's unread notifications.
    route("/user/center/finder/groups") { call ->
        val me = call.me()
        fun group(name: String, vararg rows: JsonObject) = JsonObject().apply {
            addProperty("name", name)
            add("items", JsonArray().apply { rows.forEach { add(it) } })
        }
        JsonObject().apply {
            add("list", JsonArray().apply {
                add(group("我的",
                    finderRow("notification", "通知", "/app/notification", unread(me).size),
                    finderRow("setting", "设置", "/app/setting"),
                    finderRow("statistics", "数据统计", "/app/statistics"),
                    finderRow("medal", "勋章", "/app/medal/center"),
                    finderRow("time_letter", "时光信", "/app/time/letter"),
                    finderRow("invite", "邀请好友", "/app/invite"),
                    finderRow("punch_in", "365打卡挑战", "/app/h5?url=" + URLEncoder.encode(CHECK_IN_PAGE, "UTF-8")),
                    finderRow("fans", "被关注", "/app/fans?userId=${me.id}"),
                    finderRow("follows", "我的关注", "/app/follows?userId=${me.id}")))
                add(group("服务",
                    finderRow("member", "会员中心", "/app/member/center"),
                    finderRow("wallet", "钱包", "/app/wallet"),
                    finderRow("bonus", "AI点数", "/app/bonus"),
                    finderRow("shop", "装扮商店", "/app/shop"),
                    finderRow("preference", "偏好设置", "/app/preference/setting"),
                    finderRow("app_update", "检查更新", "/app/check/update")))
            })
        }
    }
}

private const val GLOBAL_CONFIG_VERSION = 1L
/** The check-in page, the web page that the settings' check-in card opens (UserSettingFragment). */
private const val CHECK_IN_PAGE = "https://web.service.example/checkin?title=365打卡挑战"

private fun finderRow(code: String, name: String, path: String, redDotNum: Int = 0) = JsonObject().apply {
    addProperty("code", code)
    addProperty("name", name)
    addProperty("icon", "")
    addProperty("scheme", "sloth://com.pelroza.space$path")
    addProperty("redDotNum", redDotNum)
}

private fun ApiServer.spaceOf(user: ApiServer.User): JsonObject? =
    user.profile.get("spaceId")?.asLong?.let { spaces[it] }

private fun ApiServer.postPage(call: ApiServer.Call): JsonObject {
    val spaceId = call.long("spaceId")
    if (spaceId !in spaces) throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
    refuseIfClosed(call.user, spaceId)
    val pageNo = call.int("pageNo", 1).coerceAtLeast(1)
    val size = call.int("pageSize", 20)
    val all = listedPosts(call, spaceId)
    val page = all.drop((pageNo - 1) * size).take(size)
    return JsonObject().apply {
        addProperty("pageNo", pageNo)
        addProperty("hasNext", all.size > pageNo * size)
        addProperty("totalSize", all.size)
        add("posts", JsonArray().apply { page.forEach { add(postFor(it, call.user)) } })
        addProperty("lastPostId", page.lastOrNull()?.get("postId")?.asLong ?: 0L)
    }
}
