package com.valtemex.melody.utils.extension

import java.io.File

/**
 * 文件后缀（不含点），与 File.suffix 相同；如 "a.tar.gz" 得到 "gz"
 */
// Kept in its own file: beside the suffix property in FileExtension.kt both would compile to
// the same JVM method getSuffix(File).
fun File.getSuffix(): String = suffix
