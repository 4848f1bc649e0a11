/*
 * Opens the destination carried in a notification's extra JSON, either an in-app scheme or a web
 * URL. The public methods parse the JSON and post the open onto the main thread 200 ms later. The
 * private helpers then look up the top activity at that moment, not at call time, and log when
 * none exists. Any parsing error is printed and swallowed, so a bad extra opens nothing.
 */
package app.notify.adapter

import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.scheme.SchemeRouter
import app.ui.base.BaseActivity2
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import org.json.JSONObject

object NotificationRouter {

    /**
     * Scheme and h5Url are checked independently, so when both are non-empty both opens are
     * posted.
     */
    fun routeExtra(extra: String,source: String) {
        try {
            val jsonObject = JSONObject(extra)
            val scheme = jsonObject.optString("scheme","")
            if(!scheme.isNullOrEmpty()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    openScheme(scheme = scheme,source = source)
                },200)
            }
            val h5Url = jsonObject.optString("h5Url","")
            if(!h5Url.isNullOrEmpty()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    openH5Url(h5Url)
                },200)
            }
        }catch (ex:Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Reads the nested "avatar" object; a non-empty scheme is posted and returns, so h5Url is used
     * only when scheme is empty.
     */
    fun routeAvatarExtra(extra: String,source: String) {
        try {

            val innerJSON = JSONObject(extra).getJSONObject("avatar")
            innerJSON.getString("scheme")?.apply {
                if(this.isNotEmpty()) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        openAvatarScheme(this,source)
                    },200)
                    return
                }
            }

            innerJSON.getString("h5Url")?.apply {
                if(this.isNotEmpty()) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        openAvatarH5Url(this)
                    },200)
                    return
                }
            }
        }catch (ex:Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * apply returns the activity, so the log branch runs only when there is no top activity.
     */
    private fun openScheme(scheme : String,source: String) {
        (ActivityStackManager.getTopActivity()?.apply {
            SchemeRouter.handleScheme(this as BaseActivity2, Uri.parse(scheme),source)
        }) ?: TrendLog.d("inclick","there is no top activity.")
    }

    private fun openH5Url(url:String) {
        (ActivityStackManager.getTopActivity()?.apply {
            CommonUtil.openUrl(this,url,"")
        }) ?: TrendLog.d("inclick","there is no top2 activity")
    }

    private fun openAvatarScheme(scheme: String,source: String) {
        (ActivityStackManager.getTopActivity()?.apply {
            SchemeRouter.handleScheme(this as BaseActivity2, Uri.parse(scheme),source)
        }) ?: TrendLog.d("inclick","there is no top activity")
    }

    private fun openAvatarH5Url(url:String) {
        (ActivityStackManager.getTopActivity()?.apply {
            CommonUtil.openUrl(this,url,"")
        }) ?: TrendLog.d("inclick","there is no top2 activity")
    }
}
