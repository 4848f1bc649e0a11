/* Stand-in backend (see ApiServer): the home endpoints, those a logged-in start calls (splash, MainActivity's
 * three pages: the finder list, the own space with its posts, discovery of public spaces). */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal fun ApiServer.homeRoutes() {
    // getUserProfile: the caller's profile, or the user named in the body; UserInfo reads its space id from `space`.
    route("/user/center/profile") { call ->
        val id = call.long("userId")
        val user = if (id > 0) users.find { it.id == id } ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "用户不存在")
        else call.me()
        user.profile.deepCopy().apply { spaceOf(user)?.let { add("space", it) } }
    }
    route("/space/detail") { call ->
        val id = call.query["id"]?.toLongOrNull() ?: 0L
        spaces[id] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
    }
    // getTopicList / getTopicListByFilter: the space's posts, newest first, paged.
    route("/space/post/list") { call -> postPage(call) }
    route("/space/post/list/filter") { call -> postPage(call) }
    // No launch-screen ad is configured on this server.
    route("/assistant/launch-screen") { JsonObject().apply { addProperty("show", false) } }
    // The app keeps what it gets; this server's configuration has one version and no texts or styles of its own.
    route("/space/global/config") { JsonObject().apply { addProperty("version", GLOBAL_CONFIG_VERSION); add("texts", JsonObject()) } }
    route("/assistant/app/privacy/version") { JsonObject().apply { addProperty("version", PRIVACY_VERSION) } }
    route("/assistant/app/check-version/v2") { call ->
        // The client's own version is the newest this server knows: no update.
        JsonObject().apply { addProperty("updateStatus", 0); addProperty("versionCode", call.int("versionCode")) }
    }
    // postAppActivate: the install's activation, sent before any login (MainApplication.uploadActivate).
    route("/user/center/activate") { call ->
        activations += call.headers.filterKeys { it in listOf("oaid", "channel", "platform", "app-version") }
        null
    }
    route("/user/center/refresh/token") { call -> JsonObject().apply { addProperty("token", newToken(call.me())) } }
    route("/user/center/login/thirdparty/status") { call -> call.me(); null }
    route("/user/center/setting/info") { call -> JsonObject().apply { addProperty("userId", call.me().id) } }
    // No check-in challenge, banner or notification is kept on this server: status 0 (not joined), none, none.
    route("/user/center/punch-in/info/lite") { call -> call.me(); JsonObject().apply { addProperty("status", 0) } }
    route("/assistant/banner/list") { JsonObject().apply { add("list", JsonArray()) } }
    route("/notification/has-new") { call ->
        call.me()
        JsonObject().apply { addProperty("hasNew", false); addProperty("newestId", call.long("lastId")) }
    }
    route("/space/biz/config") { JsonObject() }
    // The finder page (page 0): one group of rows, each opening a scheme the app routes; no notification is kept here.
    route("/user/center/finder/groups") { call ->
        call.me()
        val rows = JsonArray().apply {
            add(finderRow("notification", "通知", "/app/notification"))
            add(finderRow("setting", "设置", "/app/setting"))
        }
        JsonObject().apply {
            add("list", JsonArray().apply { add(JsonObject().apply { addProperty("name", "我的"); add("items", rows) }) })
        }
    }
    // Discovery: one tab over the public spaces (mode 2 or 3), newest first, 20 a page.
    route("/space/home/tabs") {
        JsonObject().apply {
            add("tabs", JsonArray().apply {
                add(JsonObject().apply { addProperty("id", 1); addProperty("name", "推荐"); addProperty("main", true) })
            })
        }
    }
    route("/space/home/list/v2") { call ->
        val pageNo = call.query["pageNo"]?.toIntOrNull() ?: 1
        val public = spaces.values.filter { (it.get("mode")?.asInt ?: 0) in 2..3 }.sortedByDescending { it.get("id").asLong }
        JsonObject().apply {
            addProperty("pageNo", pageNo)
            addProperty("hasNext", public.size > pageNo * 20)
            add("list", JsonArray().apply { public.drop((pageNo - 1) * 20).take(20).forEach { add(it) } })
        }
    }
}

private const val PRIVACY_VERSION = 1
private const val GLOBAL_CONFIG_VERSION = 1L

private fun finderRow(code: String, name: String, path: String) = JsonObject().apply {
    addProperty("code", code)
    addProperty("name", name)
    addProperty("icon", "")
    addProperty("scheme", "sloth://com.pelroza.space$path")
    addProperty("redDotNum", 0)
}

private fun ApiServer.spaceOf(user: ApiServer.User): JsonObject? =
    user.profile.get("spaceId")?.asLong?.let { spaces[it] }

private fun ApiServer.postPage(call: ApiServer.Call): JsonObject {
    val spaceId = call.long("spaceId")
    if (spaceId !in spaces) throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
    val pageNo = call.int("pageNo", 1).coerceAtLeast(1)
    val size = call.int("pageSize", 20)
    val all = posts[spaceId].orEmpty().sortedByDescending { it.get("createTime")?.asLong ?: 0L }
    val page = all.drop((pageNo - 1) * size).take(size)
    return JsonObject().apply {
        addProperty("pageNo", pageNo)
        addProperty("hasNext", all.size > pageNo * size)
        addProperty("totalSize", all.size)
        add("posts", JsonArray().apply { page.forEach { add(it) } })
        addProperty("lastPostId", page.lastOrNull()?.get("postId")?.asLong ?: 0L)
    }
}
