/*
 * Process-wide Room database for UserLockBean rows, built lazily by getDatabase. It uses
 * double-checked locking on the companion object. Whenever the version goes up and no migration is
 * supplied, Room drops and recreates the tables.
 */
package com.valtemex.melody.utils.db

import android.annotation.SuppressLint
import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.valtemex.melody.utils.db.userlock.UserLockBean
import com.valtemex.melody.utils.db.userlock.UserLockDao

/**
 * 描述: 资料库
 *
 */

@Database(entities = [UserLockBean::class], version = 13, exportSchema = false)
abstract class PersistDataBase: RoomDatabase() {

    abstract fun UserLockDao(): UserLockDao




    companion object {
        /**
         * Name of the database file; changing it opens a different, empty file.
         */
        val DB_NAME = "persist_database8"
        @Volatile
        private var INSTANCE: PersistDataBase ?= null

        @SuppressLint("Room" +
                "OpenHelperWriteAheadLogging")
        fun getDatabase(context: Context): PersistDataBase {
            if (null == INSTANCE) {
                synchronized(this) {
                    // Checking again under the lock stops two racing threads from each building a
                    // database. Using applicationContext avoids holding on to an Activity.
                    if (null == INSTANCE) INSTANCE = Room
                        .databaseBuilder(context.applicationContext, PersistDataBase::class.java, DB_NAME)
                        .fallbackToDestructiveMigration()
                        .build()
                }
            }
            // This cannot be null here, because both branches above leave it assigned.
            return INSTANCE!!
        }
    }
}
