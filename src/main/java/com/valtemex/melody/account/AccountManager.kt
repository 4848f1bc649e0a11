/*
 * Keeps the signed-in account's state in memory and mirrors it to KVPrefs, so it can be restored
 * lazily after a process restart. Getters for user info, space data, settings and the token check
 * the in-memory field first and fall back to JSON stored in KVPrefs, parsed with Gson; setters
 * write both places. setCurrentUserInfo also saves the account to the account table in the
 * background, fixes a per-user database name and notifies registered listeners. logout wipes
 * KVPrefs except for a kept set of device and app preferences, drops per-user tables on a
 * background thread and signs out of EmHelper. switchAccount runs logout, then installs a saved
 * token and restarts MainActivity in a fresh task.
 */
package com.valtemex.melody.account

import android.content.Intent
import android.util.Log
import com.google.gson.Gson
import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.group.GroupManager
import com.valtemex.melody.api.restapi.model.BelvaNiaSettingConfig
import com.valtemex.melody.api.restapi.model.SettingConfig
import com.valtemex.melody.api.restapi.model.SzoneDetailBean
import com.valtemex.melody.im.em.EmHelper
import com.valtemex.melody.ui.home.MainActivity
import com.valtemex.melody.utils.KVPrefs
import com.valtemex.melody.utils.db.AccountBean
import com.valtemex.melody.utils.db.CommonDatabase
import com.valtemex.melody.utils.db.convertToAccountBean
import com.valtemex.melody.utils.liveeventbus.LiveEventBus
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.manager.ActivityStackManager
import com.valtemex.melody.utils.share.OpenInstallUtil
import java.util.UUID
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AccountManager {

    /**
     * Cached user. It is null until loaded from the "user_info" key, and logout's background
     * thread clears it again.
     */
    private var mCurrentUserInfo: UserInfo? = null
    private var mCurrentSpaceData: SzoneDetailBean? = null
    private var mToken: String? = null
    private var mSettingConfig: SettingConfig? = null
    private var mBelvaNiaSetting: BelvaNiaSettingConfig? = null
    /**
     * Plain ArrayList. setCurrentUserInfo iterates over a copy of it.
     */
    private val listeners = arrayListOf<AccountChangeListener>()
    /**
     * Kept only in memory. getDeviceId reads the "umeng_device_token" key from KVPrefs, not this
     * field.
     */
    private var mUmDeviceToken: String? = null

    @JvmStatic
    fun putUmDeviceToken(deviceToken: String) {
        mUmDeviceToken = deviceToken
    }

    fun getUmDeviceToken() = mUmDeviceToken ?: ""

    var currentUserInfo: UserInfo
        @JvmName("currentUserInfoValue") get() = getCurrentUserInfo()
        @JvmName("currentUserInfoSet") set(value) = setCurrentUserInfo(value)
    val currentSpaceData: SzoneDetailBean? @JvmName("currentSpaceDataValue") get() = getCurrentSpaceData()
    val settingConfig: SettingConfig? @JvmName("settingConfigValue") get() = getSettingConfig()
    val token: String @JvmName("tokenValue") get() = getToken()
    val deviceId: String @JvmName("deviceIdValue") get() = getDeviceId()

    /**
     * True only when role is 40. Null or any other value gives false.
     */
    fun isOwner(role: Int?) = role == 40

    fun isListener(role: Int?) = role == 10

    /**
     * Read from KVPrefs on every access. Neither flag is restored by logout, so both read false
     * afterwards.
     */
    val isReviewLogin: Boolean
        get() = KVPrefs.getBoolean("isReviewLogin", false)

    val isLogin: Boolean
        get() = KVPrefs.getBoolean("isLogin", false)

    fun logout() {
        Log.i("AccountManager","logout")
        val umeng_token = KVPrefs.getString("umeng_device_token", "")
        val uuid = KVPrefs.getString("uuid", "")
        val dbName = KVPrefs.getString(
            "DB_NAME_" + mCurrentUserInfo?.userId,
            ""
        )
        val theme = KVPrefs.getInt("KEY_THEME", 0)
        val isFirstEnterSZone = KVPrefs.getBoolean("KEY_FIRST_ENTER_SZONE",true)
        val isDevMode = KVPrefs.getBoolean("KEY_DEV_MODE",false)
        val isOpenLog = KVPrefs.getBoolean("KEY_OPEN_LOG",false)
        val devServiceArea  = KVPrefs.getString("KEY_DEV_SERVICE","")
        val oaid = KVPrefs.getString("KEY_OAID_STR","")

        // Every key not read above is lost, including "login_token", "user_info", "isLogin" and
        // "MY_DETAIL". mSettingConfig and mBelvaNiaSetting keep their in-memory values.
        KVPrefs.removeAll()
        mCurrentSpaceData = null
        mToken = null

        KVPrefs.putString("umeng_device_token", umeng_token)
        KVPrefs.putString("uuid", uuid)
        // mCurrentUserInfo is still set here, because the thread that clears it has not started
        // yet. The user's database name therefore survives under the same key.
        KVPrefs.putString(
            "DB_NAME_" + mCurrentUserInfo?.userId,
            dbName
        )
        KVPrefs.putInt("KEY_THEME", theme)
        KVPrefs.putBoolean("KEY_FIRST_ENTER_SZONE",isFirstEnterSZone)
        KVPrefs.putBoolean("KEY_DEV_MODE",isDevMode)
        KVPrefs.putBoolean("KEY_OPEN_LOG",isOpenLog)
        KVPrefs.putString("KEY_OAID_STR",oaid)
        // The dev service is written back only when non-empty. The other kept keys are written
        // back even when they hold their defaults.
        if(devServiceArea.isNotEmpty()) {
            KVPrefs.putString("KEY_DEV_SERVICE", devServiceArea)
        }

        // runCatching stops at the first failing step. If any drop or close throws, the later
        // steps are skipped and mCurrentUserInfo stays set.
        Thread {
            kotlin.runCatching {
                MainApplication.requireInstance().database2
                    .notificationDao()
                    .dropTable()
                MainApplication.requireInstance().database2
                    .recentAtDao().dropTable()
                MainApplication.requireInstance().database2
                    .recentTagDao().dropTable()
                MainApplication.requireInstance().database2.close()
                CommonDatabase.clear()
                mCurrentUserInfo = null
            }
        }.start()

        // Any failure of the IM logout is ignored.
        kotlin.runCatching {
            EmHelper.getInstance().logout()
        }
    }

    fun logoutAndQuitChannels() {
        TrendLog.i("AccountManager","logoutAndQuitChannels")
        CoroutineScope(Dispatchers.IO).launch {
            // The token is read before logout runs, because logout is posted to Main only after
            // the delete finishes.
            val token = KVPrefs.getString("login_token", "")
            MainApplication.requireInstance().database2
                .accountDao()
                .delete(token)
            withContext(Dispatchers.Main) {
                logout()
            }
        }
        // This runs at once, before the coroutine's delete and logout complete.
        MainActivity.mainPageVisible = false
    }

    /**
     * Only users with both a nickname and an avatar are saved. An existing row for the userId is
     * updated; otherwise a row is inserted. Either way the row holds the token at run time and the
     * current time, and database errors are swallowed.
     */
    private fun saveIntoDb(userInfo: UserInfo) {
        if (!userInfo.nickname.isNullOrEmpty() && !userInfo.avatar.isNullOrEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                runCatching {
                    val accountDao = MainApplication.requireInstance().database2.accountDao()
                    val accounts = accountDao.query(userInfo.userId)
                    if (accounts.isNotEmpty()) {
                        accountDao.update(
                            userInfo.convertToAccountBean(
                                getToken(),
                                System.currentTimeMillis()
                            )
                        )
                    } else {
                        accountDao.insert(
                            userInfo.convertToAccountBean(
                                getToken(),
                                System.currentTimeMillis()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs under the object's lock in this order: save to the database, cache the user, fix the
     * database name, persist the JSON, notify listeners, then bind the share.
     */
    fun setCurrentUserInfo(userInfo: UserInfo) {
        synchronized(this) {
            saveIntoDb(userInfo)
            Log.i("TAG", "setCurrentUserInfo :" + userInfo.nickname)
            mCurrentUserInfo = userInfo
            val dbName = KVPrefs.getString(
                "DB_NAME_" + userInfo.userId,
                ""
            )
            // A name is assigned only once per user. For userId 42 it becomes
            // CommonDatabase.DB_NAME + "_42", and an existing name is never overwritten.
            if (dbName.isNullOrEmpty()) {
                KVPrefs.putString(
                    "DB_NAME_" + userInfo.userId,
                    CommonDatabase.DB_NAME + "_" + userInfo.userId
                )
            }
            runCatching {
                KVPrefs.putString("user_info", Gson().toJson(userInfo))
            }
            // Iterating over a copy lets a listener add or remove listeners during its callback.
            ArrayList(listeners).forEach { listener ->
                listener.onAccountChange(userInfo)
            }
            OpenInstallUtil.bindUserShare()
        }
    }

    /**
     * With no stored JSON, Gson returns null. The empty user is then returned but not cached, so
     * the next call tries storage again.
     */
    fun getCurrentUserInfo(): UserInfo {
        if (mCurrentUserInfo == null) {
            val json = KVPrefs.getString("user_info", null)
            mCurrentUserInfo = Gson().fromJson<UserInfo>(json, UserInfo::class.java)
        }
        return mCurrentUserInfo ?: UserInfo.genEmptyUser()
    }

    /**
     * Does the same lazy load but swallows parse errors. Returns true only when a real user object
     * ends up cached.
     */
    fun hasInfo(): Boolean {
        runCatching {
            if (mCurrentUserInfo == null) {
                val json = KVPrefs.getString("user_info", null)
                mCurrentUserInfo = Gson().fromJson(json, UserInfo::class.java)
            }
        }
        return mCurrentUserInfo != null
    }

    /**
     * 是否为发布者
     */
    fun isPublisher(): Boolean {
        // Checks only the in-memory user, so it is false while the user has not been loaded.
        return mCurrentUserInfo?.isPublisher() ?: false
    }
    /**
     * On success the value is returned from inside runCatching. On a parse failure control falls
     * through and returns the cached field, which is still null.
     */
    fun getCurrentSpaceData(): SzoneDetailBean? {
        runCatching {
            if (mCurrentSpaceData == null) {
                val json = KVPrefs.getString("MY_DETAIL", "")
                mCurrentSpaceData = Gson().fromJson(json, SzoneDetailBean::class.java)
            }
            return mCurrentSpaceData
        }
        return mCurrentSpaceData
    }

    fun setCurrentSpaceData(it: SzoneDetailBean) {
        mCurrentSpaceData = it
        KVPrefs.putString("MY_DETAIL", Gson().toJson(it))
    }

    /**
     * No duplicate check, so a listener added twice is notified twice.
     */
    fun addListener(listener: AccountChangeListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AccountChangeListener) {
        listeners.remove(listener)
    }

    /**
     * 余额有变：通知各处的金币显示重新向服务端取数
     */
    fun updateBalance() {
        // Posts an event with no payload. Subscribers must fetch the balance themselves.
        LiveEventBus.get().with("KEY_PAY_BUY_COIN_SUCCESS").post()
    }

    /**
     * Passing null clears the cache, so the next getToken rereads "login_token". The refresh time
     * is stored in epoch milliseconds.
     */
    fun setToken(token: String?) {
        KVPrefs.putString("login_token", token)
        mToken = token
        KVPrefs.putLong("refresh_login_token_time", System.currentTimeMillis())
        Log.i("TAG", "Token refresh")
    }

    /**
     * An empty cache triggers a reread from KVPrefs on every call. The result is "" when nothing
     * is stored.
     */
    fun getToken(): String {
        if (mToken.isNullOrEmpty()) {
            mToken = KVPrefs.getString("login_token", "")
        }
        return mToken!!
    }

    /**
     * Prefers the stored push token and falls back to the generated uuid. logout keeps both keys.
     */
    fun getDeviceId(): String {
        val deviceId = KVPrefs.getString("umeng_device_token", "")
        if (deviceId.isEmpty()) {
            return KVPrefs.getString("uuid", "")
        }
        return deviceId
    }

    /**
     * Returns -1 when no group has been stored.
     */
    fun getGroup(): Int {
        return KVPrefs.getInt("group", -1)
    }

    /**
     * Call this at startup so getDeviceId always has a uuid to fall back on.
     */
    fun initialization () {
        genUUIDIfNotExist()
        GroupManager.genRandomGroupIfNotExist()
    }

    /**
     * The UUID is made once and survives logout, because logout restores "uuid".
     */
    private fun genUUIDIfNotExist() {
        val uuid = KVPrefs.getString("uuid", "")
        if (uuid.isEmpty()) {
            KVPrefs.putString("uuid", UUID.randomUUID().toString())
        }
    }

    fun updateSettingConfig(settingConfig: SettingConfig) {
        mSettingConfig = settingConfig
        KVPrefs.putString("KEY_SETTING_CONFIG", Gson().toJson(settingConfig))
    }

    fun getSettingConfig(): SettingConfig? {
        runCatching {
            if (mSettingConfig == null) {
                val json = KVPrefs.getString("KEY_SETTING_CONFIG", "")
                mSettingConfig = Gson().fromJson(json, SettingConfig::class.java)
            }
            return mSettingConfig
        }
        return mSettingConfig
    }

    /**
     * Stored under "KEY_SPACE_SETTING_CONFIG" and read back by getBelvaNiaSettingConfig.
     */
    fun updatePublicSettingConfig(spaceSettingConfig: BelvaNiaSettingConfig) {
        mBelvaNiaSetting = spaceSettingConfig
        KVPrefs.putString("KEY_SPACE_SETTING_CONFIG", Gson().toJson(spaceSettingConfig))
    }

    fun getBelvaNiaSettingConfig(): BelvaNiaSettingConfig? {
        runCatching {
            if (mBelvaNiaSetting == null) {
                val json = KVPrefs.getString("KEY_SPACE_SETTING_CONFIG", "")
                mBelvaNiaSetting = Gson().fromJson(json, BelvaNiaSettingConfig::class.java)
            }
            return mBelvaNiaSetting
        }
        return mBelvaNiaSetting
    }

    /**
     * logout does not restore these two keys, so they are cleared by it.
     */
    fun saveChoosedAvatar(avatarUrl: String, name: String) {
        KVPrefs.putString("KEY_FIRST_ENTER_AVATAR", avatarUrl)
        KVPrefs.putString("KEY_FIRST_ENTER_NAME", name)
    }

    fun getChoosedAvatar(): String {
       return KVPrefs.getString("KEY_FIRST_ENTER_AVATAR", "") ?: ""
    }

    fun getChoosedName(): String {
        return  KVPrefs.getString("KEY_FIRST_ENTER_NAME", "") ?: ""
    }


    /**
     * Compares only with the in-memory user. Returns false while no user is loaded, even if one is
     * stored.
     */
    fun isSelf(userId: Long): Boolean {
       return mCurrentUserInfo?.userId == userId
    }


    /**
     * logout runs first so the old state is wiped before the new token and login flag are written.
     * User info is not set here.
     */
    fun switchAccount(account:AccountBean){
        logout()
        TrendLog.i("TAG","切换至下一个账户:${account.nickName}")
        setToken(account.token)
        KVPrefs.putBoolean("isLogin",true)
        val intent =
            Intent(ActivityStackManager.getTopActivity(), MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK finishes the existing activities. Nothing starts if
        // there is no top activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        ActivityStackManager.getTopActivity()?.startActivity(intent)
    }
}
