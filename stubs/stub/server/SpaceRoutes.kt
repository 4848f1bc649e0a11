/* Stand-in backend (see ApiServer): the space endpoints. */
package stub.server

import com.google.gson.JsonObject
import java.awt.BasicStroke
import java.awt.Color
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32
import javax.imageio.ImageIO

/** A cover the server offers for a new space (SzoneCoverListBean.SzoneBgPicBean); its picture, a plain placeholder of
 * its mainColor, is served among the uploads at [key]. */
class SpaceCover(val id: Long, val name: String, val desc: String, val mainColor: Int) {
    val key = "example-bucket/cover/$id.png"
}

/** The URL of the cover's picture on this server (SzoneBgPicBean.bgPic, SzoneDetailBean.bgPic). */
fun ApiServer.coverUrl(cover: SpaceCover) = putPicture(cover.key, cover.mainColor, height = 80)

/** The space takes the cover, as its creation stores it: the cover's picture and its colour. */
fun ApiServer.putCover(space: JsonObject, cover: SpaceCover) {
    space.addProperty("bgPic", coverUrl(cover))
    space.addProperty("ext", gson.toJson(mapOf("mainColor" to cover.mainColor)))
}

/** The shapes of the plain placeholder pictures: the whole picture, a disc, a ring, a border round its edge. */
enum class Shape { FILL, DISC, RING, BORDER }

/**
 * A plain placeholder picture, kept among the uploads at [key] from its first use and served there: its URL. One [shape]
 * of [color], the rest transparent. [ninePatch]: stretched round its middle, as the app's frames and cards are drawn (a compiled
 * nine-patch PNG, its npTc chunk before the pixels).
 */
fun ApiServer.putPicture(key: String, color: Int, shape: Shape = Shape.FILL, width: Int = 60, height: Int = 60, ninePatch: Boolean = false): String {
    uploads.getOrPut(key) {
        val picture = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
        picture.createGraphics().apply {
            setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            this.color = Color(color, true)
            val line = width / 8f
            stroke = BasicStroke(line)
            when (shape) {
                Shape.FILL -> fillRect(0, 0, width, height)
                Shape.DISC -> fillOval(0, 0, width, height)
                Shape.RING -> drawOval((line / 2).toInt(), (line / 2).toInt(), (width - line).toInt(), (height - line).toInt())
                Shape.BORDER -> drawRect((line / 2).toInt(), (line / 2).toInt(), (width - line).toInt(), (height - line).toInt())
            }
            dispose()
        }
        val png = ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
        if (ninePatch) withNinePatch(png, width, height) else png
    }
    return baseUrl + key
}

/** The PNG (of that size) with an npTc chunk (Res_png_9patch as files keep it, big-endian) before its first IDAT: its
 * middle, a quarter in from each side, stretches; no padding; its nine parts have no single colour. */
private fun withNinePatch(png: ByteArray, width: Int, height: Int): ByteArray {
    val (edgeX, edgeY) = width / 4 to height / 4
    val patch = ByteBuffer.allocate(32 + 4 * (2 + 2 + 9)).apply {
        put(0); put(2); put(2); put(9)
        position(32)
        putInt(edgeX); putInt(width - edgeX); putInt(edgeY); putInt(height - edgeY)
        repeat(9) { putInt(1) }
    }.array()
    val type = "npTc".toByteArray()
    val chunk = ByteBuffer.allocate(12 + patch.size).putInt(patch.size).put(type).put(patch)
        .putInt(CRC32().apply { update(type); update(patch) }.value.toInt()).array()
    val idat = generateSequence(8) { it + 12 + ByteBuffer.wrap(png).getInt(it) }.first { String(png, it + 4, 4, Charsets.US_ASCII) == "IDAT" }
    return png.copyOfRange(0, idat) + chunk + png.copyOfRange(idat, png.size)
}

/** A plain placeholder animation, kept among the uploads at [key] from its first use and served there: its URL. As the
 * app's own click_anim.json: a Lottie JSON of one solid square of [color], a second long. */
fun ApiServer.putAnimation(key: String, color: Int): String {
    val solid = """{"ty":1,"ind":1,"nm":"placeholder","ip":0,"op":30,"st":0,"sw":100,"sh":100,"sc":"#%06x","ks":{"o":{"a":0,"k":100},""" +
        """"r":{"a":0,"k":0},"p":{"a":0,"k":[50,50,0]},"a":{"a":0,"k":[50,50,0]},"s":{"a":0,"k":[100,100,100]}}}"""
    uploads.getOrPut(key) { """{"v":"5.5.0","fr":30,"ip":0,"op":30,"w":100,"h":100,"nm":"placeholder","layers":[$solid]}""".format(color and 0xFFFFFF).toByteArray() }
    return baseUrl + key
}

/** The covers the server offers, in the order it lists them; dark enough that the header's 70% white counts read on them. */
val spaceCovers = listOf(
    SpaceCover(1, "星空", "安静的夜里，只有你和星星", 0xFF3B3F8F.toInt()),
    SpaceCover(2, "森林", "在树影里，慢慢说给自己听", 0xFF1E5C44.toInt()),
    SpaceCover(3, "海边", "把心事交给海浪", 0xFF1F5A73.toInt()),
    SpaceCover(4, "晚霞", "每一天都值得被记住", 0xFF8C3B26.toInt()),
    SpaceCover(5, "雪山", "留一块干净的地方", 0xFF3F5573.toInt()),
    SpaceCover(6, "花园", "种下今天的心情", 0xFF5B3F9E.toInt()),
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
            addProperty("status", 1)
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
        mapOf("list" to own.map { spaceSeenBy(me, it) }, "hasNext" to false, "pageNo" to 1)
    }
}
