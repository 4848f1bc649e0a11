/*
 * Wraps the Hyphenate chat client as a lazily created singleton that handles setup, login with
 * retries, chat room membership, and sending and receiving custom messages. init() must run first
 * to configure the client and register the connection and multi-device listeners. login() then
 * signs in with given or KVPrefs-saved credentials and registers this object as the client's
 * message listener. Login state lives in isLogin, mStatus and mLoginRetryCount; the login
 * callbacks, logout() and reLogin() all update it, and a disconnect with certain error codes feeds
 * back into reLogin(). Incoming custom messages for the joined room go to the single
 * OnCustomMsgReceiveListener, while command messages go to CmdMsgProcessor together with their
 * delivery delay.
 */
package com.valtemex.melody.im.em;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMMultiDeviceListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.valtemex.melody.MainApplication;
import com.valtemex.melody.account.AccountManager;
import com.valtemex.melody.utils.KVPrefs;
import com.valtemex.melody.utils.liveeventbus.LiveEventBus;
import com.valtemex.melody.utils.log.TrendLog;
import com.valtemex.melody.utils.manager.NetworkManager;

import app.api.DevConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * \u73AF\u4FE1\u7BA1\u7406\u7C7B
 */
public class EmHelper implements EMMessageListener {

    /*---------------------------------Field Section-----------------------------Start*/

    private static final String TAG = EmHelper.class.getSimpleName();

    /**
     * Shared instance, created on the first getInstance() call and kept for the life of the
     * process.
     */
    private static EmHelper instance;

    /**
     * Id of the last room joined successfully; used as the default send target, the filter for
     * incoming custom messages and the room left by leaveChatRoom().
     */
    private String chatRoomId;

    /**
     * Room object returned by the last successful join, read only by getMemberCount().
     */
    private EMChatRoom mChatRoom;

    /**
     * Set true only by onEmLoginSuccess and false on login failure or logout; while it is true,
     * login() sends no request.
     */
    private boolean isLogin;

    /**
     * Credentials from the latest login() call with non-null values; logout() sets both back to
     * null.
     */
    private String chatId;

    private String pwd;

    /**
     * Single receiver for forwarded messages; setting a new one replaces the old, and while it is
     * null received messages are dropped silently.
     */
    private OnCustomMsgReceiveListener listener;

    /**
     * DOING while a login() request is in flight, which blocks a second request; DONE or ERROR
     * once its callback arrives; null before any login.
     */
    private EmLoginStatus mStatus;

    /**
     * Number of automatic retries since the last success or give-up; reset to zero in both of
     * those cases.
     */
    private int mLoginRetryCount;
    //最大重试登录次数
    private static final int LOGIN_MAX_RETRY_COUNT = 3;

    /**
     * json\u89E3\u6790\u65F6\u7684text key
     */
    private final String ATTRIBUTE_CONTENT = "content";
    /**
     * base64编码后的消息内容的key
     */
    private final String ATTRIBUTE_ENCODE_CONTENT = "encode_content";

    /*---------------------------------Field Section-----------------------------End*/

    /*---------------------------------Api Section-----------------------------Start*/

    /**
     * 环信相关初始化
     */
    public void init() {
        // Auto-login is off, so the client stays signed out until login() or joinChatRoom() signs
        // in explicitly.
        EMOptions options = new EMOptions();
        // 关闭自动登录
        options.setAutoLogin(false);

        //\u521D\u59CB\u5316\u73AF\u4FE1
        EMClient.getInstance().init(MainApplication.getApplicationInstance(), options);
        // 调试模式跟随开发配置
        EMClient.getInstance().setDebugMode(DevConfig.INSTANCE.isDebugService());


        // Connection changes are broadcast on LiveEventBus channels, so other components can react
        // without holding a reference to this helper.
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
                LiveEventBus.get().with("em_chat_network_connected").postValue(true);
                TrendLog.i(TAG, "\u804A\u5929\u670D\u52A1\u5DF2\u8FDE\u63A5");
            }

            @Override
            public void onDisconnected(int error) {
                LiveEventBus.get().with("em_chat_network_disconnected").postValue(true);
                TrendLog.i(TAG, "\u804A\u5929\u670D\u52A1\u5DF2\u65AD\u5F00\uFF0C\u9519\u8BEF\u7801:" + error);
                // 出现这两种错误码时重新登录
                if (error == 201 || error == 206) {
                    // No callback is passed, so the outcome of this re-login and of any retries it
                    // triggers is only logged.
                    reLogin(null);
                }
            }
        });
        // Registers this helper with EmErrorHandler, which later receives the join and send error
        // codes from the callbacks below.
        EmErrorHandler.INSTANCE.bindHelper(this);

        // \u8BBE\u7F6E\u591A\u8BBE\u5907\u76D1\u542C
        EMClient.getInstance().addMultiDeviceListener(new EMMultiDeviceListener() {
            // Multi-device contact and group events are only logged, never acted on.
            @Override
            public void onContactEvent(int i, String s, String s1) {
                Log.i(TAG, "onContactEvent:" + i);
            }

            @Override
            public void onGroupEvent(int i, String s, List<String> list) {
                Log.i(TAG, "onGroupEvent:" + i);
            }
        });
    }


    /**
     * Lazy creation; the class lock is taken only while instance is still null, and the second
     * check stops two threads from each creating one.
     */
    public static EmHelper getInstance() {
        if (instance == null) {
            synchronized (EmHelper.class) {
                if (instance == null) {
                    instance = new EmHelper();
                }
            }
        }
        return instance;
    }

    /**
     * \u521D\u59CB\u5316\u6D88\u606F\u76D1\u542C
     */
    public void addListener() {
        // Removing first keeps this object registered at most once, because login() calls
        // addListener() on every call.
        removeListener();
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    /**
     * \u79FB\u9664\u6D88\u606F\u76D1\u542C
     */
    public void removeListener() {
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    /**
     * 设置消息接收监听
     */
    public void setOnCustomMsgReceiveListener(OnCustomMsgReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * 接收消息，按类型分发
     */
    @Override
    public void onMessageReceived(List<EMMessage> message) {
        TrendLog.i(TAG, "receiving Message");
        for (EMMessage msg : message) {
            EMMessage.Type type = msg.getType();
            // Only CUSTOM and TXT messages are dispatched; every other type is ignored.
            switch (type) {
                case CUSTOM:
                    handleCustomMsg(msg);
                    break;
                case TXT:
                    handleTextMsg(msg);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Delivery receipts and message changes are not handled.
     */
    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }

    @Override

    public void onCmdMessageReceived(List<EMMessage> list) {
        TrendLog.d("cmd_msg", "get cmd list");
        for (EMMessage msg : list) {
            String to = msg.getTo();
            try {
                TrendLog.e("cmd_msg", "onCmdMessageReceived: data->" + to);
                TrendLog.e("cmd_msg", "onCmdMessageReceived: to->" + AccountManager.INSTANCE.getCurrentUserInfo().ext.hxUid);
                // Skips any command message whose target differs from the current user's hxUid; if
                // reading the user info throws, the exception is printed and the message is still
                // processed.
                boolean isForMe = to.equals(AccountManager.INSTANCE.getCurrentUserInfo().ext.hxUid);
                if (!isForMe) {
                    continue;
                }
            } catch (Exception e) {
                //当未登录时，会报空指针
                e.printStackTrace();
            }
            EMMessageBody body = msg.getBody();
            Map<String, Object> ext = msg.ext();
            long now = System.currentTimeMillis();
            long msgTime = msg.getMsgTime();
            // Example: a message stamped 9,200 ms and handled at 10,000 ms gives a delay of 800
            // ms; a msgTime later than the device clock makes it negative.
            long delay = now - msgTime;
            // Only EMCmdMessageBody bodies go on to CmdMsgProcessor; other bodies are dropped.
            if (body instanceof EMCmdMessageBody){
                CmdMsgProcessor.INSTANCE.processCmdMessage((EMCmdMessageBody) body,ext,delay);
            }
        }
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        //收到已读回执
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        //收到消息撤回的回调
    }

    /**
     * \u767B\u5F55\uFF0C\u5F02\u6B65
     */
    public void login(EmLoginCallback callback) {
        // Missing keys yield empty strings, not null, so they pass the null check in the
        // three-argument login().
        String savedChatId = KVPrefs.getString("em_chat_id", "");
        String savedChatPwd = KVPrefs.getString("em_chat_pwd", "");
        login(savedChatId, savedChatPwd, callback);
    }

    /**
     * 登陆
     *
     * @param chatId 环信Id
     * @param pwd    环信密码
     */
    public void login(String chatId, String pwd) {
        login(chatId, pwd, null);
    }

    /**
     * \u767B\u5F55\uFF0C\u5F02\u6B65
     *
     * @param chatId 环信Id
     * @param pwd    环信密码
     */
    public void login(String chatId, String pwd, EmLoginCallback callback) {
        TrendLog.e(TAG, "\u73AF\u4FE1\u767B\u5F55\u4E2D,chatId:" + chatId);
        // Null credentials return at once: no state changes, no listener is added and the callback
        // is never called.
        if (pwd == null || chatId == null) {
            return;
        }
        // Credentials are stored before the guard, so even a call that sends no request updates
        // what reLogin() will reuse.
        this.pwd = pwd;
        this.chatId = chatId;
        //避免重复登录
        if (!isLogin && mStatus != EmLoginStatus.DOING) {
            mStatus = EmLoginStatus.DOING;
            EMClient.getInstance().login(chatId, pwd, new EMCallBack() {
                @Override
                public void onSuccess() {
                    TrendLog.i(TAG, "\u73AF\u4FE1loginSuccess");
                    onEmLoginSuccess(callback);

                }

                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "onError: \u5904\u7406code=" + i);
                    // EmLoginHelper receives the raw error code before the retry decision in
                    // onEmLoginFail runs.
                    EmLoginHelper.INSTANCE.handleError(i);
                    onEmLoginFail(s, callback);


                }

                @Override
                public void onProgress(int i, String s) {
                    TrendLog.i(TAG, "\u73AF\u4FE1loginProgress:" + s);
                }
            });
        }


        // Runs whether or not a request was sent, and before the asynchronous result arrives, so
        // the listener is registered even if the login later fails.
        this.addListener();
    }

    private void onEmLoginSuccess(EmLoginCallback callback) {
        // DONE lifts the DOING guard, and the zeroed retry count gives a later failure the full
        // set of retries.
        this.mStatus = EmLoginStatus.DONE;
        this.isLogin = true;
        this.mLoginRetryCount = 0;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * 登录失败处理，网络正常且未达到最大重试次数时重新登录
     */
    private void onEmLoginFail(String errorMsg, EmLoginCallback callback) {
        TrendLog.i(TAG, "\u73AF\u4FE1loginError:" + errorMsg);
        // ERROR lifts the DOING guard, which the retry path needs so its login() call is not
        // skipped.
        this.mStatus = EmLoginStatus.ERROR;
        this.isLogin = false;
        // With the network down no retry is made: the count resets and the callback gets onFail
        // immediately.
        boolean isNetworkOk = NetworkManager.getInstance(MainApplication.getApplicationInstance()).isNetworkOk();
        // The count starts at 0 and rises by one per retry, so there are at most 4 attempts: the
        // first plus 3 retries. Retries pass the caller's callback on, so it hears onSuccess or,
        // once no retry is scheduled, onFail.
        if (this.mLoginRetryCount < LOGIN_MAX_RETRY_COUNT && isNetworkOk) {
            mLoginRetryCount++;
            this.reLogin(callback);
        } else {
            //达到最大重试次数或网络不可用
            TrendLog.i(TAG, "\u73AF\u4FE1\u767B\u5F55\u5931\u8D25\uFF0C\u91CD\u8BD5\u6B21\u6570\uff1a" + this.mLoginRetryCount + ",\u5F53\u524D\u7F51\u7EDC\u72B6\u6001\uFF1A" + isNetworkOk);
            this.mLoginRetryCount = 0;
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        if (EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().logout(false);
        }
        // Clears the listener and credentials but leaves mStatus and mLoginRetryCount untouched,
        // which lets onEmLoginFail keep counting across reLogin() calls.
        this.removeListener();
        this.chatId = null;
        this.pwd = null;
        this.isLogin = false;
        TrendLog.e(TAG, "\u73AF\u4FE1\u767B\u51FA");
    }


    /**
     * \u91CD\u65B0\u767B\u5F55
     */
    public void reLogin(EmLoginCallback callback) {

        TrendLog.e(TAG, "\u5C1D\u8BD5\u91CD\u65B0\u767B\u5F55");
        // logout() has just set chatId and pwd to null, so the branch below always runs and the
        // credentials come from KVPrefs.
        this.logout();
        if (chatId == null || chatId.isEmpty() || pwd == null || pwd.isEmpty()) {
            String savedChatId = KVPrefs.getString("em_chat_id", "");
            String savedChatPwd = KVPrefs.getString("em_chat_pwd", "");
            this.chatId = savedChatId;
            this.pwd = savedChatPwd;
        }

        // Both values must be non-empty; otherwise nothing is sent and the callback is not called,
        // e.g. a saved id with an empty saved password stops here.
        if (!this.chatId.isEmpty() && !this.pwd.isEmpty()) {
            this.login(chatId, pwd, callback);
        }
    }

    /**
     * \u52A0\u5165\u76F4\u64AD\u4E1A\u52A1\u804A\u5929\u5BA4
     */
    public void joinChatRoom(String chatRoomId, @Nullable EmJoinChatRoomCallback callback) {

        Log.i("TAG", "chatRoomId=" + chatRoomId);
        //\u5982\u672A\u767B\u5F55
        if (!EMClient.getInstance().isLoggedInBefore()) {


            //\u83B7\u53D6\u767B\u9646\u7684\u73AF\u4FE1\u5E10\u53F7
            String chatId = KVPrefs.getString("em_chat_id", this.chatId);
            // Saved KVPrefs values win; the in-memory credentials are used only when the keys are
            // absent.
            String chatPwd = KVPrefs.getString("em_chat_pwd", pwd);
            //\u5148\u5C1D\u8BD5\u767B\u9646\u73AF\u4FE1,\u7136\u540E\u6210\u529F\u540E\u52A0\u5165\u4E1A\u52A1\u804A\u5929\u5BA4
            if (chatId == null || chatId.isEmpty() || chatPwd == null || chatPwd
                    .isEmpty()) {
                // Without credentials the callback gets code 0 rather than a client error code.
                if (callback != null) {
                    //\u672A\u767B\u9646\u73AF\u4FE1
                    callback.onFail(0);
                }
                return;
            }

            // Signs in directly, bypassing login()'s DOING guard and its retries, so a failure on
            // this path is reported once and not retried.
            EMClient.getInstance().login(chatId, chatPwd, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Sets the same login state and listener that login() leaves on success before
                    // joining, so messages from the room are received.
                    onEmLoginSuccess(null);
                    addListener();
                    joinChatRoomInternal(chatRoomId, callback);
                }

                @Override
                public void onError(int code, String error) {
                    TrendLog.e(TAG, "\u52A0\u5165\u804A\u5929\u5BA4\u767B\u5F55\u5931\u8D25");
                    // Login failures on this path go to the join-room error handler, not to
                    // EmLoginHelper.
                    EmErrorHandler.INSTANCE.handleJoinChatRoomError(code);
                    if (callback != null) {
                        callback.onFail(code);
                    }
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        } else {
            //\u5DF2\u767B\u9646\u76F4\u63A5\u52A0\u5165\u804A\u5929\u5BA4
            joinChatRoomInternal(chatRoomId, callback);

        }

    }

    /**
     * 加入聊天室逻辑,需先登陆环信
     */
    private void joinChatRoomInternal(String chatRoomId, EmJoinChatRoomCallback callback) {
        TrendLog.d(TAG, "\u5C1D\u8BD5\u52A0\u5165\u804A\u5929\u5BA4");
        // Joining is asynchronous; chatRoomId and mChatRoom change only on success, so a failed
        // join keeps the previous room as send target and message filter.
        EMClient.getInstance().chatroomManager().joinChatRoom(chatRoomId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom value) {
                EmHelper.this.chatRoomId = chatRoomId;

                EMLog.d(TAG, "audience join chat room success");
                TrendLog.d(TAG, "audience join chat room success ");
                mChatRoom = value;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                TrendLog.e(TAG, "audience join chat room fail message: " + errorMsg);
                EmErrorHandler.INSTANCE.handleJoinChatRoomError(error);
                if (callback != null) {
                    callback.onFail(error);
                }

            }
        });
    }

    /**
     * 加入聊天室，不关心结果
     */
    public void joinChatRoom(String chatRoomId) {
        joinChatRoom(chatRoomId, null);
    }

    /**
     * 加入聊天室，使用本地保存的聊天室id
     */
    public void joinChatRoom(@Nullable EmJoinChatRoomCallback callback) {
        // An empty string is used when no id is saved, and it is still passed on to joinChatRoom.
        String bizChatRoomId = KVPrefs.getString("em_chat_room_id", "");
        joinChatRoom(bizChatRoomId, callback);
    }


    /**
     * 获取当前聊天室人数,用的是本地的数据
     */
    public int getMemberCount() {
        // Returns the member count from the join response; 0 before any successful join.
        if (mChatRoom != null) {
            return mChatRoom.getMemberCount();
        }
        return 0;
    }

    /**
     * \u79BB\u5F00\u804A\u5929\u5BA4
     */
    public void leaveChatRoom() {
        TrendLog.e(TAG, "leavingChatRoom:" + chatRoomId);
        // Uses whatever chatRoomId currently holds; chatRoomId and mChatRoom keep their values
        // after leaving.
        EMClient.getInstance().chatroomManager().leaveChatRoom(chatRoomId);
    }

    /**
     * 复制一条自定义消息
     */
    private EMMessage copyEmMessage(EMMessage originMessage, String event, JSONObject params, String encodeJson) {

        // Builds a new outgoing CUSTOM message rather than reusing the failed one, copying target
        // and chat type from it and taking the event and both payload attributes from the
        // arguments.
        EMMessage copy = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        copy.addBody(new EMCustomMessageBody(event));
        copy.setTo(originMessage.getTo());
        copy.setAttribute(ATTRIBUTE_CONTENT, params);
        copy.setAttribute(ATTRIBUTE_ENCODE_CONTENT, encodeJson);
        copy.setChatType(originMessage.getChatType());
        return copy;
    }


    /**
     * 获取自定义消息的参数，优先使用base64编码的内容
     */
    public JSONObject getCustomMsgAttr(EMMessage message) {
        if (message == null) {
            return null;
        }
        String encodeString = null;
        try {
            // A missing encode_content attribute throws HyphenateException, which is caught so the
            // plain content attribute is read instead.
            encodeString = message.getStringAttribute(ATTRIBUTE_ENCODE_CONTENT);
        } catch (HyphenateException e) {
            e.printStackTrace();
            Log.i(TAG, "\u65E0Encode Message");
        }
        try {
            if (encodeString == null || encodeString.isEmpty()) {
                return message.getJSONObjectAttribute(ATTRIBUTE_CONTENT);
            } else {
                //base64解码得到原始json
                String originContent = new String(Base64.decode(encodeString, Base64.NO_PADDING));
                return new JSONObject(originContent);
            }
        } catch (HyphenateException | JSONException e) {
            e.printStackTrace();
            TrendLog.i("TAG", "消息解析异常！");
            return null;
        }
    }


    /**
     * 获取自定义消息的类型
     */
    public EmCustomMsgType getCustomMsgType(String eventName) {
        // Null or empty names give null without consulting EmCustomMsgType.
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }
        return EmCustomMsgType.fromName(eventName);
    }

    /**
     * map\u8F6Cjson
     */
    public JSONObject paramsToJson(Map<String, Object> map) {
        JSONObject jsonobject = new JSONObject();
        Set<String> keys = map.keySet();
        try {
            // A JSONException ends the loop, so the returned object holds only the keys put before
            // the failing one.
            for (String key : keys) {
                jsonobject.put(key, map.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            TrendLog.e(TAG, "\u683C\u5F0F\u5316\u6D88\u606F\u5F02\u5E38");
        }
        return jsonobject;
    }

    /**
     * 发送自定义消息到当前聊天室
     *
     * @param event  自定义消息事件名
     * @param params 发送的自定义消息参数
     */
    public void sendCustomMsg(String event, Map<String, Object> params) {
        // Targets the room from the last successful join; before any join chatRoomId is null.
        sendCustomMsg(chatRoomId, EMMessage.ChatType.ChatRoom, event, params);
    }


    /**
     * 发送自定义消息
     *
     * @param to     \u53D1\u9001\u76EE\u6807\u804A\u5929ID\uFF0C\u5982chatRoomId
     * @param event  自定义消息事件名
     * @param params 发送的自定义消息参数
     */
    public void sendCustomMsg(String to, EMMessage.ChatType chatType, String event, Map<String, Object> params) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CUSTOM);
        message.addBody(new EMCustomMessageBody(event));
        message.setTo(to);
        // The payload is sent twice: as a JSON attribute and as a padding-free Base64 copy of the
        // same JSON text, built by a second paramsToJson call, which getCustomMsgAttr prefers on
        // receipt.
        JSONObject jsonObject = paramsToJson(params);
        //同时附带base64编码的原始内容
        String jsonbase64 = Base64.encodeToString(paramsToJson(params).toString().getBytes(), Base64.NO_PADDING);
        message.setAttribute(ATTRIBUTE_CONTENT, jsonObject);
        message.setAttribute(ATTRIBUTE_ENCODE_CONTENT, jsonbase64);
        //聊天类型
        message.setChatType(chatType);
        //添加消息的状态回调
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                TrendLog.d(TAG, "\u73AF\u4FE1\u53D1\u9001\u6D88\u606F\u6210\u529F");
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "onError: \u73AF\u4FE1\u6D88\u606F\u53D1\u9001\u5931\u8D25");
                // On failure a new message with the same target, chat type, event and both
                // payloads is built from the captured values and handed to EmErrorHandler with the
                // error code.
                EMMessage copy = copyEmMessage(message, event, jsonObject, jsonbase64);
                EmErrorHandler.INSTANCE.handleMessageError(i, copy);
                TrendLog.d(TAG, "\u73AF\u4FE1\u53D1\u9001\u6D88\u606F\u5931\u8D25\uFF1A" + s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        //调用发送消息的方法
        EMClient.getInstance().chatManager().sendMessage(message);

    }

    public boolean isLogin() {
        // Reports only this helper's flag; joinChatRoom checks the client's isLoggedInBefore()
        // instead.
        return isLogin;
    }

    /**
     * 处理普通文本消息
     */
    private void handleTextMsg(EMMessage message) {
        if (listener != null) {
            listener.onReceiveTextMsg(message);
        }
    }

    /*---------------------------------Api Section-----------------------------End*/

    /*---------------------------------Logic Section-----------------------------Start*/

    /**
     * 处理自定义消息
     */
    private void handleCustomMsg(EMMessage message) {
        // Filters run in order: chat type, then target equal to the joined room id, then a
        // non-empty event name.
        if (message.getChatType() != EMMessage.ChatType.GroupChat && message.getChatType() != EMMessage.ChatType.ChatRoom) {
            //\u53EA\u6536\u7FA4\u804A\u548C\u804A\u5929\u5BA4\u7684\u4E1A\u52A1\u81EA\u5B9A\u4E49\u6D88\u606F
            return;
        }
        // Messages for any other room, and all custom messages before a successful join, are
        // dropped here.
        if (!TextUtils.equals(message.getTo(), chatRoomId)) {
            return;
        }
        // The cast relies on CUSTOM messages carrying an EMCustomMessageBody, as the ones built by
        // sendCustomMsg do.
        String eventName = ((EMCustomMessageBody) message.getBody()).event();
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        EmCustomMsgType messageType = getCustomMsgType(eventName);

        // Only CHATROOM_NORMAL events reach the listener; other custom types are dropped here.
        if (messageType == EmCustomMsgType.CHATROOM_NORMAL&&listener!=null) {
            listener.onReceiveNormalMsg(message);
        }
    }


    /*---------------------------------Logic Section-----------------------------End*/

    public interface EmLoginCallback {
        /**
         * Callback for login(): onFail comes only after retries stop, and neither method is called
         * when login() sends no request.
         */
        void onFail();

        void onSuccess();
    }

}
