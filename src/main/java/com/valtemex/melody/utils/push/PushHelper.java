/*
 * Sets up Umeng push in two stages. preInit configures the ACCS client under the tag "default",
 * using the Umeng app key prefixed "umeng:" and the message secret. It then pre-initializes
 * UMConfigure with the channel Walle reads, and calls init only in a non-main process, so the main
 * process must call init separately. init installs the message and click handlers, registers the
 * device and saves the returned token, and in the main process also registers the Xiaomi, Huawei,
 * OPPO and vivo channels. Received messages and clicks are logged and handed to PushParser.
 */
package com.valtemex.melody.utils.push;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.agoo.TaobaoRegister;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.valtemex.melody.MainApplication;
import com.valtemex.melody.R;
import com.valtemex.melody.account.AccountManager;
import com.valtemex.melody.utils.KVPrefs;
import com.valtemex.melody.utils.log.TrendLog;

import app.api.IntentKeys;
import com.meituan.android.walle.WalleChannelReader;

import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushHelper {

    private static final String TAG = "PushHelper";

    /**
     * 初始化推送并注册设备,主进程中同时注册厂商通道
     * @param context
     */
    public static void init(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);

        // Installs the notification settings, message handler and click handler before register is
        // called.
        pushAdvancedFunction(context);

        //注册推送
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                TrendLog.i(TAG, "deviceToken --> " + deviceToken);
                // A null or empty token is only logged; nothing is stored, and any value saved
                // earlier is left as it is.
                if (deviceToken != null && !deviceToken.isEmpty()) {
                    AccountManager.putUmDeviceToken(deviceToken);
                    //持久化保存
                    KVPrefs.putStringImme("umeng_device_token", deviceToken);
                }
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                // Failure is only logged; there is no retry here.
                TrendLog.e(TAG, "register failure：--> code:" + errCode + ",desc:" + errDesc);
            }
        });

        // Vendor channels are registered only in the main process; a sub-process reaches init
        // through preInit and stops after Umeng registration.
        if (isMainProcess(context)) {
            registerDeviceChannel(context);
        }
    }

    /**
     * @param context
     * @return true为主进程,false为子进程
     */
    public static boolean isMainProcess(Context context) {
        return UMUtils.isMainProgress(context);
    }

    public static void preInit(Context context) {
        // Any exception from ACCS setup is printed and swallowed, so UMConfigure.preInit below
        // still runs.
        try {
            AccsClientConfig.Builder builder = new AccsClientConfig.Builder();
            builder.setAppKey("umeng:" + PushConstants.APP_KEY);
            builder.setAppSecret(PushConstants.MESSAGE_SECRET);
            builder.setTag("default");
            ACCSClient.init(context, builder.build());
            // Uses the same "default" tag given to the builder, tying Taobao registration to this
            // ACCS config.
            TaobaoRegister.setAccsConfigTag(context, "default");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The channel comes from Walle reading the application instance, not from the passed
        // context.
        UMConfigure.preInit(context,PushConstants.APP_KEY,WalleChannelReader.getChannel(MainApplication.getApplicationInstance()));

        if (!isMainProcess(context)) {
            init(context);
        }
    }

    /**
     * Configures display rules and installs the handlers that route incoming messages and clicks
     * to PushParser.
     */
    private static void pushAdvancedFunction(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);
        //应用在前台时不展示通知
        mPushAgent.setNotificationOnForeground(false);

        //接收消息
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(Context context, UMessage uMessage) {
                // The default handling runs first, then the raw payload is logged and parsed.
                super.dealWithCustomMessage(context, uMessage);
                //解析自定义消息
                TrendLog.i(TAG, "custom receiver:" + uMessage.getRaw().toString());
                PushParser.INSTANCE.parseCustomMessage(uMessage);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage uMessage) {
                if (uMessage != null) {
                    Map<String, String> extra = uMessage.extra;
                    if (extra != null) {
                        // Only the extra map's eventType is checked, after trimming: " 901 "
                        // matches, "9010" does not.
                        String eventType = extra.get("eventType");
                        // 901: 被踢下线
                        if (!TextUtils.isEmpty(eventType) && eventType.trim().equals(String.valueOf(901))) {
                            // The toast is posted to the main looper, so it is shown on the main
                            // thread whichever thread runs this callback.
                            android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
                            mHandler.post(() -> Toast.makeText(MainApplication.getApplicationInstance().getApplicationContext(), MainApplication.getApplicationInstance().getResources().getText(R.string.notice_kick_out), Toast.LENGTH_LONG).show());
                        }
                    }
                }
                // Runs for every notification, kick-out or not, so a kick-out notice is still
                // shown normally and parsed below.
                super.dealWithNotificationMessage(context, uMessage);
                //解析通知消息
                TrendLog.i(TAG, "notification receiver:" + uMessage.getRaw().toString());
                PushParser.INSTANCE.parseNotification(uMessage);
            }
        };

        mPushAgent.setMessageHandler(messageHandler);

        //通知点击处理
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            // launchApp and dealWithCustomAction forward the click to PushParser with the push
            // page source; openActivity and dismissNotification only log it.
            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                TrendLog.i(TAG, "click launchApp: " + msg.getRaw().toString());
                PushParser.INSTANCE.parseNotificationClick(msg, IntentKeys.PageSource.Companion.getPush());
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                TrendLog.i(TAG, "click openActivity: " + msg.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                TrendLog.i(TAG, "click dismissNotification: " + msg.getRaw().toString());

            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                TrendLog.i(TAG, "click dealWithCustomAction: " + msg.getRaw().toString());
                PushParser.INSTANCE.parseNotificationClick(msg, IntentKeys.PageSource.Companion.getPush());
            }
        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Main-process only. Huawei registration needs the Application, taken from the application
     * context; vivo takes no key here.
     */
    private static void registerDeviceChannel(Context context) {
        MiPushRegistar.register(context, PushConstants.MI_ID, PushConstants.MI_KEY);
        HuaWeiRegister.register((Application) context.getApplicationContext());
        OppoRegister.register(context, PushConstants.OPPO_KEY, PushConstants.OPPO_SECRET);
        VivoRegister.register(context);
    }

}
