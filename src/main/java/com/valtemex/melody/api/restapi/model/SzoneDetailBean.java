/*
 * Holds one space's detail and moves it between Android components as a Parcel. The outer bean and
 * each nested bean write their fields in a fixed order in writeToParcel and read them back in the
 * same order in a Parcel constructor. Each CREATOR builds instances from that constructor. Nested
 * beans travel inline through writeParcelable or writeTypedList. Boxed numbers keep null across
 * the round trip through a presence byte or writeValue. getMainColor derives a color lazily from
 * the ext JSON string and keeps a nonzero result in mainColor, which is also parceled.
 */
package com.valtemex.melody.api.restapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.valtemex.melody.api.restapi.requestbody.Ext;
import com.valtemex.melody.api.restapi.requestbody.SendPostMessageBody;
import com.valtemex.melody.weiget.adapter.entity.MultiItemEntity;

import app.api.AppConstants;
import com.google.gson.Gson;

import java.util.List;

/**
 * Extends MultiItemEntity so one instance can serve as an adapter item. The no-arg constructor
 * passes 2 as the item type, and the int constructor passes its argument through.
 */
public class SzoneDetailBean extends MultiItemEntity implements Parcelable {

    /**
     * Boxed so that null can be told apart from 0. writeToParcel writes a presence byte of 0 for
     * null; otherwise it writes 1 followed by the long.
     */
    public Long id;
    public String title;
    public String bgPic;
    public String description;
    public long pv;
    public long hotScore;
    /**
     * Uses the same presence-byte scheme as id: null writes a single 0 byte, and a value of 5
     * writes 1 then int 5.
     */
    public Integer status;
    /**
     * Parceled with writeTypedList and rebuilt with SzoneHotPostBean.CREATOR. A null list is
     * written as the count -1 and read back as null, not as an empty list.
     */
    public List<SzoneHotPostBean> hotPosts;
    public Owner owner;

    /**
     * Raw JSON text that getMainColor parses into Ext to find mainColor. It is parceled as a plain
     * string, so the receiver can parse it again.
     */
    public String ext;

    /**
     * Also boxed and parceled with a presence byte, so a null count stays null after unparceling
     * instead of becoming 0.
     */
    public Integer ideaNum;
    public int relationType;

    public boolean subscribed;

    public long subscriberNum;
    /**动效声音设置*/
    public SpaceSettingBean setting;

    /**
     * A value of 0 means no color is known yet, which makes getMainColor consult ext. The field is
     * parceled as a plain int, so a color already resolved does not need to be parsed again on the
     * other side.
     */
    private int mainColor;

    /**是否被订阅*/
    public boolean isTracked = false;

    /**是否被锁定*/
    public boolean locked = false;
    public String lockedText = "";
    public String bgFrameUrl = "";
    /**是否从服务器获取*/
    public boolean fromServer = true;

    /**
     * Parceled as a typed list through FloatingIcon.CREATOR. As with hotPosts, null comes back as
     * null.
     */
    public List<FloatingIcon> floatingIcons;

    /**置顶发帖剩余次数*/
    public int remainedTopNum;
    /**底部抽屉是否可用*/
    public boolean bottomAvailable;

    /**AI配置*/
    public AIConfig aiConfig;

    /**空间号*/
    public Alias alias;

    public BanBean ban;

    /**
     * Read by isAI and isPublic, which compare it with AppConstants values, and parceled as an int
     * near the end of the write order.
     */
    public int mode;

    /**
     * Returns true only when mode equals AppConstants.Companion.getTHREE(). Any mode for which
     * this is true also makes isPublic true.
     */
    public boolean isAI() {
        return mode ==  AppConstants.Companion.getTHREE();
    }

    /**
     * Returns true when mode equals either the TWO or the THREE constant from AppConstants; every
     * other mode gives false.
     */
    public boolean isPublic(){
        return mode ==  AppConstants.Companion.getTWO() || mode ==  AppConstants.Companion.getTHREE();
    }

    /**
     * Groups a space's effect settings. writeToParcel and the Parcel constructor must list the
     * same fields in the same order, or every later read is shifted.
     */
    public static class SpaceSettingBean implements Parcelable {
        /**点赞样式id*/
        public int jalmeRio;
        public String textFrameUrl;
        public int clickEffect;
        /**显示文字 链接*/
        public String fontUrl;

        /**喜欢样式设置*/
        public JalmeRioSettingBean jalmeRioSetting;
        /**满屏动效*/
        public ScreenEffectSettingBean screenEffect;
        public ClickEffectSettingBean clickEffectSetting;
        public FontBean font;
        public String bgFrameUrl;
        public Widget widget;

        /**
         * The empty constructor allows instances to be built without a Parcel, for example by
         * Gson, which fills the public fields.
         */
        public SpaceSettingBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // The write order is clickEffect, fontUrl, jalmeRio, textFrameUrl, then the four
            // nested beans, then bgFrameUrl. The constructor below reads in exactly this order.
            dest.writeInt(this.clickEffect);
            dest.writeString(this.fontUrl);
            dest.writeInt(this.jalmeRio);
            dest.writeString(this.textFrameUrl);
            // writeParcelable stores the bean's class name before its content, and a null bean is
            // written as a null marker that readParcelable turns back into null.
            dest.writeParcelable(this.jalmeRioSetting, flags);
            dest.writeParcelable(this.screenEffect, flags);
            dest.writeParcelable(this.clickEffectSetting, flags);
            dest.writeParcelable(this.font, flags);
            dest.writeString(this.bgFrameUrl);
        }

        /**
         * Mirrors writeToParcel step by step. Adding a field means inserting the matching write
         * and read at the same position in both methods.
         */
        public SpaceSettingBean(@NonNull Parcel in) {
            this.clickEffect = in.readInt();
            this.fontUrl = in.readString();
            this.jalmeRio = in.readInt();
            this.textFrameUrl = in.readString();
            // The class loader passed here lets readParcelable resolve the nested bean's class
            // from the name stored in the parcel.
            this.jalmeRioSetting = in.readParcelable(JalmeRioSettingBean.class
                .getClassLoader());
            this.screenEffect = in.readParcelable(SzoneDetailBean.ScreenEffectSettingBean.class.getClassLoader());
            this.clickEffectSetting = in.readParcelable(ClickEffectSettingBean.class.getClassLoader());
            this.font = in.readParcelable(FontBean.class.getClassLoader());
            this.bgFrameUrl = in.readString();
        }

        public static final Creator<SpaceSettingBean> CREATOR = new Creator<SpaceSettingBean>() {
            @Override
            public SpaceSettingBean createFromParcel(@NonNull Parcel in) {
                return new SpaceSettingBean(in);
            }

            @Override
            @NonNull
            public SpaceSettingBean[] newArray(int size) {
                return new SpaceSettingBean[size];
            }
        };
    }
    /**
     * Screen-wide effect settings parceled as long id, int count, String image, int minWidth and
     * int maxWidth, in that order on both sides.
     */
    public static class ScreenEffectSettingBean implements Parcelable {

        public long id;
        public int count;
        public String image;
        public int minWidth;
        public int maxWidth;

        public ScreenEffectSettingBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // The order here must match the constructor below. A field that is skipped or swapped
            // misaligns every read after it.
            dest.writeLong(this.id);
            dest.writeInt(this.count);
            dest.writeString(this.image);
            dest.writeInt(this.minWidth);
            dest.writeInt(this.maxWidth);
        }

        public ScreenEffectSettingBean(@NonNull Parcel in) {
            this.id = in.readLong();
            this.count = in.readInt();
            this.image = in.readString();
            this.minWidth = in.readInt();
            this.maxWidth = in.readInt();
        }

        public static final Creator<ScreenEffectSettingBean> CREATOR = new Creator<ScreenEffectSettingBean>() {
            @Override
            public ScreenEffectSettingBean createFromParcel(@NonNull Parcel in) {
                return new ScreenEffectSettingBean(in);
            }

            @Override
            @NonNull
            public ScreenEffectSettingBean[] newArray(int size) {
                return new ScreenEffectSettingBean[size];
            }
        };
    }

    /**
     * Like-style settings. They can be parceled, read into an existing instance, or converted to
     * JalmeRioBean.
     */
    public static class JalmeRioSettingBean implements Parcelable {
        public long id;
        public String likeImage;
        public String unlikeImage;
        public String likeAnimation;
        public String unlikeAnimation;

        public JalmeRioSettingBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.likeImage);
            dest.writeString(this.unlikeImage);
            dest.writeString(this.likeAnimation);
            dest.writeString(this.unlikeAnimation);
        }

        /**
         * Fills an existing instance using the same read order as the Parcel constructor. Both
         * must change together with writeToParcel.
         */
        public void readFromParcel(Parcel in) {
            this.id = in.readLong();
            this.likeImage = in.readString();
            this.unlikeImage = in.readString();
            this.likeAnimation = in.readString();
            this.unlikeAnimation = in.readString();
        }

        public JalmeRioSettingBean(@NonNull Parcel in) {
            this.id = in.readLong();
            this.likeImage = in.readString();
            this.unlikeImage = in.readString();
            this.likeAnimation = in.readString();
            this.unlikeAnimation = in.readString();
        }

        public static final Creator<JalmeRioSettingBean> CREATOR = new Creator<JalmeRioSettingBean>() {
            @Override
            public JalmeRioSettingBean createFromParcel(@NonNull Parcel source) {
                return new JalmeRioSettingBean(source);
            }

            @Override
            @NonNull
            public JalmeRioSettingBean[] newArray(int size) {
                return new JalmeRioSettingBean[size];
            }
        };

        /**
         * Copies all five fields into a new JalmeRioBean. The only change is that id is narrowed
         * from long to int.
         */
        public JalmeRioBean toJalmeRioBean() {
            JalmeRioBean bean = new JalmeRioBean();
            // The cast keeps only the low 32 bits. An id of 4294967297 becomes 1, and any id
            // within the int range is unchanged.
            bean.id = (int)this.id;
            bean.likeImage = this.likeImage;
            bean.likeAnimation = this.likeAnimation;
            bean.unlikeImage = this.unlikeImage;
            bean.unlikeAnimation = this.unlikeAnimation;
            return bean;
        }

        @Override
        public String toString() {
            return "JalmeRioSettingBean{" +
                "id=" + id +
                ", likeImage='" + likeImage + '\'' +
                ", unlikeImage='" + unlikeImage + '\'' +
                ", likeAnimation='" + likeAnimation + '\'' +
                ", unlikeAnimation='" + unlikeAnimation + '\'' +
                '}';
        }
    }

    /**
     * A post shown among a space's hot posts. It parcels primitives, the content string and two
     * nested parcelables: richContentBody and user.
     */
    public static class SzoneHotPostBean implements Parcelable {
        public long createTime;
        public int deletable;
        public int likeNum;
        public int liked;
        public long postId;
        public String content;
        public SendPostMessageBody richContentBody;
        public boolean top;
        public int totalLikeNum;
        public SzoneUserInfo user;

        public SzoneHotPostBean() {
        }


        @Override
        public String toString() {
            return "SzoneHotPostBean{" +
                ", createTime=" + createTime +
                ", deletable=" + deletable +
                ", likeNum=" + likeNum +
                ", liked=" + liked +
                ", postId=" + postId +
                ", content='" + content + '\'' +
                ", richContentBody=" + richContentBody +
                ", top=" + top +
                ", totalLikeNum=" + totalLikeNum +
                ", user=" + user +
                '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeLong(this.createTime);
            dest.writeInt(this.deletable);
            dest.writeInt(this.likeNum);
            dest.writeInt(this.liked);
            dest.writeLong(this.postId);
            dest.writeString(this.content);
            dest.writeParcelable(this.richContentBody, flags);
            // Parcel has no boolean writer here, so the flag is written as byte 1 or 0. The
            // constructor treats any nonzero byte as true.
            dest.writeByte(this.top ? (byte) 1 : (byte) 0);
            dest.writeInt(this.totalLikeNum);
            dest.writeParcelable(this.user, flags);
        }

        /**
         * Reads in the same order as writeToParcel. richContentBody and user are resolved through
         * their own class loaders.
         */
        public SzoneHotPostBean(@NonNull Parcel in) {
            this.createTime = in.readLong();
            this.deletable = in.readInt();
            this.likeNum = in.readInt();
            this.liked = in.readInt();
            this.postId = in.readLong();
            this.content = in.readString();
            this.richContentBody = in.readParcelable(SendPostMessageBody.class.getClassLoader());
            this.top = in.readByte() != 0;
            this.totalLikeNum = in.readInt();
            this.user = in.readParcelable(SzoneUserInfo.class.getClassLoader());
        }

        public static final Creator<SzoneHotPostBean> CREATOR = new Creator<SzoneHotPostBean>() {
            @Override
            public SzoneHotPostBean createFromParcel(@NonNull Parcel source) {
                return new SzoneHotPostBean(source);
            }

            @Override
            @NonNull
            public SzoneHotPostBean[] newArray(int size) {
                return new SzoneHotPostBean[size];
            }
        };
    }

    /**
     * Poster profile. Boxed fields go through writeValue and readValue, which write a type tag
     * ahead of each value, so null survives the round trip.
     */
    public static class SzoneUserInfo implements Parcelable {

        public String avatar;
        /**是否是新注册用户*/
        public Boolean newUser;
        public String nickname;
        public String resume;
        public Integer role;
        public Long userId;
        // slot 空间号
        public String slothId;

        public SzoneUserInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Fills an existing instance with the same read sequence as the Parcel constructor. Any
         * change to writeToParcel must be made here too.
         */
        public void readFromParcel(Parcel in) {
            this.avatar = in.readString();
            this.newUser = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.nickname = in.readString();
            this.resume = in.readString();
            this.role = (Integer) in.readValue(Integer.class.getClassLoader());
            this.userId = (Long) in.readValue(Long.class.getClassLoader());
            this.slothId = in.readString();
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(this.avatar);
            // writeValue records a type tag before the value. For null it writes only a null tag,
            // which readValue returns as null.
            dest.writeValue(this.newUser);
            dest.writeString(this.nickname);
            dest.writeString(this.resume);
            dest.writeValue(this.role);
            dest.writeValue(this.userId);
            dest.writeString(this.slothId);
        }

        public SzoneUserInfo(@NonNull Parcel in) {
            this.avatar = in.readString();
            this.newUser = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.nickname = in.readString();
            this.resume = in.readString();
            this.role = (Integer) in.readValue(Integer.class.getClassLoader());
            this.userId = (Long) in.readValue(Long.class.getClassLoader());
            this.slothId = in.readString();
        }

        public static final Creator<SzoneUserInfo> CREATOR = new Creator<SzoneUserInfo>() {
            @Override
            public SzoneUserInfo createFromParcel(@NonNull Parcel source) {
                return new SzoneUserInfo(source);
            }

            @Override
            @NonNull
            public SzoneUserInfo[] newArray(int size) {
                return new SzoneUserInfo[size];
            }
        };
    }

    /**
     * An owner profile with the same null-preserving writeValue scheme. It can only be constructed
     * from a Parcel, because no no-arg constructor is declared.
     */
    public static class SzoneOwner implements Parcelable {

        public Integer authType;
        public String avatar;
        public Integer gender;
        /**是否是新注册用户*/
        public Boolean newUser;
        public String nickname;
        public String resume;
        public Integer role;
        public Long rtcUid;
        public String rtmUid;
        public Long userId;
        // slot 空间号
        public String slothId;


        /**
         * Reads eleven fields in the order writeToParcel writes them, from authType through
         * slothId.
         */
        public SzoneOwner(Parcel in) {
            this.authType = (Integer) in.readValue(Integer.class.getClassLoader());
            this.avatar = in.readString();
            this.gender = (Integer) in.readValue(Integer.class.getClassLoader());
            this.newUser = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.nickname = in.readString();
            this.resume = in.readString();
            this.role = (Integer) in.readValue(Integer.class.getClassLoader());
            this.rtcUid = (Long) in.readValue(Long.class.getClassLoader());
            this.rtmUid = in.readString();
            this.userId = (Long) in.readValue(Long.class.getClassLoader());
            this.slothId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeValue(this.authType);
            dest.writeString(this.avatar);
            dest.writeValue(this.gender);
            dest.writeValue(this.newUser);
            dest.writeString(this.nickname);
            dest.writeString(this.resume);
            dest.writeValue(this.role);
            dest.writeValue(this.rtcUid);
            dest.writeString(this.rtmUid);
            dest.writeValue(this.userId);
            dest.writeString(this.slothId);
        }

        public static final Creator<SzoneOwner> CREATOR = new Creator<SzoneOwner>() {
            @Override
            public SzoneOwner createFromParcel(@NonNull Parcel source) {
                return new SzoneOwner(source);
            }

            @Override
            @NonNull
            public SzoneOwner[] newArray(int size) {
                return new SzoneOwner[size];
            }
        };
    }

    /**
     * Passes 2 to MultiItemEntity as the default item type.
     */
    public SzoneDetailBean() {
        super(2);
    }

    /**
     * Lets the caller choose the MultiItemEntity item type.
     */
    public SzoneDetailBean(int type) {
        super(type);
    }

    /**
     * A nonzero mainColor is returned as is. While it is 0 and ext is set, ext is converted to Ext
     * via Gson on every call. A null result or an Ext.mainColor of 0 leaves the cache at 0, so the
     * next call tries again.
     */
    public int getMainColor() {
        if (mainColor == 0 && this.ext != null) {
            // A new Gson instance is made on each call. Malformed JSON in ext makes Gson throw
            // JsonSyntaxException, which is not caught here.
            Ext extJson = new Gson().fromJson(ext, Ext.class);
            if (extJson != null) {
                mainColor = extJson.mainColor;
            }
        }
        return mainColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order written here is the contract with the Parcel constructor below. Both must be
     * changed together.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.bgPic);
        dest.writeString(this.description);
        dest.writeString(this.ext);
        // writeTypedList writes the element count, then each element through its own
        // writeToParcel. A null list writes -1.
        dest.writeTypedList(this.hotPosts);
        // Presence-byte scheme: if id is null, only a 0 byte is written; if id is 42, the byte 1
        // is written, then the long 42.
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.id);
        }
        // Writes the field, not getMainColor(). A color not yet resolved is sent as 0, and the
        // receiver will parse ext when it first calls getMainColor.
        dest.writeInt(this.mainColor);
        dest.writeParcelable(this.owner, flags);
        dest.writeLong(this.pv);
        if (this.status == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.status);
        }
        dest.writeString(this.title);
        if (this.ideaNum == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.ideaNum);
        }
        dest.writeInt(this.relationType);
        dest.writeByte(this.subscribed ? (byte) 1 : (byte) 0);
        dest.writeLong(this.subscriberNum);
        // A null setting is written as a null marker and read back as null.
        dest.writeParcelable(this.setting, flags);
        dest.writeByte(this.isTracked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeString(this.lockedText);
        dest.writeByte(this.fromServer ? (byte) 1 : (byte) 0);
        dest.writeInt(this.remainedTopNum);
        dest.writeByte(this.bottomAvailable ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.floatingIcons);
        dest.writeString(this.bgFrameUrl);
        dest.writeInt(this.mode);
        dest.writeLong(this.hotScore);
    }

    /**
     * The Integer argument is unboxed on assignment, so passing null throws NullPointerException.
     * Setting 0 makes the next getMainColor call parse ext again.
     */
    public void setMainColor(Integer mainColor) {
        this.mainColor = mainColor;
    }

    /**
     * Reads back exactly what writeToParcel wrote, in the same order: strings, the hotPosts list,
     * then id with its presence byte, and so on through hotScore.
     */
    public SzoneDetailBean(@NonNull Parcel in) {
        this.bgPic = in.readString();
        this.description = in.readString();
        this.ext = in.readString();
        this.hotPosts = in.createTypedArrayList(SzoneHotPostBean.CREATOR);
        // A 0 byte means id was null, so no long follows. Any other byte means a long follows.
        if (in.readByte() == 0) {
            this.id = null;
        } else {
            this.id = in.readLong();
        }
        // Restores the cached color directly. A nonzero value here stops getMainColor from parsing
        // ext again.
        this.mainColor = in.readInt();
        this.owner = in.readParcelable(Owner.class.getClassLoader());
        this.pv = in.readLong();
        if (in.readByte() == 0) {
            this.status = null;
        } else {
            this.status = in.readInt();
        }
        this.title = in.readString();
        if (in.readByte() == 0) {
            this.ideaNum = null;
        } else {
            this.ideaNum = in.readInt();
        }
        this.relationType = in.readInt();
        this.subscribed = in.readByte() != 0;
        this.subscriberNum = in.readLong();
        this.setting = in.readParcelable(SpaceSettingBean.class.getClassLoader());
        this.isTracked = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.lockedText = in.readString();
        this.fromServer = in.readByte() != 0;
        this.remainedTopNum = in.readInt();
        this.bottomAvailable = in.readByte() != 0;
        // Rebuilds the list with FloatingIcon.CREATOR. A count of -1 gives null.
        this.floatingIcons = in.createTypedArrayList(FloatingIcon.CREATOR);
        this.bgFrameUrl = in.readString();
        this.mode = in.readInt();
        this.hotScore = in.readLong();
    }

    /**
     * Android uses this to rebuild a SzoneDetailBean from a Parcel, and to allocate typed arrays
     * of it.
     */
    public static final Creator<SzoneDetailBean> CREATOR = new Creator<SzoneDetailBean>() {
        @Override
        public SzoneDetailBean createFromParcel(@NonNull Parcel source) {
            return new SzoneDetailBean(source);
        }

        @Override
        @NonNull
        public SzoneDetailBean[] newArray(int size) {
            return new SzoneDetailBean[size];
        }
    };

    /**
     * An entry icon with its scheme and loading hint. It is parceled as String icon, long iconId,
     * String scheme, String loadingHint and long loadingTime.
     */
    public static class FloatingIcon implements Parcelable {

        public String icon;
        /***入口id*/
        public Long iconId;
        /***底栏scheme*/
        public String scheme;

        public String loadingHint;
        public long loadingTime;

        /**
         * Reads in the same order as writeToParcel writes. The readLong result is boxed into
         * iconId.
         */
        public FloatingIcon(@NonNull Parcel in) {
            this.icon = in.readString();
            this.iconId = in.readLong();
            this.scheme = in.readString();
            this.loadingHint = in.readString();
            this.loadingTime = in.readLong();
        }

        public static final Creator<FloatingIcon> CREATOR = new Creator<FloatingIcon>() {
            @Override
            public FloatingIcon createFromParcel(@NonNull Parcel in) {
                return new FloatingIcon(in);
            }

            @Override
            @NonNull
            public FloatingIcon[] newArray(int size) {
                return new FloatingIcon[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(this.icon);
            dest.writeLong(this.iconId);
            dest.writeString(this.scheme);
            dest.writeString(this.loadingHint);
            dest.writeLong(this.loadingTime);
        }
    }
}
