/*
 * Holds a list of cover backgrounds, each with a picture, name, description and main color.
 */
package com.valtemex.melody.api.restapi.model;

import java.util.List;

public class CoverListBean {

    public List<BgPicsBean> bgPics;

    public static class BgPicsBean {
        public String bgPic;
        public String desc;
        public Long id;
        public int mainColor;
        public String name;
    }
}
