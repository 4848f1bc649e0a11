/*
 * A user summary with live state, relation type and fan count, usable as a MultiItemEntity item.
 * The no-arg constructor passes type 1; the other constructor passes its argument through.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

public class UserSearchBean extends MultiItemEntity {

    public long userId;
    public String nickname;
    public String avatar;
    public String resume;
    public long roomId;
    /**是否在直播*/
    public boolean living;
    public int authType;
    public int relationType;
    public long fansNum;

    public UserSearchBean() {
        super(1);
    }

    public UserSearchBean(int i) {
        super(i);
    }

}
