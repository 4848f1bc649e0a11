/*
 * Sets up the application process. onCreate first stores the singleton that every companion
 * accessor returns. In the process named com.pelroza.space it then registers process-level and
 * activity-level lifecycle observers, initialises preferences, account, theme and other libraries,
 * and records launch statistics. Third-party SDKs start through initSdk only when a login flag is
 * stored; otherwise push is only pre-initialised. Process background and foreground events share a
 * KVPrefs timestamp, KEY_SAVE_LOCK_TIME, which decides whether the unlock dialog check runs. The
 * global config is parsed lazily from preferences and cached until cleared, and `database` reopens
 * the current user's database on every read.
 */
package com.valtemex.melody

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.alipay.face.api.ZIMFacade
import com.analytics.sdk.core.api.Analytics
import com.appinit.sdk.AppInitializer
import com.liulishuo.filedownloader.FileDownloader
import com.beizi.fusion.BeiZis
import f.b0.a.a.payment.CashManager
import app.api.DevConfig
import app.lock.dialog.AppLockDialogManager
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppInstallAdapter
import com.fm.openinstall.model.AppData
import com.google.gson.Gson
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.tauth.Tencent
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.api.restapi.RequestManager
import com.valtemex.melody.api.restapi.model.GlobalSettingConfig
import com.valtemex.melody.im.em.EmHelper
import com.valtemex.melody.utils.CommonUtil
import com.valtemex.melody.utils.DemoHelper
import com.valtemex.melody.utils.DisplayUtil
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.ad.TTAdManagerHolder
import com.valtemex.melody.utils.db.CommonDatabase
import com.valtemex.melody.utils.db.PersistDataBase
import com.valtemex.melody.utils.emoji.EmojiHelper
import com.valtemex.melody.utils.extension.dataConvert
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.LogRecorder
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.media.voice.ExoAudioManager
import com.valtemex.melody.utils.push.PushHelper
import com.valtemex.melody.utils.push.UMConfig
import com.valtemex.melody.utils.share.OpenInstallUtil
import com.valtemex.melody.utils.sound.SoundPoolHelper
import com.valtemex.melody.utils.update.UpdateHelper
import kotlin.reflect.KProperty
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainApplication : Application(), LifecycleObserver {

    var isSdkInitialized = false
    /**
     * The JvmName keeps this function from clashing with the property's own JVM getter, which is
     * also named isSdkInitialized().
     */
    @JvmName("isSdkInitializedFun") fun isSdkInitialized() = isSdkInitialized
    @JvmName("setSdkInitializedFun") fun setSdkInitialized(value: Boolean) { isSdkInitialized = value }

    companion object {
        /**
         * Only isLaunched reads or writes this flag.
         */
        private var launched = false
        var isLaunched: Boolean
            get() = launched
            set(value) {
                launched = value
            }
        /**
         * This is assigned at the start of onCreate. Because it is lateinit, any accessor below
         * called before then throws UninitializedPropertyAccessException.
         */
        private lateinit var mInstance: MainApplication

        @JvmStatic
        fun getApplicationInstance(): MainApplication {
            return mInstance
        }

        /**
         * Each of these aliases returns the same mInstance.
         */
        @JvmStatic fun getInstance(): MainApplication = mInstance
        @JvmStatic fun requireInstance(): MainApplication = mInstance
        @JvmStatic fun get(): MainApplication = mInstance
        @JvmStatic fun getApplication(): MainApplication = mInstance
        @JvmStatic fun getContext(): Context = mInstance
        @JvmStatic fun getAppContext(): Context = mInstance
        /**
         * Without the JvmName, these property getters would compile to getInstance,
         * getApplicationInstance and getAppContext and clash with the functions above.
         */
        val instance: MainApplication @JvmName("instanceValue") get() = mInstance
        val applicationInstance: MainApplication @JvmName("applicationInstanceValue") get() = mInstance
        val appContext: Context @JvmName("appContextValue") get() = mInstance
    }

    /**
     * Used as the log tag for the cold-start message in onCreate.
     */
    private val className = MainApplication::class.java.simpleName

    /**
     * Null means either not yet parsed or cleared by clearGlobalConfig. loadGlobalConfig refills
     * it.
     */
    var globalConfig: GlobalSettingConfig? = null
    /**
     * Delegates to loadGlobalConfig, so the first call parses the stored JSON.
     */
    fun getGlobalSettingConfig() = loadGlobalConfig()

    /**
     * The renamed accessors leave the names getExtraInfo and setExtraInfo free for the explicit
     * functions below.
     */
    @get:JvmName("extraInfoValue") @set:JvmName("extraInfoSet")
    var extraInfo = ""
    fun getExtraInfo() = extraInfo
    fun setExtraInfo(value: String) { extraInfo = value }

    // 每次读取都按当前登录用户打开对应的数据库，写入被忽略
    inner class DatabaseDelegate {
        /**
         * With no account info, user id 0 is passed, so logged-out reads open the database for id
         * 0.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>): CommonDatabase {
            return CommonDatabase.getDatabase(
                this@MainApplication,
                if (AccountManager.hasInfo()) AccountManager.getCurrentUserInfo().userId else 0
            )
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: CommonDatabase) {

        }
    }

    private val databaseDelegate = DatabaseDelegate()

    /**
     * Every alias below goes through DatabaseDelegate.getValue, so each read can return a
     * different user's database after a login change.
     */
    @get:JvmName("databaseValue")
    var database: CommonDatabase by databaseDelegate
    fun getDatabase() = database
    val db get() = database
    val database2 @JvmName("database2Value") get() = database
    fun getDatabase2() = database
    val db2 get() = database

    @get:JvmName("persistDatabaseValue")
    val persistDatabase: PersistDataBase by lazy { PersistDataBase.getDatabase(this) }
    fun getPersistDatabase() = persistDatabase

    /**
     * 初始化open install
     */
    private fun initOpenInstall() {
        // 开启OpenInstall的调试模式
        OpenInstall.setDebug(true)
        // This relies on mInstance being set. It is reached only through initSdk, which runs after
        // onCreate assigns it.
        OpenInstall.init(getApplicationInstance())
        // The install data is logged and handed to OpenInstallUtil when the callback arrives.
        OpenInstall.getInstall(object : AppInstallAdapter() {
            override fun onInstall(appData: AppData) {
                Log.d("OpenInstall", "getInstall : installData = $appData")
                OpenInstallUtil.onOpenInstallParamsGot(appData)
            }
        })
    }

    /**
     * 初始化sp工具
     */
    private fun initKVPrefs() {
        KVPrefs.initialize(this)
    }

    private fun initSdkInBackground() {
        // A plain new thread runs UM and push setup concurrently with the rest of startup, with no
        // ordering against initSdk's steps.
        Thread {
            initUmAndPush(this)
        }.start()
    }

    //友盟 & Push init
    private fun initUmAndPush(app: MainApplication) {
        UMConfig.initUM()
        PushHelper.init(app.applicationContext)
    }

    private fun initUpdate() {
        UpdateHelper.init(this)
    }

    private fun recordStartStats() {
        // is_first_start is true only when no launch has been counted. For example, the first
        // launch reads 0, sets true and stores 1; the second reads 1, sets false and stores 2.
        val startTime = KVPrefs.getInt("start_count", 0)
        KVPrefs.putBoolean("is_first_start", startTime == 0)
        KVPrefs.putInt("start_count", startTime + 1)
        val lastStartTime = KVPrefs.getLong("last_start_Time", 0L)
        // The window is 24 hours since the previous launch, not a calendar day. For example, a
        // launch 23 hours later gives false and one 25 hours later gives true. On the first ever
        // launch the stored 0 makes the difference huge, so it is true.
        if (System.currentTimeMillis() - lastStartTime < (24 * 60 * 60 * 1000L)) {
            KVPrefs.putBoolean("is_first_start_daily", false)
        } else {
            KVPrefs.putBoolean("is_first_start_daily", true)
        }
        // Written after the comparison so the next launch measures from this one.
        KVPrefs.putLong("last_start_Time", System.currentTimeMillis())
    }

    // 调试器连接时直接退出进程
    private fun exitIfDebuggerConnected() {
        if (Debug.isDebuggerConnected()) {
            exitProcess(0)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any process check so the companion accessors work in every process.
        mInstance = this
        // Everything in this block runs only in the process named com.pelroza.space. Other processes
        // get only mInstance and the push check below.
        if (CommonUtil.getProcessName(this, Process.myPid()) == "com.pelroza.space") {
            // ProcessLifecycleOwner reports the app as a whole, so the handlers below fire when
            // all activities leave or return, not per activity.
            ProcessLifecycleOwner.get().lifecycle.addObserver(processLifecycleObserver)
            registerActivityLifecycleCallbacks(activityCallbacks)
            DisplayUtil.initialize(this)
            LogRecorder.init(this)
            initAnalytics()
            //初始化短音效
            SoundPoolHelper.initSoundPool(this)

            // KVPrefs is initialised here, before recordStartStats, applyTheme and the login
            // checks below, which all read it.
            initKVPrefs()

            DevConfig.isDebugService

            //记录应用启动次数
            recordStartStats()

            AccountManager.initialization()
            EmojiHelper.initialize()

            initUpdate()
            FileDownloader.setup(this)
            AppInitializer.init(this)

            //初始化主题信息
            applyTheme()

            // 已登录用户如未记录数据库名则补上
            if (AccountManager.hasInfo() && KVPrefs.getBoolean("isLogin", false)) {
                // The key is DB_NAME_ plus the user id. The default name is written only when the
                // stored value is null or empty, so an existing name is never overwritten.
                val dbName = KVPrefs.getString(
                    "DB_NAME_" + AccountManager.getCurrentUserInfo().userId,
                    ""
                )
                if (dbName.isNullOrEmpty()) {
                    KVPrefs.putString(
                        "DB_NAME_" + AccountManager.getCurrentUserInfo().userId,
                        CommonDatabase.DB_NAME
                    )
                }
            }

            TrendLog.i(className, "App冷启动")
        }

        // This check is separate from the process-name block above and also runs in processes
        // where that block was skipped.
        if (PushHelper.isMainProcess(this)) {
            // Either the normal or the review login flag starts the full SDK set. Logged-out
            // launches only pre-initialise push.
            if (KVPrefs.getBoolean("isLogin", false) || KVPrefs.getBoolean("isReviewLogin", false)) {
                Log.e("keke", "onCreate: 此处处理sdk相关的初始化1")
                initSdk()
                initSdkInBackground()
                isSdkInitialized = true
            } else {
                PushHelper.preInit(this)
            }
        }
    }

    /**
     * 应用程序是否可调试
     */
    fun isDebuggable(): Boolean {
        // FLAG_DEBUGGABLE is a bit in applicationInfo.flags, so it is masked out and compared with
        // 0.
        return applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /**
     * Only ON_STOP and ON_RESUME are handled. The other process events are ignored.
     */
    private val processLifecycleObserver: LifecycleEventObserver =
        LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) {
                onAppRunInBackground()
            } else if (event == Lifecycle.Event.ON_RESUME) {
                onAppRunInForeground()
            }
        }

    fun onAppRunInBackground() {
        ExoAudioManager.pauseAll()
        // This timestamp is what onAppRunInForeground measures the time away from.
        KVPrefs.putLong("KEY_SAVE_LOCK_TIME", System.currentTimeMillis())
        TrendLog.d("mima", "onAppRunInBackground: 在后台运行")
    }

    fun onAppRunInForeground() {
        TrendLog.d("mima", "onAppRunInForeground: 在前台运行")
        // The payment state is reset on every return to the foreground, before the lock check.
        CashManager.resetPayState()
        // The two branches differ only in delay: 600 ms when an activity is already tracked, 1500
        // ms when none is.
        if (ActivityStackManager.topActivity != null) {
            CoroutineScope(Dispatchers.Main).launch {
                delay(600)
                // If the key is missing, the default is now, so the duration is about 0 and no
                // check runs. For example, returning 6 minutes after going to the background gives
                // about 360000 ms, which exceeds 300000 and triggers the check. On a cold start
                // the stored value comes from the previous session, so a launch more than 5
                // minutes after it also triggers the check.
                val lockTime = KVPrefs.getLong("KEY_SAVE_LOCK_TIME", System.currentTimeMillis())
                val duration = System.currentTimeMillis() - lockTime
                TrendLog.d("mima", "background duration = $duration")
                if (duration > 300 * 1000L) {
                    AppLockDialogManager.checkShowAppUnLockDialog()
                }
                // The timestamp is reset so the next resume measures from this moment.
                KVPrefs.putLong("KEY_SAVE_LOCK_TIME", System.currentTimeMillis())
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                delay(1500L)
                val lockTime = KVPrefs.getLong("KEY_SAVE_LOCK_TIME", System.currentTimeMillis())
                val duration = System.currentTimeMillis() - lockTime
                TrendLog.d("mima", "background duration = $duration")
                if (duration > 300 * 1000L) {
                    AppLockDialogManager.checkShowAppUnLockDialog()
                }
                KVPrefs.putLong("KEY_SAVE_LOCK_TIME", System.currentTimeMillis())
            }
        }
    }

    private fun initAnalytics() {
        Analytics.init(this)
    }

    fun clearGlobalConfig() {
        // The next loadGlobalConfig call will re-read and re-parse the stored JSON.
        globalConfig = null
    }

    fun uploadActivate() {
        // Logged-in users are marked activated without sending the request.
        if (KVPrefs.getBoolean("isLogin", false)) {
            KVPrefs.putBoolean("KEY_HAS_ACTIVATE", true)
            return
        }
        // The flag is written right after the coroutine launches, without waiting for it. Later
        // calls skip the request whatever its outcome.
        if (!KVPrefs.getBoolean("KEY_HAS_ACTIVATE", false)) {
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    RequestManager.getInstance().apiService.postAppActivate().dataConvert()
                } catch (ex: Throwable) {

                }
            }
            KVPrefs.putBoolean("KEY_HAS_ACTIVATE", true)
        }
    }

    fun loadGlobalConfig(): GlobalSettingConfig? {
        // Parsing happens only while the cache is null. If it throws, globalConfig stays null and
        // the next call tries again.
        if (globalConfig == null) {
            try {
                // With no stored value, "{}" is parsed, which Gson turns into an instance with
                // default field values rather than null.
                val content = KVPrefs.getString("KEY_GLOBAL_CONFIG", "{}")
                globalConfig =
                    Gson().fromJson(content, GlobalSettingConfig::class.java)
            } catch (ex: Throwable) {

            }
        }
        return globalConfig
    }

    /**
     * 初始化crash统计
     */
    private fun initCrashReport() {
        val strategy = CrashReport.UserStrategy(this)
        // The callback logs the error type and stack under "FATAL", then returns the superclass
        // result unchanged.
        strategy.setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
            override fun onCrashHandleStart(
                crashType: Int,
                errorType: String?,
                errorMessage: String?,
                errorStack: String?
            ): Map<String, String> {
                TrendLog.e("FATAL", "error message = $errorType")
                TrendLog.e("FATAL", errorStack)
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack)
            }
        })
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.i("TAG", "onApplicationConfigurationChange")
        // Every configuration change posts this event, including rotation, locale and night-mode
        // changes.
        LiveEventBus.get().with("KEY_RECREATE_ACTIVITY").post()  //触发重启
    }

    private fun applyTheme() {
        // KEY_THEME values outside 0–2 match no branch and leave the default night mode unchanged.
        when (KVPrefs.getInt("KEY_THEME", 0)) {
            0 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
            1 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            2 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
        }
    }

    /**
     * A single logger instance is registered in onCreate for the whole process.
     */
    private val activityCallbacks = ActivityLifecycleLogger()

    private fun initEmHelper() {
        EmHelper.getInstance().init()
    }

    private fun initAds() {
        Log.e("keke", "initADSdk: 广告初始化开始")
        TTAdManagerHolder.init(this)
    }

    fun initSdk() {
        // Because initSdk is public, the process name is checked again here so callers outside
        // onCreate cannot start the SDKs in other processes.
        if (CommonUtil.getProcessName(this, Process.myPid()) == "com.pelroza.space") {
            initCrashReport()
            initEmHelper()
            initAds()
            initOpenInstall()
            ZIMFacade.install(this)
            CashManager.registerWxApi(this)
            Tencent.setIsPermissionGranted(true)
            initDeviceIds()
            // The activation upload is posted to the main looper to run 2000 ms after the SDK
            // setup.
            Handler(Looper.getMainLooper()).postDelayed({ uploadActivate() }, 2000L)
        }
    }

    private fun initConfig() {}

    /**
     * 获取设备 OAID 并用它初始化 BeiZis 广告 SDK
     */
    private fun initDeviceIds() {
        try {
            DemoHelper(object : DemoHelper.AppIdsUpdater {
                override fun onIdsValid(oaid: String?) {
                    // The callback's string holds newline-separated ID lines. The last line
                    // starting with "OAID" is kept.
                    val ids = oaid?.split("\n")

                    var oaid = ""
                    ids?.forEach {
                        if (it.startsWith("OAID")) {
                            oaid = it
                        } else if (it.startsWith("VAID")) {
                        }
                    }
                    // The value after the first colon is trimmed. For example, "OAID: abc123"
                    // gives "abc123".
                    oaid = oaid.split(":")[1].trim()
                    Log.e("keke", "onIdsValid: 当前设备的oaid=$oaid")
                    KVPrefs.putString("KEY_OAID_STR", oaid)
                    // Personalised ads default to on when KEY_PERSONAL_AD has never been stored.
                    // The flag is set before BeiZis.init, which receives the parsed OAID.
                    com.beizi.fusion.BeiZis.setSupportPersonalized(KVPrefs.getBoolean("KEY_PERSONAL_AD", true))
                    com.beizi.fusion.BeiZis.init(this@MainApplication, "YOUR_BEIZI_APP_ID", null, null, oaid)
                }
            }).getDeviceIds(this, true, false, false)
        } catch (e: Throwable) {
        }
    }
}
