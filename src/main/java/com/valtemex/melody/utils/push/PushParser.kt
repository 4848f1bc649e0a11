/*
 * Push payloads are routed into the same handlers that IM commands use. A custom message's JSON is
 * split into an action string and an ext map that Gson parses, and the pair is passed to
 * CmdMsgProcessor. A notification's extra string map is either sent as a RED_DOT command or, on a
 * click, turned into JSON whose scheme is routed on the main thread. uploadZipFile is unrelated to
 * parsing: on a new thread it zips the log folder and uploads the result.
 */
package com.valtemex.melody.utils.push

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.EMCmdMessageBody
import com.umeng.message.entity.UMessage
import com.valtemex.melody.MainApplication
import com.valtemex.melody.im.em.CmdMsgProcessor
import com.valtemex.melody.im.em.RED_DOT
import com.valtemex.melody.utils.OSSUploadHelper
import com.valtemex.melody.utils.log.LogRecorder
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import app.scheme.SchemeRouter
import org.json.JSONObject

/**
 * 解析友盟推送：自定义消息按 IM 透传命令处理，通知带红点信息，点击按 scheme 跳转。
 */
object PushParser {

    private const val TAG = "PushParser"

    private val gson = Gson()

    /**
     * custom 为 {"action": "...", "ext": {...}}，与 IM 透传命令的 action 和 ext 相同。
     */
    fun parseCustomMessage(uMessage: UMessage) {
        val custom = uMessage.custom
        if (custom.isNullOrEmpty()) return
        runCatching {
            val json = JSONObject(custom)
            val action = json.optString("action")
            // runCatching is inline, so this return leaves parseCustomMessage itself. An empty or
            // missing action ends quietly, while malformed JSON throws in the JSONObject
            // constructor and is logged by onFailure.
            if (action.isEmpty()) return
            // A missing or non-object ext becomes "{}", so the processor gets an empty map rather
            // than null. Gson reads numbers in this untyped map as Double.
            val ext = json.optJSONObject("ext")?.toString() ?: "{}"
            val extMap: Map<String, Any> =
                gson.fromJson(ext, object : TypeToken<Map<String, Any>>() {}.type)
            CmdMsgProcessor.processCmdMessage(EMCmdMessageBody(action), extMap, 0)
        }.onFailure {
            TrendLog.e(TAG, "parseCustomMessage error: ${it.message}")
        }
    }

    /**
     * 通知里带 notificationId 时走红点检查。
     */
    fun parseNotification(uMessage: UMessage) {
        val extra = uMessage.extra ?: return
        // A missing or non-numeric notificationId ends here; for example "12a" gives null from
        // toLongOrNull.
        val notificationId = extra["notificationId"]?.toLongOrNull() ?: return
        CmdMsgProcessor.processCmdMessage(
            EMCmdMessageBody(RED_DOT),
            mapOf<String, Any>("notificationId" to notificationId),
            0
        )
    }

    fun parseNotificationClick(uMessage: UMessage, pageSource: String) {
        val extra = uMessage.extra ?: return
        // The extra string map is rewritten as a JSON string, so both click paths share the
        // parsing below.
        parseNotificationClick(JSONObject(extra as Map<*, *>).toString(), pageSource)
    }

    /**
     * extraJson 为通知的 extra；其中的 scheme 交给 SchemeRouter，在当前界面上打开。
     */
    fun parseNotificationClick(extraJson: String, pageSource: String) {
        // Invalid JSON gives null through getOrNull, and optString gives "" when there is no
        // scheme; both cases return on the next line.
        val scheme = runCatching { JSONObject(extraJson).optString("scheme") }.getOrNull()
        if (scheme.isNullOrEmpty()) return
        // Posted to the main looper so the router runs on the UI thread whatever thread delivered
        // the click. The top activity is read when the post runs, and nothing happens when there
        // is none.
        Handler(Looper.getMainLooper()).post {
            val activity = ActivityStackManager.getTopActivity() ?: return@post
            TrendLog.i(TAG, "notification click scheme:$scheme from $pageSource")
            SchemeRouter.handleScheme(activity, Uri.parse(scheme), pageSource)
        }
    }

    /**
     * 等已提交的日志写完后打包日志目录并上传。
     */
    fun uploadZipFile() {
        Thread {
            // The zipping and upload run inside the block handed to untilFinish, on this new
            // thread rather than the caller's.
            LogRecorder.untilFinish {
                val path = LogRecorder.zipLogsSync(MainApplication.getInstance())
                OSSUploadHelper().upload(path, callback = { flag, resultUrl ->
                    TrendLog.i(TAG, "upload logs $flag: $resultUrl")
                })
            }
        }.start()
    }
}
