/* Stand-in backend (see ApiServer): the decorations of a space (dress shop, full editor): what is offered, what each
 * user bought with coins (the balance MoneyRoutes keeps in the profile's account), and what each space wears. */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** A decoration for sale (ShopDecoItem): [type] as the app's preview types (1 background, 2 font, 3 space frame,
 * 4 click effect, 5 like style, 7 avatar frame, 8 background card, 9 screen frame, 11 widget); [coin] a month, 0 free.
 * The kinds in dressPictures have a picture the server serves (a plain placeholder of [mainColor]) at [key]; what the
 * app loads for a font or a like style is served by [served]. */
class DressItem(val id: Long, val type: Int, val name: String, val coin: Int, val mainColor: Int = 0) {
    val key = "example-bucket/decoration/$id.png"
}

/** The picture of each kind that has one: its shape, and whether the app stretches it as a nine-patch (frames, cards). */
private val dressPictures = mapOf(
    1 to (Shape.FILL to false), 3 to (Shape.BORDER to true), 4 to (Shape.DISC to false), 7 to (Shape.RING to false),
    8 to (Shape.FILL to true), 9 to (Shape.DISC to false), 11 to (Shape.DISC to false),
)

/** What DressRoutes keeps: bought decorations by user id (item id to the time it runs out), worn ones by space id (type to item id). */
class Dress {
    val owned = mutableMapOf<Long, MutableMap<Long, Long>>()
    val worn = mutableMapOf<Long, MutableMap<Int, Long>>()
}

/** How long a decoration bought once lasts (the app tells the buyer: one month). */
const val DRESS_TERM_MS = 30 * 86_400_000L

private val dressKinds = listOf(1 to "背景", 2 to "字体", 3 to "边框", 4 to "点击", 5 to "点赞", 7 to "头像框", 8 to "卡片", 9 to "屏框", 11 to "挂件")

/** Each kind: a free item and one for 30 coins a month. */
val dressItems = dressKinds.flatMap { (type, kind) ->
    listOf(
        DressItem(type * 100L + 1, type, "素色$kind", 0, 0xFF6D83A6.toInt()),
        DressItem(type * 100L + 2, type, "星光$kind", 30, 0xFF3B3F8F.toInt()),
    )
}

private fun ApiServer.owns(user: ApiServer.User, item: DressItem) =
    item.coin == 0 || (dress.owned[user.id]?.get(item.id) ?: 0L) > System.currentTimeMillis()

private fun account(user: ApiServer.User): JsonObject =
    user.profile.getAsJsonObject("account") ?: JsonObject().also { user.profile.add("account", it) }

/** What the app loads for the item (ShopDecoEffect's fields), where this server serves it, with its picture (image, also
 * the item's icon): the shop's n-th font and like style are the editor's n-th (OwnSpaceRoutes), a font its file (url), a
 * like style its pictures and animations. */
private fun ApiServer.served(item: DressItem): JsonObject {
    val n = dressItems.filter { it.type == item.type }.indexOf(item)
    return when (item.type) {
        2 -> JsonObject().apply { fontJson(n).let { addProperty("url", it["fileUrl"].asString); add("image", it["icon"]) } }
        5 -> likeStyle(n).apply { add("image", get("likeImage")) }
        else -> JsonObject()
    }
}

/** The item as ShopDecoItem reads it, with its effect (ShopDecoEffect). */
private fun ApiServer.itemJson(user: ApiServer.User, spaceId: Long, item: DressItem) = JsonObject().apply {
    addProperty("id", item.id)
    addProperty("type", item.type)
    addProperty("name", item.name)
    addProperty("icon", served(item)["image"]?.asString ?: picture(item))
    addProperty("currentCoin", item.coin)
    addProperty("originalCoin", item.coin)
    addProperty("acquireType", 1)
    addProperty("owned", owns(user, item))
    addProperty("wearing", dress.worn[spaceId]?.get(item.type) == item.id)
    add("effect", effectOf(item))
}

/** What the app loads for the item's kind (ShopDecoEffect): a background's, frame's or card's picture by url; a click
 * effect's icon, an avatar frame, a falling picture or a widget by image; a click effect's animation. */
private fun ApiServer.effectOf(item: DressItem) = JsonObject().apply {
    addProperty("url", if (item.type in listOf(1, 3, 8)) picture(item) else "")
    addProperty("image", if (item.type in listOf(4, 7, 9, 11)) picture(item) else "")
    addProperty("mainColor", item.mainColor)
    addProperty("count", 1)
    if (item.type == 4) addProperty("clickAnimation", baseUrl + item.key.replace(".png", ".json"))
    if (item.type == 9) listOf("count", "minWidth", "maxWidth").forEach { add(it, screenEffect(item.id, "")[it]) }
    if (item.type == 11) addProperty("text", item.name)
    served(item).entrySet().forEach { add(it.key, it.value) }
}

/** The URL of the item's picture, "" for a kind without one. */
private fun ApiServer.picture(item: DressItem) = if (item.type in dressPictures) baseUrl + item.key else ""

/** Puts the item on the space (or, an avatar frame, on its owner) where SzoneDetailBean and UserInfo read it. */
private fun ApiServer.wear(user: ApiServer.User, space: JsonObject, item: DressItem) {
    dress.worn.getOrPut(space["id"].asLong) { mutableMapOf() }[item.type] = item.id
    val setting = space.getAsJsonObject("setting") ?: JsonObject().also { space.add("setting", it) }
    val shop = effectOf(item)
    val effect = JsonObject().apply { addProperty("id", item.id); add("image", shop["image"]) }
    when (item.type) {
        1 -> { space.add("bgPic", shop["url"]); space.addProperty("ext", gson.toJson(mapOf("mainColor" to item.mainColor))) }
        2 -> setting.add("fontUrl", shop["url"])
        // The space lists read the frame from the space, the editor's preview from its setting.
        3 -> { setting.add("bgFrameUrl", shop["url"]); space.add("bgFrameUrl", shop["url"]) }
        4 -> { setting.addProperty("clickEffect", item.id); setting.add("clickEffectSetting", effect.apply { add("clickAnimation", shop["clickAnimation"]) }) }
        5 -> { setting.addProperty("jalmeRio", item.id); setting.add("jalmeRioSetting", effect.apply { served(item).entrySet().forEach { add(it.key, it.value) } }) }
        7 -> user.profile.add("avatarFrame", effect)
        8 -> setting.add("textFrameUrl", shop["url"])
        9 -> setting.add("screenEffect", screenEffect(item.id, shop["image"].asString))
        11 -> setting.add("widget", effect.apply { addProperty("text", item.name); addProperty("count", 1) })
    }
}

internal fun ApiServer.dressRoutes() {
    dressItems.forEach { item ->
        dressPictures[item.type]?.let { (shape, ninePatch) -> putPicture(item.key, item.mainColor, shape, ninePatch = ninePatch) }
        if (item.type == 4) putAnimation(item.key.replace(".png", ".json"), item.mainColor)
    }

    // postDecorationCandidates(DecoTypeBody): the items of one kind, with what the caller owns and the space wears.
    route("/user/center/decoration/candidates") { call ->
        val me = call.me()
        val items = if (call.int("pageNo", 1) > 1) emptyList() else dressItems.filter { it.type == call.int("decorationType") }
        JsonObject().apply {
            add("list", JsonArray().apply { items.forEach { add(itemJson(me, call.long("spaceId"), it)) } })
            addProperty("hasNext", false)
            addProperty("pageNo", call.int("pageNo", 1))
            addProperty("totalSize", items.size)
        }
    }

    // postUpdateDecorationV2(UpdateItemListBody): the owner's space takes the fields the body carries and wears the
    // items; those the caller does not own yet are bought for a month, paid from the coins the server keeps.
    route("/user/center/decoration/update/v2") { call ->
        val me = call.me()
        val space = spaces[call.long("spaceId")] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
        if (space["owner"]?.asJsonObject?.get("userId")?.asLong != me.id) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "只能装扮自己的空间")
        val items = call.body.getAsJsonArray("decorations")?.map { it.asJsonObject }.orEmpty().map { body ->
            dressItems.find { it.id == body["id"].asLong && it.type == body["type"].asInt }
                ?: throw ApiServer.Refused(ApiServer.BAD_REQUEST, "装扮不存在")
        }
        val toBuy = items.filter { !owns(me, it) }
        val cost = toBuy.sumOf { it.coin }.toLong()
        val coins = account(me).get("coin")?.asLong ?: 0L
        if (cost > coins) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "果实不足")
        account(me).addProperty("coin", coins - cost)
        val until = System.currentTimeMillis() + DRESS_TERM_MS
        toBuy.forEach { dress.owned.getOrPut(me.id) { mutableMapOf() }[it.id] = until }
        items.forEach { wear(me, space, it) }
        call.string("title")?.takeIf { it.isNotBlank() }?.let { space.addProperty("title", it.trim()) }
        call.string("description")?.let { space.addProperty("description", it.trim()) }
        call.string("bgPicPath")?.let { space.addProperty("bgPic", it) }
        call.string("mainColor")?.let { space.addProperty("ext", gson.toJson(mapOf("mainColor" to it.toInt()))) }
        null
    }
}
