/*
 * Checks, on Robolectric's application, that the persistent database keeps one user-lock row per
 * user id and that a state update rewrites that same row.
 */
package com.valtemex.melody.utils.db

import android.app.Application
import com.valtemex.melody.utils.db.userlock.UserLockBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersistDataBaseTest {

    @Test
    fun userLockIsOneRowPerUserAndUpdatesInPlace() = runBlocking(Dispatchers.IO) {
        val dao = PersistDataBase.getDatabase(RuntimeEnvironment.getApplication()).UserLockDao()
        // Two inserts for user 42: getCodeByUserId must then return the later code "5678", so the
        // second insert has to replace the first rather than add a row.
        dao.insert(UserLockBean(42L, true, "1234"))
        dao.insert(UserLockBean(42L, true, "5678"))
        assertEquals("5678", dao.getCodeByUserId(42L))
        assertTrue(dao.checkIfLocked(42L))

        // After unlocking with an empty code, the row must still be found (the !! throws on null)
        // and show locked as false.
        dao.updateUserLockState(42L, false, "")
        assertFalse(dao.searchUserCode(42L)!!.locked)
    }
}
