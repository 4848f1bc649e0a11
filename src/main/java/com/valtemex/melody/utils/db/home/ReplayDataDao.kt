package com.valtemex.melody.utils.db.home

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * 数据库接口
 */
@Dao
interface ReplayDataDao {

    // 插入或者替换 数据
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(replayDataBean: ReplayDataBean)

    // 获取一个类别的数据
    @Query("select data from replay_data where categoryId = :categoryId")
    fun getByCategory(categoryId: Long): String?

}
