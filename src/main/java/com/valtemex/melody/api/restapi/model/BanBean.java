/*
 * Holds a set of ban flags. Each defaults to false except shareBanned, which starts true, so
 * sharing counts as restricted until a value sets it to false.
 */
package com.valtemex.melody.api.restapi.model;

public class BanBean {

    public boolean commentBanned;
    public boolean likeBanned;
    public boolean postBanned;

    public boolean socialBanned;
    public boolean copyBanned;
    public boolean pvBanned;
    public boolean tagBanned;
    public boolean subscribeBanned;
    public boolean accessBanned;

    /**
     * 封禁订阅数
     */
    public boolean subscriberNumBanned;

    /**
     * 分享是否受限
     */
    public boolean shareBanned = true;
}
