/*
 * Handles notification clicks delivered through the Umeng click activity. onMessage marks the
 * app's extra info as "push", opens home and, if a body is present, parses it 500 ms later. The
 * companion method reads the "extra" object from the body JSON and gives its text to PushParser
 * with the push page source.
 */
package com.valtemex.melody.ui.scheme

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.api.IntentKeys.PageSource
import com.umeng.message.UmengNotifyClickActivity
import com.valtemex.melody.MainApplication
import com.valtemex.melody.utils.push.PushParser
import com.valtemex.melody.utils.router.Routers
import org.json.JSONObject

class UMengPushActivity : UmengNotifyClickActivity() {
    companion object {
        /**
         * Any failure, such as malformed JSON or a missing "extra" object reaching !!, is caught
         * by runCatching, and the click is then dropped silently.
         */
        private fun handleNotificationClick(json: String) {
            runCatching {
                val jsonObject = JSONObject(json).optJSONObject("extra")
                PushParser.parseNotificationClick(jsonObject!!.toString(), PageSource.push)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(com.valtemex.melody.R.layout.activity_scheme)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)
        MainApplication.getApplicationInstance().setExtraInfo("push")
        val body = intent?.getStringExtra("body")
        Log.i("TAG", "body:${body}")
        // Home is opened for every click, whether or not a body is present.
        Routers.toHome(this)
        // 在这里处理推送点击事件
        if (!body.isNullOrEmpty()) {
            // The parse runs on the main thread 500 ms after the home navigation is requested.
            Handler(Looper.getMainLooper()).postDelayed({
                handleNotificationClick(body)
            }, 500)
        }
    }

    override fun onPause() {
        super.onPause()
    }
}
