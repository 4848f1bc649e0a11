/*
 * Groups stateless file helpers on one object: stream copying, folder creation and recursive
 * deletion, zipping a file or folder tree, choosing app storage folders, reading and writing whole
 * text files, size formatting, name and extension parsing, pruning old files and finding a log
 * file path. No state is shared between calls. Many helpers report failure by returning false,
 * null or an empty string, or by printing the stack trace, instead of throwing. zipFolder drives
 * the private recursive ZipFiles, and getFilesDirectory goes through getAppExternalStoragePath and
 * getExternalDirWithName before falling back to internal storage.
 */
package com.valtemex.melody.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.valtemex.melody.MainApplication
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter
import java.text.DecimalFormat
import java.util.Arrays
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object FileUtil {
    /**
     * Closes quietly: a null argument is ignored, and any exception from close is printed instead
     * of thrown, so it can be called from finally blocks.
     */
    fun close(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens srcFile and hands the stream to copyToFile, and use closes the input afterwards. A
     * missing or unreadable source throws IOException from the FileInputStream constructor, and
     * that becomes false.
     */
    fun copyFile(srcFile: File?, destFile: File): Boolean {
        return try {
            FileInputStream(srcFile).use { inputStream ->
                copyToFile(
                    inputStream,
                    destFile
                )
            }
        } catch (e: IOException) {
            false
        }
    }

    fun copyToFile(inputStream: InputStream, destFile: File): Boolean {
        return try {
            // FileOutputStream truncates an existing file anyway, so a failed delete here does not
            // stop the copy.
            if (destFile.exists()) {
                destFile.delete()
            }
            val out = FileOutputStream(destFile)
            try {
                val buffer = ByteArray(4096)
                var bytesRead: Int
                // read returns -1 only at end of stream, and each chunk of up to 4096 bytes is
                // written with its actual length.
                while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                    out.write(buffer, 0, bytesRead)
                }
            } finally {
                // Flush and sync run even if the loop throws, so bytes already written reach
                // storage before close. A sync failure is swallowed so close still runs, while a
                // read or write error still propagates after this block and turns into false.
                out.flush()
                try {
                    out.fd.sync()
                } catch (e: IOException) {
                }
                out.close()
            }
            true
        } catch (e: IOException) {
            false
        }
    }

    fun createFolder(folderPath: String?): Boolean {
        // Null or empty paths return false without touching the file system.
        return if (!TextUtils.isEmpty(folderPath)) {
            createFolder(File(folderPath))
        } else {
            false
        }
    }

    fun createFolder(targetFolder: File): Boolean {
        // An existing directory counts as success. A plain file with the same name is deleted so
        // mkdirs can create the folder in its place, and if that delete fails, mkdirs returns
        // false.
        if (targetFolder.exists()) {
            if (targetFolder.isDirectory) {
                return true
            }
            targetFolder.delete()
        }
        return targetFolder.mkdirs()
    }

    /**
     * Adds one path to the archive. The disk path is folderString + fileString, and fileString
     * alone is the entry name, so entries keep the top folder's name as their root. Files are
     * streamed in 4096-byte chunks, and folders recurse into each child with '/' appended.
     * Example: zipping /a/b gives folderString '/a/' and entries such as 'b/c.txt'.
     */
    private fun ZipFiles(folderString: String, fileString: String, zipOutputSteam: ZipOutputStream?) {
        if (zipOutputSteam == null) return
        try {
            val file = File(folderString + fileString)
            if (file.isFile) {
                val zipEntry = ZipEntry(fileString)
                FileInputStream(file).use { inputStream ->
                    zipOutputSteam.putNextEntry(zipEntry)
                    var len: Int
                    val buffer = ByteArray(4096)
                    while (inputStream.read(buffer).also { len = it } != -1) {
                        zipOutputSteam.write(buffer, 0, len)
                    }
                }
                zipOutputSteam.closeEntry()
            } else {
                val fileList = file.list()
                // An empty folder gets its own entry ending in the separator so it survives in the
                // archive. A non-empty folder gets no directory entry, only entries for its files.
                if (fileList.size <= 0) {
                    val zipEntry = ZipEntry("$fileString${File.separator}")
                    zipOutputSteam.putNextEntry(zipEntry)
                    zipOutputSteam.closeEntry()
                }

                fileList.forEach {
                    ZipFiles(folderString, fileString + "/" + it, zipOutputSteam)
                }
            }
        } catch (e: Exception) {
            // Each recursive call catches its own exceptions, so one unreadable child is printed
            // and skipped while its siblings are still added.
            e.printStackTrace()
        }
    }

    /**
     * Writes the archive to zipFileString plus the current time in milliseconds plus '.zip', so
     * zipFileString is a path prefix rather than a full name, and each call makes a new file.
     * Example: prefix '/x/logs_' at time 123 gives '/x/logs_123.zip'.
     */
    fun zipFolder(srcFileString: String?, zipFileString: String) {
        try {
            val outZip = ZipOutputStream(FileOutputStream(File(zipFileString + "${System.currentTimeMillis()}" + ".zip")))
            val zipFile = File(srcFileString)
            // The source's parent folder plus a separator becomes the base path, and the source's
            // own name becomes the first entry path.
            val folderString = zipFile.parent + File.separator
            val fileString = zipFile.name
            ZipFiles(folderString, fileString, outZip)
            // finish writes the zip central directory before the stream is closed.
            outZip.finish()
            outZip.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null or empty paths are ignored.
     */
    fun deleteFileOrFolder(path: String?) {
        if (!TextUtils.isEmpty(path)) {
            deleteFileOrFolder(File(path))
        }
    }

    /**
     * Deletes depth-first, removing children before the folder itself, because File.delete only
     * removes empty directories. Results of delete are not reported to the caller.
     */
    fun deleteFileOrFolder(file: File?) {
        if (file != null && file.exists()) {
            if (file.isFile) {
                file.delete()
            } else if (file.isDirectory) {
                val list = file.listFiles()
                if (list != null) {
                    for (temp in list) {
                        deleteFileOrFolder(temp)
                    }
                }
                file.delete()
            }
        }
    }


    /**
     * Chooses a per-app folder named type. If preferExternal is set and storage is mounted, it
     * uses Android/data/<package>/<type> on external storage. Otherwise it uses filesDir for
     * 'files' and cacheDir for any other type, and as a last resort a /data/data/<package>/<type>/
     * path created on demand. A NullPointerException while reading the state leaves an empty
     * string, which never equals MEDIA_MOUNTED, so external storage is skipped.
     */
    private fun getAppExternalStoragePath(context: Context, type: String, preferExternal: Boolean): File {
        val status: String
        status = try {
            Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
            ""
        }
        var file: File? = null
        if (preferExternal && Environment.MEDIA_MOUNTED == status) {
            file = getExternalDirWithName(context, type)
        }
        if (null == file) {
            file = if (TextUtils.equals(type, "files")) {
                context.filesDir
            } else {
                context.cacheDir
            }
            if (null == file) {
                file = File("/data/data/" + context.packageName + File.separator + type + File.separator)
                if (!file.exists()) {
                    file.mkdirs()
                }
            }
        }
        return file
    }

    private fun getExternalDirWithName(context: Context, folderName: String): File? {
        // Builds the path by hand from the external storage root. It returns null when the folder
        // neither exists nor can be created, which sends the caller to internal storage.
        val dataDir = File(File(Environment.getExternalStorageDirectory(), "Android"), "data")
        val packageDir = File(File(dataDir, context.packageName), folderName)
        return if (packageDir.exists() || packageDir.mkdirs()) packageDir else null
    }

    /**
     * Returns the external storage root only while its state is MEDIA_MOUNTED. Otherwise it
     * returns null, including when the state lookup throws NullPointerException.
     */
    fun getExternalDirectory(): File? {
        val status: String
        status = try {
            Environment.getExternalStorageState()
        } catch (e: NullPointerException) {
            ""
        }
        return if (Environment.MEDIA_MOUNTED == status) {
            Environment.getExternalStorageDirectory()
        } else {
            null
        }
    }


    fun getCacheDirectory(context: Context): File {
        // Returns the cache folder of the MainApplication instance.
        return MainApplication.getInstance().getCacheDir()
    }

    fun getFilesDirectory(context: Context): File {
        // Prefers external storage, so the result may be Android/data/<package>/files rather than
        // the internal files folder.
        return getAppExternalStoragePath(context, "files", true)
    }

    fun getSubCacheDirectory(context: Context, dir: String?): File? {
        val cache = getCacheDirectory(context)
        // mkdir creates only the last level, and its result is not checked, so the File is
        // returned whether or not the folder now exists.
        val subDirs = File(cache, dir)
        if (!subDirs.exists()) {
            subDirs.mkdir()
        }
        return subDirs
    }

    fun getSubFileDirectory(context: Context, dir: String?): File? {
        val file = getFilesDirectory(context)
        // Same pattern as getSubCacheDirectory, under the folder chosen by getFilesDirectory.
        val subDirs = File(file, dir)
        if (!subDirs.exists()) {
            subDirs.mkdir()
        }
        return subDirs
    }

    fun getFileContent(file: File?): String? {
        // Null, missing or non-regular files give an empty string, the same result as a read
        // error, so callers can't tell an empty file from a failure.
        if (file == null || !file.exists() || !file.isFile) {
            return ""
        }

        var reader: InputStreamReader? = null
        var content = ""
        val writer = StringWriter()
        try {
            // Decodes as UTF-8 in 1024-character chunks into a StringWriter. content is only
            // assigned after the whole file is read, so a mid-read error returns ''.
            reader = InputStreamReader(FileInputStream(file), "UTF-8")
            val cbuf = CharArray(1024)
            var n: Int
            while (reader.read(cbuf).also { n = it } != -1) {
                writer.write(cbuf, 0, n)
            }
            content = writer.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (ex: IOException) {
            }
        }
        return content
    }

    fun writeFileContent(file: File, content: String) {
        var outputStream: FileOutputStream? = null
        try {
            // FileOutputStream truncates an existing file. toByteArray encodes as UTF-8, which
            // matches the decoding in getFileContent.
            outputStream = FileOutputStream(file)
            outputStream.write(content.toByteArray())
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Picks the unit by 1024 steps and divides by it. Example: 1536 is not below 1024 but is below
     * 1048576, so it gives 1536 / 1024 = '1.50KB'. DecimalFormat uses the default locale, so the
     * decimal separator can be a comma.
     */
    fun formetFileSize(fileS: Long): String? {
        val df = DecimalFormat("#.00")
        // Zero is handled first because the '#.00' pattern would format it as '.00'.
        if (fileS == 0L) return "0B"
        return if (fileS < 1024) {
            df.format(fileS.toDouble()) + "B"
        } else if (fileS < 1048576) {
            df.format(fileS.toDouble() / 1024) + "KB"
        } else if (fileS < 1073741824) {
            df.format(fileS.toDouble() / 1048576) + "MB"
        } else {
            df.format(fileS.toDouble() / 1073741824) + "GB"
        }
    }


    fun findNameFromUrl(url: String) : String {
        // Takes everything after the last '/'. With no slash, lastIndexOf gives -1 and the whole
        // string is returned, and a trailing slash gives ''. Example: 'a/b/c.png' gives 'c.png'.
        val index = url.lastIndexOf('/')
        return url.substring(index + 1)
    }

    fun findPicNameFromUrl(url: String) : String {
        // Example: 'x/y/cat.png' becomes 'client/pic/cat.png'.
        return "client/pic/" + findNameFromUrl(url)
    }

    /**
     * Path prefixes that getFilePathFromContentUri rewrites.
     */
    private const val ANDROID_N_ROOT_PATH = "/root_files"
    private const val ANDROID_N_EXTERNAL_PATH = "/external_files"
    /**
     * Maps only the URI's path part by prefix. '/external_files/x' becomes the external storage
     * root plus '/x', '/root_files/x' becomes '/x', and any other path is returned unchanged. A
     * null uri or null path gives null.
     */
    fun getFilePathFromContentUri(uri: Uri?): String? {
        if (null == uri) return null
        val uriPath = uri.path ?: return null
        var filePath: String? = uriPath
        if (uriPath.startsWith(ANDROID_N_EXTERNAL_PATH)) {
            filePath = Environment.getExternalStorageDirectory().absolutePath + uriPath.substring(ANDROID_N_EXTERNAL_PATH.length)
        } else if (uriPath.startsWith(ANDROID_N_ROOT_PATH)) {
            filePath = uriPath.substring(ANDROID_N_ROOT_PATH.length)
        }
        return filePath
    }

    /**
     * Strips any folder part, then returns the text after the last dot. Null input, no dot, or a
     * dot only at index 0 such as '.nomedia' gives ''. Example: 'a/b/song.tar.gz' gives 'gz'.
     */
    fun getFileExt(fileName: String?): String? {
        var newName = fileName
        if (null != newName) {
            val slash = newName.lastIndexOf('/')
            if (-1 != slash) newName = newName.substring(slash + 1)
            val dot = newName.lastIndexOf('.')
            if (0 < dot) {
                return newName.substring(dot + 1)
            }
        }
        return ""
    }

    fun deleteOlderFiles(dir: File, minCount: Int, minAge: Long): Boolean {
        // Negative limits throw IllegalArgumentException. If dir is not a readable folder,
        // listFiles gives null and the method returns false.
        require(!(minCount < 0 || minAge < 0)) { "Constraints must be positive or 0" }
        val files = dir.listFiles() ?: return false
        // Newest first, so the first minCount files are kept
        Arrays.sort(files) { lhs, rhs -> (rhs?.lastModified() ?: 0L).compareTo(lhs?.lastModified() ?: 0L) }
        var deleted = false
        // Only entries after the minCount newest are candidates, and each is deleted only if it
        // was modified more than minAge milliseconds ago. Example: with minCount 2 and five files,
        // the three oldest are checked. Folders are included, but File.delete removes only empty
        // ones.
        for (i in minCount until files.size) {
            val file = files[i]
            if (System.currentTimeMillis() - file.lastModified() > minAge) {
                if (file.delete()) {
                    Log.d("FileUtils", "Deleted old file $file")
                    deleted = true
                }
            }
        }
        // True when at least one delete succeeded, not only when all did.
        return deleted
    }


    private const val LOG_FOLDER_NAME = "log"
    private const val LOG_FILE_NAME = "melody-rtc.log"
    fun initializeLogFile(context: Context): String {
        // On Q and later, the log folder sits under the app's external Documents folder. Earlier
        // versions use <external root>/<package>/log, which is created here if missing.
        val dir: File? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), LOG_FOLDER_NAME)
        } else {
            val root = File(Environment.getExternalStorageDirectory().absolutePath + File.separator + context.packageName + File.separator + LOG_FOLDER_NAME)
            if (root.exists() || root.mkdir()) root else null
        }

        // mkdir creates only the last level. The method returns only the log file's path and never
        // creates the file, so '' means no folder was available.
        val file: File? = if (dir != null && (dir.exists() || dir.mkdir())) {
            File(dir, LOG_FILE_NAME)
        } else {
            null
        }

        return file?.absolutePath ?: ""
    }

    fun getSharedPrefsFile(context: Context, fileName: String): File? {
        // Builds the SharedPreferences XML path from the package name without checking that the
        // file exists, so the result is never null.
        return File("/data/data/" + context.packageName + "/shared_prefs", "$fileName.xml")
    }
}
