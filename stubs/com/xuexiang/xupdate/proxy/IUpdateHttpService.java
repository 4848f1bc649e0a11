// Stand-in for XUpdate (com.xuexiang.xupdate, the app's fork, not served here): the network service the app gives
// the library for the version check and the download. The fork passes the update type to the checks.
package com.xuexiang.xupdate.proxy;

import java.io.File;
import java.util.Map;

public interface IUpdateHttpService {
    void asyncGet(String url, int type, Map<String, Object> params, Callback callBack);

    void asyncPost(String url, int type, Map<String, Object> params, Callback callBack);

    void download(String url, String path, String fileName, DownloadCallback callback);

    void cancelDownload(String url);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable error);
    }

    interface DownloadCallback {
        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
