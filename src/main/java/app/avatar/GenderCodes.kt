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
