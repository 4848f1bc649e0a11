/* Stand-in backend (see ApiServer): medals (this server's catalogue; a medal is granted when its rule is met, after
 * the request that met it), invitations (each user's own code, its QR image, the friends who bound it, the shares
 * reported) and binding someone's code. */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

internal fun ApiServer.medalRoutes() {
    afterEach.add { grantMedals() }
    // getGarraTixTabsInfo: the medal categories (HomeCategoryListBean).
    route("/user/center/medal/tabs") {
        JsonObject().apply {
            add("tabs", JsonArray().apply {
                MEDAL_TABS.forEach { (id, name) -> add(JsonObject().apply { addProperty("id", id); addProperty("name", name) }) }
            })
        }
    }
    // getGarraTixListInfo: a category's medals with the progress of the user asked about (the caller if none).
    route("/user/center/medal/list") { call ->
        val owner = users.find { it.id == call.long("userId") } ?: call.me()
        val all = MEDALS.filter { it.tab == call.long("tab") }
        val pageNo = call.int("pageNo", 1).coerceAtLeast(1)
        JsonObject().apply {
            addProperty("pageNo", pageNo)
            addProperty("hasNext", all.size > pageNo * MEDAL_PAGE)
            add("list", JsonArray().apply { all.drop((pageNo - 1) * MEDAL_PAGE).take(MEDAL_PAGE).forEach { add(medalInfo(it, owner)) } })
        }
    }
    // getMedalProcessDetail: one medal with the caller's progress.
    route("/user/center/medal/detail") { call ->
        val medal = MEDALS.find { it.id == call.long("id") } ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "勋章不存在")
        medalInfo(medal, call.me())
    }
    // getUserInvitationCode: the own code and the friends who bound it.
    route("/user/center/invitation-code") { call ->
        val me = call.me()
        JsonObject().apply {
            add("validCode", JsonArray().apply { add(invitationCodeOf(me)) })
            add("invitedUsers", invitedUsers(me))
            add("guestValidCode", JsonArray())
        }
    }
    // getUserInvitationCodeV2: the own code with its QR image (base64 PNG) and the texts of the share card.
    route("/user/center/invitation-code/v2") { call ->
        val me = call.me()
        val code = invitationCodeOf(me)
        JsonObject().apply {
            addProperty("type", call.int("invitationType", 1))
            addProperty("num", invitedUsers(me).size())
            addProperty("code", code)
            addProperty("invitationCode", code)
            addProperty("qrCode", qrCodePng(code))
            addProperty("copyText", "${me.profile.get("nickname")?.asString.orEmpty()}邀请你来空间，邀请码：$code")
            addProperty("hint", "已邀请${invitedUsers(me).size()}位好友")
        }
    }
    route("/user/center/invitation-code/invited-users") { call ->
        JsonObject().apply { add("invitedUsers", invitedUsers(call.me())) }
    }
    // getPostInviteFinish: a share of the invitation (platform, way), kept for the user.
    route("/user/center/invite/finish") { call ->
        inviteShares.getOrPut(call.me().id) { mutableListOf() }.add(call.body.deepCopy())
        null
    }
    // registerUserShareBind (and verifyInvitationCode, the same path): bind the code of the user who holds it, once.
    route("/user/center/registry/invitation-code/v2") { call ->
        val me = call.me()
        val code = call.string("invitationCode").orEmpty().trim()
        val holder = users.find { it.profile.get("invitationCode")?.asString.equals(code, ignoreCase = true) }
            ?: throw ApiServer.Refused(ApiServer.BAD_REQUEST, "邀请码不存在")
        if (holder === me) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "不能绑定自己的邀请码")
        if (!me.profile.get("registryInvitationCode")?.asString.isNullOrEmpty()) {
            throw ApiServer.Refused(ApiServer.BAD_REQUEST, "你已经绑定过邀请码了")
        }
        me.profile.addProperty("registryInvitationCode", holder.profile.get("invitationCode").asString)
        JsonObject().apply { addProperty("status", 1); addProperty("type", 1) }
    }
}

/** A medal of this server's catalogue: its category, and the rule's count of what the user did. */
private class Medal(val id: Long, val tab: Long, val name: String, val description: String, val total: Int,
                    val scheme: String?, val count: ApiServer.(ApiServer.User) -> Int)

private val MEDAL_TABS = listOf(1L to "记录", 2L to "好友")
private val MEDALS = listOf(
    Medal(1, 1, "初次落笔", "发布第一条记录", 1, null) { postsOf(it).size },
    Medal(2, 1, "坚持记录", "累计发布7条记录", 7, null) { postsOf(it).size },
    Medal(3, 2, "呼朋唤友", "邀请1位好友绑定你的邀请码", 1, "sloth://com.pelroza.space/app/invite") { invitedUsers(it).size() },
)
private const val MEDAL_PAGE = 20

/** The medal as MedalInfo reads it, for this user: progress, and whether and when it was granted. */
private fun ApiServer.medalInfo(medal: Medal, user: ApiServer.User) = JsonObject().apply {
    val granted = medals[user.id]?.get(medal.id)
    addProperty("id", medal.id)
    addProperty("name", medal.name)
    addProperty("icon", "")
    addProperty("description", medal.description)
    addProperty("acquired", granted != null)
    addProperty("acquiredTime", granted ?: 0L)
    addProperty("progressNum", minOf(count(medal, user), medal.total))
    addProperty("totalNum", medal.total)
    addProperty("hint", if (granted != null) "已获得" else "还差${medal.total - minOf(count(medal, user), medal.total)}")
    medal.scheme?.let { addProperty("scheme", it) }
}

private fun ApiServer.count(medal: Medal, user: ApiServer.User): Int = medal.count(this, user)

/** Grants each medal whose rule a user now meets, once, and tells the user by the IM command grant_medal. */
private fun ApiServer.grantMedals() {
    for (user in users) for (medal in MEDALS) {
        val granted = medals.getOrPut(user.id) { mutableMapOf() }
        if (medal.id in granted || count(medal, user) < medal.total) continue
        granted[medal.id] = System.currentTimeMillis()
        val latest = user.profile.get("latestMedals")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        latest.add(medalInfo(medal, user))
        user.profile.add("latestMedals", latest)
    }
}

/** The user's own invitation code, given on first asking and kept in the profile (UserInfo.invitationCode). */
fun ApiServer.invitationCodeOf(user: ApiServer.User): String {
    user.profile.get("invitationCode")?.asString?.let { return it }
    val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    var code: String
    do {
        code = (1..6).map { letters.random() }.joinToString("")
    } while (users.any { it.profile.get("invitationCode")?.asString == code })
    user.profile.addProperty("invitationCode", code)
    return code
}

/** The users who bound this user's code, in the shape of InvitedUsersBean.InvitationUser. */
private fun ApiServer.invitedUsers(user: ApiServer.User): JsonArray {
    val code = user.profile.get("invitationCode")?.asString ?: return JsonArray()
    return JsonArray().apply {
        users.filter { it.profile.get("registryInvitationCode")?.asString == code }.forEach { friend ->
            add(JsonObject().apply {
                addProperty("userId", friend.id)
                addProperty("nickname", friend.profile.get("nickname")?.asString)
                addProperty("slothId", friend.profile.get("slothId")?.asString)
                addProperty("status", 1)
            })
        }
    }
}

/** A QR code of the text, as a base64 PNG (what the app decodes into the share card). */
fun qrCodePng(text: String): String {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE)
    val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
    val out = ByteArrayOutputStream()
    ImageIO.write(image, "png", out)
    return Base64.getEncoder().encodeToString(out.toByteArray())
}

const val QR_SIZE = 240
