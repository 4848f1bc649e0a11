// Stand-in for Umeng push (com.umeng.message, not served here): told how the device registration went.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
