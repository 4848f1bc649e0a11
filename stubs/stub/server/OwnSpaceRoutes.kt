/* Stand-in backend (see ApiServer): the own-space endpoints (public space, switching, editing, privacy, guests). */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

/** What OwnSpaceRoutes keeps besides the spaces and the users' profiles. */
class OwnSpace {
    /** Public-space applications by user id (SpaceApplicationBean JSON): made and reviewed on the web, outside the app. */
    val applications = mutableMapOf<Long, JsonObject>()
    /** Shares done (shareSzoneFinish): user id, space id, platform (1 WeChat, 2 Moments, 3 Weibo, 4 Qzone, 5 picture saved, 6 copy, 7 QQ). */
    val shares = mutableListOf<Triple<Long, Long, Int>>()
}

/** The web host of the share pages (the one the app's share code falls back to). */
const val SHARE_HOST = "http://space.example/m/"

/** A decoration the space editor offers (font, effect, like style, avatar frame, card); vipLevel 0 is free to all; [color]: that of
 * its picture, which the server serves (itemKey). */
class SpaceItem(val id: Long, val vipLevel: Int, val image: String = "", val color: Int = 0)

/** The decorations this server offers, by kind. The app adds its own local items (ids 0 and 1) to the effects. */
val spaceFonts = listOf(SpaceItem(1, 0), SpaceItem(2, 1))
val clickEffects = listOf(SpaceItem(2, 0, color = 0xFFE07A5F.toInt()), SpaceItem(3, 1, color = 0xFF9C6ADE.toInt()))
val screenEffects = listOf(SpaceItem(2, 0, color = 0xFFF2E8CF.toInt()), SpaceItem(3, 2, color = 0xFF8ECAE6.toInt()))
val likeStyles = listOf(SpaceItem(2, 0), SpaceItem(3, 1))
val avatarFrames = listOf(SpaceItem(1, 0, color = 0xFFF4A261.toInt()), SpaceItem(2, 1, color = 0xFF2A9D8F.toInt()))
val textFrames = listOf(SpaceItem(1, 0, color = 0xFFB5838D.toInt()), SpaceItem(2, 1, color = 0xFF6A994E.toInt()))

/** Where the server keeps the picture of an editor item of this kind ("click", "screen", "frame", "card"), or its [suffix] file. */
private fun itemKey(kind: String, item: SpaceItem, suffix: String = "png") = "example-bucket/space-item/$kind-${item.id}.$suffix"

/** A falling picture as SzoneDetailBean.ScreenEffectSettingBean reads it: how many fall, their sizes in dp. */
internal fun screenEffect(id: Long, image: String) = JsonObject().apply {
    addProperty("id", id)
    addProperty("image", image)
    addProperty("count", 25)
    addProperty("minWidth", 8)
    addProperty("maxWidth", 12)
}

/** The fonts' files, copies of fonts this machine has kept beside this file (fonts/): the n-th font of the editor and of the shop is the n-th. */
private val fontFiles = listOf("DejaVuSansMono-Oblique.ttf", "DejaVuSerifCondensed-Bold.ttf")

/** The colours that tell the [n]-th font's icon and like style's pictures from the others. */
private val decorationColors = listOf(0xFFE5484D.toInt(), 0xFF2C7DA0.toInt())

/** The [n]-th font as the app reads it (FontListBean.FontBean): its file served among the uploads, its size, and its icon,
 * a plain placeholder of its own shape (the picker tints it): a bar, or an ellipse. */
internal fun ApiServer.fontJson(n: Int) = JsonObject().apply {
    val key = "example-bucket/font/${fontFiles[n]}"
    addProperty("fileUrl", baseUrl + key)
    addProperty("fileSize", uploads.getOrPut(key) { File("stubs/stub/server/fonts", fontFiles[n]).readBytes() }.size)
    addProperty("icon", putPicture("example-bucket/font/$n.png", decorationColors[n], if (n == 1) Shape.DISC else Shape.FILL, 96, 32))
}

/** The [n]-th like style's pictures and animations as the app reads them (JalmeRioBean, SzoneDetailBean.JalmeRioSettingBean):
 * plain placeholders, the pictures of its own shape (a disc, or a square), liked in its colour, unliked grey. */
internal fun ApiServer.likeStyle(n: Int) = JsonObject().apply {
    addProperty("likeImage", putPicture("example-bucket/like/$n.png", decorationColors[n], if (n == 0) Shape.DISC else Shape.FILL))
    addProperty("unlikeImage", putPicture("example-bucket/like/$n-unlike.png", 0xFFB0B3BA.toInt(), if (n == 0) Shape.DISC else Shape.FILL))
    addProperty("likeAnimation", putAnimation("example-bucket/like/$n.json", decorationColors[n]))
    addProperty("unlikeAnimation", putAnimation("example-bucket/like/$n-unlike.json", 0xFFB0B3BA.toInt()))
}

/** The user's VIP level: the `vip` record of the profile (MoneyRoutes), 0 when none or expired (UserInfo.getVipLevelInfo). */
private fun vipLevel(user: ApiServer.User): Int =
    (user.profile.get("vip") as? JsonObject)?.takeIf {
        it.get("expired")?.asBoolean != true && (it.get("expireTime")?.asLong ?: Long.MAX_VALUE) > System.currentTimeMillis()
    }?.get("level")?.asInt ?: 0

private fun owns(user: ApiServer.User, item: SpaceItem) = item.vipLevel <= vipLevel(user)

/** The candidates list of one kind as the app's beans read it: `list` of items with vipLevel, owned and [image], and what
 * [served] gives the n-th item. */
private fun candidates(user: ApiServer.User, items: List<SpaceItem>, imageKey: String, image: (SpaceItem) -> String = { it.image },
    served: (Int) -> JsonObject = { JsonObject() }) = JsonObject().apply {
    add("list", JsonArray().apply {
        items.forEachIndexed { n, item ->
            add(JsonObject().apply {
                addProperty("id", item.id)
                addProperty("vipLevel", item.vipLevel)
                addProperty("owned", owns(user, item))
                addProperty(imageKey, image(item))
                addProperty("icon", image(item))
                served(n).entrySet().forEach { add(it.key, it.value) }
            })
        }
    })
}

/** An item id the caller may put on the space: one it owns, or (where the app has its own, ids 0 and 1) a local one. */
private fun checkOwned(user: ApiServer.User, items: List<SpaceItem>, id: Long, appHasLocal: Boolean = true) {
    if (appHasLocal && id < 2) return
    val item = items.find { it.id == id } ?: throw ApiServer.Refused(ApiServer.BAD_REQUEST, "装扮不存在")
    if (!owns(user, item)) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "该装扮为会员专属")
}

/** The SettingConfig flags a new account starts with on: notices, tags, and what others may do in the space. */
private val settingsOnAtStart = listOf(
    "subscribeNoti", "commentNoti", "likeNoti", "atNoti", "postNoti", "questionNoti", "officialNoti", "showVoice", "showTag",
    "spaceSubscribable", "showSubscriberNum", "spacePostable", "spaceLikable", "spaceCommentable", "spaceSharable",
    "spaceCopyable", "spaceJumpable", "showPv",
)

/** The user's settings (SettingConfig JSON), kept in the profile as UserInfo.userSetting reads them. */
internal fun userSetting(user: ApiServer.User): JsonObject =
    user.profile.getAsJsonObject("userSetting") ?: JsonObject().apply {
        addProperty("userId", user.id)
        settingsOnAtStart.forEach { addProperty(it, true) }
        user.profile.add("userSetting", this)
    }

internal fun ApiServer.ownSpaceRoutes() {
    // getBelvaNiaInfo: the caller's public-space application (status 2 = approved), as the web review left it.
    route("/space/public/apply/info") { call -> ownSpace.applications[call.me().id] }

    // getSettingConfig / updateSettingConfig: an update carries only the flags it changes.
    route("/user/center/setting/info") { call -> userSetting(call.me()) }
    route("/user/center/setting/update") { call ->
        val setting = userSetting(call.me())
        call.body.entrySet().filter { it.key != "userId" && !it.value.isJsonNull }.forEach { setting.add(it.key, it.value) }
        null
    }

    route("/space/font-candidates/v2") { call -> candidates(call.me(), spaceFonts, "fileUrl") { fontJson(it) } }
    // The effects' and frames' pictures, each a plain placeholder of its colour: a click effect's icon and its animation, a
    // falling picture, a ring round the avatar, a card behind the posts (a nine-patch, as the shop's cards).
    clickEffects.forEach { putPicture(itemKey("click", it), it.color, Shape.DISC); putAnimation(itemKey("click", it, "json"), it.color) }
    screenEffects.forEach { putPicture(itemKey("screen", it), it.color, Shape.DISC) }
    avatarFrames.forEach { putPicture(itemKey("frame", it), it.color, Shape.RING) }
    textFrames.forEach { putPicture(itemKey("card", it), it.color, ninePatch = true) }
    route("/space/click-effect-candidates") { call -> candidates(call.me(), clickEffects, "image", image = { baseUrl + itemKey("click", it) }) }
    route("/space/screen-effect-candidates") { call -> candidates(call.me(), screenEffects, "image", image = { baseUrl + itemKey("screen", it) }) }
    route("/space/like-style-candidates") { call -> candidates(call.me(), likeStyles, "likeImage") { likeStyle(it) } }
    route("/space/text-frame-candidates/v2") { call -> candidates(call.me(), textFrames, "image", image = { baseUrl + itemKey("card", it) }) }
    route("/user/center/decoration/avatar-frame/candidates") { call ->
        candidates(call.me(), avatarFrames, "image", image = { baseUrl + itemKey("frame", it) })
    }
    // postUpdateDecoration(AvatarFrameBody): the caller wears the frame (UserInfo.avatarFrame); 0, the picker's first item, none.
    route("/user/center/decoration/update") { call ->
        val me = call.me()
        val id = call.long("avatarFrame")
        if (id == 0L) me.profile.remove("avatarFrame") else {
            checkOwned(me, avatarFrames, id, false)
            me.profile.add("avatarFrame", JsonObject().apply { addProperty("id", id); addProperty("image", baseUrl + itemKey("frame", avatarFrames.first { it.id == id })) })
        }
        null
    }

    // updateSzoneDetailInfo(SzoneCreateBody): the owner changes what the body carries; the rest stays.
    route("/space/update") { call ->
        val me = call.me()
        val space = spaces[call.long("id")] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
        if (space["owner"]?.asJsonObject?.get("userId")?.asLong != me.id) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "只能编辑自己的空间")
        call.string("title")?.let {
            if (it.isBlank()) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请输入空间名称")
            space.addProperty("title", it.trim())
        }
        call.string("description")?.let { space.addProperty("description", it.trim()) }
        call.string("bgPicId")?.let { id ->
            val cover = spaceCovers.find { it.id == id.toLong() } ?: throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请选择空间封面")
            putCover(space, cover)
        }
        val setting = space.getAsJsonObject("setting") ?: JsonObject().also { space.add("setting", it) }
        call.string("clickEffect")?.let { id ->
            checkOwned(me, clickEffects, id.toLong())
            setting.addProperty("clickEffect", id.toInt())
            // A served effect's icon and animation (ClickEffectSettingBean); the app has its own (0, 1).
            clickEffects.find { it.id == id.toLong() }?.let {
                setting.add("clickEffectSetting", JsonObject().apply {
                    addProperty("id", it.id); addProperty("image", baseUrl + itemKey("click", it)); addProperty("clickAnimation", baseUrl + itemKey("click", it, "json"))
                })
            } ?: setting.remove("clickEffectSetting")
        }
        call.string("jalmeRio")?.toLong()?.let { id ->
            checkOwned(me, likeStyles, id)
            setting.addProperty("jalmeRio", id)
            // The app's own styles (0, 1) are drawn from its jalmeRio; the server's come with their pictures.
            val n = likeStyles.indexOfFirst { it.id == id }
            if (n < 0) setting.remove("jalmeRioSetting") else setting.add("jalmeRioSetting", likeStyle(n).apply { addProperty("id", id) })
        }
        call.string("font")?.toLong()?.let { id ->
            // 0 is the app's own default font: the space's font is cleared.
            if (id != 0L) checkOwned(me, spaceFonts, id, false)
            setting.addProperty("fontUrl", if (id == 0L) "" else fontJson(spaceFonts.indexOfFirst { it.id == id })["fileUrl"].asString)
        }
        call.string("textFrame")?.toLong()?.let { id ->
            // 0, the picker's first item, is no card.
            if (id != 0L) checkOwned(me, textFrames, id, false)
            setting.addProperty("textFrameUrl", textFrames.find { it.id == id }?.let { baseUrl + itemKey("card", it) } ?: "")
        }
        call.string("screenEffect")?.let { id ->
            checkOwned(me, screenEffects, id.toLong())
            // The app's own first item (0) is none.
            screenEffects.find { it.id == id.toLong() }?.let { setting.add("screenEffect", screenEffect(it.id, baseUrl + itemKey("screen", it))) }
                ?: setting.remove("screenEffect")
        }
        null
    }

    // getSzoneShareUrl: the space's page on the web host, carrying the sharer's code (its ID) for the invite.
    route("/space/share/url") { call ->
        mapOf("url" to shareLink(call.me(), call.long("id")), "invitationCode" to call.me().profile["slothId"].asString)
    }
    // szoneShareQrcodes(SzoneId): the QR code of that link for each platform (QrCodeBean), as the link and a base64 PNG.
    route("/space/share/qrcodes") { call ->
        val link = shareLink(call.me(), call.long("id"))
        val png = qrCodePng(link)
        listOf("qq", "weibo", "wx", "moments").flatMap { listOf("${it}QrCode" to link, "${it}QrCodeBase64" to png) }.toMap()
    }
    // shareSzoneFinish(ShareFinishBody): a share done, kept by platform.
    route("/space/share/finish") { call ->
        val me = call.me()
        val id = call.long("id")
        if (id !in spaces) throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
        ownSpace.shares += Triple(me.id, id, call.int("platform"))
        null
    }

    // getRelationSettingDetail: how many users the caller set under each block type (BLOCK_*), as the privacy rows count them.
    route("/user/relation/privacy/detail") { call ->
        val me = call.me()
        mapOf("blockGroups" to blockTitles.map { (type, title) ->
            mapOf("type" to type, "title" to title, "num" to people.blocks.count { it.first == me.id && it.third == type })
        })
    }
    // getRelationBlockList(PageNoTypeBody): the users the caller set under one block type, latest first, 10 a page.
    route("/user/relation/block/list") { call ->
        val me = call.me()
        val type = call.int("type")
        val blocked = people.blocks.filter { it.first == me.id && it.third == type }.reversed().map { summary(userById(it.second)) }
        page(blocked, call.int("pageNo", 1), 10, "list")
    }
}

/** The space's page on the web host, carrying the sharer's code (its ID) for the invite. */
private fun ApiServer.shareLink(me: ApiServer.User, spaceId: Long): String {
    if (spaceId !in spaces) throw ApiServer.Refused(ApiServer.NOT_FOUND, "空间不存在")
    return "${SHARE_HOST}space/$spaceId?code=${me.profile["slothId"].asString}"
}

/** BanBean.shareBanned as the viewer sees the owner's space: others may not share it once the owner turned sharing off. */
internal fun ApiServer.shareBanned(viewer: ApiServer.User?, ownerId: Long): Boolean = viewer?.id != ownerId &&
    users.find { it.id == ownerId }?.profile?.getAsJsonObject("userSetting")?.get("spaceSharable")?.asBoolean == false

/** The block types (BlockBody.type) and the titles of their lists. */
private val blockTitles = listOf(
    BLOCK_HIDE_MY_SPACE to "不让他看我的空间", BLOCK_NO_COMMENT to "不让他评论我的空间", BLOCK_NO_SUBSCRIBE to "不让他订阅我的空间",
    BLOCK_HIDE_HIS_SPACE to "不看他的空间", BLOCK_BLACKLIST to "黑名单",
)
