/*
 * Describes one medal: its id, name, icon and whether it is acquired.
 */
package com.valtemex.melody.api.restapi.model;

/**
 * 徽章
 */
public class ReportMedalBean {

    public int id;
    public String name;
    public String icon;
    public boolean acquired;
}
