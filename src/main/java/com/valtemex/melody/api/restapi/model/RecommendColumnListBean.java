/*
 * Holds recommended columns as list items carrying subscription counts and flags.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import java.util.List;

/** 推荐的专栏 */
public class RecommendColumnListBean {

    /**
     * 推荐的专栏列表
     */
    public List<ColumnsBean> columns;


    public static class ColumnsBean extends MultiItemEntity {
        /**
         * The no-arg constructor fixes the item type at 3 for the multi-item list; the other
         * constructor lets the caller pick the type.
         */
        public ColumnsBean() {
            super(3);
        }

        public ColumnsBean(int type) {
            super(type);
        }

        public long id;
        public String avatar;
        public String name;
        public String tags;
        public String description;
        public long subscriberNum;
        public boolean subscribed;
        public boolean subscribable;
    }
}
