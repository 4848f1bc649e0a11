package com.valtemex.melody.api.restapi.model;

public class UserPersonalBean {
    /**空间id*/
    public long id;
    /**
     * mainColor here is a plain field, unlike SzoneDetailBean, which derives it from ext.
     */
    public int status;
    /**标题*/
    public String topic;
    /**描述*/
    public String desc;
    /**图标*/
    public String icon;
    /**空间封面*/
    public String bannerPic;
    /**背景图*/
    public String bgPic;
    /**空间扩展字段*/
    public String ext;
    /**主题色*/
    public int mainColor;
}
