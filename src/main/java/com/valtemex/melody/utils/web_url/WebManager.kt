/*
 * Holds the host names for which the web screen attaches the account token as a cookie; hosts are
 * compared whole and case-insensitively.
 */
package com.valtemex.melody.utils.web_url

object WebManager {

    val prefix: String = ""

    val tokenUrls = listOf(
        "app.alpha.example",
        "h5.alpha.example",
        "h5.beta.example",
        "www.beta.example",
        "www.alpha.example",
        "app.beta.example",
        "game.app.alpha.example",
        "game.app.beta.example",
        "m.app.alpha.example",
        "m.app.beta.example",
        "ai.app.alpha.example",
        "ai.app.beta.example")
}
