/*
 * Reports whether new notifications exist, with the id of the latest.
 */
package com.valtemex.melody.api.restapi.model;

/**
 * 新的通知推送
 */
public class NotificationCheckBean {
    public boolean hasNew;
    /**最新一条的id */
    public long newestId;
}
