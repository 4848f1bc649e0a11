/* Stand-in backend (see ApiServer): money. The shop's goods (VIP terms, coin packs, AI point packs), pay orders,
 * their state as WeChat Pay would report it to the backend, and what a paid order grants (membership, coins, AI
 * points, kept in the user's profile as getUserProfile sends it). No payment reaches this server: an order is paid
 * only when a test calls markPaid. */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/**
 * A thing the shop sells: [days] of VIP, [coins], [aiPoints], or a single VIP privilege (a UserInfo.privileges flag,
 * sold by the month in a [group] of the same price); prices in cents.
 */
internal class Goods(
    val id: Long, val code: String, val name: String, val originalPrice: Int, val price: Int,
    val type: Int, val days: Int = 0, val coins: Int = 0, val aiPoints: Int = 0, val badge: String? = null,
    val privilege: String? = null, val group: String? = null,
)

/** A pay order: who applied, for which goods (with their numbers), the amount the app sent, and whether it was paid. */
class PayOrder internal constructor(val id: Long, val userId: Long, val prepayId: String, internal val goods: List<Pair<Goods, Int>>, val amount: Int) {
    var paid = false
    var paidAt = 0L
}

private const val TYPE_VIP = 1
private const val TYPE_COIN = 2
/** The type SvipPayFragment sends with an AI point pack (CashManager.startPayForScore's timevalue). */
private const val TYPE_AI_POINT = 201
private const val TYPE_PRIVILEGE = 3
/** The rewarded-ad task of the AI point page (BonusFragment: type 1), its points and daily cap. */
private const val TASK_AD = 1
private const val AD_POINTS = 10
private const val AD_DAILY_CAP = 5
private const val DAY_MS = 24L * 60 * 60 * 1000
/** The answers of queryPayResult that WXPayEntryActivity reads: paid, or not paid (it stops asking). */
private const val RESULT_PAID = 20
private const val RESULT_NOT_PAID = 40

internal val shopGoods = listOf(
    Goods(101, "vip_1_month", "1个月会员", 1800, 1800, TYPE_VIP, days = 30),
    Goods(102, "vip_3_month", "3个月会员", 5400, 4500, TYPE_VIP, days = 90, badge = "热卖"),
    Goods(103, "vip_6_month", "6个月会员", 10800, 8400, TYPE_VIP, days = 180),
    Goods(104, "vip_12_month", "12个月会员", 21600, 14800, TYPE_VIP, days = 365, badge = "超值"),
    Goods(201, "coin_60", "60星币", 600, 600, TYPE_COIN, coins = 60),
    Goods(202, "coin_300", "300星币", 3000, 3000, TYPE_COIN, coins = 300),
    Goods(203, "coin_980", "980星币", 9800, 9800, TYPE_COIN, coins = 980, badge = "多送"),
    Goods(301, "ai_point_100", "100智能点", 1000, 1000, TYPE_AI_POINT, aiPoints = 100),
    Goods(302, "ai_point_500", "500智能点", 5000, 4500, TYPE_AI_POINT, aiPoints = 500),
    Goods(401, "reedit", "重新编辑", 600, 300, TYPE_PRIVILEGE, badge = "发布后可再次编辑", privilege = "reedit", group = "编辑特权"),
    Goods(402, "picture9", "九图上传", 800, 500, TYPE_PRIVILEGE, badge = "一次最多发九张图", privilege = "picture9", group = "图片特权"),
    Goods(403, "hiDefinition", "高清画质", 800, 500, TYPE_PRIVILEGE, badge = "图片以原图保存", privilege = "hiDefinition", group = "图片特权"),
    Goods(404, "multiTag", "多个标签", 500, 500, TYPE_PRIVILEGE, badge = "一条内容加多个标签", privilege = "multiTag", group = "整理特权"),
    Goods(405, "multiTop", "多条置顶", 500, 500, TYPE_PRIVILEGE, badge = "空间置顶多条内容", privilege = "multiTop", group = "整理特权"),
).associateBy { it.id }

/** What the VIP pay page lists under the prices: the membership's privileges. */
private val vipPrivileges = listOf(
    "重新编辑" to "发布后的内容可再次编辑",
    "九图上传" to "一次最多发九张图片",
    "高清画质" to "图片以原图画质保存",
    "多个标签" to "一条内容可加多个标签",
    "多条置顶" to "空间可置顶多条内容",
)

internal fun ApiServer.moneyRoutes() {
    // getMdseByCode: the goods of the codes asked for, in that order.
    route("/account/mdse/list/by-code") { call ->
        val codes = call.body.getAsJsonArray("codes")?.map { it.asString }.orEmpty()
        mapOf("list" to codes.mapNotNull { code -> shopGoods.values.find { it.code == code } }.map {
            mapOf("productId" to it.code, "id" to it.id, "badgeText" to it.badge, "name" to it.name,
                "originalAmount" to it.originalPrice, "currentAmount" to it.price)
        })
    }
    route("/user/center/privilege/vip") {
        val images = JsonArray().apply {
            vipPrivileges.forEach { (name, hint) -> add(JsonObject().apply { addProperty("name", name); addProperty("hint", hint); addProperty("image", "") }) }
        }
        mapOf("list" to listOf(JsonObject().apply { addProperty("name", "会员特权"); add("images", images) }))
    }
    // getWCoinList: the coin packs.
    route("/account/pay/coin/list") {
        mapOf("list" to shopGoods.values.filter { it.type == TYPE_COIN }.map {
            mapOf("coin" to it.coins, "mdseType" to it.type, "mdseId" to it.id, "activityName" to it.badge, "price" to it.price)
        })
    }
    // aiPointList: the AI point packs.
    route("/account/mdse/list/ai-point") {
        mapOf("list" to shopGoods.values.filter { it.type == TYPE_AI_POINT }.map {
            mapOf("mdseId" to it.id, "mdseType" to it.type, "originalPrice" to it.originalPrice, "currentPrice" to it.price,
                "badgeName" to it.badge, "aiPoint" to it.aiPoints, "productId" to it.code)
        })
    }
    // getTrueCoinLeft / postGetUserCoin: the caller's coins.
    route("/account/user-account") { call ->
        val me = call.me()
        JsonObject().apply { addProperty("coin", coinsOf(me)); addProperty("userId", me.id) }
    }
    // getPayAppResult (PayApplyBody) and applyAiOrder (AIPayApplyBody): an order for one kind of goods.
    route("/account/pay/order/apply") { call ->
        val id = call.long("mdseId").takeIf { it > 0 } ?: call.long("aiPointMdseId")
        val goods = shopGoods[id] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "商品不存在")
        newOrder(call.me(), listOf(goods to call.int("mdseNum", 1).coerceAtLeast(1)), call.int("amount", call.int("price")))
    }
    // postPayPacketApply: one order for several goods (single privileges, mdseNum months each).
    route("/account/pay/order/packet/apply") { call ->
        val goods = call.body.getAsJsonArray("mdseList")?.map { it.asJsonObject }.orEmpty().map {
            val item = shopGoods[it.get("mdseId").asLong] ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "商品不存在")
            item to (it.get("mdseNum")?.asInt ?: 1).coerceAtLeast(1)
        }
        if (goods.isEmpty()) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请选择商品")
        newOrder(call.me(), goods, call.int("amount"))
    }
    // getIndependentPrivilege: the single privileges for sale by group, and those the caller's paid orders still hold.
    route("/user/center/privilege/independent") { call ->
        val held = heldPrivileges(call.me())
        val groups = shopGoods.values.filter { it.type == TYPE_PRIVILEGE }.groupBy { it.group!! }.map { (name, items) ->
            mapOf("name" to name, "originalPrice" to items[0].originalPrice, "price" to items[0].price, "privileges" to items.map {
                mapOf("name" to it.name, "image" to "", "hint" to it.badge, "checked" to false, "mdseId" to it.id,
                    "purchased" to (it.id in held), "expireTime" to (held[it.id] ?: 0L))
            })
        }
        mapOf("groups" to groups, "purchased" to held.map { (id, end) -> mapOf("name" to shopGoods.getValue(id).name, "purchased" to true, "expireTime" to end) })
    }
    // getBonusTaskList: the ways to earn AI points; the ad task is done once today's rewarded ads reach the cap.
    route("/user/center/ai-point/task/list") { call ->
        val seen = adsToday(call.me())
        mapOf("list" to listOf(mapOf("type" to TASK_AD, "name" to "看视频领AI点数", "description" to "每看完一个视频得${AD_POINTS}点，今日已看$seen/$AD_DAILY_CAP",
            "jumpText" to "去观看", "finished" to (seen >= AD_DAILY_CAP), "unitAiPoints" to AD_POINTS)))
    }
    // getAdVideoFinish: a rewarded ad watched to the end grants its points, up to the daily cap.
    route("/user/center/ad/video/finished") { call ->
        val me = call.me()
        if (adsToday(me) >= AD_DAILY_CAP) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "今日次数已用完")
        rewardedAds.getOrPut(me.id) { mutableListOf() } += System.currentTimeMillis()
        me.profile.addProperty("aiPoint", (me.profile.get("aiPoint")?.asInt ?: 0) + AD_POINTS)
        null
    }
    // queryPayResult: whether the caller's order was paid.
    route("/account/pay/order/query") { call ->
        val me = call.me()
        val order = orders[call.long("orderId")]?.takeIf { it.userId == me.id }
            ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "订单不存在")
        // The amount of a coin order is the balance it leaves, which the wallet page shows (CashFragment).
        val amount = if (order.goods.any { it.first.type == TYPE_COIN }) coinsOf(me) else order.amount.toLong()
        mapOf("orderId" to order.id, "prepayId" to order.prepayId, "amount" to amount,
            "result" to if (order.paid) RESULT_PAID else RESULT_NOT_PAID)
    }
}

/** Marks the order paid, as WeChat Pay would tell the backend, and grants what it bought. Only tests call this. */
fun ApiServer.markPaid(orderId: Long) = synchronized(this) {
    val order = orders.getValue(orderId)
    check(!order.paid) { "order $orderId is paid already" }
    order.paid = true
    order.paidAt = System.currentTimeMillis()
    val profile = users.first { it.id == order.userId }.profile
    for ((goods, num) in order.goods) {
        if (goods.days > 0) extendVip(profile, goods.days * num)
        if (goods.coins > 0) {
            val account = profile.getAsJsonObject("account") ?: JsonObject().also { profile.add("account", it) }
            account.addProperty("coin", (account.get("coin")?.asLong ?: 0L) + goods.coins * num)
        }
        if (goods.privilege != null) {
            val privileges = profile.getAsJsonObject("privileges") ?: JsonObject().also { profile.add("privileges", it) }
            privileges.addProperty(goods.privilege, true)
            privileges.addProperty("purchasedNum", (privileges.get("purchasedNum")?.asInt ?: 0) + 1)
        }
        if (goods.aiPoints > 0) profile.addProperty("aiPoint", (profile.get("aiPoint")?.asInt ?: 0) + goods.aiPoints * num)
    }
}

/** The order a user applied for last, if any. */
fun ApiServer.lastOrderOf(user: ApiServer.User): PayOrder? = synchronized(this) { orders.values.lastOrNull { it.userId == user.id } }

private fun ApiServer.newOrder(user: ApiServer.User, goods: List<Pair<Goods, Int>>, amount: Int): JsonObject {
    val order = PayOrder(ids.incrementAndGet(), user.id, "wx" + UUID.randomUUID().toString().replace("-", ""), goods, amount)
    orders[order.id] = order
    return JsonObject().apply {
        addProperty("orderId", order.id)
        addProperty("appid", "")
        addProperty("prepayId", order.prepayId)
        addProperty("nonce", UUID.randomUUID().toString().take(16))
        addProperty("timestamp", (System.currentTimeMillis() / 1000).toString())
        addProperty("sign", "")
    }
}

/** The single privileges that the user's paid orders still hold, with the time each ends (30 days a month bought). */
private fun ApiServer.heldPrivileges(user: ApiServer.User): Map<Long, Long> {
    val now = System.currentTimeMillis()
    val ends = mutableMapOf<Long, Long>()
    orders.values.filter { it.userId == user.id && it.paid }.sortedBy { it.paidAt }.forEach { order ->
        order.goods.filter { it.first.type == TYPE_PRIVILEGE }.forEach { (goods, months) ->
            ends[goods.id] = maxOf(ends[goods.id] ?: 0L, order.paidAt) + months * 30 * DAY_MS
        }
    }
    return ends.filterValues { it > now }
}

private fun ApiServer.adsToday(user: ApiServer.User): Int {
    val today = java.time.LocalDate.now()
    return rewardedAds[user.id].orEmpty().count {
        java.time.Instant.ofEpochMilli(it).atZone(java.time.ZoneId.systemDefault()).toLocalDate() == today
    }
}

private fun coinsOf(user: ApiServer.User): Long = user.profile.getAsJsonObject("account")?.get("coin")?.asLong ?: 0L

/** Adds days to the membership (UserInfo.vip), from its end if it is still running, else from now. */
private fun extendVip(profile: JsonObject, days: Int) {
    val now = System.currentTimeMillis()
    val vip = profile.getAsJsonObject("vip") ?: JsonObject().also { profile.add("vip", it) }
    val running = vip.get("expired")?.asBoolean == false && (vip.get("expireTime")?.asLong ?: 0L) > now
    val end = (if (running) vip.get("expireTime").asLong else now) + days * DAY_MS
    vip.addProperty("level", maxOf(1, vip.get("level")?.asInt ?: 0))
    vip.addProperty("expired", false)
    vip.addProperty("expireTime", end)
    vip.addProperty("remainedDays", ((end - now) / DAY_MS).toInt())
    vip.addProperty("effectiveDays", (vip.get("effectiveDays")?.asInt ?: 0))
    vip.addProperty("expiredDays", 0)
    profile.addProperty("vipLevel", vip.get("level").asInt)
}
