/*
 * Holds one page of subscribers, extending BaseListBean, with each entry carrying a user's
 * profile, role and RTC and RTM identifiers.
 */
package com.valtemex.melody.api.restapi;

import com.valtemex.melody.api.restapi.model.BaseListBean;

import java.util.List;

public class SzoneSubscriers extends BaseListBean {
    public List<ListBean> list;

    public static class ListBean {
        public Integer authType;
        public String avatar;
        public Integer gender;
        public Boolean newUser;
        public String nickname;
        public String resume;
        public Integer role;
        /**
         * rtcUid and userId are primitives and default to 0, while authType, gender and role are
         * boxed and can stay null.
         */
        public long rtcUid;
        public String rtmUid;
        public String slothId;
        public long userId;
    }
}
