/*
 * Builds and caches one Retrofit ApiService whose OkHttp client sends every call through
 * RequestInterceptor, which adds timestamp and requestId query parameters and replaces the headers
 * with those from createHeaders. The constructor picks the base URL and optional logging from
 * DevConfig and records that choice in two static flags. getInstance compares those flags with
 * DevConfig on each call and builds a new instance in the cases it checks.
 */
package com.valtemex.melody.api.restapi;

import android.util.Log;

import app.api.DevConfig;

import com.valtemex.melody.MainApplication;
import com.valtemex.melody.account.AccountManager;
import com.valtemex.melody.utils.KVPrefs;

import com.ihsanbal.logging.Level;
import com.ihsanbal.logging.LoggingInterceptor;
import com.meituan.android.walle.WalleChannelReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestManager {
    private ApiService apiService;
    private static RequestManager instance;
    /**
     * Record of the DevConfig state the current instance was built with: isLogAble mirrors
     * isDebugLogging, and useDevBaseUrl is true whenever dev mode was on, even if the production
     * host was chosen.
     */
    private static  boolean isLogAble,useDevBaseUrl;

    /**
     * Built fresh on every call, so a new token or OAID reaches the next request without
     * rebuilding the client. A missing OAID is sent as an empty oaId header rather than left out.
     * The version headers are fixed literals in code.
     */
    public Map<String, String> createHeaders() {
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
        headers.put("channel", WalleChannelReader.getChannel(MainApplication.getContext(), "default_channel"));
        return headers;
    }


    /**
     * The client adds this interceptor before the logging one, so the logged request already
     * carries the added parameters and headers.
     */
    public static class RequestInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originRequest = chain.request();

            // add timestamp and request id
            HttpUrl.Builder urlBuilder = originRequest.url().newBuilder().scheme(originRequest.url().scheme()).host(originRequest.url().host());
            // addQueryParameter appends, so a URL that already has a timestamp or requestId ends
            // up with two values under that name.
            urlBuilder.addQueryParameter("timestamp", "" + System.currentTimeMillis());
            urlBuilder.addQueryParameter("requestId", RequestIdManager.INSTANCE.getRequestId(originRequest.url()));

            // add headers
            Map<String, String> mapHeaders = RequestManager.getInstance().createHeaders();
            // A new builder is used rather than originRequest.newBuilder(), so no header of the
            // original request is kept. Only the map from createHeaders is sent, with the original
            // method and body.
            Request.Builder requestBuilder = new Request.Builder();
            for (Map.Entry<String, String> entry : mapHeaders.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            Request req = requestBuilder.method(originRequest.method(), originRequest.body()).url(urlBuilder.toString()).build();
            // Logs the final URL at debug level on every request, whether or not debug logging is
            // enabled.
            Log.d("last-url", "intercept:last url: " + req.url().url());
            return chain.proceed(req);
        }
    }

    private RequestManager() {
        LoggingInterceptor logInterceptor = new LoggingInterceptor.Builder().setLevel(Level.BASIC).log(4).request("Request").response("Response").build();

        OkHttpClient client;
        // Debug logging adds the BASIC-level logger after RequestInterceptor. Both branches use
        // the same ApiDns resolver.
        if (DevConfig.INSTANCE.isDebugLogging()) {
            client = new OkHttpClient.Builder().dns(ApiDns.Companion.getINSTANCE()).addInterceptor(new RequestInterceptor()).addInterceptor(logInterceptor).build();
            isLogAble = true;
        } else {
            client = new OkHttpClient.Builder().dns(ApiDns.Companion.getINSTANCE()).addInterceptor(new RequestInterceptor()).build();
            isLogAble = false;
        }
        String baseUrl;
        // Only dev mode with the debug-service flag on selects the dev host. Every other
        // combination uses the production host.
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
        // A non-empty system property api.base.url (for instance http://127.0.0.1:8080) replaces
        // the host chosen above, so tests and local runs can point the app at a local server.
        String baseUrlOverride = System.getProperty("api.base.url");
        if (baseUrlOverride != null && !baseUrlOverride.isEmpty()) {
            baseUrl = baseUrlOverride;
        }
        // Gson converts bodies and CustomCallAdapterFactory adapts the call types that ApiService
        // declares.
        apiService = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(new CustomCallAdapterFactory()).client(client).build().create(ApiService.class);
    }

    /**
     * Builds lazily, then rebuilds when debug logging was turned on after the last build, or when
     * the debug-service flag is on and the instance was built outside dev mode. For example, if an
     * instance is built with logging off and isDebugLogging then becomes true, isLogAble is false,
     * so the next call creates a client with the logger. Turning logging off triggers no rebuild.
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

    /**
     * Returns this instance's service. A reference kept across a rebuild in getInstance still uses
     * the old client.
     */
    public ApiService getApiService() {
        return apiService;
    }

}
