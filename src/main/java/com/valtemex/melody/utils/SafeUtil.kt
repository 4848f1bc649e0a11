/*
 * Ends the process when the app looks debugged or traced, unless DevConfig.isDebugService is set.
 * testUnderTrace is the entry point: it exits at once for a debuggable build, otherwise starts a
 * thread that checks every TEST_TIME milliseconds, then makes one immediate trace check.
 * isDebuggable reads the application's flags, and isUnderTraced reads this process's status file
 * under /proc.
 */
package com.valtemex.melody.utils

import android.content.pm.ApplicationInfo
import android.os.Debug
import android.os.Process
import com.valtemex.melody.MainApplication
import app.api.DevConfig
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Locale

object SafeUtil {
    private fun isDebuggable(): Boolean {
        // Nonzero only when the FLAG_DEBUGGABLE bit is set in the application's flags.
        return 0 != (MainApplication.applicationInstance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
    }

    private fun isUnderTraced(): Boolean {
        val pid = Process.myPid()
        val currentFileName = String.format(Locale.US, "/proc/%d/status", pid)
        val currentFile = File(currentFileName)
        try {
            val bufferedReader = BufferedReader(FileReader(currentFile))
            var readLine = bufferedReader.readLine()
            while (readLine != null) {
                // A line such as "TracerPid:\t0" splits into two parts; any nonzero PID after the
                // colon means another process is tracing this one.
                if (readLine.contains("TracerPid")) {
                    val readLineSplits = readLine.split(":")
                    if (readLineSplits.size == 2) {
                        val split = readLineSplits[1].trim().toInt()
                        if (0 != split) {
                            return true
                        }
                    }
                }
                readLine = bufferedReader.readLine()
            }
            bufferedReader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Ten seconds in milliseconds, the sleep before each check of the watchdog thread.
     */
    private const val TEST_TIME: Long = 10 * 1000L

    fun testUnderTrace() {
            if(!DevConfig.isDebugService){
                /**
                 * 依据debuggable这个值是否为true做单次检测
                 */
                if (isDebuggable()) {
                    System.exit(0)
                    throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
                } else {
                    // The loop has no exit of its own; it stops only with the process, and an
                    // interrupt is just printed before looping again.
                    Thread(Runnable {
                        while (true) {
                            try {
                                Thread.sleep(TEST_TIME)
                                // 每隔10s检测是否有调试器附加到应用进程
                                if (Debug.isDebuggerConnected()) {
                                    System.exit(0)
                                    throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
                                } else {
                                    /**
                                     * 依据系统提供的条件检测app是否被其他程序trace
                                     */
                                    if (isUnderTraced()) {
                                        System.exit(0)
                                        throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
                                    }
                                }
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        }
                    }).start()
                }
            }
            /**
             * 依据系统提供的条件检测app是否被其他程序trace
             */
            if (!DevConfig.isDebugService && isUnderTraced()) {
                System.exit(0)
            }
    }

}
