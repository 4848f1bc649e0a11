/*
 * Paged list of guest entries. Each entry is a multi-item entity that can be turned into a
 * RecentGuestBean stamped with the current time.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.utils.db.RecentGuestBean;
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import java.util.List;

public class GuestListBean extends BaseListBean {

    public Integer page;
    public List<GuestsBean> guests;

    public static class GuestsBean extends MultiItemEntity{
        public long userId;
        public String nickname;
        public String slothId;
        public String avatar;
        public String resume;
        public boolean isSelected = false;

        public GuestsBean(int itemType) {
            super(itemType);
        }

        /**
         * With no item type given, the entry gets item type 1.
         */
        public GuestsBean() {
            super(1);
        }

        /**
         * The timestamp is System.currentTimeMillis() at the moment of the call, not a value from
         * the guest data.
         */
        public RecentGuestBean toDataBaseData() {
            return new RecentGuestBean(userId, slothId, nickname, avatar, System.currentTimeMillis());
        }
    }
}
