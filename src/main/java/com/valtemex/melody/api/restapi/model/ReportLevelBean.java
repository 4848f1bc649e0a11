/*
 * Pairs a report level with its medal.
 */
package com.valtemex.melody.api.restapi.model;

/**
 * 举报等级
 */
public class ReportLevelBean {
    public int level;
    public ReportMedalBean medal;
}
