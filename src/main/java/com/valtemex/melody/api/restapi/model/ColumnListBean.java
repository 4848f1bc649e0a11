package com.valtemex.melody.api.restapi.model;

import java.util.List;

/**
 * One page of columns.
 */
public class ColumnListBean {
    public List<ColumnBean> columns;

    /**
     * A column. updateTime is a timestamp in milliseconds; the counts read 0 when unset.
     */
    public static class ColumnBean {
        public long id;
        public String name;
        public String desc;
        public String avatar;
        public long updateTime;
        public long subscriberNum;
        public long playNum;
        public boolean subscribed;
    }
}
