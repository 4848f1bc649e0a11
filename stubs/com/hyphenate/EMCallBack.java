// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate, native and network bound, not usable here):
// the callback of an operation that ends in success or failure (login, message sending).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
