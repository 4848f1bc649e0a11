/*
 * Routes a command message to a handler by its action string; each handler turns the ext map into
 * JSON with the shared Gson and reads it back as a typed bean. The actions are distinct constants,
 * so only one branch matches, but a notification push also runs the red-dot check. Handlers choose
 * their thread: the main looper for space refresh, the Main dispatcher for timing, IO for the red
 * dot, and the caller's thread for the rest.
 */
package com.valtemex.melody.im.em

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.hyphenate.chat.EMCmdMessageBody
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.model.NotificationMessageBean
import com.valtemex.melody.api.restapi.model.TimingMessageBean
import com.valtemex.melody.api.restapi.model.wc.MedalInfo
import com.valtemex.melody.api.restapi.requestbody.SpacePostIdBody
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.push.PushParser
import com.valtemex.melody.utils.vibrate.VibrateHelper
import app.notification.NotificationMessageHelper
import app.share.space.TimingReceiveDialog
import app.ui.base.BaseActivity2
import app.garratix.medal.MedalObtainHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CmdMsgProcessor {
    /**
     * Gson instances are thread-safe, so the IO and main-thread handlers can share this one.
     */
    val mGson = Gson()

    fun processCmdMessage(msgBody: EMCmdMessageBody, extMap: Map<String, Any>, deltaTime:Long){
        Log.e("kami", "processCmdMessage: 打印一下action:"+msgBody.action())
        Log.e("kami", "processCmdMessage: 打印一下ext:"+extMap)

        // 授予勋章的消息类型
        if (msgBody.action().equals(GRANT_MEDAL)){
            handleGrandMedal(extMap)
        }

        if (msgBody.action().equals(UPLOAD_LOGS)){
            handleUploadLogs()
        }

        // 通知推送
        if (msgBody.action().equals(NOTIFICATION_PUSH)){

            // The limit is 600000; a deltaTime of 600001 returns here before both the push and the
            // red-dot handlers, while 600000 still goes through.
            if (deltaTime > 10 * 60 * 1000){
                return //超过十分钟的消息不通知
            }

            handleNotificationPush(extMap)
            handleRedDot(extMap)
        }

        if (msgBody.action().equals(RED_DOT)){
            handleRedDot(extMap)
        }

        if (msgBody.action().equals(TIMING_MSG)){
            handleTimingMsg(extMap)
        }

        if (msgBody.action().equals(SPACE_REFRESH)){
            handleSpaceRefresh(extMap)
        }
    }



    private fun handleSpaceRefresh(extMap: Map<String, Any>){
        val handler = Handler(Looper.getMainLooper())
        // Posted to the main looper, so processCmdMessage returns before this runs, and
        // runCatching silently drops any parse or posting failure.
        handler.post {
            kotlin.runCatching {
                val ext = mGson.toJson(extMap)
                TrendLog.d("kami", "processCmd:转换为字符串的时候$ext")
                val spacePostIdBody = mGson.fromJson(ext, SpacePostIdBody::class.java)
                Log.e("kami", "handleSpaceRefresh: -->处理相关参数"+spacePostIdBody.spaceId )
                // A postId of 0 refreshes only the space; any other id also sends the whole body
                // on AI_COMMENT_REFRESH.
                if (spacePostIdBody.postId == 0L) {
                    LiveEventBus.get().with("AI_REFRESH").postValue(spacePostIdBody.spaceId)
                } else {
                    LiveEventBus.get().with("AI_REFRESH").postValue(spacePostIdBody.spaceId)
                    LiveEventBus.get().with("AI_COMMENT_REFRESH").postValue(spacePostIdBody)
                }
            }
        }
    }


    private fun handleTimingMsg(extMap: Map<String, Any>){
        CoroutineScope(Dispatchers.Main).launch {
            // Posted before parsing, so listeners hear of the message even if the bean or dialog
            // step fails inside runCatching.
            LiveEventBus.get().with("ON_TIMING_MESSAGE_RECEIVE").post()
            kotlin.runCatching {
                val ext = mGson.toJson(extMap)
                TrendLog.d("kami", "processCmd:转换为字符串的时候$ext")
                val messageBean = mGson.fromJson(ext, TimingMessageBean::class.java)

                // With a null instance nothing is shown; otherwise the dialog appears only over a
                // BaseActivity2, and a null fragment manager ends the coroutine.
                val dialog = TimingReceiveDialog.showInstance()
                if (dialog != null) {
                    dialog.assignTimingBean(messageBean)
                    val newTopActivity = ActivityStackManager.topActivity
                    if (newTopActivity is BaseActivity2) {
                        dialog.showNow(newTopActivity.supportFragmentManager ?: return@launch, "")
                    }
                }
            }
        }
    }


    private fun handleGrandMedal(extMap: Map<String, Any>){
        // Runs on the caller's thread without runCatching, so an exception from parsing or the
        // dialog reaches the caller of processCmdMessage.
        val ext = mGson.toJson(extMap)
        TrendLog.d("kami", "processCmd:转换为字符串为:$ext")
        val medalInfo = mGson.fromJson(ext, MedalInfo::class.java)
        MedalObtainHelper.showDialog(medalInfo)
    }


    private fun handleUploadLogs(){
        PushParser.uploadZipFile()
    }


    private fun handleNotificationPush(extMap: Map<String, Any>){
        val ext = mGson.toJson(extMap)
        TrendLog.d("kami", "processCmd:转换为字符串的时候$ext")
        val messageBean = mGson.fromJson(ext, NotificationMessageBean::class.java)

        // Style 2 adds a bubble; the default 1 and every other value vibrate instead, passing 1000
        // to the helper.
        val style = KVPrefs.getInt("KEY_NOTIFICATION_STYLE", 1)

        if(style == 2) { // 气泡通知
            NotificationMessageHelper.add(messageBean)
        } else {
            VibrateHelper.doNotificationVibrator(1000)
        }
    }


    private fun handleRedDot(extMap: Map<String, Any>){
        CoroutineScope(Dispatchers.IO).launch {
            val ext = mGson.toJson(extMap)
            TrendLog.d("kami", "processCmd:转换为字符串的时候$ext")
            val messageBean = mGson.fromJson(ext, NotificationMessageBean::class.java)

            val notificationId = messageBean.notificationId
            // 获取数据库里面的最后一组数据
            val list = MainApplication.getInstance().database2.notificationDao().getLastId()
            // Runs on IO because of this database query; only its first row is used, and an empty
            // result counts as 0.
            val lastId = if(list.isEmpty()) 0L else list[0].toLong()
            // 如果说这个不是0，那么证明数据库里面有存储的数据
            val lastSpId = KVPrefs.getLong("KEY_NOTIFICATION_RED_DOT_ID", 0)
            // Signals only when the id beats both the database's last id and the last id already
            // signaled, then stores it. For example, with 40 in the database and 45 stored, id 46
            // posts and stores 46, and a second 46 does nothing.
            if (notificationId > lastId  && notificationId > lastSpId) {
                LiveEventBus.get().with("KEY_CMD_RED_DOT_COMING").post()
                KVPrefs.putLong("KEY_NOTIFICATION_RED_DOT_ID", messageBean.notificationId)
            }
        }
    }
}
