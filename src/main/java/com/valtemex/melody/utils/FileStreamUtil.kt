/*
 * Finds a file's real format from its first bytes rather than its extension: it reads up to 12
 * bytes and checks them against known signatures in a fixed order.
 */
package com.valtemex.melody.utils

import java.io.File
import java.io.FileInputStream

/**
 * 根据文件头判断文件的真实类型
 */
object FileStreamUtil {

    /**
     * 返回真实类型的后缀名（jpg、png、gif、webp、bmp、heic、mp4），无法识别时返回 "unknown"。
     */
    fun judgeTrueFileType(filePath: String): String {
        val header = ByteArray(12)
        val read = runCatching {
            FileInputStream(File(filePath)).use { it.read(header) }
        }.getOrDefault(-1)
        // A missing or unreadable file (read is -1) gives "unknown", as does a file shorter than
        // four bytes.
        if (read < 4) return "unknown"
        fun at(i: Int) = header[i].toInt() and 0xFF
        fun ascii(from: Int, text: String) =
            read >= from + text.length && text.indices.all { at(from + it) == text[it].code }
        return when {
            at(0) == 0xFF && at(1) == 0xD8 && at(2) == 0xFF -> "jpg"
            at(0) == 0x89 && ascii(1, "PNG") -> "png"
            ascii(0, "GIF8") -> "gif"
            ascii(0, "RIFF") && ascii(8, "WEBP") -> "webp"
            ascii(0, "BM") -> "bmp"
            ascii(4, "ftypheic") || ascii(4, "ftypheix") || ascii(4, "ftypmif1") -> "heic"
            // This runs after the HEIC brands, so any other ftyp box counts as mp4.
            ascii(4, "ftyp") -> "mp4"
            else -> "unknown"
        }
    }
}
