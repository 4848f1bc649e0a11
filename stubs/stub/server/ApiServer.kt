/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on loopback that answers the
 * ApiService endpoints of the jobs from the state it keeps (users, tokens, spaces), computed from the requests it
 * gets. README's start command and the tests run it; the app reaches it through the `api.base.url` system
 * property that RequestManager reads. Each group of endpoints is in its own file beside this one.
 */
package stub.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class ApiServer {

    /** A request as the handlers see it: path, query, JSON body and the user its token names. */
    class Call(
        val path: String, val query: Map<String, String>, val body: JsonObject, val user: User?,
        /** The request's headers, names in lower case. */
        val headers: Map<String, String> = emptyMap(),
    ) {
        fun string(name: String): String? = body.get(name)?.takeIf { !it.isJsonNull }?.asString
        fun int(name: String, default: Int = 0): Int = string(name)?.toIntOrNull() ?: default
        fun long(name: String, default: Long = 0L): Long = string(name)?.toLongOrNull() ?: default
        fun me(): User = user ?: throw Refused(TOKEN_MISSING, "请先登录")
    }

    /** A user account; profile is the JSON of the app's UserInfo that getUserProfile answers. */
    class User(val id: Long, var region: String, var phone: String) {
        var password: String? = null
        var registered = false
        /** Test types passed (1 = the entry quiz of sign-up). */
        val passedTests = mutableSetOf<Int>()
        val profile = JsonObject().apply {
            addProperty("userId", id)
            addProperty("slothId", (100000 + id).toString())
            addProperty("maskedPhone", phone.take(3) + "****" + phone.takeLast(4))
            addProperty("vipLevel", 0)
            addProperty("spaceId", 0)
            addProperty("newUser", true)
            // This server asks every user to rate the app (settings' store row).
            addProperty("showRating", true)
            // The user's IM account (UserInfo.ExtBean), which the app signs in to; the server's commands go to it.
            add("ext", JsonObject().apply { addProperty("hxUid", "hx$id"); addProperty("hxPassword", UUID.randomUUID().toString()) })
        }
    }

    /** Thrown by a handler: the app gets this code and message instead of data. */
    class Refused(val code: Int, message: String) : RuntimeException(message)

    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, User>()
    /** Spaces by id, each the JSON of the app's SzoneDetailBean. */
    val spaces = mutableMapOf<Long, JsonObject>()
    /** Posts by space id, each the JSON of the app's PostListBean.PostsBean. */
    val posts = mutableMapOf<Long, MutableList<JsonObject>>()
    /** Comments by post id, each the JSON of the app's CommentsBean (likes and deletable are added per viewer). */
    val comments = mutableMapOf<Long, MutableList<JsonObject>>()
    /** Likes of posts: post id to the users who liked it and the like style each chose. */
    val postLikes = mutableMapOf<Long, MutableMap<Long, Int>>()
    /** Likes of comments: comment id to the users who liked it. */
    val commentLikes = mutableMapOf<Long, MutableSet<Long>>()
    /** The order of a space's tags, by space id, as its owner arranged them (tags not in it follow). */
    val tagOrder = mutableMapOf<Long, MutableList<String>>()
    /** Pay orders by id (MoneyRoutes). */
    val orders = mutableMapOf<Long, PayOrder>()
    /** When each user's rewarded ads were watched to the end, by user id (MoneyRoutes). */
    val rewardedAds = mutableMapOf<Long, MutableList<Long>>()
    /** Time letters (timed posts) waiting for their time, and those published. */
    val timingLetters = mutableListOf<TimingLetter>()
    /** Uploaded files by object path (bucket/object), as the OSS client put them. */
    val uploads = mutableMapOf<String, ByteArray>()
    /** Public-space applications and shares (OwnSpaceRoutes). */
    val ownSpace = OwnSpace()
    val ids = AtomicLong(1000)
    /** Notifications that users' actions made for other users (NotificationRoutes' notify). */
    val notices = mutableListOf<Notice>()
    /** The campaigns the operators set up: banners (BannerBean JSON plus its location) and home pop-ups (SpaceActivity JSON). */
    val banners = mutableListOf<JsonObject>()
    val popups = mutableListOf<JsonObject>()
    /** Tokens a run has expired: refused with TOKEN_EXPIRED until the app refreshes them. */
    val expiredTokens = mutableSetOf<String>()
    /** The privacy policy's version (checkPrivacyVersion); a run raises it to publish a new one. */
    var privacyVersion = 1
    /** The invitation shares each user reported (getPostInviteFinish bodies), by user id. */
    val inviteShares = mutableMapOf<Long, MutableList<JsonObject>>()
    /** The medals granted, by user id: medal id to the time it was granted. */
    val medals = mutableMapOf<Long, MutableMap<Long, Long>>()
    /** Run after each request, with the state it left (the rules that grant medals). */
    val afterEach = mutableListOf<() -> Unit>()
    /** The SMS codes sent, by region + phone (e.g. "+8613800000000"): what the user reads from the message. */
    val smsCodes = mutableMapOf<String, String>()
    /** The installs activated (postAppActivate), each by the device headers its request sent. */
    val activations = mutableListOf<Map<String, String>>()
    /** Who follows, subscribes to, blocks and reports whom (PeopleRoutes). */
    val people = People()
    /** Aliases, widget taps, floating icons and their lots in public spaces (PublicSpaceRoutes). */
    val publicSpace = PublicSpace()
    /** The columns the operators set up, with their subscribers (DiscoverRoutes). */
    val columns = mutableListOf<Column>()
    /** The push device token each user's install bound (bindUmToken), by user id. */
    val pushTokens = mutableMapOf<Long, String>()
    /** The newest app version this server offers (checkUpdate); a run raises it to publish an update. */
    var appVersion = 71
    /** Users whose login the operators disabled: each call with their token is refused with LOGIN_DISABLED. */
    val disabledUsers = mutableSetOf<User>()
    /** Public spaces' settings, blocked words and banned visitors (SpaceManageRoutes). */
    val spaceManage = SpaceManage()
    /** Decorations bought and worn (DressRoutes). */
    val dress = Dress()
    /** The AI assistants and the posts read for their mentions (AiRoutes). */
    val ai = Ai()
    /** The days (epoch days) each user checked in on the check-in page's 365-day challenge, by user id (AccountRoutes). */
    val punchIns = mutableMapOf<Long, MutableSet<Long>>()
    /** The GIF groups (emoji packs) the operators set up: group id to its GIFs' urls, in order (PostRoutes). */
    val gifGroups = linkedMapOf<Int, MutableList<String>>()
    val gson = Gson()
    private val routes = mutableMapOf<String, (Call) -> Any?>()
    /** Handlers that answer a whole path prefix themselves (not the API's JSON), e.g. uploaded files. */
    private val rawRoutes = mutableMapOf<String, (HttpExchange) -> Unit>()
    private var http: HttpServer? = null
    /** The base URL this server answers at, once started (start()). */
    var baseUrl = ""
        private set

    init {
        loginRoutes()
        registerRoutes()
        spaceRoutes()
        homeRoutes()
        postActionRoutes()
        notificationRoutes()
        discoverRoutes()
        statsRoutes()
        medalRoutes()
        moneyRoutes()
        postRoutes()
        ossRoutes()
        ownSpaceRoutes()
        accountRoutes()
        peopleRoutes()
        publicSpaceRoutes()
        spaceManageRoutes()
        dressRoutes()
        webCardRoutes()
        aiRoutes()
    }

    fun route(path: String, handler: (Call) -> Any?) {
        routes[path.trimStart('/')] = handler
    }

    fun rawRoute(prefix: String, handler: (HttpExchange) -> Unit) {
        rawRoutes[prefix.trimStart('/')] = handler
    }

    fun newToken(user: User): String = UUID.randomUUID().toString().also { tokens[it] = user }

    fun userByPhone(region: String, phone: String): User? = users.find { it.region == region && it.phone == phone }

    /** Starts on a free loopback port and answers the base URL for `api.base.url`. */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
        http = server
        baseUrl = "http://127.0.0.1:${server.address.port}/"
        return baseUrl
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        rawRoutes.entries.firstOrNull { path.startsWith(it.key) }?.let { synchronized(this) { it.value(exchange) }; return }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = text.takeIf { it.trim().startsWith("{") }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        val token = exchange.requestHeaders.getFirst("Authorization")
        val user = token?.let { tokens[it] }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val reply = JsonObject()
        val handler = routes[path]
        synchronized(this) {
            try {
                if (handler == null) throw Refused(NOT_FOUND, "no such endpoint: /$path")
                if (token in expiredTokens && path != REFRESH_PATH) throw Refused(TOKEN_EXPIRED, "登录已过期")
                if (user != null && user in disabledUsers) throw Refused(LOGIN_DISABLED, "账号已被禁止登录")
                reply.addProperty("code", 0)
                reply.add("data", gson.toJsonTree(handler(Call(path, query, body, user, headers))))
                afterEach.forEach { it() }
            } catch (refused: Refused) {
                reply.addProperty("code", refused.code)
                reply.addProperty("msg", refused.message)
            }
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The app's ErrorCodeHandler: token missing. */
        const val TOKEN_MISSING = 401000
        /** ErrorCodeHandler: token expired; the expired token still buys a new one at REFRESH_PATH. */
        const val TOKEN_EXPIRED = 401002
        const val REFRESH_PATH = "user/center/refresh/token"
        /** ErrorCodeHandler: login disabled, which ends the login. */
        const val LOGIN_DISABLED = 403000
        const val NOT_FOUND = 404000
        const val BAD_REQUEST = 400000
    }
}
