package com.valtemex.melody.api.restapi;

import android.util.Log;

import app.api.DevConfig;

import com.valtemex.melody.MainApplication;
import com.valtemex.melody.account.AccountManager;
import com.valtemex.melody.utils.KVPrefs;

import f.q.a.c_2;
import f.q.a.e_2;
import f.x.a.a.i_2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import p.b0;
import p.d0;
import p.v;
import p.w_2;
import p.z;

import t.s_2;

/**
 * Holds one ApiService built from the DevConfig settings of its build; getInstance replaces the
 * whole instance when those settings change.
 */
public class RequestManager {
    private ApiService apiService;
    private static RequestManager instance;
    private static  boolean isLogAble,useDevBaseUrl;

    /**
     * Built again for every request, so the token and oaId sent are always the current ones.
     */
    public Map<String, String> createHeaders() {
        // Falls back to an empty string when no oaId is stored; the header is still sent.
        String oaId = KVPrefs.getString("KEY_OAID_STR", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        headers.put("app-version", String.valueOf(71));
        headers.put("app-versionname", "3.4.4");
        headers.put("platform", "Android");
        headers.put("app-id", "2");
        headers.put("oaId", oaId);
        headers.put("Authorization", AccountManager.INSTANCE.getToken());
        headers.put("channel", i_2.d(MainApplication.getContext(), "default_channel"));
        return headers;
    }


    public static class RequestInterceptor implements w_2 {

        @Override
        public d0 intercept(w_2.a chain) throws IOException {
            b0 originRequest = chain.request();

            // add timestamp and request id
            v.a urlBuilder = originRequest.q().H().M(originRequest.q().X()).x(originRequest.q().F());
            // Milliseconds since the epoch, taken per request.
            urlBuilder.g("timestamp", "" + System.currentTimeMillis());
            urlBuilder.g("requestId", RequestIdManager.INSTANCE.getRequestId(originRequest.q()));

            // add headers
            Map<String, String> mapHeaders = RequestManager.getInstance().createHeaders();
            b0.a request = new b0.a();
            for (Map.Entry<String, String> entry : mapHeaders.entrySet()) {
                request.n(entry.getKey(), entry.getValue());
            }
            b0 req = request.p(originRequest.m(), originRequest.f()).B(urlBuilder.toString()).b();
            Log.d("last-url", "intercept:last url: " + req.q().x());
            return chain.c(req);
        }
    }

    private RequestManager() {
        // isLogAble records the logging setting at build time for getInstance to compare against.
        e_2 logInterceptor = new e_2.a().x(c_2.BASIC).r(4).u("Request").v("Response").c();

        z client;
        if (DevConfig.INSTANCE.isDebugLogging()) {
            client = new z.a().q(ApiDns.Companion.getINSTANCE()).c(new RequestInterceptor()).c(logInterceptor).f();
            isLogAble = true;
        } else {
            client = new z.a().q(ApiDns.Companion.getINSTANCE()).c(new RequestInterceptor()).c(logInterceptor).f();
            isLogAble = false;
        }
        String baseUrl;
        // The dev host is chosen only when dev mode and debug service are both on; useDevBaseUrl
        // records dev mode alone.
        if (DevConfig.INSTANCE.isDevMode()){
            if (DevConfig.INSTANCE.isDebugService()) {
                baseUrl = "https://dev-api.service.example";
            } else {
                baseUrl = "https://api.service.example";
            }
            useDevBaseUrl = true;
        } else {
            baseUrl = "https://api.service.example";
            useDevBaseUrl = false;
        }
        apiService = new s_2.b().c(baseUrl).b(t.x.a.a.a()).a(new CustomCallAdapterFactory()).j(client).f().g(ApiService.class);
    }

    /**
     * Only turning debug logging or debug service on causes a rebuild; turning either off keeps
     * the current instance.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        // rebuild when the debug settings changed since the last build
        if (!isLogAble && DevConfig.INSTANCE.isDebugLogging()) {
            instance = new RequestManager();
        } else if (DevConfig.INSTANCE.isDebugService() && !useDevBaseUrl) {
            instance = new RequestManager();
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }

}
