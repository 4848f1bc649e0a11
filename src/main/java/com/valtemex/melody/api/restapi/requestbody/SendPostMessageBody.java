/*
 * Describes a post or comment being sent: its type code, text, media, mentions, topics, card state
 * and link. It converts to and from JSON with Gson and to and from an Android Parcel.
 * handleContent parses stored JSON and then normalises audio progress and topics. The nested Audio
 * and MediaBean types carry the media entries and parcel themselves, and MediaBean can be built
 * from a Photo or turned into a CardMediaBean. The Parcel path writes and reads its fields in one
 * order, shared by writeToParcel, readFromParcel and the Parcel constructor.
 */
package com.valtemex.melody.api.restapi.requestbody;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtemex.melody.api.restapi.model.CardMediaBean;
import com.valtemex.melody.api.restapi.model.Photo;
import com.valtemex.melody.api.restapi.model.StateInfoBean;
import com.valtemex.melody.api.restapi.model.WebData;

import app.api.AppConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SendPostMessageBody implements Parcelable {

    /***
     * 已废弃
     */
    public List<MediaBean> videos;
    /***
     * 已废弃
     */
    public List<MediaBean> images;

    public List<Audio>       audios; // 音乐


    public List<MentionUser> atUsers; // 艾特的person

    public int                          type; // 内容的类型
    public String                       text; // 内容文本,可能是json ---{"title": "标题","body": {"images": [],"text": "内容文本"}}

    public String                       tag;  // 已废弃
    public List<String>                 tags; // 话题
    public StateInfoBean.State          state;// 卡片+贴纸信息，可能是json  {"new_cards":[]}
    public WebData                      link; // 网页链接


    //1 comment, 2 postText, 3 postText + singlePhoto, 4 postText + 4：3 multiPhotos,
    // 5 postText + singleVideo, 6 postText + singleAudio, 7 postText + 8:5 multiPhotos

    // 是否是二次编辑
    public boolean reedited;

    // 可见范围 1 所有人可见 2 仅自己可见
    public int visibleScope;
    // 定时发布时间
    public long  futurePostTime;

    /**
     * Compares the type code with the highest type that AppConstants marks as supported, and
     * checks only this upper bound: with a maximum of 7, type 8 reports true, while 7, 0 or a
     * negative code reports false.
     */
    public boolean isContainsUnsupportedType(){

        int maxType = AppConstants.FlagBits.supportedType.getMaxType();
        return type > maxType;

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }



    @NotNull
    @Override
    public String toString() {
        // Renders the whole body through Gson.toJson instead of listing fields, so the string grows with
        // the text and every media list.
        Gson  gson = new Gson();
        return gson.toJson(this);
    }


    // Audio
    public static class Audio implements Parcelable {
        public String url;
        public long duration;

        /**
         * Progress in the same units as duration; after parsing, handleContent sets it equal to
         * duration for the first audio.
         */
        public long  process;   // 播放的进度

        public boolean isPlaying = false;


        public Audio(String url, long duration) {
            this.url = url;
            this.duration = duration;
        }


        //    <----Parcelable 统一实现--->
        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only url and duration go into the parcel, and the Parcel constructor reads them back
            // in that order.
            dest.writeString(this.url);
            dest.writeLong(this.duration);
        }

        public Audio(Parcel in) {
            this.url = in.readString();
            this.duration = in.readLong();
        }

        public static final Creator<Audio> CREATOR = new Creator<Audio>() {
            @Override
            public Audio createFromParcel(Parcel source) {
                return new Audio(source);
            }
            @Override
            public Audio[] newArray(int size) {
                return new Audio[size];
            }
        };
    }

    // img+video
    public static class MediaBean implements Parcelable {
        public String thumb;
        public String url;
        public int height;
        public int width;
        public long duration;//视频的时间
        public int pos;
        public long originSize;
        public String                 origin;// 原图

        /**
         * A positive duration marks the entry as video; a zero or negative duration, including the
         * default, gives false.
         */
        public boolean isVideo() {
            return duration > 0;
        }


        /**
         * Copies url, thumb, height, width, duration, origin and originSize into a new
         * CardMediaBean and leaves this bean unchanged.
         */
        public CardMediaBean toCardMediaBean(){
            CardMediaBean bean = new CardMediaBean();
            bean.url = this.url;
            bean.thumb = this.thumb;
            bean.height = this.height;
            bean.width = this.width;
            bean.duration = this.duration;
            bean.origin = this.origin;
            bean.originSize = this.originSize;



            return bean;
        }

        public MediaBean() {
        }

        public MediaBean(String url) {
            this.url = url;
        }

        public MediaBean(String thumb, String url) {
            this.thumb = thumb;
            this.url = url;
        }

        public MediaBean(String url, int height, int width) {
            this.url = url;
            this.height = height;
            this.width = width;
        }

        public MediaBean(String thumb, String url, int height, int width) {
            this.thumb = thumb;
            this.url = url;
            this.height = height;
            this.width = width;
        }

        /**
         * A null photo leaves every field at its default instead of throwing. Otherwise url comes
         * from the uploaded address, and thumb is set to the photo's uri as a string only when uri
         * is set.
         */
        public MediaBean(Photo photo) {
            if (null == photo) {
                return;
            }
            url = photo.uploadUrl;
            duration = photo.duration;
            width = photo.width;
            height = photo.height;
            origin = photo.uploadOriginUrl;
            originSize = photo.originSize;
            if (null != photo.uri) {
                thumb = photo.uri.toString();
            }
        }

        /**
         * Same mapping as the Photo constructor, except that url takes the local uriPath rather
         * than uploadUrl, and a null photo yields null rather than an empty bean.
         */
        public static MediaBean genLocalMediaBean(Photo photo){
            MediaBean bean = new MediaBean();
            if (null == photo) {
                return  null;
            }
            bean.url = photo.uriPath;
            bean.duration = photo.duration;
            bean.width = photo.width;
            bean.height = photo.height;
            bean.origin = photo.uploadOriginUrl;
            bean.originSize = photo.originSize;
            if (null != photo.uri) {
                bean.thumb = photo.uri.toString();
            }
            return bean;
        }

        //    <----Parcelable 统一实现--->

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor reads these eight values back in exactly this order; changing
            // one side without the other shifts every later field.
            dest.writeString(this.thumb);
            dest.writeString(this.url);
            dest.writeInt(this.height);
            dest.writeInt(this.width);
            dest.writeLong(this.duration);
            dest.writeInt(this.pos);
            dest.writeString(this.origin);
            dest.writeLong(this.originSize);
        }

        public MediaBean(Parcel in) {
            this.thumb = in.readString();
            this.url = in.readString();
            this.height = in.readInt();
            this.width = in.readInt();
            this.duration = in.readLong();
            this.pos = in.readInt();
            this.origin = in.readString();
            this.originSize = in.readLong();
        }

        public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
            @Override
            public MediaBean createFromParcel(Parcel source) {
                return new MediaBean(source);
            }

            @Override
            public MediaBean[] newArray(int size) {
                return new MediaBean[size];
            }
        };
    }


    /**
     * Parses JSON into a body and then patches it. The first audio's progress is set to its full
     * duration, a missing tags list becomes an empty one, and a non-empty legacy tag is moved into
     * tags when tags is empty. For example, tag music alone yields tags [music], while tag a with
     * tags [b] keeps tags [b]. Null content returns null. Any exception during parsing or patching
     * is printed, and the method then returns body as it stood, which is null if parsing produced
     * none.
     */
    public static SendPostMessageBody handleContent(String content) {
        if (content == null){
            return null;
        }
        SendPostMessageBody body = null;
        try {
            Gson gson = new Gson();
            body = gson.fromJson(content, SendPostMessageBody.class);
            if (body.audios != null && body.audios.size() > 0) {
                body.audios.get(0).process = body.audios.get(0).duration;
            }
            if (body.tags == null){
                body.tags = new ArrayList<>();
            }
            if(body.tag != null && !body.tag.isEmpty() && body.tags.isEmpty()){
                body.tags = new ArrayList<>();
                body.tags.add(body.tag);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }


    //    <----Parcelable 统一实现--->
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Lists and objects go out in a fixed order that readFromParcel and the Parcel constructor
        // mirror one for one; state and link are written as nested Parcelables with the same
        // flags.
        dest.writeTypedList(this.videos);
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.audios);
        dest.writeList(this.atUsers);
        dest.writeInt(this.type);
        dest.writeString(this.text);
        dest.writeString(this.tag);
        dest.writeStringList(this.tags);
        dest.writeParcelable(this.state, flags);
        dest.writeParcelable(this.link, flags);
    }

    /**
     * Refills this instance with the same reads as the Parcel constructor; atUsers is created
     * empty first because readList adds into an existing list.
     */
    public void readFromParcel(Parcel in) {
        this.videos = in.createTypedArrayList(MediaBean.CREATOR);
        this.images = in.createTypedArrayList(MediaBean.CREATOR);
        this.audios = in.createTypedArrayList(Audio.CREATOR);
        this.atUsers = new ArrayList<>();
        in.readList(this.atUsers, MentionUser.class.getClassLoader());
        this.type = in.readInt();
        this.text = in.readString();
        this.tag = in.readString();
        this.tags = in.createStringArrayList();
        this.state = in.readParcelable(StateInfoBean.State.class.getClassLoader());
        this.link = in.readParcelable(WebData.class.getClassLoader());
    }

    /**
     * Gson in handleContent creates instances through this no-argument constructor.
     */
    public SendPostMessageBody() {
    }

    public SendPostMessageBody(Parcel in) {
        this.videos = in.createTypedArrayList(MediaBean.CREATOR);
        this.images = in.createTypedArrayList(MediaBean.CREATOR);
        this.audios = in.createTypedArrayList(Audio.CREATOR);
        this.atUsers = new ArrayList<>();
        in.readList(this.atUsers, MentionUser.class.getClassLoader());
        this.type = in.readInt();
        this.text = in.readString();
        this.tag = in.readString();
        this.tags = in.createStringArrayList();
        this.state = in.readParcelable(StateInfoBean.State.class.getClassLoader());
        this.link = in.readParcelable(WebData.class.getClassLoader());
    }

    /**
     * Lets the framework rebuild bodies from a parcel through the Parcel constructor and allocate
     * arrays of them.
     */
    public static final Parcelable.Creator<SendPostMessageBody> CREATOR = new Parcelable.Creator<SendPostMessageBody>() {
        @Override
        public SendPostMessageBody createFromParcel(Parcel source) {
            return new SendPostMessageBody(source);
        }

        @Override
        public SendPostMessageBody[] newArray(int size) {
            return new SendPostMessageBody[size];
        }
    };
}
