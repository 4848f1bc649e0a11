/*
 * Room data access for user_lock rows, each read and written by its userId.
 */
package com.valtemex.melody.utils.db.userlock

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserLockDao {
    /**
     * Inserting a userId that already has a row replaces that whole row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(userLock: UserLockBean)

    @Query("select * from user_lock where userId == :userId")
    fun searchUserCode(userId: Long): UserLockBean?


    @Query("select code from user_lock where userId = :userId")
    fun getCodeByUserId(userId: Long): String?

    @Query("select locked from user_lock where userId = :userId")
    fun checkIfLocked(userId: Long): Boolean

    /**
     * Changes locked and code together; a userId with no row is left untouched and nothing is
     * inserted.
     */
    @Query("update user_lock set locked = :locked,code = :code where userId =:userId")
    fun updateUserLockState(userId: Long, locked: Boolean, code: String)

}
