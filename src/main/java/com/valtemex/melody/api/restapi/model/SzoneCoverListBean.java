/*
 * Carries background picture options, each with a name, description, icon, banner and background
 * images, an id and a main color.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class SzoneCoverListBean {

    public List<SzoneBgPicBean> bgPics;

    public static class SzoneBgPicBean {
        public String desc;
        public String icon;
        public Long id;
        public String bannerPic;
        public String bgPic;
        public String name;
        public int mainColor;
    }
}
