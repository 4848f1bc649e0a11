/* Stand-in backend (see ApiServer): the register endpoints (entry quiz, candidate avatars and nicknames, profile init). */
package stub.server

import com.google.gson.JsonObject

/** A quiz question the server keeps: its options and the index of the right one. */
internal class QuizQuestion(val id: Long, val content: String, val options: List<String>, val right: Int)

/** The tests by type (1 = the entry quiz at sign-up): intros, countdown, finish text, how many right answers pass. */
internal class Quiz(val intros: List<String>, val countdown: String, val finish: String, val passNum: Int, val questions: List<QuizQuestion>)

internal val quizzes = mapOf(
    1 to Quiz(
        listOf("欢迎来到空间，先回答几个小问题吧"), "准备好了就开始答题", "恭喜你通过了入门测试", 2,
        listOf(
            QuizQuestion(1, "空间是用来做什么的？", listOf("发广告", "记录自己的生活和心情", "打扰别人"), 1),
            QuizQuestion(2, "可以在别人的空间里公开他人的隐私吗？", listOf("可以", "不可以"), 1),
            QuizQuestion(3, "看到让你不舒服的内容，应该怎么做？", listOf("举报并远离", "争吵回击", "转发给更多人"), 0),
        )
    ),
    // The male harassment questionnaire (ManQuestionFragment), sent to users whose harassment was confirmed.
    2 to Quiz(
        listOf("为了让大家都能安心使用，请完成这份小问卷"), "准备好了就开始答题", "感谢你的理解，一起守护友善的空间", 2,
        listOf(
            QuizQuestion(11, "对方没有回应你的私信，你会怎么做？", listOf("不停地发消息", "尊重对方，不再打扰"), 1),
            QuizQuestion(12, "可以向陌生人索要照片或联系方式吗？", listOf("可以", "不可以"), 1),
            QuizQuestion(13, "评论别人的外貌或身材，合适的做法是？", listOf("不做带有冒犯的评价", "想说就说"), 0),
        )
    )
)

/** Avatar files and nicknames the server offers to new users, three at a time. */
internal val avatarFiles = (1..9).map { "avatar/default_$it.png" }
internal val nicknamePool = listOf("晚风", "小星", "云朵", "树懒", "月光", "青柠", "橘子", "海盐", "山茶", "白鹭", "雨落", "微光")

internal fun ApiServer.registerRoutes() {
    /** How many candidate sets each user has been offered: a refresh offers the next ones. */
    val offered = mutableMapOf<Long, Int>()

    route("/user/center/test/questions") { call ->
        call.me()
        val test = quizzes[call.int("type")] ?: throw ApiServer.Refused(ApiServer.BAD_REQUEST, "没有这个测试")
        mapOf(
            "intros" to test.intros,
            "countdownText" to test.countdown,
            "finishText" to test.finish,
            "passNum" to test.passNum,
            "questions" to test.questions.map {
                mapOf("id" to it.id, "content" to it.content, "options" to it.options, "answerIndex" to it.right)
            }
        )
    }

    // The app grades the answers itself against answerIndex and reports only the pass of the test type.
    route("/user/center/test/pass") { call ->
        val me = call.me()
        val type = call.int("type")
        if (type !in quizzes) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "没有这个测试")
        me.passedTests.add(type)
        null
    }

    // Parallel lists: avatar i goes with nickname i; nicknames other users hold are not offered.
    route("/user/center/registry/profile/candidates") { call ->
        val me = call.me()
        val round = offered.merge(me.id, 1, Int::plus)!! - 1
        val taken = users.filter { it !== me }.mapNotNull { it.profile.nickname() }
        val names = nicknamePool.filter { it !in taken }.ifEmpty { listOf("用户" + me.profile.get("slothId").asString) }
        val avatars = (0 until 3).map { avatarFiles[(round * 3 + it) % avatarFiles.size] }
        mapOf(
            "avatars" to if (call.string("avatar") == "false") emptyList() else avatars.map { mapOf("fileName" to it, "fileUrl" to "") },
            "nicknames" to if (call.string("nickname") == "false") emptyList() else (0 until 3).map { names[(round * 3 + it) % names.size] }
        )
    }

    route("/user/center/registry/profile/init") { call ->
        val me = call.me()
        val nickname = call.string("nickname")?.trim().orEmpty()
        val avatar = call.string("avatar").orEmpty()
        if (nickname.isEmpty()) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请选择昵称")
        if (avatar !in avatarFiles) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请选择头像")
        if (users.any { it !== me && it.profile.nickname() == nickname })
            throw ApiServer.Refused(ApiServer.BAD_REQUEST, "昵称已被使用")
        me.profile.addProperty("nickname", nickname)
        me.profile.addProperty("avatar", avatar)
        me.registered = true
        null
    }
}

private fun JsonObject.nickname(): String? = get("nickname")?.takeIf { !it.isJsonNull }?.asString
