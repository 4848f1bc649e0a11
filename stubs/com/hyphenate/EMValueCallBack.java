// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate): the callback of an operation that answers a value
// (joining a chat room answers the room).
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
