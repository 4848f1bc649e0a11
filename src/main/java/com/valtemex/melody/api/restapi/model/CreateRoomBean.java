/*
 * Holds the details of a created room, including topic, background, text color and begin and end
 * times kept as strings.
 */
package com.valtemex.melody.api.restapi.model;

public class CreateRoomBean {
    public long id;
    public long columnId;
    public long hostId;
    public String topic;
    public String bgPic;
    public String desc;
    public String textColor;
    public String beginTime;
    public String endTime;
}
