// Stand-in for Alipay / Aliyun face verification (com.alipay.face.api, not served here). There is no face
// scanner or verification service here: getMetaInfos answers the device description the backend is sent, and
// every verify answers "not verified" (code 2006) on the main thread.
package com.alipay.face.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class ZIMFacade {
    /** ZIMResponse code of a verification that did not pass. */
    private static final int NOT_VERIFIED = 2006;

    private final Context context;

    ZIMFacade(Context context) {
        this.context = context;
    }

    public static void install(Context context) {
    }

    /** A JSON description of the device and app, which the backend passes on when it asks for a verification. */
    public static String getMetaInfos(Context context) {
        JSONObject meta = new JSONObject();
        try {
            String versionName = "";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName != null ? info.versionName : "";
            } catch (Exception ignored) {
                // no package info: an empty version
            }
            meta.put("apdidToken", "");
            meta.put("appName", context.getPackageName());
            meta.put("appVersion", versionName);
            meta.put("bioMetaInfo", "3.0.0:0,0");
            meta.put("deviceModel", Build.MODEL);
            meta.put("deviceType", "android");
            meta.put("osVersion", Build.VERSION.RELEASE);
            meta.put("zimVer", "1.0.0");
        } catch (JSONException e) {
            return "";
        }
        return meta.toString();
    }

    /** Answers "not verified": there is no face scanner here. */
    public void verify(String certifyId, boolean useMsgBox, ZIMCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            ZIMResponse response = new ZIMResponse();
            response.code = NOT_VERIFIED;
            response.reason = "刷脸服务不可用";
            response.msg = "人脸认证未通过";
            callback.response(response);
        });
    }
}
