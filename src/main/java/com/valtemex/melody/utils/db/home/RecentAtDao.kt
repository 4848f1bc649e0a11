package com.valtemex.melody.utils.db.home

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * 数据库接口
 */
@Dao
interface RecentAtDao {
    // 无条件查询所有的数据
    @Query("select * from recent_at order by timestamp desc")
    fun getAllQuery(): List<RecentAtDataBean>

    //有条件的查询，该处根据条件进行模糊查询
    @Query("select * from recent_at where nickname like '%' || :str || '%' order by timestamp desc  ")
    fun query(str: String): List<RecentAtDataBean>

    //插入数据
    @Insert(onConflict = OnConflictStrategy.REPLACE)//替换原有的数据!!!!
    fun insert(recent: RecentAtDataBean)

    //删除指定用户的数据
    @Query("delete from recent_at where userId = :userId")
    fun deleteLast(userId: Long)

    //清空数据
    @Query("delete from recent_at")
    fun dropTable()
}
