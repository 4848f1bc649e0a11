/*
 * Gives the text after the last dot of a file's name.
 */
package com.valtemex.melody.utils.extension

import java.io.File

/**
 * 文件的一些扩展
 */

val File.suffix: String
    get() {
        val name = this.name
        if (name.isEmpty()) return ""

        return try {
            // With no dot, lastIndexOf gives -1 and the start becomes 0, so "readme" returns
            // "readme".
            name.substring(name.lastIndexOf(".") + 1)
        } catch (e: Throwable) {
            ""
        }
    }
