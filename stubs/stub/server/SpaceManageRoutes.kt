/* Stand-in backend (see ApiServer): a public space's management by its owner: its settings, its blocked words, and
 * the visitors it bans for a time. */
package stub.server

import com.google.gson.JsonObject

/** What the owners of public spaces set (SpaceManageRoutes). */
class SpaceManage {
    /** The settings of each space (BelvaNiaSettingConfig's fields), by space id; a space not here has the defaults. */
    val settings = mutableMapOf<Long, JsonObject>()
    /** The blocked words of each space, by space id. */
    val blockedWords = mutableMapOf<Long, List<String>>()
    /** The visitors banned from a space, each until its expiry (null: for good). */
    val bans = mutableListOf<SpaceBan>()
}

/** SpaceBlockBody: a visitor banned from a space, of a ban type (1: may not post there), for a period. */
class SpaceBan(val spaceId: Long, val userId: Long, val type: Int, val periodType: Int, val expireAt: Long?)

/** SpaceBlockBody.type of a ban from posting in the space (SpaceOwnerBlockDialog's "限定用户发布"). */
const val SPACE_BAN_POST = 1

/** SpaceBlockBody.periodType to the days it lasts; 10 is for good. */
private val BAN_DAYS = mapOf(1 to 1, 2 to 3, 3 to 7, 4 to 14, 5 to 30)
private const val BAN_FOREVER = 10
private const val DAY_MS = 24 * 60 * 60 * 1000L
private const val BANNED_PAGE_SIZE = 20

internal fun ApiServer.spaceManageRoutes() {
    // getSpaceSettingInfo(SpaceIdBody): the space's settings; copying is allowed until its owner turns it off.
    route("/space/setting/info") { call ->
        val spaceId = managedSpace(call)
        JsonObject().apply {
            addProperty("spaceId", spaceId)
            addProperty("copyable", true)
            spaceManage.settings[spaceId]?.entrySet()?.forEach { add(it.key, it.value) }
        }
    }
    // updateSpaceSettingInfo(BelvaNiaSettingConfig): the fields sent (not null) replace those kept.
    route("/space/setting/update") { call ->
        val spaceId = managedSpace(call)
        val kept = spaceManage.settings.getOrPut(spaceId) { JsonObject() }
        call.body.entrySet().filter { it.key != "spaceId" && !it.value.isJsonNull }.forEach { kept.add(it.key, it.value) }
        null
    }
    // postGetBlockedWords(SpaceIdBody): the words kept, in the order they were typed.
    route("/space/public/management/blocked-words/list") { call ->
        mapOf("list" to spaceManage.blockedWords[managedSpace(call)].orEmpty())
    }
    // postBlockedWordsUpdate(SpaceBlockedWordsBody): the words as typed, split at commas (full-width or not).
    route("/space/public/management/blocked-words/update") { call ->
        val words = call.string("words").orEmpty().split('，', ',').map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        spaceManage.blockedWords[managedSpace(call)] = words
        null
    }
    // postSpaceBlockDo(SpaceBlockBody): the owner bans a visitor for the period chosen (a new ban replaces the last).
    route("/user/relation/space-block/do") { call ->
        val spaceId = managedSpace(call)
        val target = userById(call.long("blockedUserId"))
        if (target.id == call.me().id) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "不能限制自己")
        val period = call.int("periodType")
        val days = BAN_DAYS[period]
        if (days == null && period != BAN_FOREVER) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "限制时长不正确")
        val type = call.int("type", SPACE_BAN_POST)
        spaceManage.bans.removeAll { it.spaceId == spaceId && it.userId == target.id && it.type == type }
        spaceManage.bans.add(SpaceBan(spaceId, target.id, type, period, days?.let { System.currentTimeMillis() + it * DAY_MS }))
        null
    }
    // postUnblockUserInBelvaNia(SpaceBlockUserBody): the visitor's ban of that type is lifted.
    route("/user/relation/space-block/cancel") { call ->
        val spaceId = managedSpace(call)
        val type = call.int("type", SPACE_BAN_POST)
        spaceManage.bans.removeAll { it.spaceId == spaceId && it.userId == call.long("blockedUserId") && it.type == type }
        null
    }
    // postBlockedUsers(SpaceBlockPageBody): the visitors banned now, latest first; expireTime is the time left (ms).
    route("/user/relation/space-block/list") { call ->
        val spaceId = managedSpace(call)
        val type = call.int("type", SPACE_BAN_POST)
        val now = System.currentTimeMillis()
        val rows = bansInForce(spaceId).filter { it.type == type }.reversed().map { ban ->
            JsonObject().apply {
                listOf("userId", "nickname", "avatar", "slothId").forEach { key -> userById(ban.userId).profile.get(key)?.let { add(key, it) } }
                addProperty("expireTime", ban.expireAt?.let { it - now } ?: 0L)
            }
        }
        val pageNo = call.int("pageNo", 1).coerceAtLeast(1)
        mapOf("list" to rows.drop((pageNo - 1) * BANNED_PAGE_SIZE).take(BANNED_PAGE_SIZE))
    }
    // getRelationBlockDetail(BlockUserSpaceId): the bans in force on the visitor in the space; expireTime is when each ends.
    route("/user/relation/space-block/detail") { call ->
        val spaceId = managedSpace(call)
        val userId = call.long("blockedUserId")
        mapOf("blocks" to bansInForce(spaceId).filter { it.userId == userId }.map {
            mapOf("expireTime" to (it.expireAt ?: 0L).toString(), "periodType" to it.periodType, "type" to it.type)
        })
    }
}

/** The space named in the body (spaceId), which the caller must own. */
private fun ApiServer.managedSpace(call: ApiServer.Call): Long {
    val spaceId = call.long("spaceId")
    val space = spaces[spaceId] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
    if (space["owner"]?.asJsonObject?.get("userId")?.asLong != call.me().id) throw ApiServer.Refused(FORBIDDEN, "没有权限")
    return spaceId
}

private fun ApiServer.bansInForce(spaceId: Long): List<SpaceBan> {
    val now = System.currentTimeMillis()
    return spaceManage.bans.filter { it.spaceId == spaceId && (it.expireAt == null || it.expireAt > now) }
}

/** Whether the owner banned the user from posting in the space, for a time not yet over. */
internal fun ApiServer.bannedFromPosting(spaceId: Long, userId: Long): Boolean =
    bansInForce(spaceId).any { it.userId == userId && it.type == SPACE_BAN_POST }

/** What the owner set, as the space's ban flags show it to a visitor (BanBean): copying off, posting banned. */
internal fun ApiServer.spaceManageSeenBy(viewer: ApiServer.User, spaceId: Long, ban: JsonObject) {
    ban.addProperty("copyBanned", spaceManage.settings[spaceId]?.get("copyable")?.asBoolean == false)
    if (bannedFromPosting(spaceId, viewer.id)) ban.addProperty("postBanned", true)
}
