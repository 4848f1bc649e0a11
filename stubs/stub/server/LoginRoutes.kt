/* Stand-in backend (see ApiServer): the login endpoints. */
package stub.server

import app.user.password.verify.CodeSigner
import com.google.gson.JsonObject
import java.math.BigInteger
import java.security.KeyFactory
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/**
 * The key the app seals passwords with (CodeSigner.PUBLIC_KEY). The backend's private key is not in the app, so
 * this stand-in can't open a sealed password: it takes one sealed with this key for an account that has a
 * password, and can't tell a wrong one from the right one.
 */
private val sealingKey = KeyFactory.getInstance("RSA").generatePublic(
    X509EncodedKeySpec(Base64.getDecoder().decode(CodeSigner.PUBLIC_KEY))) as RSAPublicKey

internal fun ApiServer.loginRoutes() {
    // type 1 login, 2 phone change, 3 password; the code is the app's 4 digits (LoginManualFragment.codeLength)
    route("/user/center/verification-code/apply") { call ->
        val phone = call.string("phone")?.takeIf { it.isNotBlank() } ?: throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请输入手机号")
        smsCodes[call.string("region").orEmpty() + phone] = (1000..9999).random().toString()
        null
    }

    route("/user/center/login/do") { call ->
        val region = call.string("region").orEmpty()
        val phone = call.string("phone").orEmpty()
        val code = call.string("verificationCode")
        val pwd = call.string("pwd")
        var user = userByPhone(region, phone)
        if (!code.isNullOrEmpty()) {
            if (smsCodes[region + phone] != code) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "验证码错误")
            smsCodes.remove(region + phone)
        } else if (!pwd.isNullOrEmpty()) {
            if (user?.password == null) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "账号未设置密码，请用验证码登录")
            if (!isSealed(pwd)) throw ApiServer.Refused(ApiServer.BAD_REQUEST, "账号或密码错误")
        } else {
            throw ApiServer.Refused(ApiServer.BAD_REQUEST, "请输入验证码")
        }
        if (user == null) {
            user = ApiServer.User(ids.incrementAndGet(), region, phone)
            user.profile.addProperty("gender", call.int("gender", 1))
            users += user
        }
        // LoginActivity: 200 logs in; 130 opens sign-up at the entry quiz, then the avatar; 140 (quiz passed) at the avatar
        val status = if (user.registered) 200 else if (1 in user.passedTests) 140 else 130
        mapOf("status" to status, "token" to newToken(user), "profile" to loginProfile(user))
    }

    // TokenViewModel.refreshToken (MainActivity, once a day)
    route("/user/center/refresh/token") { call -> mapOf("token" to newToken(call.me())) }
}

/** LoginModel.ProfileBean from the user's profile (UserInfo JSON): the space's id and colour sit in `space`. */
private fun loginProfile(user: ApiServer.User) = JsonObject().apply {
    for (key in listOf("userId", "slothId", "nickname", "avatar", "gender")) user.profile.get(key)?.let { add(key, it) }
    val space = user.profile.get("space") as? JsonObject
    addProperty("spaceId", user.profile.get("spaceId")?.asLong ?: space?.get("id")?.asLong ?: 0L)
    space?.get("mainColor")?.let { add("mainColor", it) }
}

/** A block sealed with the app's key: one key-sized number below the modulus. */
internal fun isSealed(pwd: String): Boolean {
    val bytes = runCatching { Base64.getDecoder().decode(pwd) }.getOrNull() ?: return false
    return bytes.size == (sealingKey.modulus.bitLength() + 7) / 8 && BigInteger(1, bytes) < sealingKey.modulus
}
