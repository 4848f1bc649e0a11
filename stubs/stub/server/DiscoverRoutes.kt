/* Stand-in backend (see ApiServer): discovery of the public spaces by category, the operators' banners and home
 * pop-ups (kept in ApiServer.banners / popups, counted when shown or tapped), the user search, and the users, spaces
 * and columns (ApiServer.columns, set up by the operators) recommended on the search page. */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** The discovery tabs (CategoryBean): each orders the public spaces (mode 2 or 3) its own way. */
private class Category(val id: Long, val name: String, val order: Comparator<JsonObject>)

private fun JsonObject.num(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asLong ?: 0L

private val CATEGORIES = listOf(
    // Most visited and subscribed first.
    Category(2, "推荐", compareByDescending<JsonObject> { it.num("pv") + it.num("subscriberNum") }.thenByDescending { it.num("id") }),
    Category(3, "最新", compareByDescending { it.num("id") }),
)

private const val DISCOVER_PAGE = 20
private const val SEARCH_PAGE = 20

internal fun ApiServer.discoverRoutes() {
    route("/space/home/tabs") {
        JsonObject().apply {
            add("tabs", JsonArray().apply {
                CATEGORIES.forEachIndexed { index, category ->
                    add(JsonObject().apply {
                        addProperty("id", category.id)
                        addProperty("name", category.name)
                        addProperty("main", index == 0)
                    })
                }
            })
        }
    }
    // getSzoneDiscoveryList: the public spaces in the tab's order, 20 a page.
    route("/space/home/list/v2") { call ->
        val pageNo = call.query["pageNo"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val category = CATEGORIES.find { it.id == call.query["tab"]?.toLongOrNull() } ?: CATEGORIES.first()
        val public = spaces.values.filter { (it.get("mode")?.asInt ?: 0) in 2..3 }.map { spaceSeenBy(call.user, it) }
            .sortedWith(category.order)
        JsonObject().apply {
            addProperty("pageNo", pageNo)
            addProperty("hasNext", public.size > pageNo * DISCOVER_PAGE)
            add("list", JsonArray().apply { public.drop((pageNo - 1) * DISCOVER_PAGE).take(DISCOVER_PAGE).forEach { add(it) } })
        }
    }
    // postGetBannerList: the banners set up for the location asked for.
    route("/assistant/banner/list") { call ->
        val location = call.int("location")
        JsonObject().apply {
            add("list", JsonArray().apply { banners.filter { it.num("location") == location.toLong() }.forEach { add(it) } })
        }
    }
    // postBannerClick: a tap on a banner or on a home pop-up (HomeAdDialog reports its own id here).
    route("/assistant/banner/click") { call -> count(banners + popups, call.long("id"), "clicks"); null }
    // postSpaceActivity: the home pop-ups; postHomeAdShow counts one display.
    route("/assistant/launch-popup/list") { call ->
        call.me()
        JsonObject().apply { add("list", JsonArray().apply { popups.forEach { add(it) } }) }
    }
    route("/assistant/launch-popup/display") { call -> count(popups, call.long("id"), "shows"); null }
    // searchUser: registered users whose nickname holds the keyword, or whose id or sloth id is it.
    route("/user/center/search") { call ->
        val me = call.me()
        val keyword = call.query["keyword"].orEmpty().trim()
        val pageNo = call.query["pageNo"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val found = if (keyword.isEmpty()) emptyList() else users.filter { user ->
            user.registered && user.id != me.id && (
                user.profile.get("nickname")?.asString.orEmpty().contains(keyword, ignoreCase = true) ||
                    keyword == user.id.toString() || keyword == user.profile.get("slothId")?.asString)
        }
        JsonObject().apply {
            add("users", JsonArray().apply {
                found.drop((pageNo - 1) * SEARCH_PAGE).take(SEARCH_PAGE).forEach { add(searchRow(it)) }
            })
        }
    }
    recommendRoutes()
}

/** A user as the search and recommendation lists show one (UserSearchBean). */
internal fun searchRow(user: ApiServer.User) = JsonObject().apply {
    addProperty("userId", user.id)
    listOf("nickname", "avatar", "resume").forEach { key -> user.profile.get(key)?.let { add(key, it) } }
    addProperty("roomId", user.profile.get("spaceId")?.asLong ?: 0L)
}

private fun count(list: List<JsonObject>, id: Long, field: String) {
    val item = list.find { it.num("id") == id } ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "活动不存在")
    item.addProperty(field, item.num(field) + 1)
}

/** A column (RecommendColumnListBean.ColumnsBean JSON) the operators set up, and who subscribed to it. */
class Column(val bean: JsonObject) {
    val subscribers = LinkedHashSet<Long>()
}

private const val RECOMMEND_FIRST = 3
private const val RECOMMEND_MORE = 20

/** The users recommended to [me]: registered others I do not follow yet, most followed first. */
private fun ApiServer.recommendedUsers(me: ApiServer.User, limit: Int) = JsonObject().apply {
    fun fans(user: ApiServer.User) = people.follows.count { it.second == user.id }.toLong()
    val others = users.filter { it.registered && it.id != me.id && (me.id to it.id) !in people.follows }
        .sortedWith(compareByDescending<ApiServer.User> { fans(it) }.thenByDescending { it.id })
    add("users", JsonArray().apply {
        others.take(limit).forEach { user ->
            add(searchRow(user).apply {
                addProperty("fansNum", fans(user))
                // 1 none, 3 follows me (PeopleRoutes' relation types).
                addProperty("relationType", if ((user.id to me.id) in people.follows) 3 else 1)
            })
        }
    })
}

private fun ApiServer.column(call: ApiServer.Call): Column =
    columns.find { it.bean.get("id")?.asLong == call.long("columnId") } ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "栏目不存在")

internal fun ApiServer.recommendRoutes() {
    // getRecommendUsers: the search page's first few; getRecommendUsersMore: the "more" page's list.
    route("/user/center/search/recommend/users") { call -> recommendedUsers(call.me(), RECOMMEND_FIRST) }
    route("/user/center/search/recommend/users/more") { call -> recommendedUsers(call.me(), RECOMMEND_MORE) }
    // getRecommendPersonalRoom: other users' public spaces, most visited first (its "more" opens discover).
    route("/space/search/recommend/silent-zones") { call ->
        val me = call.me()
        val public = spaces.values.filter { (it.get("mode")?.asInt ?: 0) in 2..3 && it.getAsJsonObject("owner")?.get("userId")?.asLong != me.id }
            .map { spaceSeenBy(me, it) }.sortedWith(CATEGORIES.first().order)
        JsonObject().apply { add("list", JsonArray().apply { public.take(RECOMMEND_FIRST).forEach { add(it) } }) }
    }
    // getRecommendColumns: the operators' columns, each with its subscribers counted for the caller.
    route("/space/search/recommend/columns") { call ->
        val me = call.me()
        JsonObject().apply {
            add("columns", JsonArray().apply {
                columns.forEach { column ->
                    add(column.bean.deepCopy().apply {
                        addProperty("subscriberNum", column.subscribers.size)
                        addProperty("subscribed", me.id in column.subscribers)
                        addProperty("subscribable", true)
                    })
                }
            })
        }
    }
    route("/space/column/subscribe") { call -> column(call).subscribers.add(call.me().id); null }
    route("/space/column/unsubscribe") { call -> column(call).subscribers.remove(call.me().id); null }
}
