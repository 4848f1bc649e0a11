/*
 * Holds a nullable list of FontBean entries.
 */
package com.valtemex.melody.api.restapi.model

class FontListBean {
    var list: List<FontBean>? = null

    /**
     * icon and fileUrl default to empty strings, and fileSize stays null until set.
     */
    class FontBean {
        var id: Int = 0
        var icon: String = ""
        var fileUrl: String = ""
        var vipLevel: Int = 0
        var owned: Boolean = false
        var timeLimited: Boolean = false
        var selected: Boolean = false
        var default: Boolean = false
        var fileSize: Long? = null
    }
}
