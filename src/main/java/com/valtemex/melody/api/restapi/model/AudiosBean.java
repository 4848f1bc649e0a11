/*
 * Holds one audio record as public fields and can convert it to a RoomRecordBean. The main color
 * is read lazily from ext, a JSON string that Gson parses into Ext, and is then cached in
 * mainColor. toRoomRecordBean goes through getMainColor, so the copy gets the parsed color.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.api.restapi.requestbody.Ext;
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody;

import com.google.gson.Gson;

public class AudiosBean {

    public String avatar;
    public Boolean accessible;
    public long columnId;
    public long createTime;
    public String ext;
    public long id;
    public long interactionNum;
    public Integer maleAllowed;
    public long messageNum;
    public long ownerId;
    public String ownerNickname;
    public long playNum;
    public long roomId;
    public Integer status;
    public long timeLen;
    public String title;
    public String url;
    public boolean isPlaying;

    public long subscriberNum;

    public HotPostBean hotPost;

    public boolean isTracked;

    public int mainColor;

    /**
     * Zero means unresolved, so while mainColor is 0 and ext is non-null, every call parses ext
     * again, including when the parsed color is itself 0. An ext of "null" gives a null Ext and
     * leaves 0. Malformed JSON makes Gson throw, and this method does not catch it.
     */
    public int getMainColor() {
        if (mainColor == 0 && ext != null) {
            Ext extObj = new Gson().fromJson(ext, Ext.class);
            if (extObj != null) {
                mainColor = extObj.mainColor;
            }
        }
        return mainColor;
    }

    /**
     * Copies the shared fields only. messageNum, subscriberNum, hotPost, isTracked and ext are not
     * carried over.
     */
    public RoomRecordBean toRoomRecordBean() {
        RoomRecordBean roomRecordBean = new RoomRecordBean();
        roomRecordBean.title = title;
        roomRecordBean.avatar = avatar;
        roomRecordBean.timeLen = timeLen;
        roomRecordBean.url = url;
        roomRecordBean.id = id;
        roomRecordBean.accessible = accessible;
        roomRecordBean.columnId = columnId;
        roomRecordBean.createTime = createTime;
        roomRecordBean.interactionNum = interactionNum;
        // maleAllowed is a nullable Integer, so when it is null the target's maleAllowed is left
        // as it was.
        if (maleAllowed != null) {
            roomRecordBean.maleAllowed = maleAllowed;
        }
        roomRecordBean.ownerId = ownerId;
        roomRecordBean.playNum = playNum;
        roomRecordBean.roomId = roomId;
        roomRecordBean.status = status;
        roomRecordBean.ownerNickname = ownerNickname;
        roomRecordBean.mainColor = getMainColor();
        roomRecordBean.isPlaying = isPlaying;
        return roomRecordBean;
    }

    /**
     * Nested summary of a hot post, whose content is held as a SendPostMessageBody.
     */
    public static class HotPostBean {
        public String nickName;
        public String userAvatar;
        public long likeNum;
        public SendPostMessageBody content;
    }
}
