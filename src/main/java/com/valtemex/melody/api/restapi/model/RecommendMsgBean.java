/*
 * Holds one recommendation message and its sender.
 */
package com.valtemex.melody.api.restapi.model;

import app.switcher.SwitcherItem;

public class RecommendMsgBean {

    public String avatar;
    public String txt;
    public long userId;
    public int role;
    public String userName;

    /**
     * Keeps only the avatar and text for the switcher.
     */
    public SwitcherItem toSwitcher(){
        return new SwitcherItem(avatar,txt);
    }
}
