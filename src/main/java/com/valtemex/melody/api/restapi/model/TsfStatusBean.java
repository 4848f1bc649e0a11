/*
 * Holds a status together with today's total task count and finished task count.
 */
package com.valtemex.melody.api.restapi.model;

public class TsfStatusBean {
    public int status;
    //今日任务总数
    public int todayTotalTaskNum;
    //今日完成任务数
    public int todayFinishedTaskNum;

}
