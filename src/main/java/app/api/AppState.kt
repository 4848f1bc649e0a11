/*
 * Holds a mutable level and tag shared across the process.
 */
package app.api

// 通用的全局变量都写在这里
object AppState {

    /**
     * The renamed JVM accessors keep these properties from clashing with the explicit getLevel and
     * setLevel methods below.
     */
    @get:JvmName("levelValue") @set:JvmName("levelSet")
    var level = 0

    @get:JvmName("tagValue") @set:JvmName("tagSet")
    var tag: String = ""

    fun getLevel() = level
    fun setLevel(value: Int) { level = value }
    fun getTag() = tag
    fun setTag(value: String) { tag = value }
}
