package com.valtemex.melody.api.restapi.model;

/**
 * A recorded room (audio) as kept for the home list, copied from AudiosBean. maleAllowed is 0
 * unless set.
 */
public class RoomRecordBean {
    public long id;
    public long roomId;
    public long columnId;
    public String title;
    public String avatar;
    public String url;
    public long timeLen;
    public Boolean accessible;
    public long createTime;
    public long interactionNum;
    public int maleAllowed;
    public long ownerId;
    public String ownerNickname;
    public long playNum;
    public Integer status;
    public int mainColor;
    public boolean isPlaying;
}
