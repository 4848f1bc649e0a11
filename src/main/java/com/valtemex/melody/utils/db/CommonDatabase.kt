/*
 * Declares the Room database for the ten entity tables listed in the annotation and hands out one
 * shared instance through getDatabase. Room implements the DAO getters. Each transaction holds a
 * read lock from beginTransaction to endTransaction, and close takes the write lock, so close runs
 * only once no transaction holds the lock, and no new one can start while it runs.
 */
package com.valtemex.melody.utils.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.valtemex.melody.utils.db.column.ColumnPlayBean
import com.valtemex.melody.utils.db.column.ColumnPlayDao
import com.valtemex.melody.utils.db.detail.FirstViewBean
import com.valtemex.melody.utils.db.detail.WelcomeDao
import com.valtemex.melody.utils.db.home.RecentAtDao
import com.valtemex.melody.utils.db.home.RecentAtDataBean
import com.valtemex.melody.utils.db.home.RecommendDataBean
import com.valtemex.melody.utils.db.home.RecommendDataDao
import com.valtemex.melody.utils.db.home.ReplayDataBean
import com.valtemex.melody.utils.db.home.ReplayDataDao
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write

@Database(
    entities = [
        NotificationBean::class,
        BookingRoomBean::class,
        ColumnPlayBean::class,
        RecommendDataBean::class,
        FirstViewBean::class,
        ReplayDataBean::class,
        RecentAtDataBean::class,
        RecentGuestBean::class,
        RecentTagBean::class,
        AccountBean::class
    ],
    exportSchema = false,
    version = 16
)
abstract class CommonDatabase : RoomDatabase() {
    abstract fun notificationDao(): NotificationDao

    abstract fun bookingRoomDao(): BookingRoomDao

    abstract fun columnPlayDao(): ColumnPlayDao

    abstract fun recommendDao(): RecommendDataDao

    abstract fun welcomeDao(): WelcomeDao

    abstract fun replayDao(): ReplayDataDao

    abstract fun recentAtDao(): RecentAtDao

    abstract fun recentGuestDao(): RecentGuestDao

    abstract fun recentTagDao(): RecentTagDao

    abstract fun accountDao(): AccountDao

    /**
     * close() waits for the transactions running on this instance (logout closes it on a thread of its own while IO
     * threads write): one that it cut off kept its connection, and with it the database's write lock, for good.
     */
    private val transactions = ReentrantReadWriteLock()

    /**
     * If super.beginTransaction throws, the read lock is released here and the error rethrown,
     * because endTransaction will never be called to release it.
     */
    override fun beginTransaction() {
        transactions.readLock().lock()
        runCatching { super.beginTransaction() }.onFailure { transactions.readLock().unlock() }.getOrThrow()
    }

    /**
     * The read lock is released even when super.endTransaction throws, pairing each call with one
     * successful beginTransaction.
     */
    override fun endTransaction() = try { super.endTransaction() } finally { transactions.readLock().unlock() }

    override fun close() = transactions.write { super.close() }

    companion object {
        val DB_NAME = "common_database8"

        @Volatile
        private var INSTANCE: CommonDatabase? = null

        fun getDatabase(context: Context, userId: Long): CommonDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again under the lock so two threads can't each build an instance. A
                // version change with no migration drops and recreates the tables.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    CommonDatabase::class.java,
                    DB_NAME
                )
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }

        /**
         * Only forgets the instance without closing it; the next getDatabase call builds a new
         * one.
         */
        fun clear() {
            INSTANCE = null
        }
    }
}
