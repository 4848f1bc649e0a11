/*
 * A block entry with expireTime kept as a string, plus periodType and type. toString prints all
 * three.
 */
package com.valtemex.melody.api.restapi.model;

public class UserSpaceBlockBean {

    /**过期时间*/
    public String expireTime;
    public int periodType;
    public int type;

    @Override
    public String toString() {
        return "UserSpaceBlockBean{" +
            "expireTime='" + expireTime + '\'' +
            ", periodType=" + periodType +
            ", type=" + type +
            '}';
    }
}
