package app.api

// 通用的全局变量都写在这里
object AppState {

    /**
     * Held only in memory, so both values reset when the process restarts.
     */
    var level = 0

    var tag: String = ""
}
