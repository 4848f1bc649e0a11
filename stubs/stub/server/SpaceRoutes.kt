/* Stand-in backend (see ApiServer): the space endpoints. */
package stub.server

import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** A cover the server offers for a new space (SzoneCoverListBean.SzoneBgPicBean); its picture, a plain placeholder of
 * its mainColor, is served among the uploads at [key]. */
class SpaceCover(val id: Long, val name: String, val desc: String, val mainColor: Int) {
    val key = "example-bucket/cover/$id.png"
}

/** The URL of the cover's picture on this server (SzoneBgPicBean.bgPic, SzoneDetailBean.bgPic). */
fun ApiServer.coverUrl(cover: SpaceCover) = placeholder(cover.key, cover.mainColor, 60, 80)

/** The space takes the cover, as its creation stores it: the cover's picture and its colour. */
fun ApiServer.putCover(space: JsonObject, cover: SpaceCover) {
    space.addProperty("bgPic", coverUrl(cover))
    space.addProperty("ext", gson.toJson(mapOf("mainColor" to cover.mainColor)))
}

/**
 * A plain placeholder picture, kept among the uploads at [key] from its first use and served there: its URL. One solid
 * shape of [color], [width] by [height]: the whole picture, or with [round] an ellipse on a clear ground.
 */
fun ApiServer.placeholder(key: String, color: Int, width: Int = 60, height: Int = 60, round: Boolean = false): String {
    uploads.getOrPut(key) {
        val pixels = IntArray(width * height) { i ->
            val x = (i % width + 0.5) / width - 0.5
            val y = (i / width + 0.5) / height - 0.5
            if (!round || x * x + y * y <= 0.25) color else 0
        }
        val picture = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, width, height, pixels, 0, width) }
        ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }
    return baseUrl + key
}

/**
 * A plain placeholder animation (Lottie JSON, as the app's own placeholder animations are: one solid layer of [color]), kept
 * among the uploads at [key] from its first use and served there: its URL.
 */
fun ApiServer.placeholderAnimation(key: String, color: Int): String {
    uploads.getOrPut(key) {
        ("""{"v":"5.5.0","fr":30,"ip":0,"op":30,"w":100,"h":100,"nm":"placeholder","layers":[{"ty":1,"ind":1,"nm":"placeholder",""" +
            """"ip":0,"op":30,"st":0,"sw":100,"sh":100,"sc":"#%06x","ks":{"o":{"a":0,"k":100},"r":{"a":0,"k":0},""".format(color and 0xFFFFFF) +
            """"p":{"a":0,"k":[50,50,0]},"a":{"a":0,"k":[50,50,0]},"s":{"a":0,"k":[100,100,100]}}}]}""").toByteArray()
    }
    return baseUrl + key
}

/** The covers the server offers, in the order it lists them. */
val spaceCovers = listOf(
    SpaceCover(1, "星空", "安静的夜里，只有你和星星", 0xFF3B3F8F.toInt()),
    SpaceCover(2, "森林", "在树影里，慢慢说给自己听", 0xFF2E7D5B.toInt()),
    SpaceCover(3, "海边", "把心事交给海浪", 0xFF2C7DA0.toInt()),
    SpaceCover(4, "晚霞", "每一天都值得被记住", 0xFFE07A5F.toInt()),
    SpaceCover(5, "雪山", "留一块干净的地方", 0xFF6D83A6.toInt()),
    SpaceCover(6, "花园", "种下今天的心情", 0xFF9C6ADE.toInt()),
)

const val SPACE_COVER_PAGE_SIZE = 10

/** A space's owner as the space shows them (SzoneDetailBean.owner, with the user's ID), from the user's profile. */
fun spaceOwner(user: ApiServer.User): JsonObject = JsonObject().apply {
    listOf("userId", "nickname", "avatar", "slothId", "gender", "vipLevel").forEach { key -> user.profile.get(key)?.let { add(key, it) } }
}

internal fun ApiServer.spaceRoutes() {
    // getSzoneCoverList(PageBody): one page of the covers, pages counted from 1.
    route("/space/bg-pic/list") { call ->
        call.me()
        val page = call.int("pageNo", 1).coerceAtLeast(1)
        mapOf("bgPics" to spaceCovers.drop((page - 1) * SPACE_COVER_PAGE_SIZE).take(SPACE_COVER_PAGE_SIZE).map {
            mapOf("id" to it.id, "name" to it.name, "desc" to it.desc, "bgPic" to coverUrl(it), "mainColor" to it.mainColor)
        })
    }

    // getSuggestTopic: names the create screen offers for the user's space.
    route("/space/title/suggested") { call ->
        val nickname = call.me().profile.get("nickname")?.takeIf { !it.isJsonNull }?.asString
        mapOf("list" to listOfNotNull(nickname?.let { "${it}的空间" }, "我的小宇宙", "心事收藏馆"))
    }

    // createSzone(SzoneCreateBody): a space owned by the caller; a private one (mode 1) becomes the user's space.
    route("/space/create") { call ->
        val me = call.me()
        val title = call.string("title")?.trim().orEmpty()
        if (title.isEmpty()) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请输入空间名称")
        val cover = spaceCovers.find { it.id == call.long("bgPicId") }
            ?: throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请选择空间封面")
        val mode = call.int("mode", 1)
        // A public space (mode 2) needs the user's approved application, named by applyId.
        if (mode == 2 && ownSpace.applications[me.id]?.takeIf { it["status"].asInt == 2 }?.get("id")?.asLong != call.long("applyId"))
            throw ApiServer.Refused(ApiServer.BAD_REQUEST, "您的空间并没有被认证")
        val id = ids.incrementAndGet()
        val owner = spaceOwner(me)
        val space = JsonObject().apply {
            addProperty("id", id)
            addProperty("title", title)
            addProperty("description", call.string("description").orEmpty())
            putCover(this, cover)
            addProperty("mode", mode)
            add("owner", owner)
        }
        spaces[id] = space
        if (mode == 1) {
            me.profile.addProperty("spaceId", id)
            me.profile.add("space", space)
        }
        mapOf("value" to id)
    }

    // The logged-in user's own spaces (postSpaceList), in the order they were made.
    route("/space/list") { call ->
        val me = call.me()
        val own = spaces.values.filter { it["owner"]?.asJsonObject?.get("userId")?.asLong == me.id }
        mapOf("list" to own, "hasNext" to false, "pageNo" to 1)
    }
}
