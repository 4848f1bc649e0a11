/*
 * Gathers static helpers, marked @JvmStatic so Java can call them: a night-mode check, web and
 * email launches, clipboard copy, phone-number and password format checks, and a process-name
 * lookup. openUrl and openOuterUrl differ only in the target page; both pass through startWeb,
 * which packs url and title into a CommonWebParams under IntentKeys.data. Each method that takes a
 * nullable Context does nothing when it is null. The two regexes are compiled once and reused.
 */
package com.valtemex.melody.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import app.api.IntentKeys
import com.valtemex.melody.ui.web.CommonWebActivity
import com.valtemex.melody.ui.web.CommonWebParams
import com.valtemex.melody.ui.web.OuterWebActivity
import java.io.File

object CommonUtil {

    /**
     * Anchored at both ends, so "13812345678" matches while "+8613812345678" or a 12-digit number
     * does not.
     */
    private val MOBILE_REGEX = Regex("^1[3-9]\\d{9}$")

    /**
     * 密码格式：6-16位，字母和数字的组合
     */
    private val CODE_REGEX = Regex("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$")

    /**
     * Dark when the app forces night mode (KEY_THEME 2), light when it forces day, else the
     * system's setting.
     */
    @JvmStatic
    fun isNightMode(): Boolean {
        // Any other mode, such as follow-system, falls through to the system's own configuration.
        return when (AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.MODE_NIGHT_YES -> true
            AppCompatDelegate.MODE_NIGHT_NO -> false
            else -> (Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES
        }
    }

    /**
     * Opens url in the app's web page (CommonWebActivity), title shown in its title bar.
     */
    @JvmStatic
    fun openUrl(context: Context?, url: String?, title: String?) {
        startWeb(context, CommonWebActivity::class.java, url, title)
    }

    /**
     * Opens an outside url in OuterWebActivity (no title bar).
     */
    @JvmStatic
    fun openOuterUrl(context: Context?, url: String?, title: String?) {
        startWeb(context, OuterWebActivity::class.java, url, title)
    }

    private fun startWeb(context: Context?, page: Class<out Activity>, url: String?, title: String?) {
        context ?: return
        val intent = Intent(context, page)
        // A null url or title becomes an empty string, so the web page always gets both fields.
        intent.putExtra(IntentKeys.data, CommonWebParams(url ?: "", title ?: ""))
        // A non-Activity context such as the application has no task of its own, so startActivity
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    @JvmStatic
    fun copyToClipboard(context: Context?, text: String?) {
        context ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A null text copies an empty string rather than leaving the clipboard as it was.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }

    /**
     * 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字
     */
    @JvmStatic
    fun isMobileNO(mobile: String?): Boolean {
        if (mobile.isNullOrEmpty()) return false
        return MOBILE_REGEX.matches(mobile)
    }

    @JvmStatic
    fun isFormattedCode(code: String?): Boolean {
        if (code.isNullOrEmpty()) return false
        // Both lookaheads must hold, so "abc123" passes while "abcdef" and "123456" fail.
        return CODE_REGEX.matches(code)
    }

    @JvmStatic
    fun openEmail(context: Context?, email: String?) {
        context ?: return
        // SENDTO with a mailto URI offers only mail apps; a null email opens a draft with no
        // recipient.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${email ?: ""}"))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "未找到可用的邮件应用", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Name of the process with this pid, or null when it is not found.
     */
    @JvmStatic
    fun getProcessName(context: Context?, pid: Int): String? {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // The running-process list may be null or may leave out the pid, hence the fallback below.
        manager?.runningAppProcesses?.forEach {
            if (it.pid == pid) return it.processName
        }
        return runCatching {
            // cmdline holds NUL-separated arguments; trimming strips NULs and spaces at both ends,
            // and an unreadable or empty result gives null.
            File("/proc/$pid/cmdline").readText().trim { it <= ' ' || it == '\u0000' }
        }.getOrNull()?.takeIf { it.isNotEmpty() }
    }
}
