// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate.chat, native and bound to EaseMob's servers): the
// client with no server behind it. init keeps the options; login with a non-empty user and password succeeds and
// brings the connection up; logout ends the session. The listeners the app registers are kept and told of
// these events; callbacks arrive later on the main thread, as the SDK answers asynchronously. What the backend (the
// stub server, in this process) sends to a user through deliver waits here until that user is signed in, then goes
// to the chat manager's listeners.
package com.hyphenate.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMultiDeviceListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final String TAG = "EMClient";
    // EMError codes of the SDK
    static final int GENERAL_ERROR = 1;
    static final int INVALID_USER_NAME = 101;
    static final int INVALID_PASSWORD = 102;
    static final int USER_ALREADY_LOGIN = 200;
    static final int USER_NOT_LOGIN = 201;

    private static final EMClient INSTANCE = new EMClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<EMMultiDeviceListener> multiDeviceListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager(this);

    private Context context;
    private EMOptions options;
    private boolean debugMode;
    private volatile String currentUser;
    private final List<EMMessage> inbox = new ArrayList<>();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options != null ? options : new EMOptions();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void addMultiDeviceListener(EMMultiDeviceListener listener) {
        if (listener != null && !multiDeviceListeners.contains(listener)) {
            multiDeviceListeners.add(listener);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    /** Signs in as username; the session lasts until logout. */
    public void login(String username, String password, EMCallBack callback) {
        final int code;
        final String error;
        if (context == null) {
            code = GENERAL_ERROR;
            error = "EMClient.init() has not been called";
        } else if (username == null || username.trim().isEmpty()) {
            code = INVALID_USER_NAME;
            error = "invalid user name";
        } else if (password == null || password.isEmpty()) {
            code = INVALID_PASSWORD;
            error = "invalid password";
        } else if (currentUser != null) {
            code = USER_ALREADY_LOGIN;
            error = "The user is already logged in";
        } else {
            currentUser = username;
            log("login " + username);
            post(() -> {
                if (callback != null) {
                    callback.onSuccess();
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            });
            deliverWaiting();
            return;
        }
        log("login failed: " + code + " " + error);
        post(() -> {
            if (callback != null) {
                callback.onError(code, error);
            }
        });
    }

    /** Ends the session and leaves the chat rooms joined; answers 0 (no error). */
    public int logout(boolean unbindToken) {
        String user = currentUser;
        if (user != null) {
            chatroomManager.leaveAll(user);
            log("logout " + user);
        }
        currentUser = null;
        return 0;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** A message from the backend to the user it names (getTo); handed over once that user is signed in. */
    public void deliver(EMMessage message) {
        synchronized (inbox) {
            inbox.add(message);
        }
        deliverWaiting();
    }

    private void deliverWaiting() {
        String user = currentUser;
        if (user == null) {
            return;
        }
        List<EMMessage> mine = new ArrayList<>();
        synchronized (inbox) {
            for (Iterator<EMMessage> it = inbox.iterator(); it.hasNext(); ) {
                EMMessage message = it.next();
                if (user.equals(message.getTo())) {
                    mine.add(message);
                    it.remove();
                }
            }
        }
        if (!mine.isEmpty()) {
            post(() -> chatManager.received(mine));
        }
    }

    String getCurrentUser() {
        return currentUser;
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
