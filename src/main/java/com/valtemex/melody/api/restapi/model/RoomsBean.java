/*
 * Describes a room with its schedule, owner, speakers, pinned messages and display state, and can
 * travel between Android components as a Parcel. writeToParcel and the Parcel constructor walk the
 * same fields in the same order, and nullable values get a leading marker byte so that null
 * survives the trip. getMainColor lazily fills mainColor from the JSON text in ext.
 */
package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.valtemex.melody.api.restapi.requestbody.Ext;

import app.switcher.SwitcherItem;

import java.util.List;

/**
 * 房间
 */
public class RoomsBean implements Parcelable {
    /**房间id*/
    public long id;
    public long columnId;
    public String columnName;
    /**主题*/
    public String topic;
    /**描述*/
    public String desc;
    /**背景图*/
    public String bgPic;
    public String bannerPic;
    public String textColor;
    /**开始时间*/
    public Long beginTime;
    /**状态*/
    public int status;
    /**房间结束时间*/
    public Long endTime;
    /**预约数*/
    public int bookedNum;
    /**话题是否预约*/
    public Boolean booked;
    /**是否为顶部旋转木马显示的banner*/
    public Boolean banner;
    /**主人*/
    public Owner owner = null;
    /**主播们用户信息*/
    public List<SpeakersBean> speakers;
    /**置顶消息*/
    public List<String> messages;
    public Boolean unread;
    public LastPost lastPost;
    public int audienceNum;
    public String icon;
    public String ext;
    public int maleAllowed;
    public long audioId;

    /**
     * hotScore, updateTime, mainColorGenerating, top, isTracked, hotPosts, switcherItems and
     * closest are not written to the Parcel, so a rebuilt room holds their initial values.
     */
    public long hotScore = 0L;
    public long updateTime = 0L;
    public int mainColor = 0;
    public boolean mainColorGenerating = false;
    public boolean top = false;
    public boolean isTracked = false;
    public List<HotPostBean> hotPosts;
    public List<SwitcherItem> switcherItems;
    public boolean closest;

    public RoomsBean() {
    }

    /**
     * Returns the cached color; when it is 0 and ext is set, it parses ext with Gson and stores
     * that mainColor. If the parsed color is also 0, the parse repeats on the next call. Bad JSON
     * is caught and printed, leaving the color at 0.
     */
    public int getMainColor() {
        try {
            // 颜色未设置时从 ext 的 JSON 中解析
            if (this.mainColor == 0 && this.ext != null) {
                Ext tempExt = new Gson().fromJson(this.ext, Ext.class);
                if (tempExt != null) {
                    mainColor = tempExt.mainColor;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.mainColor;
    }

    /**
     * Returns this so calls can be chained.
     */
    public RoomsBean setMainColor(int mainColor) {
        this.mainColor = mainColor;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeLong(this.columnId);
        parcel.writeString(this.columnName);
        parcel.writeString(this.topic);
        parcel.writeString(this.desc);
        parcel.writeString(this.bgPic);
        parcel.writeString(this.bannerPic);
        parcel.writeString(this.textColor);
        // A nullable Long is sent as a flag byte followed by the value: null writes just 0, a set
        // time writes 1 followed by the long, and the reader checks the flag before reading the
        // value.
        if (this.beginTime == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(this.beginTime);
        }
        parcel.writeInt(this.status);
        if (this.endTime == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(this.endTime);
        }
        parcel.writeInt(this.bookedNum);
        // A tri-state Boolean packs into one byte: null is 0, true is 1 and false is 2; the reader
        // maps 0 to null and any other byte to whether it equals 1.
        parcel.writeByte((byte) (this.booked == null ? 0 : this.booked ? 1 : 2));
        parcel.writeByte((byte) (this.banner == null ? 0 : this.banner ? 1 : 2));
        // owner and lastPost are nested Parcelables and speakers is a typed list; on the read side
        // each is rebuilt through its own class loader or CREATOR.
        parcel.writeParcelable(owner, flags);
        parcel.writeTypedList(speakers);
        parcel.writeStringList(messages);
        parcel.writeByte((byte) (this.unread == null ? 0 : this.unread ? 1 : 2));
        parcel.writeParcelable(lastPost, flags);
        parcel.writeInt(audienceNum);
        parcel.writeString(icon);
        parcel.writeString(ext);
        // Writes the cached field directly, so a color that getMainColor never resolved goes out
        // as 0 and is parsed from ext again after reading.
        parcel.writeInt(mainColor);
        parcel.writeInt(maleAllowed);
        parcel.writeLong(audioId);
    }

    public RoomsBean(Parcel in) {
        this.id = in.readLong();
        this.columnId = in.readLong();
        this.columnName = in.readString();
        this.topic = in.readString();
        this.desc = in.readString();
        this.bgPic = in.readString();
        this.bannerPic = in.readString();
        this.textColor = in.readString();
        if (in.readByte() == 0) {
            this.beginTime = null;
        } else {
            this.beginTime = in.readLong();
        }
        this.status = in.readInt();
        if (in.readByte() == 0) {
            this.endTime = null;
        } else {
            this.endTime = in.readLong();
        }
        this.bookedNum = in.readInt();
        // For example, booked written as false becomes byte 2, which is neither 0 nor 1, so it
        // reads back as false.
        byte tmpBooked = in.readByte();
        this.booked = tmpBooked == 0 ? null : tmpBooked == 1;
        byte tmpBanner = in.readByte();
        this.banner = tmpBanner == 0 ? null : tmpBanner == 1;
        this.owner = in.readParcelable(Owner.class.getClassLoader());
        this.speakers = in.createTypedArrayList(SpeakersBean.CREATOR);
        this.messages = in.createStringArrayList();
        byte tmpUnread = in.readByte();
        this.unread = tmpUnread == 0 ? null : tmpUnread == 1;
        this.lastPost = in.readParcelable(LastPost.class.getClassLoader());
        this.audienceNum = in.readInt();
        this.icon = in.readString();
        this.ext = in.readString();
        this.mainColor = in.readInt();
        this.maleAllowed = in.readInt();
        this.audioId =  in.readLong();
    }

    public static final Creator<RoomsBean> CREATOR = new Creator<RoomsBean>() {
        @Override
        public RoomsBean createFromParcel(Parcel in) {
            return new RoomsBean(in);
        }

        @Override
        public RoomsBean[] newArray(int size) {
            return new RoomsBean[size];
        }
    };
}
