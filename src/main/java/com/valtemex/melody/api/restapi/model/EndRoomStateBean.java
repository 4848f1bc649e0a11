package com.valtemex.melody.api.restapi.model;

/**
 * Times and durations are in milliseconds, while the PerHour floats are in hours. For example, a
 * livingDuration of 5,400,000 ms is 1.5 hours.
 */
public class EndRoomStateBean {

    public long livingStartTime;//ms 非空，直播开始时间
    public long livingEndTime;//ms 非空，直播结束时间
    public long livingDuration;//ms 非空，直播总时长
    public long livingNewUserActivateNum;// 首次进入房间人数（通过互动行为，点赞、弹幕、举手发言等,包括游客）
    public float livingNewUserActivateRate;// 首次进入房间互动人数 ÷ 首次进入房间人数
    public float newUserAvgDurationPerHour;// 新用户直播平均时长（首次参与听直播人数总时长 ÷ 首次听直播人数）/小时
    public long bookedNum;//非空，预约人数
    public long maxMemberNum;//非空，峰值在线人数
    public long averageJoinDuration;//非空，人均听播时长 ms
    public long hotScore;//非空，房间热度值
    public long ideaNum;//非空，主题数量
    public long totalMemberNum;//非空，总听播人数（包含登录及游客）
    public long totalChatNum;//非空，总聊天次数（包含普通消息，系统消息默认通知主播的公屏）
    public long totalChatUserNum;//非空，总聊天人数（包含普通消息，系统消息默认通知主播的公屏）
    public float avgDurationPerHour;//非空，平均听播时长（倍速下无效）小时
    public long livingFansNum;//非空，新增粉丝数
    public long totalLikeNum;//非空，总点赞次数
    public boolean subscribed;//非空，是否预约了下一场
    public boolean followed;//非空，是否关注了主播
    public long nextRoomId;//下场直播id(振动直播时返回)
}
