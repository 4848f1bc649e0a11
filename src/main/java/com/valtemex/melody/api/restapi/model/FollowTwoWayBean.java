/*
 * Holds a list of follow entries. Each entry carries user identity fields, a relation type and a
 * resume.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class FollowTwoWayBean {

    public List<FollowsBean> follows;

    public static class FollowsBean {

        public long userId;
        public String nickname;
        public String avatar;
        public String slothId;
        /**
         * Boxed, so it stays null when the value is not set.
         */
        public Integer relationType;// 1:我关注了UP，2:UP关注了我，3:两者互相关注，4:特殊标识,未关注
        public String resume;// 简介取第一个
    }
}
