/*
 * Carries the title, text, scheme, avatar and ids of one pushed message.
 */
package com.valtemex.melody.api.restapi.model;

/**
 * 消息推送
 */
public class NotificationMessageBean {
    public String title;
    public String text;
    public String scheme;
    public String avatar;
    public Long groupId;
    public Long notificationId;

    /**
     * The string form prints only title, text, scheme and avatar, and leaves out both ids.
     */
    @Override
    public String toString() {
        return "NotificationMessageBean{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", scheme='" + scheme + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
