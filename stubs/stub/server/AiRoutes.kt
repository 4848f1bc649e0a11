/* Stand-in backend (see ApiServer): the AI assistants a post can @ (aiUserAtList). A post that mentions one is answered
 * by it with a comment made from the question, paid with the writer's AI points (the profile's aiPoint, which the
 * point shop and the rewarded ads fill); a writer without enough points gets no answer. The writer's app hears of the
 * answer over the IM (space_refresh). An AI space's (mode 3) page, which its entry opens, is served from the space; the
 * AI input page the operators publish (getSpaceAiInputHtml) is served for the app to download. The app asks for the
 * points its user holds (getMyAiPoint) before it sends a post that @-s an assistant. */
package stub.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.jsoup.nodes.Entities

/** The AI assistants the operators set up (users of their own, not in the user list), and the posts read for mentions. */
class Ai {
    val assistants = listOf(AiAssistant(1, "小智", 1), AiAssistant(2, "树洞精灵", 2))
    val read = mutableSetOf<Long>()
    /** The AI input page the operators published: its version (0 while none is) and its HTML. */
    var inputVersion = 0
    var inputHtml = ""
}

/** An assistant: its account, and the AI points an answer costs the writer. */
class AiAssistant(id: Long, val nickname: String, val cost: Int) {
    val user = ApiServer.User(id, "86", "").apply { profile.addProperty("nickname", nickname) }
}

internal fun ApiServer.aiRoutes() {
    // aiUserAtList (KeywordPageInfoBody): the assistants whose name holds the keyword, all on one page (AiUserAtListBean).
    route("/ai/at/ai-user/list") { call ->
        call.me()
        val keyword = call.string("keyword").orEmpty()
        mapOf("pageInfo" to "", "list" to ai.assistants.filter { keyword in it.nickname }.map {
            mapOf("userId" to it.user.id, "nickname" to it.nickname, "avatar" to "", "slothId" to it.user.profile["slothId"].asString,
                "costAiPoints" to it.cost)
        })
    }
    afterEach += { answerAiMentions() }
    // getMyAiPoint: the AI points the caller holds (IntValueBean).
    route("/user/center/profile/ai-point") { call -> mapOf("value" to (call.me().profile["aiPoint"]?.asInt ?: 0)) }

    // getSpaceAiInputHtml: the published AI input page's version and where the app downloads it (no URL while none is).
    route("/space/ai/input") { call ->
        call.me()
        mapOf("version" to ai.inputVersion,
            "url" to if (ai.inputVersion == 0) "" else "http://${call.headers["host"]}/ai/input?version=${ai.inputVersion}")
    }
    rawRoute("/ai/input") { exchange ->
        sendPage(exchange, "text/html; charset=utf-8", ai.inputHtml.toByteArray())
        exchange.close()
    }

    // The page an AI space's entry opens (its aiConfig.scheme): the space's AI page, titled with the space, showing the hint.
    rawRoute("/ai/page") { exchange ->
        val id = exchange.requestURI.rawQuery.orEmpty().substringAfter("spaceId=", "").substringBefore('&').toLongOrNull()
        val space = id?.let { spaces[it] }?.takeIf { it["mode"]?.asInt == 3 }
        if (space == null) exchange.sendResponseHeaders(404, -1) else {
            val hint = space.getAsJsonObject("aiConfig")?.get("hint")?.asString.orEmpty()
            sendPage(exchange, "text/html; charset=utf-8",
                "<html><head><title>${Entities.escape(space["title"].asString)}</title></head><body>${Entities.escape(hint)}</body></html>".toByteArray())
        }
        exchange.close()
    }
}

/**
 * Each new post is read once: one that mentions an assistant is answered, if its writer has the points; the writer's app
 * is told to reload the space and the post (space_refresh, SpacePostIdBody).
 */
internal fun ApiServer.answerAiMentions() {
    posts.forEach { (spaceId, list) -> list.forEach { post ->
        val postId = post["postId"].asLong
        if (!ai.read.add(postId)) return@forEach
        val body = runCatching { JsonParser.parseString(post["content"].asString).asJsonObject }.getOrNull() ?: return@forEach
        val mentioned = body.getAsJsonArray("atUsers")?.mapNotNull { it.asJsonObject["id"]?.asLong }.orEmpty()
        val assistant = ai.assistants.firstOrNull { it.user.id in mentioned } ?: return@forEach
        val writer = users.find { it.id == post.getAsJsonObject("user")["userId"].asLong } ?: return@forEach
        val points = writer.profile["aiPoint"]?.asInt ?: 0
        if (points < assistant.cost) return@forEach
        writer.profile.addProperty("aiPoint", points - assistant.cost)
        val question = body["text"]?.asString.orEmpty().replace("@${assistant.nickname}", "").trim()
        comments.getOrPut(postId) { mutableListOf() }.add(JsonObject().apply {
            addProperty("commentId", ids.incrementAndGet())
            addProperty("postId", postId)
            addProperty("content", JsonObject().apply { addProperty("text", "关于「$question」，${assistant.nickname}想了想：先照顾好自己。") }.toString())
            addProperty("createTime", System.currentTimeMillis())
            add("user", userJson(assistant.user))
            addProperty("replyTo", 0L)
            addProperty("rootCommentId", 0L)
            addProperty("replyToUserId", 0L)
        })
        sendCommand(writer, "space_refresh", mapOf("spaceId" to spaceId, "postId" to postId))
    } }
}
