package com.valtemex.melody.utils.db

import android.app.Application
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The account database stayed locked after a logout that ran while IO threads wrote. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonDatabaseTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The instances made here are closed and on this test's application: the job tests that follow in this JVM get their own. */
    @After
    fun clear() = CommonDatabase.clear()

    /** After clear() (logout), threads that ask at once get one instance: two meant two connection pools on one file. */
    @Test
    fun concurrentGetDatabaseAfterClearBuildsOneInstance() {
        repeat(20) {
            CommonDatabase.clear()
            val start = CountDownLatch(1)
            val got = Collections.synchronizedSet(Collections.newSetFromMap(IdentityHashMap<CommonDatabase, Boolean>()))
            (1..8).map { thread { start.await(); got += CommonDatabase.getDatabase(app, 0) } }
                .also { start.countDown() }.forEach { it.join() }
            got.forEach { it.close() }
            assertEquals(1, got.size)
        }
    }

    /**
     * Logout's close() on a write running on the same instance waits for it: cut off, its connection kept the write lock
     * and every later write, on any instance, was refused (SQLiteDatabaseLockedException).
     */
    @Test
    fun closeWaitsForTheWriteRunningOnItAndTheNextInstanceWrites() {
        CommonDatabase.clear()
        val db = CommonDatabase.getDatabase(app, 0)
        val inside = CountDownLatch(1)
        val release = CountDownLatch(1)
        val writer = thread {
            runCatching {
                db.runInTransaction {
                    db.accountDao().insert(AccountBean(1, 1, "一", "a", "t1", 1))
                    inside.countDown()
                    release.await()
                }
            }
        }
        inside.await()
        // Logout's last steps, on a thread of its own.
        val logout = thread { db.close(); CommonDatabase.clear() }
        logout.join(300)
        val closedDuringTheWrite = !logout.isAlive
        release.countDown()
        writer.join()
        logout.join()
        var refused: Throwable? = null
        var stored = 0
        thread {
            runCatching {
                val next = CommonDatabase.getDatabase(app, 0)
                next.accountDao().insert(AccountBean(2, 2, "二", "a", "t2", 2))
                stored = next.accountDao().getAllQuery().size
                next.close()
            }.onFailure { refused = it }
        }.join()
        assertNull(refused)
        assertEquals(2, stored)
        assertTrue("close() ran while the write's transaction was open", !closedDuringTheWrite)
    }
}
