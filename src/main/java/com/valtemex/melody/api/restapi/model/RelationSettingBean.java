/*
 * Holds one relation setting entry: its type, title and count.
 */
package com.valtemex.melody.api.restapi.model;

/**
 * 关系设置
 */
public class RelationSettingBean {
    public int type;
    public String title;
    /**数量*/
    public int num;
}
