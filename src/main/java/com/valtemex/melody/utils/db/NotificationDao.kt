/*
 * Room queries over the notification table. It supports bulk insert, per-group paging, lookups of
 * the highest id, read and hide flags, and deletes. Only getListByGroup is suspend; the other
 * calls block their thread.
 */
package com.valtemex.melody.utils.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * insertList replaces whole rows on a duplicate id, so isRead and isHide take the incoming bean's
 * values. The per-group "last" queries order by id, but paging orders by sendTime. The id queries
 * and count also include hidden rows. With startIndex 20 and pageSize 10, getListByGroup returns
 * rows 21 to 30.
 */
@Dao
interface NotificationDao {
    // 插入数据
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertList (list: List<NotificationBean>)

    // 获取最上面一条数据
    @Query("select * from notification order by id desc limit 1")
    fun getLastOne(): NotificationBean?

    // 获取所有未隐藏的通知数据
    @Query("select * from notification where isHide = 0 order by id desc")
    fun getAllShowed(): List<NotificationBean>?

    // 获取同组里最上面一条数据
    @Query("select * from notification where groupId = :groupId and isHide = 0 order by id desc limit 0,1")
    fun getLastItemByGroup(groupId: Long): List<NotificationBean>?

    // 根据groupId分组获取分页列表 startIndex从0开始
    @Query("select * from notification where groupId = :groupId and isHide = 0 order by sendTime desc limit :startIndex,:pageSize")
    suspend fun getListByGroup(groupId: Long, startIndex: Int, pageSize: Int): List<NotificationBean>?

    // 获取最大的一个Id
    @Query("select id from notification order by id desc limit 0,1")
    fun getLastId(): List<Long>

    // 获取Group里最大的一个Id
    @Query("select id from notification where groupId = :groupId order by id desc limit 0,1")
    fun getLastIdByGroup(groupId: Long): List<Long>

    // 标记为已读
    @Query("update notification set isRead = :isRead where id = :id")
    fun setRead(id: Long, isRead: Boolean)

    // 是否隐藏
    @Query("update notification set isHide = :isHide where id = :id")
    fun setHide(id: Long, isHide: Boolean)

    // 标记所有为已读
    @Query("update notification set isRead = :isRead")
    fun readAll(isRead: Boolean)

    // 删除表数据
    @Query("delete from notification")
    fun dropTable()


    // 根据通知ID删除某条通知
    @Query("DELETE FROM notification WHERE id = :id")
    fun delete(id: Long)

    // 根据groupId删除整组通知
    @Query("DELETE FROM notification WHERE groupId = :groupId")
    fun deleteGroup(groupId: Long)

    // 统计组内通知数量
    @Query("select count(*) from notification where groupId = :groupId")
    fun count(groupId: Long): Int
}
