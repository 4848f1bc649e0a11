/*
 * Stores and checks a per-user lock code through a Room-style DAO keyed by the current account's
 * user id. Each public method does its database work in a new coroutine on the IO dispatcher, then
 * reports the outcome by calling `onResult` from a new coroutine on the Main dispatcher.
 * Exceptions never reach the caller; each one becomes a false result. The shared `isLocked` flag
 * caches the last known lock state and is written by `checkIfLocked`, `insertLock` and
 * `updateUserLockStatus`, but it is not read here.
 */
package app.lock.dialog

import com.valtemex.melody.MainApplication
import com.valtemex.melody.account.AccountManager
import com.valtemex.melody.utils.db.userlock.UserLockBean
import com.valtemex.melody.utils.db.userlock.UserLockDao
import com.valtemex.melody.utils.log.TrendLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object UserLockManager {

    /**
     * The DAO is resolved lazily from the application's persistent database on first use, and
     * every use is inside an IO coroutine.
     */
    private val daoDelegate: UserLockDao by lazy {
        MainApplication.getInstance().getPersistDatabase().UserLockDao()
    }

    /**
     * Written on the Main coroutine by `checkIfLocked` and `updateUserLockStatus`, but written
     * directly on the IO coroutine by `insertLock` right after its insert.
     */
    var isLocked = false

    /**
     * Accepts the code when the user's row exists, is locked and its code equals the input, and
     * also when there is no row or the row is unlocked; a lookup error or a mismatch gives false.
     */
    fun checkCodeIfRightForCurrentUser(code: String, onResult: (Boolean) -> Unit = {}) {
        CoroutineScope(Dispatchers.IO).launch {
            var bean: UserLockBean? = null
            try {
                bean = daoDelegate.searchUserCode(AccountManager.getCurrentUserInfo().userId.toLong())
            } catch (e: Throwable) {
                TrendLog.d("code","checkCodeIfRightForCurrentUser:error-${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    TrendLog.d("applock","checkCodeIfRightForCurrentUser-return false")
                    onResult.invoke(false)
                }
                return@launch
            }

            // For example, a locked row with code "1234" and input "1234" reports true at once,
            // input "0000" reports false after 300 ms, and an unlocked row reports true after 300
            // ms whatever the input.
            if (bean != null && bean.locked) {
                if (code == bean.code) {
                    CoroutineScope(Dispatchers.Main).launch {
                        onResult.invoke(true)
                    }
                } else {
                    TrendLog.d("applock", "code checked wrong")
                    CoroutineScope(Dispatchers.Main).launch {
                        // The delay suspends only this Main coroutine, so the false answer arrives
                        // 300 ms later without blocking the main thread.
                        delay(300)
                        onResult.invoke(false)
                    }
                }
            } else {
                TrendLog.d("applock", "code checked wrong")
                CoroutineScope(Dispatchers.Main).launch {
                    TrendLog.d("applock", "code checked right -> no lock")
                    delay(300)
                    onResult.invoke(true)
                }
            }
        }
    }

    /**
     * Any exception from the user lookup or the DAO query is treated as "not locked", so both
     * `isLocked` and the callback end up false.
     */
    fun checkIfLocked(onResult: (Boolean) -> Unit = {}) {
        CoroutineScope(Dispatchers.IO).launch {
            var res = false
            try {
                TrendLog.d("applock","check if locked")
                res = daoDelegate.checkIfLocked(AccountManager.getCurrentUserInfo().userId.toLong())
            } catch (e: Throwable) {
                TrendLog.d("applock", "check locked error:${e.message}")
                res = false
            }
            TrendLog.d("applock", "check locked pass -> res=$res")
            CoroutineScope(Dispatchers.Main).launch {
                isLocked = res
                onResult.invoke(res)
            }
        }
    }

    /**
     * Unlike `checkCodeIfRightForCurrentUser`, this ignores the locked flag and compares only
     * against the stored code; a null or empty stored code matches any input.
     */
    fun checkIfMatchCurrentCode(code: String, onResult: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            var currentCode: String? = null
            try {
                currentCode = daoDelegate.getCodeByUserId(AccountManager.getCurrentUserInfo().userId.toLong())
            } catch (e: Throwable) {
                // a failed lookup does not match any code
                TrendLog.d("code", "checkIfMatchCurrentCode:error-${e.message}")
                CoroutineScope(Dispatchers.Main).launch {
                    TrendLog.d("lock code", "main lock for false")
                    delay(300)
                    onResult.invoke(false)
                }
                return@launch
            }
            // Only whether a code exists is logged; the code itself is masked.
            TrendLog.d("code", "currentCode = ${if (currentCode.isNullOrEmpty()) "" else "***"}")
            TrendLog.d("code", "code==***")
            if (currentCode.isNullOrEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    TrendLog.d("lock code", "main lock for true")
                    onResult.invoke(true)
                }
            } else {
                if (code == currentCode) {
                    CoroutineScope(Dispatchers.Main).launch {
                        TrendLog.d("lock code", "main lock for2 true")
                        onResult.invoke(true)
                    }
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        TrendLog.d("lock code", "main lock for false")
                        delay(300)
                        onResult.invoke(false)
                    }
                }
            }
        }
    }

    /**
     * Writes a lock row for the current user; a user id of 0 is rejected with false before the
     * database is touched.
     */
    fun insertLock(locked: Boolean, code: String, onResult: (Boolean) -> Unit = {}) {
        CoroutineScope(Dispatchers.IO).launch {
            TrendLog.d("appLock", "insert lock: begin insert")
            try {
                val userId = AccountManager.getCurrentUserInfo().userId
                TrendLog.d("appLock", "insert get userid:${userId}")
                if (userId == 0L) {
                    CoroutineScope(Dispatchers.Main).launch {
                        TrendLog.d("appLock", "userid is null for insert lock false")
                        onResult.invoke(false)
                    }
                    return@launch
                }
                // `isLocked` changes only if this insert returns normally; an exception from it,
                // or from reading the current user, skips the assignment and reports false.
                daoDelegate.insert(UserLockBean(userId, locked, code))
                TrendLog.d("insert lock", "if locked:${locked}")
                isLocked = locked
                CoroutineScope(Dispatchers.Main).launch {
                    onResult.invoke(true)
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    onResult.invoke(false)
                }
            }
        }
    }

    /**
     * Uses the given `userId`, not the current account, and sets `isLocked` only after the update
     * succeeds; on failure the cached flag keeps its old value.
     */
    fun updateUserLockStatus(userId: Long, locked: Boolean, code: String, onResult: (Boolean) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                daoDelegate.updateUserLockState(userId, locked, code)
                CoroutineScope(Dispatchers.Main).launch {
                    TrendLog.d("updateUserLock", "main scope for locked -> $locked")
                    isLocked = locked
                    onResult.invoke(true)
                }
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    TrendLog.d("updateUserLock", "main scope for locked -> false")
                    onResult.invoke(false)
                }
            }
        }
    }
}
