/* Stand-in backend (see ApiServer): the statistics endpoints, computed from the posts stored in the caller's own
 * spaces (their days, tags, pictures, videos, audio and moods); the share card's QR image is the user's invitation code. */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Calendar

internal fun ApiServer.statsRoutes() {
    // The month of the body's timestamp: the days that have posts (with the mood of the day's last post), runs of days.
    route("/space/stats/post/calendar") { call ->
        val me = call.me()
        val month = postsInMonth(me, call.long("timestamp"))
        val days = month.groupBy { dayOf(it) }.toSortedMap()
        val allDays = postsOf(me).map { dayNumber(it) }.toSet()
        val today = dayNumber(System.currentTimeMillis())
        var current = 0
        var day = if (today in allDays) today else today - 1
        while (day in allDays) { current++; day-- }
        val mine = month.size
        val others = users.filter { it !== me && it.registered }
        JsonObject().apply {
            add("list", JsonArray().apply {
                days.forEach { (d, posts) ->
                    add(JsonObject().apply {
                        addProperty("day", d)
                        addProperty("hasWrite", true)
                        addProperty("stateId", posts.maxByOrNull { time(it) }?.let { stateOf(it)?.get("id")?.asLong } ?: 0L)
                    })
                }
            })
            addProperty("postDays", days.size)
            addProperty("maxContinuousDays", longestRun(days.keys.toList()))
            addProperty("currentContinuousDays", current)
            addProperty("defeatRatio", if (others.isEmpty()) 0f
                else Math.round(others.count { postsInMonth(it, call.long("timestamp")).size < mine } * 100f / others.size).toFloat())
            addProperty("qrCode", qrCodePng(invitationCodeOf(me)))
        }
    }
    // The month's tags and moods, most used first, with their counts.
    route("/space/stats/post/abstract/tag") { call ->
        val counts = postsInMonth(call.me(), call.long("timestamp")).flatMap { tagsOf(it) }.groupingBy { it }.eachCount()
        JsonObject().apply {
            add("list", JsonArray().apply {
                counts.entries.sortedByDescending { it.value }.forEach { (tag, count) ->
                    add(JsonObject().apply { addProperty("tagName", tag); addProperty("count", count) })
                }
            })
        }
    }
    route("/space/stats/post/abstract/state") { call ->
        val counts = postsInMonth(call.me(), call.long("timestamp")).mapNotNull { stateOf(it)?.get("id")?.asLong }
            .groupingBy { it }.eachCount()
        JsonObject().apply {
            add("list", JsonArray().apply {
                counts.entries.sortedByDescending { it.value }.forEach { (id, count) ->
                    add(JsonObject().apply { addProperty("stateId", id); addProperty("count", count) })
                }
            })
        }
    }
    // The month's newest media (a card shows five) and the page cursor around them in the whole list.
    for (kind in listOf("image", "video", "audio")) {
        route("/space/stats/post/abstract/$kind") { call ->
            val all = mediaOf(call.me(), kind)
            val month = monthRange(call.long("timestamp"))
            val start = all.indexOfFirst { it.first <= month.last }.let { if (it < 0) all.size else it }
            val page = all.drop(start).take(ABSTRACT_SIZE).takeWhile { it.first >= month.first }
            JsonObject().apply {
                add("list", JsonArray().apply { page.forEach { add(it.second) } })
                addProperty("pageInfo", "$start:${start + page.size}")
            }
        }
        // The whole list, newest first, paged from a time or from a cursor, down (older, direct 1) or up (newer).
        route("/space/stats/post/$kind/list") { call ->
            mediaPage(mediaOf(call.me(), kind), call) { (time, media) ->
                JsonObject().apply { addProperty("timestamp", time); add("content", media) }
            }
        }
    }
    // Tags by month, newest first: each tag with its count in that month and the time of its last post.
    route("/space/stats/post/tag/list") { call ->
        val rows = postsOf(call.me()).groupBy { monthOf(time(it)) }.flatMap { (_, posts) ->
            posts.flatMap { post -> tagsOf(post).map { it to post } }.groupBy({ it.first }, { it.second }).map { (tag, tagged) ->
                tagged.maxOf { time(it) } to JsonObject().apply { addProperty("tagName", tag); addProperty("count", tagged.size) }
            }
        }.sortedByDescending { it.first }
        mediaPage(rows, call) { (time, tag) ->
            JsonObject().apply { addProperty("timestamp", time); add("content", tag) }
        }
    }
}

private const val ABSTRACT_SIZE = 5
private const val LIST_SIZE = 20

/** The ids of the spaces that the user owns, and their posts. */
private fun ApiServer.ownSpaceIds(user: ApiServer.User): List<Long> =
    spaces.values.filter { it.getAsJsonObject("owner")?.get("userId")?.asLong == user.id }.map { it.get("id").asLong }

internal fun ApiServer.postsOf(user: ApiServer.User): List<JsonObject> = ownSpaceIds(user).flatMap { posts[it].orEmpty() }

private fun ApiServer.postsInMonth(user: ApiServer.User, timestamp: Long): List<JsonObject> {
    val range = monthRange(timestamp)
    return postsOf(user).filter { time(it) in range }
}

private fun time(post: JsonObject): Long = post.get("createTime")?.asLong ?: 0L

/** The post's content as the composer sent it (SendPostMessageBody JSON), with the tags set on it since. */
private fun body(post: JsonObject): JsonObject? =
    runCatching { JsonParser.parseString(post.get("content").asString).asJsonObject }.getOrNull()

private fun tagsOf(post: JsonObject): List<String> =
    body(post)?.get("tags")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()

private fun stateOf(post: JsonObject): JsonObject? = body(post)?.get("state")?.takeIf { it.isJsonObject }?.asJsonObject

/** The user's media of one kind, newest first, each with its post's time, in the shape of CardMediaBean. */
private fun ApiServer.mediaOf(user: ApiServer.User, kind: String): List<Pair<Long, JsonObject>> =
    ownSpaceIds(user).flatMap { spaceId -> posts[spaceId].orEmpty().map { spaceId to it } }
        .sortedByDescending { time(it.second) }.flatMap { (spaceId, post) ->
            val items = body(post)?.get(kind + "s")?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
            items.map { item ->
                time(post) to item.asJsonObject.deepCopy().apply {
                    addProperty("postId", post.get("postId")?.asLong ?: 0L)
                    addProperty("spaceId", spaceId)
                }
            }
        }

/** A page of a newest-first list: from the cursor "start:end" of the page before, or else from a time. */
private fun mediaPage(all: List<Pair<Long, JsonObject>>, call: ApiServer.Call, item: (Pair<Long, JsonObject>) -> JsonElement): JsonObject {
    val cursor = call.string("pageInfo")?.split(':')?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 2 }
    val down = call.int("direct", 1) > 0
    val timestamp = call.long("timestamp")
    val start: Int
    val end: Int
    if (down) {
        start = cursor?.get(1) ?: all.indexOfFirst { it.first <= timestamp }.let { if (it < 0) all.size else it }
        end = minOf(all.size, start + LIST_SIZE)
    } else {
        end = cursor?.get(0) ?: all.indexOfFirst { it.first <= timestamp }.let { if (it < 0) all.size else it }
        start = maxOf(0, end - LIST_SIZE)
    }
    return JsonObject().apply {
        add("list", JsonArray().apply { all.subList(start, end).forEach { add(item(it)) } })
        addProperty("pageInfo", "$start:$end")
    }
}

/** The milliseconds of the month that holds the time (the app's own time zone: the server runs beside it). */
private fun monthRange(timestamp: Long): LongRange {
    val calendar = Calendar.getInstance().apply {
        timeInMillis = if (timestamp > 0) timestamp else System.currentTimeMillis()
        set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    val first = calendar.timeInMillis
    calendar.add(Calendar.MONTH, 1)
    return first until calendar.timeInMillis
}

private fun monthOf(time: Long): Long = monthRange(time).first

private fun dayOf(post: JsonObject): Int = Calendar.getInstance().apply { timeInMillis = time(post) }.get(Calendar.DAY_OF_MONTH)

/** Days since the epoch in the local time zone, so that following days differ by one. */
private fun dayNumber(post: JsonObject): Long = dayNumber(time(post))

private fun dayNumber(time: Long): Long = (time + java.util.TimeZone.getDefault().getOffset(time)) / 86_400_000L

private fun longestRun(days: List<Int>): Int {
    var best = 0
    var run = 0
    var last = Int.MIN_VALUE
    days.sorted().forEach { day -> run = if (day == last + 1) run + 1 else 1; last = day; best = maxOf(best, run) }
    return best
}
