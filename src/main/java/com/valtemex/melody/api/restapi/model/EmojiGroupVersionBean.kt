package com.valtemex.melody.api.restapi.model

/**
 * Emoji groups the server reports in answer to a version check. groups and its entries may be
 * null.
 */
class EmojiGroupVersionBean {
    var groups: List<Group?>? = null

    class Group {
        var id: Int = 0
    }
}
