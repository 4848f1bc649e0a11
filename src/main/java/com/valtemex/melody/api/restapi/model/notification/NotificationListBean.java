/*
 * List of notification entries built on BaseListBean; each entry may carry an extra block holding
 * an event type.
 */
package com.valtemex.melody.api.restapi.model.notification;

import com.valtemex.melody.api.restapi.model.BaseListBean;

import java.util.List;

public class NotificationListBean extends BaseListBean {

    public List<ListBean> list;

    public static class ListBean {


        /**
         * These fields are boxed types, so they stay null when absent instead of defaulting to 0.
         */
        public Integer id;
        public Integer type;
        public String avatar;
        public String title;
        public String richContent;
        public Long sendTime;
        public ExtraBean extra;

        public static class ExtraBean {


            public String eventType;
        }
    }
}
