package com.valtemex.melody.account;

/**
 * The user's membership as the profile sends it: the level (0 none), whether it has run out, the
 * day it ends (expireTime, ms), how many days it has lasted (effectiveDays), how many are left
 * (remainedDays) and, once run out, for how many days it has been over (expiredDays).
 */
public class VipInfo {
    public int level;
    public boolean expired;
    public long expireTime;
    public int effectiveDays;
    public int remainedDays;
    public int expiredDays;
}
