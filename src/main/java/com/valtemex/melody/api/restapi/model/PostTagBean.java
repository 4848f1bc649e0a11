/*
 * Describes one post topic tag with its counts and a chosen flag.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.utils.db.RecentTagBean;
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

public class PostTagBean extends MultiItemEntity {
    public long id;
    public String name;
    public Long postNum;
    public int userNum;
    public boolean choosed;// 是否选中当前标签

    /**
     * Stores the tag name with the current time in milliseconds as a recent-tag record.
     */
    public RecentTagBean toRecentTagBean() {
        return new RecentTagBean(null, name, System.currentTimeMillis());
    }
}
