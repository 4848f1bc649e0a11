/*
 * Request body that lists message groups, each with its group id and the id and type of its last
 * message; from stays 0 unless a caller assigns it after construction.
 */
package com.valtemex.melody.api.restapi.requestbody;

import java.util.List;

public class NotificationGroupBody {

    public int                 from= 0;// 数据来源
    public List<Groups>        groups;


    public NotificationGroupBody( List<Groups> groups) {
        this.groups = groups;
    }

    public static class Groups  {
        public long    groupId; //分组id
        public long    lastId;  //分组中最后一条消息的id
        public int     lastType;//分组中最后一条消息的类型

        public Groups(long groupId, long lastId, int lastType) {
            this.groupId = groupId;
            this.lastId = lastId;
            this.lastType = lastType;
        }
    }
}
