/*
 * Packs a file or folder tree into a zip and unpacks a zip into a folder. zip recurses through
 * addEntry, which names entries relative to the source folder. unzip streams each entry out and
 * refuses any entry whose resolved path leaves the target folder. Both throw IOException on
 * failure.
 */
package com.valtemex.melody.utils

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipUtil {

    /**
     * Packs srcPath (a file, or a folder with everything under it, paths relative to the folder)
     * into the zip file zipPath.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun zip(srcPath: String, zipPath: String) {
        val src = File(srcPath)
        if (!src.exists()) throw IOException("$srcPath not found")
        File(zipPath).parentFile?.mkdirs()
        ZipOutputStream(BufferedOutputStream(FileOutputStream(zipPath))).use { out ->
            if (src.isDirectory) {
                // The folder itself gets no entry. For example, folder "a" holding "b/c.txt"
                // stores "b/c.txt". An empty or unlistable source folder gives an archive with no
                // entries.
                src.listFiles()?.forEach { addEntry(out, it, it.name) }
            } else {
                addEntry(out, src, src.name)
            }
        }
    }

    private fun addEntry(out: ZipOutputStream, file: File, name: String) {
        if (file.isDirectory) {
            val children = file.listFiles()
            if (children.isNullOrEmpty()) {
                // An empty folder is stored as a name ending in "/", which ZipEntry.isDirectory
                // recognises, so unzip recreates it.
                out.putNextEntry(ZipEntry("$name/"))
                out.closeEntry()
            } else {
                children.forEach { addEntry(out, it, "$name/${it.name}") }
            }
            return
        }
        out.putNextEntry(ZipEntry(name))
        BufferedInputStream(FileInputStream(file)).use { it.copyTo(out) }
        out.closeEntry()
    }

    /**
     * Extracts the zip file zipPath into the folder destDir (created if missing).
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(zipPath: String, destDir: String) {
        val dest = File(destDir)
        dest.mkdirs()
        ZipInputStream(BufferedInputStream(FileInputStream(zipPath))).use { input ->
            var entry = input.nextEntry
            while (entry != null) {
                val target = File(dest, entry.name)
                val destRoot = dest.canonicalPath
                val targetPath = target.canonicalPath
                // Canonical paths resolve ".." and symlinks. For example, "../x" unpacked into
                // /data/out resolves to /data/x and is rejected.
                if (targetPath != destRoot && !targetPath.startsWith(destRoot + File.separator)) {
                    throw IOException("Invalid zip entry: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parents are made here because a file entry can come before, or without, an
                    // entry for its folder.
                    target.parentFile?.mkdirs()
                    BufferedOutputStream(FileOutputStream(target)).use { input.copyTo(it) }
                }
                input.closeEntry()
                entry = input.nextEntry
            }
        }
    }
}
