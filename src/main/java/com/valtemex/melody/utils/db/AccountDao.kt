/*
 * Room DAO for account rows: lists them newest login first, looks them up by user, inserts,
 * updates, and deletes by user, by token or all at once.
 */
package com.valtemex.melody.utils.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AccountDao {

    @Query("select * from account order by loginTime desc")
    fun getAllQuery(): List<AccountBean>

    @Query("select * from account where userId = :userId")
    fun query(userId: Long): List<AccountBean>

    /**
     * With REPLACE, inserting a row whose id already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(recent: AccountBean)

    @Query("delete from account where userId = :userId")
    fun delete(userId: Long)

    @Query("delete from account where token = :token")
    fun delete(token: String)

    @Query("delete from account")
    fun dropTable()

    @Update
    fun update(accountBean: AccountBean)
}
