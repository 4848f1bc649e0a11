/*
 * Response model carrying a status, a refuse reason, a list of story audio entries and a
 * welcome-word block, all as public fields. StoryAudio works out its main color on first read when
 * the field is still zero: it parses its ext JSON string with Gson and caches the value.
 */
package com.valtemex.melody.api.restapi.model;

import com.valtemex.melody.api.restapi.requestbody.Ext;

import com.google.gson.Gson;

import java.util.List;

public class WelcomeBean {

    public int status;
    public String refuseReason;
    public List<StoryAudio> storyAudios;
    public WelcomeWord welcomeWords;

    public static class StoryAudio {

        public long columnId;
        public String columnName;
        public long createTime;
        public int mainColor;
        public String ext;
        public long id;
        public long interactionNum;
        public String title;
        public long messageNum;
        public long ownerId;
        public String ownerNickname;
        public String avatar;
        public long playNum;
        public long roomId;
        public Integer status;
        public long timeLen;
        public String url;
        public Integer maleAllowed;

        /**
         * A mainColor of 0 counts as unset. The ext string is parsed into Ext and that Ext's
         * mainColor is stored back into the field, so later calls skip parsing. If the parsed
         * color is also 0, parsing runs again on every call. A null ext, or a null parse result,
         * leaves 0 in place.
         */
        public int getMainColor(){
            if (mainColor==0){
                if (ext != null) {
                    Ext parsedExt =  new Gson().fromJson(ext,Ext.class);
                    if (parsedExt!=null){
                        mainColor = parsedExt.mainColor;
                    }
                }
            }
            return mainColor;
        }
    }

    public static class WelcomeWord {

        public String nickname;
        public String avatar;
        public long authorId;
        public String text;
    }
}
