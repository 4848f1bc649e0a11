/*
 * Caches one data string per categoryId. insert replaces any row with the same categoryId.
 * getByCategory returns null when nothing is stored.
 */
package com.valtemex.melody.utils.db.home

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RecommendDataDao {

    // 插入或者替换 数据
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(recommendDataBean: RecommendDataBean)

    // 获取一个类别的数据
    @Query("select data from recommend_data where categoryId = :categoryId")
    fun getByCategory(categoryId: Long): String?

}
