// Stand-in for XUpdate (com.xuexiang.xupdate, the app's fork of the update library, not served here): keeps the
// settings the app gives it; an update started from newBuild(...).update() asks the app's http service for the
// version (the app's JSON: updateStatus, versionCode). A newer one is offered in the update dialog; none, or a
// failed check, is told to the failure listener (on the main thread), as XUpdate does.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.logs.ILogger;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();

    private final Map<String, Object> params = new TreeMap<>();
    private Application context;
    private boolean debug;
    private boolean wifiOnly;
    private boolean get;
    private boolean autoMode;
    private boolean silentInstall;
    private OnUpdateFailureListener failureListener;
    private IUpdateHttpService httpService;
    private ILogger logger;

    private XUpdate() {
    }

    public static XUpdate get() {
        return INSTANCE;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    public XUpdate debug(boolean isDebug) {
        this.debug = isDebug;
        return this;
    }

    public XUpdate isWifiOnly(boolean isWifiOnly) {
        this.wifiOnly = isWifiOnly;
        return this;
    }

    public XUpdate isGet(boolean isGet) {
        this.get = isGet;
        return this;
    }

    /** A parameter sent with every version check. */
    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate isAutoMode(boolean isAutoMode) {
        this.autoMode = isAutoMode;
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    public XUpdate supportSilentInstall(boolean supportSilentInstall) {
        this.silentInstall = supportSilentInstall;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) {
        this.httpService = service;
        return this;
    }

    public XUpdate setILogger(ILogger logger) {
        this.logger = logger;
        return this;
    }

    public void init(Application application) {
        this.context = application;
    }

    /** Asks the http service for the version; the answer's updateStatus 0 means up to date. */
    void checkUpdate(UpdateManager.Builder update, String updateUrl, int updateType) {
        final IUpdateHttpService service = httpService;
        if (service == null) {
            onFailure(updateUrl, new UpdateError(UpdateError.CHECK_NO_NEW_VERSION, "已经是最新版本啦~"));
            return;
        }
        IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    if (answer.optInt("updateStatus") == 0) {
                        onFailure(updateUrl, new UpdateError(UpdateError.CHECK_NO_NEW_VERSION, "已经是最新版本啦~"));
                    } else {
                        update.showPrompt(answer.optInt("versionCode"));
                    }
                } catch (JSONException e) {
                    onFailure(updateUrl, new UpdateError(UpdateError.CHECK_PARSE, "查询更新失败：" + e.getMessage()));
                }
            }

            @Override
            public void onError(Throwable error) {
                onFailure(updateUrl, new UpdateError(UpdateError.CHECK_NET_REQUEST,
                        "查询更新失败：" + (error == null ? "" : error.getMessage())));
            }
        };
        Map<String, Object> sent = new TreeMap<>(params);
        if (get) {
            service.asyncGet(updateUrl, updateType, sent, callback);
        } else {
            service.asyncPost(updateUrl, updateType, sent, callback);
        }
    }

    /** An update check ended without an update (none newer, or the check failed). */
    private void onFailure(String updateUrl, UpdateError error) {
        if (debug || logger != null) {
            String message = "update check " + updateUrl + ": " + error.getDetailMsg();
            if (logger != null) {
                logger.log(Log.INFO, "XUpdate", message, null);
            } else {
                Log.i("XUpdate", message);
            }
        }
        final OnUpdateFailureListener listener = failureListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(error));
        }
    }
}
