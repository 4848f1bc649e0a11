package app.avatar

/**
 * 性别的数字编码
 */
private val FEMALE = 0
private val MALE = 1

val female: Int
    get() = FEMALE

val male: Int
    get() = MALE

/** The same codes under the names the register flow uses (RegisterActivity). */
object GenderCodes {
    val FEMALE: Int
        get() = female

    val MALE: Int
        get() = male
}
