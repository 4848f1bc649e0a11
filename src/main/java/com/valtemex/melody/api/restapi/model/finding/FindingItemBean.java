/*
 * Data holder for one entry in a finding section. It holds type, code, name, icon and scheme, an
 * optional hint with its color, text and icon, and a red-dot flag with its count.
 */
package com.valtemex.melody.api.restapi.model.finding;

public class FindingItemBean {

    public int type;
    public String code;
    public String name;
    public String icon;
    public String scheme;
    public int hintColor;
    public String hintText;
    public String hintIcon;
    public boolean hasRedDot;
    public int redDotNum;
}
