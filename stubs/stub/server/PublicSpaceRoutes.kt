/* Stand-in backend (see ApiServer): public spaces as a visitor meets them: the alias (name and avatar) a user takes in
 * one, the wooden fish widget's taps, the floating icons' taps and the lots drawn from them. */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** What PublicSpaceRoutes keeps. */
class PublicSpace {
    /** The alias each user took in a public space, by (user id, space id): name and avatar (Alias). */
    val aliases = mutableMapOf<Pair<Long, Long>, JsonObject>()
    /** How many alias candidate sets each user was offered in a space: a refresh offers the next ones. */
    val aliasOffers = mutableMapOf<Pair<Long, Long>, Int>()
    /** The taps on each floating icon, by icon id. */
    val iconClicks = mutableMapOf<Long, Int>()
    /** The pictures an operator put behind each floating icon (URLs), by icon id: one is drawn a time. */
    val lots = mutableMapOf<Long, List<String>>()
    /** The lots drawn: user id, icon id and the picture drawn. */
    val draws = mutableListOf<Triple<Long, Long, String>>()
}

/** How many avatars and names one candidate set holds. */
private const val ALIAS_SET_SIZE = 3

internal fun ApiServer.publicSpaceRoutes() {
    // roleChange (SpaceIdBody): avatars and names to take as an alias in the public space; names another user took there
    // are not offered, and each request offers the next set.
    route("/space/public/user/alias/candidates") { call ->
        val me = call.me()
        val spaceId = publicSpaceOf(call.long("spaceId"))
        val round = publicSpace.aliasOffers.merge(me.id to spaceId, 1, Int::plus)!! - 1
        val taken = takenAliases(me.id, spaceId)
        val names = nicknamePool.filter { it !in taken }
        JsonObject().apply {
            add("avatars", JsonArray().apply {
                (0 until ALIAS_SET_SIZE).map { avatarFiles[(round * ALIAS_SET_SIZE + it) % avatarFiles.size] }.forEach {
                    add(JsonObject().apply { addProperty("fileName", it); addProperty("fileUrl", it) })
                }
            })
            add("nicknames", JsonArray().apply {
                if (names.isNotEmpty()) (0 until ALIAS_SET_SIZE).forEach { add(names[(round * ALIAS_SET_SIZE + it) % names.size]) }
            })
        }
    }
    // setRole (SpaceUserAliasParams): the caller's alias in the public space; the caller's own name and avatar drop it.
    route("/space/public/user/alias/update") { call ->
        val me = call.me()
        val spaceId = publicSpaceOf(call.long("spaceId"))
        val name = call.string("name")?.trim().orEmpty()
        if (name.isEmpty()) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请输入昵称")
        if (name in takenAliases(me.id, spaceId)) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "该昵称已被使用")
        val avatar = call.string("avatar")
        if (name == me.profile.get("nickname")?.takeIf { !it.isJsonNull }?.asString &&
            avatar == me.profile.get("avatar")?.takeIf { !it.isJsonNull }?.asString) {
            publicSpace.aliases.remove(me.id to spaceId)
        } else {
            publicSpace.aliases[me.id to spaceId] = JsonObject().apply { addProperty("name", name); addProperty("avatar", avatar) }
        }
        null
    }
    // postSpaceWidgetClick (WidgetClickBody): taps on the space's widget, added to its count (a count not above 0 adds none).
    route("/space/widget/click") { call ->
        call.me()
        val widget = spaces[call.long("spaceId")]?.getAsJsonObject("setting")?.getAsJsonObject("widget")
            ?.takeIf { it["id"]?.asInt == call.int("widgetId") }
            ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "组件不存在")
        val taps = call.int("clickNum").coerceAtLeast(0)
        widget.addProperty("clickNum", (widget["clickNum"]?.asLong ?: 0L) + taps)
        null
    }
    // postFloatingBtnClick (SpaceIconBody): one tap on a floating icon of the space.
    route("/space/floating-icon/click") { call ->
        call.me()
        val iconId = floatingIcon(call.long("spaceId"), call.long("iconId"))
        publicSpace.iconClicks.merge(iconId, 1, Int::plus)
        null
    }
    // post2023NewYear (FloatingImageBody): a lot drawn from the pictures behind the floating icon, kept as drawn.
    route("/space/floating-icon/image") { call ->
        val me = call.me()
        val iconId = floatingIcon(call.long("spaceId"), call.long("iconId"))
        val lots = publicSpace.lots[iconId].orEmpty()
        if (lots.isEmpty()) throw ApiServer.Refused(ApiServer.NOT_FOUND, "签已抽完")
        val drawn = lots[publicSpace.draws.count { it.first == me.id && it.second == iconId } % lots.size]
        publicSpace.draws += Triple(me.id, iconId, drawn)
        mapOf("value" to drawn)
    }
}

/** The caller's alias in the space, if they took one (SzoneDetailBean.alias). */
internal fun ApiServer.aliasIn(viewer: ApiServer.User?, spaceId: Long): JsonObject? =
    viewer?.let { publicSpace.aliases[it.id to spaceId]?.deepCopy() }

/** The id of a public space (mode 2, or 3 for an AI one), or refused. */
private fun ApiServer.publicSpaceOf(id: Long): Long {
    val space = spaces[id] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
    if (space["mode"]?.asInt !in listOf(2, 3)) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "只有公共空间可以设置别名")
    return id
}

/** The alias names other users took in the space. */
private fun ApiServer.takenAliases(me: Long, spaceId: Long): Set<String> =
    publicSpace.aliases.filterKeys { it.second == spaceId && it.first != me }.values.map { it["name"].asString }.toSet()

/** The id of a floating icon the space shows (SzoneDetailBean.floatingIcons), or refused. */
private fun ApiServer.floatingIcon(spaceId: Long, iconId: Long): Long {
    val icons = spaces[spaceId]?.getAsJsonArray("floatingIcons") ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
    if (icons.none { it.asJsonObject["iconId"]?.asLong == iconId }) throw ApiServer.Refused(ApiServer.NOT_FOUND, "活动已结束")
    return iconId
}
