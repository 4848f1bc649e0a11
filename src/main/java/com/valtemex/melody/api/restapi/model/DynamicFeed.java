/*
 * Models one item of a dynamic feed and lets it travel between Android components through a
 * Parcel. The feed item holds up to five nested payloads (column, idea, room, moment, room audio)
 * plus source time, source type and tracking and loading flags. Each nested bean writes its own
 * fields in a fixed order and reads them back in that same order through its Parcel constructor
 * and CREATOR. The outer writeToParcel and Parcel constructor chain into those nested beans. Any
 * change to a field list must be made identically on the write and read sides.
 */
package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtemex.melody.api.restapi.requestbody.Ext;
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody;
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import com.google.gson.Gson;

public class DynamicFeed extends MultiItemEntity implements Parcelable {

    /**
     * Written first and read first in the outer parcel order.
     */
    public long id;

    /**
     * Each of these nested beans may be null. writeParcelable records null and readParcelable
     * returns null, so an absent payload stays absent after a round trip.
     */
    public ColumnBean column;
    public IdeaBean idea;
    public RoomBean room;
    public MomentBean moment;
    public RoomAudioBean roomAudio;
    public long sourceTime;

    public int sourceType;// 12：话题征集，1:转帖，2:个人主页主题摘要，3:伴播新话题，4:伴播歌单推送(该功能未开发) 5：系列节目预约提醒，6：系列节目开始提醒

    public UserBean user;

    public boolean isTracked = false;// 该数据是否埋点统计过

    /**
     * Carried through the parcel, so a restored copy keeps the loading state.
     */
    public boolean isLoading = false;//正在加载数据

    /**
     * This flag, isLastItem, listPosition and user are not written by writeToParcel. A copy
     * rebuilt from a Parcel gets false, 0 or null for them.
     */
    public boolean isFirstItem = false;

    public boolean isLastItem = false;

    public int listPosition = 0;


    /**
     * Passes itemType to the parent, which the Parcel constructor does not do. A copy rebuilt from
     * a Parcel goes through the parent's no-argument constructor instead.
     */
    public DynamicFeed(int itemType) {
        super(itemType);
    }

    public DynamicFeed() {
        super();
    }


    /**
     * source_type=5 系列节目预约提醒返回的数据
     */

    public static class RoomBean implements Parcelable {
        public long beginTime;//直播开始时间
        public String description;// 直播描述信息
        public String ext;//直播的扩展信息
        public int mainColor;
        public long roomId;
        public String bgPic;
        public String topic;
        public boolean booked;//是否已预约
        public int bookedNum;

        public int status;//直播间状态 1：未开始 2：直播中 3：已结束, 默认：-1

        public int currentUserRole;

        /**
         * Returns the stored colour if it is non-zero. Otherwise it parses the ext JSON string
         * with Gson and stores the colour found there, so later calls skip the parse. If ext is
         * null, or the parsed colour is itself 0, it returns 0 and parses again on the next call.
         */
        public int getMainColor() {
            if (mainColor == 0) {
                if (ext != null) {
                    // Gson throws on malformed JSON, so a bad ext string surfaces here as an
                    // exception rather than as 0.
                    Ext ext = new Gson().fromJson(this.ext, Ext.class);
                    if (ext != null) {
                        mainColor = ext.mainColor;
                    }
                }
            }

            return mainColor;
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them. A swapped pair, such as
         * roomId and bgPic, would misread every later field.
         */
        public RoomBean(Parcel in) {
            beginTime = in.readLong();
            description = in.readString();
            ext = in.readString();
            mainColor = in.readInt();
            roomId = in.readLong();
            bgPic = in.readString();
            topic = in.readString();
            // The boolean travels as one byte. Any non-zero byte reads back as true.
            booked = in.readByte() != 0;
            bookedNum = in.readInt();
            status = in.readInt();
            currentUserRole = in.readInt();
        }

        /**
         * Writes eleven fields. Adding one here needs the matching read at the same position in
         * the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(beginTime);
            dest.writeString(description);
            dest.writeString(ext);
            dest.writeInt(mainColor);
            dest.writeLong(roomId);
            dest.writeString(bgPic);
            dest.writeString(topic);
            dest.writeByte((byte) (booked ? 1 : 0));
            dest.writeInt(bookedNum);
            dest.writeInt(status);
            dest.writeInt(currentUserRole);
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }



        /**
         * Android finds this field by the name CREATOR when unparcelling. newArray returns an
         * array of nulls.
         */
        public static final Creator<RoomBean> CREATOR = new Creator<RoomBean>() {
            @Override
            public RoomBean createFromParcel(Parcel in) {
                return new RoomBean(in);
            }

            @Override
            public RoomBean[] newArray(int size) {
                return new RoomBean[size];
            }
        };
    }

    // 伴播歌单推送
    public static class RoomAudioBean implements Parcelable {

        public long audioId;
        public String description;
        public String topic;
        public long timeLen;
        public String avatar;// 封面
        public String url;// 音频链接
        /**
         * Unlike the feed's list-position fields, this transient-looking flag is parcelled, so a
         * restored copy keeps its playing state.
         */
        public boolean isPlaying = false;
        public long roomId;
        public int mainColor;

        /**
         * Reads the nine fields in the same order writeToParcel writes them.
         */
        public RoomAudioBean(Parcel in) {
            audioId = in.readLong();
            description = in.readString();
            topic = in.readString();
            timeLen = in.readLong();
            avatar = in.readString();
            url = in.readString();
            isPlaying = in.readByte() != 0;
            roomId = in.readLong();
            mainColor = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(audioId);
            dest.writeString(description);
            dest.writeString(topic);
            dest.writeLong(timeLen);
            dest.writeString(avatar);
            dest.writeString(url);
            // Stored as 1 or 0.
            dest.writeByte((byte) (isPlaying ? 1 : 0));
            dest.writeLong(roomId);
            dest.writeInt(mainColor);
        }

        @Override
        public int describeContents() {
            return 0;
        }



        public static final Creator<RoomAudioBean> CREATOR = new Creator<RoomAudioBean>() {
            @Override
            public RoomAudioBean createFromParcel(Parcel in) {
                return new RoomAudioBean(in);
            }

            @Override
            public RoomAudioBean[] newArray(int size) {
                return new RoomAudioBean[size];
            }
        };
    }

    // 专栏动态(首个老用户主题,source_type=2)
    public static class ColumnBean implements Parcelable {
        public String columnAvatar;//帖子上显示的专栏图标，优先使用老家伙的专栏图标，其次用新专栏的专栏图标
        public long columnId;
        public String columnName;

        /**
         * Reads avatar, id and name in the order writeToParcel writes them.
         */
        public ColumnBean(Parcel in) {
            columnAvatar = in.readString();
            columnId = in.readLong();
            columnName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(columnAvatar);
            dest.writeLong(columnId);
            dest.writeString(columnName);
        }

        @Override
        public int describeContents() {
            return 0;
        }



        public static final Creator<ColumnBean> CREATOR = new Creator<ColumnBean>() {
            @Override
            public ColumnBean createFromParcel(Parcel in) {
                return new ColumnBean(in);
            }

            @Override
            public ColumnBean[] newArray(int size) {
                return new ColumnBean[size];
            }
        };
    }

    // 伴播主题/评论(sourceType：transferIdea/attendTopic 时返回)
    public static class IdeaBean implements Parcelable {
        public long postId;// "145956",            转帖，则对应原帖的postId, 转评，则对应原评论的commentId
        public String postNickname;// "仙剑",            转帖，则对应原帖作者昵称，转评，对应原评论的作者昵称
        public String postContent;// "内容",              转帖，则对应原帖内容，转评，对应原评论内容
        public SendPostMessageBody postRichContent;// 转评，则对应原评论富文本

        /**
         * Boxed so that null can mean "no comment". Across the parcel, null is kept by the
         * presence byte written before it.
         */
        public Long commentId;// "688013",        转评，评论id
        public String commentContent;// "很好的内容",   转评，添加的评论内容
        public String commentNickname;// "xxxx",      转评，评论的作者昵称，同帖子的创建者

        public SendPostMessageBody content;// 回复时，放回复内容
        public Long replyTo;// "181742",                 回复，回复的评论id
        public String replyToNickname;// "仙剑",        回复，被回复人的昵称
        public String replyToContent;// "好棒",           回复，被回复内容
        // 富文本
        public SendPostMessageBody replyToRichContent;// 回复，被回复内容富文本

        public int domainType;// 帖子类型 12:话题征集 音频介绍 描述信息


        /**
         * Mirrors writeToParcel field for field, including the presence bytes before commentId and
         * replyTo.
         */
        public IdeaBean(Parcel in) {
            postId = in.readLong();
            postNickname = in.readString();
            postContent = in.readString();
            // Uses the class loader of SendPostMessageBody so the nested type can be found. A null
            // value written by writeParcelable reads back as null.
            postRichContent = in.readParcelable(SendPostMessageBody.class.getClassLoader());
            // A presence byte of 0 means null was written and no long follows. Reading a long here
            // would shift every later field.
            if (in.readByte() == 0) {
                commentId = null;
            } else {
                commentId = in.readLong();
            }
            commentContent = in.readString();
            commentNickname = in.readString();
            content = in.readParcelable(SendPostMessageBody.class.getClassLoader());
            if (in.readByte() == 0) {
                replyTo = null;
            } else {
                replyTo = in.readLong();
            }
            replyToNickname = in.readString();
            replyToContent = in.readString();
            replyToRichContent = in.readParcelable(SendPostMessageBody.class.getClassLoader());
            domainType = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(postId);
            dest.writeString(postNickname);
            dest.writeString(postContent);
            dest.writeParcelable(postRichContent, flags);
            // Writes a presence byte before the optional long. For example, commentId 688013
            // writes byte 1 then the long 688013, while null writes only byte 0.
            if (commentId == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(commentId);
            }
            dest.writeString(commentContent);
            dest.writeString(commentNickname);
            dest.writeParcelable(content, flags);
            // Same presence-byte scheme as commentId, used for the optional replyTo id.
            if (replyTo == null) {
                dest.writeByte((byte) 0);
            } else {
                dest.writeByte((byte) 1);
                dest.writeLong(replyTo);
            }
            dest.writeString(replyToNickname);
            dest.writeString(replyToContent);
            dest.writeParcelable(replyToRichContent, flags);
            dest.writeInt(domainType);
        }

        @Override
        public int describeContents() {
            return 0;
        }



        public static final Creator<IdeaBean> CREATOR = new Creator<IdeaBean>() {
            @Override
            public IdeaBean createFromParcel(Parcel in) {
                return new IdeaBean(in);
            }

            @Override
            public IdeaBean[] newArray(int size) {
                return new IdeaBean[size];
            }
        };
    }

    public static class MomentBean implements Parcelable {
        public long momentId;// 1148,
        public String content;// 内容
        public int mainColor;
        public long likeNum;// 点赞数
        public long createTime;// 创建时间
        public boolean liked;// 是否已经点赞
        public long ideaNum;
        public SendPostMessageBody richContentBody;// 富文本内容


        /**
         * Reads momentId, content, mainColor, likeNum, createTime, liked, ideaNum and
         * richContentBody, in the same order writeToParcel writes them.
         */
        public MomentBean(Parcel in) {
            momentId = in.readLong();
            content = in.readString();
            mainColor = in.readInt();
            likeNum = in.readLong();
            createTime = in.readLong();
            liked = in.readByte() != 0;
            ideaNum = in.readLong();
            richContentBody = in.readParcelable(SendPostMessageBody.class.getClassLoader());
        }

        /**
         * Writes eight fields in the order the Parcel constructor reads them, with richContentBody
         * last as a nested Parcelable.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(momentId);
            dest.writeString(content);
            dest.writeInt(mainColor);
            dest.writeLong(likeNum);
            dest.writeLong(createTime);
            dest.writeByte((byte) (liked ? 1 : 0));
            dest.writeLong(ideaNum);
            dest.writeParcelable(richContentBody, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }




        public static final Creator<MomentBean> CREATOR = new Creator<MomentBean>() {
            @Override
            public MomentBean createFromParcel(Parcel in) {
                return new MomentBean(in);
            }

            @Override
            public MomentBean[] newArray(int size) {
                return new MomentBean[size];
            }
        };
    }


    /**
     * The parcel order is userId, slothId, nickname, avatar on both the write and read sides.
     */
    public static class PublisherBean implements Parcelable {

        public int userId;
        public String slothId;//斯洛斯id
        public String nickname;//昵称
        public String avatar;//头像

        public PublisherBean(Parcel in) {
            userId = in.readInt();
            slothId = in.readString();
            nickname = in.readString();
            avatar = in.readString();
        }

        public static final Creator<PublisherBean> CREATOR = new Creator<PublisherBean>() {
            @Override
            public PublisherBean createFromParcel(Parcel in) {
                return new PublisherBean(in);
            }

            @Override
            public PublisherBean[] newArray(int size) {
                return new PublisherBean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(userId);
            dest.writeString(slothId);
            dest.writeString(nickname);
            dest.writeString(avatar);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, the five nested beans, sourceTime, sourceType and the two flags in that order.
     * The fields after isLoading, and user, are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeParcelable(this.column, flags);
        dest.writeParcelable(this.idea, flags);
        dest.writeParcelable(this.room, flags);
        dest.writeParcelable(this.moment, flags);
        dest.writeParcelable(this.roomAudio, flags);
        dest.writeLong(this.sourceTime);
        dest.writeInt(this.sourceType);
        dest.writeByte(this.isTracked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLoading ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back in exactly the order writeToParcel writes. The class loader passed for each
     * nested bean lets readParcelable locate that bean's CREATOR.
     */
    public DynamicFeed(Parcel in) {
        this.id = in.readLong();
        this.column = in.readParcelable(ColumnBean.class.getClassLoader());
        this.idea = in.readParcelable(IdeaBean.class.getClassLoader());
        this.room = in.readParcelable(RoomBean.class.getClassLoader());
        this.moment = in.readParcelable(MomentBean.class.getClassLoader());
        this.roomAudio = in.readParcelable(RoomAudioBean.class.getClassLoader());
        this.sourceTime = in.readLong();
        this.sourceType = in.readInt();
        // Each flag is a single byte. Non-zero reads back as true.
        this.isTracked = in.readByte() != 0;
        this.isLoading = in.readByte() != 0;
    }

    /**
     * Android uses this CREATOR to rebuild DynamicFeed instances and arrays of them.
     */
    public static final Creator<DynamicFeed> CREATOR = new Creator<DynamicFeed>() {
        @Override
        public DynamicFeed createFromParcel(Parcel source) {
            return new DynamicFeed(source);
        }

        @Override
        public DynamicFeed[] newArray(int size) {
            return new DynamicFeed[size];
        }
    };
}
