/*
 * Holds the list of notification groups. Each GroupsBean is an adapter entity, MultiItemEntity,
 * that keeps group identity, the newest notification's id and type, flags, hints, update time and
 * unread count. Its no-arg constructor fixes the inherited item type to 1.
 */
package com.valtemex.melody.api.restapi.model.notification;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import java.util.List;

public class NotificationGroup {


    public List<GroupsBean> groups;

    public static class GroupsBean extends MultiItemEntity {

        public long groupId;
        public String avatar;
        public String name;
        public long newestNotificationType;
        public boolean root;
        public long newestNotificationId;
        public boolean immutable;
        public boolean realtime;
        public String emptyHint;
        public long updateTime;
        public String hint;
        public int unreadNum;

        public GroupsBean(){
            // Every group built through this constructor gets type 1. Gson also uses a no-arg
            // constructor when one is present, so deserialized groups get type 1 too.
            type = 1;
        }
    }
}
