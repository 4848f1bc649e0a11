/*
 * Compresses a GIF by running an executable from the app's native library folder as a separate
 * process, with that folder on LD_LIBRARY_PATH. The command line is built from the two paths, an
 * optional '-k 256' option and the scale, and the call blocks until the process exits.
 */
package com.valtemex.melody.utils

import android.util.Log
import com.valtemex.melody.MainApplication
import java.io.File
import java.io.IOException
import java.util.Locale

object GifCompress {
    // Runs the bundled gifsicle binary on the input GIF
    @Throws(IOException::class)
    fun compressGif(inputPath:String,outputPath:String,needReduceColor:Boolean,scale:Float = 0.6f):Boolean{
        val appInfo = MainApplication.getInstance().applicationInfo
        val gifsiclePath = File(File(appInfo.nativeLibraryDir), "libgifsicle.so")

        // Returns false without running anything when the file is missing or not executable.
        if(!gifsiclePath.canExecute()){
            Log.e("el","startCustomizeCompress: can't excute")
            return false
        }
        val envp = arrayOf("LD_LIBRARY_PATH=" + File(appInfo.nativeLibraryDir))
        val cmd: String
        // The scale is inserted by string template with Kotlin float formatting, so the default
        // 0.6f appears as '0.6'.
        cmd = if (needReduceColor) {
            String.format(Locale.US, "%s -i %s -k 256 -O3 --scale ${scale} -o %s", gifsiclePath.path, File(inputPath).toString(), File(outputPath).toString())
        } else {
            String.format(Locale.US, "%s -i %s -O3 --scale ${scale} -o %s", gifsiclePath.path, File(inputPath).toString(), File(outputPath).toString())
        }
        Log.i("el","startCustomizeCompress: envp=" + envp[0] + "\ncmd=" + cmd)
        val process = Runtime.getRuntime().exec(cmd,envp)
        try {
            // Stdin is closed, and stderr is drained on its own thread while stdout is read fully
            // here, so neither pipe fills up and stalls the process before waitFor.
            process.outputStream.close()
            Thread { process.errorStream.bufferedReader().use { r -> r.forEachLine { Log.w("el", it) } } }.start()
            process.inputStream.bufferedReader().use { it.readText() }
            // A non-zero exit code is only logged and the method still returns true, so true means
            // the process ran to completion.
            if (process.waitFor() != 0) {
                Log.e("el","startCustomizeCompress: running error process.waitFor() != 0")
            } else {
                Log.i("el","Success!")
            }
            return true
        } catch (e: InterruptedException) {
            e.printStackTrace()
            return false
        } finally {
            // destroy runs on every path after exec, including after InterruptedException.
            process.destroy()
        }
    }
}
