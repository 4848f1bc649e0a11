/*
 * Holds coin-agent flags and association membership for a user profile. genDefaultExtBean returns
 * all flags false, associationId 0 and associationName null.
 */
package com.valtemex.melody.account;

public class UserProfileExtBean {
    public boolean coinAgent;
    public boolean needCoinAgent;

    public long associationId;
    public String associationName;
    public boolean associationLeader;


    public static UserProfileExtBean genDefaultExtBean() {
        UserProfileExtBean ext = new UserProfileExtBean();
        ext.coinAgent = false;
        ext.needCoinAgent = false;
        ext.associationLeader = false;
        return ext;
    }
}
