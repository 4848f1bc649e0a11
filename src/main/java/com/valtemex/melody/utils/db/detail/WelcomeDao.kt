package com.valtemex.melody.utils.db.detail

import androidx.room.Dao
import androidx.room.Query

/**
 * 直播间欢迎语展示处理dao
 */
@Dao
interface WelcomeDao {

    // 增
    @Query("insert into first_view values (:id,:timestamp,:isFollowShown)")
    suspend fun insert(id: Long, timestamp: Long, isFollowShown: Boolean = false)

    // 查
    @Query("select * from first_view where id = :id")
    fun find(id: Long): FirstViewBean?

    // 改
    @Query("update first_view set isFollowShown = :isFollowShown where id = :id")
    fun updateFollow(id: Long, isFollowShown: Boolean)

}
