/*
 * Notification model as received. toNotificationBean copies it into a NotificationBean for local
 * storage. On the way, the nested Extra is flattened to a JSON string by its toString.
 */
package com.valtemex.melody.api.restapi.model.notification;

import com.valtemex.melody.utils.db.NotificationBean;

import com.google.gson.Gson;

/**
 * 通知
 */

public class NotificationResultBean {

    public long id;
    public int type;
    public long sendTime;
    public String title;
    public String componentType;
    public String message;
    public String avatar;
    public Extra extra;
    public String nickname;
    public String targetRichContent;
    public String richContent;

    public static class Extra{

        /**
         * A single Gson instance shared by all Extra objects. Because the field is static, Gson
         * leaves it out of the JSON it produces.
         */
        public static Gson gson = new Gson();

        @Override
        public String toString() {
            return gson.toJson(this);
        }

        public long userId;
        public long spaceId;
        public int relationType;
        public AvatarBean avatar;
        public String clickMessage;
        public String scheme;
        public String jumpText;

        public static class AvatarBean {


            public String scheme;
        }
    }



    /**
     * Arguments go to NotificationBean by position, so their order must match that constructor.
     * Extra is serialized to JSON through toString, both boolean flags are passed as false, and
     * groupId comes from the caller. A null extra throws NullPointerException here.
     */
    public NotificationBean toNotificationBean(Long groupId){
        return new NotificationBean(this.id,this.type,this.avatar,this.nickname,
                this.message,this.sendTime,this.extra.toString(),false,false,this.title,
                groupId,this.richContent,this.targetRichContent,this.componentType);
    }
}
