/* Stand-in backend (see ApiServer): the account endpoints (phone check, password, phone change, profile edits,
 * preset avatars, real name, account cancel, harassment status, the check-in challenge). */
package stub.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.UUID

/** A real-name verification asked for (cert/verify/init): the name and ID given; passed once a face scan passes. */
private class CertRequest(val user: ApiServer.User, val name: String, val certNo: String, val passed: Boolean = false)

/** A phone check passed (verifyCurrentPhoneNumber): whose, and for what (2 phone change, 3 password). */
private class PhoneCheck(val user: ApiServer.User, val type: Int)

internal fun ApiServer.accountRoutes() {
    val checks = mutableMapOf<String, PhoneCheck>()
    val certs = mutableMapOf<String, CertRequest>()

    // The code sent to the caller's own number (verification-code/apply) proves the phone; the answer is a one-time token.
    route("/user/center/profile/verify/phone") { call ->
        val me = call.me()
        val key = "+" + me.region.trimStart('+') + me.phone
        if (smsCodes[key] == null || smsCodes[key] != call.string("verificationCode"))
            throw ApiServer.Refused(ApiServer.BAD_REQUEST, "验证码错误")
        smsCodes.remove(key)
        val token = UUID.randomUUID().toString()
        checks[token] = PhoneCheck(me, call.int("type"))
        JsonObject().apply { addProperty("value", token) }
    }

    // A reset carries the phone check's token; a change carries the old password; a first password neither.
    route("/user/center/pwd/update") { call ->
        val me = call.me()
        val token = call.string("verificationToken")
        val newPwd = call.string("newPwd").orEmpty()
        when {
            token != null -> if (checks.remove(token)?.takeIf { it.user === me && it.type == 3 } == null)
                throw ApiServer.Refused(ApiServer.BAD_REQUEST, "验证已失效，请重新验证手机号")
            me.password != null -> if (!isSealed(call.string("prePwd").orEmpty()))
                throw ApiServer.Refused(ApiServer.BAD_REQUEST, "原密码错误")
        }
        if (!isSealed(newPwd)) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "密码格式错误")
        me.password = newPwd
        me.profile.addProperty("hasPwd", true)
        null
    }

    // The new number's own code and the old number's check token; the number then logs the account in.
    route("/user/center/profile/update/phone") { call ->
        val me = call.me()
        val region = call.string("region").orEmpty()
        val phone = call.string("phone").orEmpty()
        val token = call.string("verificationToken").orEmpty()
        if (checks[token]?.takeIf { it.user === me && it.type == 2 } == null)
            throw ApiServer.Refused(ApiServer.BAD_REQUEST, "验证已失效，请重新验证手机号")
        if (smsCodes[region + phone] == null || smsCodes[region + phone] != call.string("verificationCode"))
            throw ApiServer.Refused(ApiServer.BAD_REQUEST, "验证码错误")
        if (userByPhone(region, phone) != null) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "该手机号已绑定其他账号")
        // The old number's check is spent by the change, not by a refused try.
        checks.remove(token)
        smsCodes.remove(region + phone)
        me.region = region
        me.phone = phone
        me.profile.addProperty("maskedPhone", phone.take(3) + "****" + phone.takeLast(4))
        null
    }

    // Fields left empty keep their value; a nickname or ID another user holds is refused.
    route("/user/center/profile/update") { call ->
        val me = call.me()
        for (field in listOf("nickname", "slothId", "avatar", "bgPic", "resume")) {
            val value = call.string(field)?.trim().orEmpty()
            if (value.isEmpty()) continue
            if (field == "nickname" || field == "slothId") {
                if (users.any { it !== me && it.profile.get(field)?.takeIf { v -> !v.isJsonNull }?.asString == value })
                    throw ApiServer.Refused(ApiServer.BAD_REQUEST, if (field == "nickname") "昵称已被使用" else "ID已被使用")
            }
            me.profile.addProperty(field, value)
        }
        null
    }

    // Nicknames no other user holds.
    route("/user/center/setting/nickname/candidates") { call ->
        val me = call.me()
        val taken = users.filter { it !== me }.mapNotNull { it.profile.get("nickname")?.takeIf { v -> !v.isJsonNull }?.asString }
        JsonObject().apply { add("list", JsonArray().apply { nicknamePool.filter { it !in taken }.forEach { add(it) } }) }
    }

    // Real name: the last passed verification's name and ID, masked; none before one passes.
    route("/user/center/cert/info") { call ->
        val me = call.me()
        val cert = certs.values.lastOrNull { it.user === me && it.passed }
        JsonObject().apply {
            addProperty("certName", cert?.name?.let { "*" + it.drop(1) })
            addProperty("certNo", cert?.certNo?.let { it.take(3) + "*".repeat((it.length - 7).coerceAtLeast(0)) + it.takeLast(4) })
        }
    }
    route("/user/center/cert/verify/init") { call ->
        val me = call.me()
        val name = call.string("certName")?.trim().orEmpty()
        val certNo = call.string("certNo")?.trim().orEmpty()
        if (name.isEmpty() || certNo.isEmpty()) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请输入姓名和身份证号")
        val id = UUID.randomUUID().toString()
        certs[id] = CertRequest(me, name, certNo)
        JsonObject().apply { addProperty("certifyId", id) }
    }
    // No face scan can pass here (the face-verification stand-in answers not verified): passed stays false.
    route("/user/center/cert/verify/describe") { call ->
        val me = call.me()
        val cert = certs[call.string("certifyId").orEmpty()]?.takeIf { it.user === me }
            ?: throw ApiServer.Refused(ApiServer.NOT_FOUND, "认证记录不存在")
        JsonObject().apply { addProperty("passed", cert.passed) }
    }

    // Cancelling the account (the reason page's bridge): the user and its tokens are gone, so its number and
    // tokens no longer reach it.
    route("/user/center/unregister") { call ->
        val me = call.me()
        users.remove(me)
        tokens.values.removeIf { it === me }
        null
    }

    // The preset avatars (AvatarEditActivity), the ones the caller does not wear first; fileUrl is what the
    // profile keeps.
    route("/user/center/setting/avatar/candidates") { call ->
        val me = call.me()
        val worn = me.profile.get("avatar")?.takeIf { !it.isJsonNull }?.asString
        JsonObject().apply {
            add("list", JsonArray().apply {
                avatarFiles.sortedBy { it == worn }.forEach { add(JsonObject().apply { addProperty("fileUrl", it) }) }
            })
        }
    }

    // ManQuestionActivity: 1 (harassment confirmed) until the caller passed the questionnaire (test type 2), then 0.
    route("/user/center/harass/info") { call ->
        JsonObject().apply { addProperty("harassStatus", if (2 in call.me().passedTests) 0 else 1) }
    }

    // The me page's check-in row (getPostCardTsfData): the 365-day challenge from the days the check-in page
    // recorded: none, not joined (0); 365 days, passed (2); a day missed since the first, failed (3); else under way
    // (1), today's one task (the day's check-in) done or not.
    route("/user/center/punch-in/info/lite") { call ->
        val days = punchIns[call.me().id].orEmpty()
        val today = LocalDate.now().toEpochDay()
        JsonObject().apply {
            addProperty("status", when {
                days.isEmpty() -> 0
                days.size >= CHALLENGE_DAYS -> 2
                (days.minOrNull()!! until today).any { it !in days } -> 3
                else -> 1
            })
            addProperty("todayTotalTaskNum", 1)
            addProperty("todayFinishedTaskNum", if (today in days) 1 else 0)
        }
    }
}

private const val CHALLENGE_DAYS = 365
